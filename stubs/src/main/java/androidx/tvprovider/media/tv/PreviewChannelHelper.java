// Stand-in for androidx.tvprovider (not served by any registry here): only the members this app calls.
package androidx.tvprovider.media.tv;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.media.tv.TvContract;
import android.net.Uri;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Publishes preview channels and their programs through the TV provider. */
public class PreviewChannelHelper {
    private final Context context;

    public PreviewChannelHelper(Context context) {
        this.context = context;
    }

    /** Inserts the channel and stores its logo; returns the new channel id, or -1 when the provider refused it. */
    public long publishChannel(PreviewChannel channel) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        Uri channelUri = resolver.insert(TvContract.Channels.CONTENT_URI, channel.toContentValues());
        if (channelUri == null) {
            return -1;
        }
        long channelId = ContentUris.parseId(channelUri);
        if (channel.getLogoUri() != null) {
            try (InputStream in = resolver.openInputStream(channel.getLogoUri());
                 OutputStream out = resolver.openOutputStream(TvContract.buildChannelLogoUri(channelId))) {
                if (in == null || out == null) {
                    throw new IOException("Cannot copy the logo of channel " + channelId);
                }
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
        }
        return channelId;
    }

    /** Inserts the program; returns its id, or -1 when the provider refused it. */
    public long publishPreviewProgram(PreviewProgram program) {
        Uri programUri = context.getContentResolver().insert(TvContract.PreviewPrograms.CONTENT_URI, program.toContentValues());
        return programUri == null ? -1 : ContentUris.parseId(programUri);
    }
}
