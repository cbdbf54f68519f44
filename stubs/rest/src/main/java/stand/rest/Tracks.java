// Stand-in for the playback API's media: the clear stream's audio languages and subtitles, written here (see media/README.txt).
package stand.rest;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The HLS stream's renditions besides the video: two audio languages (Finnish, a 440 Hz tone, and Swedish, 660 Hz;
 * 8 kHz mono 16-bit PCM, ISO BMFF 'sowt', in two 2 s fragmented-MP4 segments each, as the video's) and one English
 * WebVTT subtitle track over the 4 s clip. {@link #file} gives each file by the name its playlist uses.
 */
final class Tracks {
    private static final int RATE = 8000;
    private static final int SAMPLE_FRAMES = 800; // one MP4 sample: 0.1 s of PCM
    private static final int SEGMENT_SAMPLES = 20; // 2 s
    private static final Map<String, Integer> TONES = Map.of("fi", 440, "sv", 660);
    private static final Map<String, String> ISO639_2 = Map.of("fi", "fin", "sv", "swe");
    static final String SUBTITLES = "WEBVTT\nX-TIMESTAMP-MAP=MPEGTS:0,LOCAL:00:00:00.000\n\n"
            + "00:00:00.000 --> 00:00:04.000\nThe harbour is quiet tonight.\n";

    /** The master playlist's rendition lines; its variant names their groups as AUDIO="audio",SUBTITLES="subs". */
    static final String MEDIA = "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"audio\",LANGUAGE=\"fi\",NAME=\"Suomi\",DEFAULT=YES,AUTOSELECT=YES,URI=\"audio-fi.m3u8\"\n"
            + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"audio\",LANGUAGE=\"sv\",NAME=\"Svenska\",DEFAULT=NO,AUTOSELECT=YES,URI=\"audio-sv.m3u8\"\n"
            + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"subs\",LANGUAGE=\"en\",NAME=\"English\",DEFAULT=NO,AUTOSELECT=YES,URI=\"subs-en.m3u8\"\n";

    /** The file [name] of a rendition (its playlist, init segment, media segments, subtitles), else null. */
    static byte[] file(String name) {
        if (name.equals("subs-en.m3u8")) {
            return ("#EXTM3U\n#EXT-X-VERSION:6\n#EXT-X-TARGETDURATION:4\n#EXT-X-MEDIA-SEQUENCE:1\n#EXT-X-PLAYLIST-TYPE:VOD\n"
                    + "#EXTINF:4.000000,\nsubs-en.vtt\n#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8);
        }
        if (name.equals("subs-en.vtt")) return SUBTITLES.getBytes(StandardCharsets.UTF_8);
        String[] parts = name.split("[-.]");
        if (parts.length < 3 || !parts[0].equals("audio") || !TONES.containsKey(parts[1])) return null;
        String lang = parts[1];
        if (parts[2].equals("m3u8")) {
            return ("#EXTM3U\n#EXT-X-VERSION:6\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:1\n#EXT-X-PLAYLIST-TYPE:VOD\n"
                    + "#EXT-X-MAP:URI=\"audio-" + lang + "-init.mp4\"\n#EXTINF:2.000000,\naudio-" + lang + "-1.m4s\n"
                    + "#EXTINF:2.000000,\naudio-" + lang + "-2.m4s\n#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8);
        }
        if (parts[2].equals("init")) return init(ISO639_2.get(lang));
        if (parts[2].equals("1") || parts[2].equals("2")) return segment(Integer.parseInt(parts[2]), TONES.get(lang));
        return null;
    }

    private static byte[] init(String language) {
        byte[] zero4 = new byte[4];
        byte[] matrix = ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000);
        byte[] packedLanguage = shorts(((language.charAt(0) - 0x60) << 10) | ((language.charAt(1) - 0x60) << 5) | (language.charAt(2) - 0x60), 0);
        byte[] sowt = box("sowt", new byte[6], shorts(1), new byte[8], shorts(1, 16, 0, 0), ints(RATE << 16));
        byte[] stbl = box("stbl", full("stsd", ints(1), sowt), full("stts", zero4), full("stsc", zero4), full("stsz", zero4, zero4), full("stco", zero4));
        byte[] minf = box("minf", full("smhd", zero4), box("dinf", full("dref", ints(1), box("url ", ints(1)))), stbl);
        byte[] mdia = box("mdia", full("mdhd", ints(0, 0, RATE, 0), packedLanguage),
                full("hdlr", zero4, "soun".getBytes(StandardCharsets.US_ASCII), new byte[12], "Sound\0".getBytes(StandardCharsets.US_ASCII)), minf);
        byte[] tkhd = box("tkhd", ints(3, 0, 0, 1, 0, 0, 0, 0), shorts(0, 0, 0x100, 0), matrix, ints(0, 0));
        byte[] moov = box("moov", full("mvhd", ints(0, 0, 1000, 0, 0x10000), shorts(0x100, 0), new byte[8], matrix, new byte[24], ints(2)),
                box("trak", tkhd, mdia), box("mvex", full("trex", ints(1, 1, 0, 0, 0))));
        return concat(box("ftyp", "iso6".getBytes(StandardCharsets.US_ASCII), zero4, "iso6mp41".getBytes(StandardCharsets.US_ASCII)), moov);
    }

    private static byte[] segment(int number, int tone) {
        int frames = SAMPLE_FRAMES * SEGMENT_SAMPLES;
        ByteBuffer pcm = ByteBuffer.allocate(frames * 2).order(ByteOrder.LITTLE_ENDIAN);
        long first = (long) (number - 1) * frames;
        for (int i = 0; i < frames; i++) pcm.putShort((short) (2000 * Math.sin(2 * Math.PI * tone * (first + i) / RATE)));
        // tfhd: default-base-is-moof, default sample duration, size and flags (each sample a sync sample).
        byte[] tfhd = box("tfhd", ints(0x020038, 1, SAMPLE_FRAMES, SAMPLE_FRAMES * 2, 0));
        byte[] tfdt = box("tfdt", ints(0x01000000), ByteBuffer.allocate(8).putLong(first).array());
        int moofSize = 8 + 16 + 8 + tfhd.length + tfdt.length + 20;
        byte[] trun = box("trun", ints(1, SEGMENT_SAMPLES, moofSize + 8));
        byte[] moof = box("moof", full("mfhd", ints(number)), box("traf", tfhd, tfdt, trun));
        return concat(moof, box("mdat", pcm.array()));
    }

    /** A box of [type] holding [parts]; full() is a full box of version 0 and flags 0. */
    private static byte[] box(String type, byte[]... parts) {
        byte[] body = concat(parts);
        return concat(ints(body.length + 8), type.getBytes(StandardCharsets.US_ASCII), body);
    }

    private static byte[] full(String type, byte[]... parts) {
        return box(type, concat(new byte[4], concat(parts)));
    }

    private static byte[] ints(int... values) {
        ByteBuffer buffer = ByteBuffer.allocate(values.length * 4);
        for (int value : values) buffer.putInt(value);
        return buffer.array();
    }

    private static byte[] shorts(int... values) {
        ByteBuffer buffer = ByteBuffer.allocate(values.length * 2);
        for (int value : values) buffer.putShort((short) value);
        return buffer.array();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.writeBytes(part);
        return out.toByteArray();
    }
}
