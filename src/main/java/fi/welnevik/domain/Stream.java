/*
 * Describes one playable stream (URL, protocol, media format, license data, bitrate and size) and
 * offers static helpers that pick a default from a list. The DAI and MPD pickers first look for an
 * ismusp stream of that protocol and otherwise fall back. The offline picker chooses the highest
 * or lowest bitrate mlv stream, depending on a bitrate-limit setting from StreamQualityService.
 * Protocol and format checks ignore case and return false for a null stream.
 */
package fi.welnevik.domain;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.collect.Iterables;

import fi.welnevik.playback.StreamQualityService;

import java.util.List;
import java.util.Map;

public class Stream {
    public static final String PROTOCOL_MLV = "mlv";
    public static final String PROTOCOL_MPD = "mpd";
    public static final String PROTOCOL_DAI = "daihlswv";

    private long bitrate;
    private long fileSize;
    public String licenseName;
    public String licenseUri;
    public String logUrl;
    public String mediaFormat;
    public String protocol;
    public String url;
    private Map<String, String> licenseHeaders;

    @Nullable
    public static Stream getDefaultDaiStream(@NonNull List<Stream> streams) {
        // Passing null as the default makes find return null instead of throwing when nothing
        // matches; ismusp is preferred, otherwise the first daihlswv stream of any format is used.
        final Stream ismuspStream = Iterables.find(streams, stream -> isDaiHlsWvProtocol(stream) && isIsmuspMediaFormat(stream), null);

        return ismuspStream != null ? ismuspStream : Iterables.find(streams, Stream::isDaiHlsWvProtocol, null);
    }

    @Nullable
    public static Stream getDefaultMpdStream(@NonNull List<Stream> streams) {
        final Stream ismuspStream = Iterables.find(streams, stream -> isMpdProtocol(stream) && isIsmuspMediaFormat(stream), null);

        // The fallback skips hevc, so a list whose only mpd stream is hevc yields null.
        return ismuspStream != null ? ismuspStream : Iterables.find(streams, stream -> isMpdProtocol(stream) && !isHevcMediaFormat(stream), null);
    }

    @Nullable
    public static Stream getDefaultOfflineStream(@NonNull List<Stream> streams) {
        Stream defaultStream = null;

        final Iterable<Stream> mlvStreams = Iterables.filter(streams, Stream::isMlvProtocol);

        // Without the local bitrate limit the highest bitrate is kept, with it the lowest; for
        // example, bitrates 800, 2000 and 1200 give 2000 or 800 respectively.
        final boolean prefersHigherQualities = !StreamQualityService.getLocallyDefinedBitrateLimit();

        for (final Stream stream : mlvStreams) {
            // Strict comparisons keep the first of several equal bitrates; if no mlv stream
            // exists, the method returns null.
            if (defaultStream == null || (prefersHigherQualities ? stream.getBitrate() > defaultStream.getBitrate() : stream.getBitrate() < defaultStream.getBitrate())) {
                defaultStream = stream;
            }
        }

        return defaultStream;
    }

    public static boolean isDaiHlsWvProtocol(@Nullable Stream stream) {
        // Calling equalsIgnoreCase on the constant means a null protocol simply gives false.
        return stream != null && PROTOCOL_DAI.equalsIgnoreCase(stream.getProtocol());
    }

    public static boolean isHevcMediaFormat(@Nullable Stream stream) {
        return stream != null && "hevc".equalsIgnoreCase(stream.getMediaFormat());
    }

    public static boolean isHlsAppMediaFormat(@Nullable Stream stream) {
        return stream != null && "hls-app".equalsIgnoreCase(stream.getMediaFormat());
    }

    public static boolean isIsmuspMediaFormat(@Nullable Stream stream) {
        return stream != null && "ismusp".equalsIgnoreCase(stream.getMediaFormat());
    }

    public static boolean isMlvProtocol(@Nullable Stream stream) {
        return stream != null && PROTOCOL_MLV.equalsIgnoreCase(stream.getProtocol());
    }

    public static boolean isMpdProtocol(@Nullable Stream stream) {
        return stream != null && PROTOCOL_MPD.equalsIgnoreCase(stream.getProtocol());
    }

    public Stream copy() {
        Stream stream = new Stream();
        stream.url = url;
        stream.licenseName = licenseName;
        stream.licenseUri = licenseUri;
        stream.mediaFormat = mediaFormat;
        stream.logUrl = logUrl;
        stream.protocol = protocol;
        stream.fileSize = fileSize;
        stream.bitrate = bitrate;
        // The license header map is the same object in both streams, so changes made through
        // either map show up in the other.
        stream.licenseHeaders = licenseHeaders;

        return stream;
    }

    public long getBitrate() {
        return bitrate;
    }

    public long getFileSize() {
        return fileSize;
    }

    public Map<String, String> getLicenseHeaders() {
        return licenseHeaders;
    }

    public String getLicenseName() {
        return licenseName;
    }

    public String getLicenseUri() {
        return licenseUri;
    }

    @Nullable
    public String getLogUrl() {
        return logUrl;
    }

    public String getMediaFormat() {
        return mediaFormat;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getUrl() {
        return url;
    }

    public void setBitrate(long bitrate) {
        this.bitrate = bitrate;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setLicenseHeaders(Map<String, String> licenseHeaders) {
        this.licenseHeaders = licenseHeaders;
    }

    public void setLicenseName(String licenseName) {
        this.licenseName = licenseName;
    }

    public void setLicenseUri(String licenseUri) {
        this.licenseUri = licenseUri;
    }

    public void setLogUrl(String logUrl) {
        this.logUrl = logUrl;
    }

    public void setMediaFormat(String mediaFormat) {
        this.mediaFormat = mediaFormat;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "Stream{" +
                "url='" + url + '\'' +
                ", licenseName='" + licenseName + '\'' +
                ", licenseUri='" + licenseUri + '\'' +
                ", mediaFormat='" + mediaFormat + '\'' +
                ", logUrl='" + logUrl + '\'' +
                ", protocol='" + protocol + '\'' +
                ", fileSize=" + fileSize +
                ", bitrate=" + bitrate +
                ", licenseHeaders=" + licenseHeaders +
                '}';
    }
}
