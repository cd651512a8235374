// Stand-in for androidx.tvprovider's ChannelLogoUtils: copies the logo image read from a Uri into
// the platform's channel logo entry, TvContract.buildChannelLogoUri(channelId).
package androidx.tvprovider.media.tv;

import android.content.ContentResolver;
import android.content.Context;
import android.media.tv.TvContract;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ChannelLogoUtils {
    private static final String TAG = "ChannelLogoUtils";

    private ChannelLogoUtils() {
    }

    /**
     * Copies bytes unchanged through the ContentResolver; androidx instead decodes the image to a
     * Bitmap, stores it as PNG and fetches http URIs.
     */
    public static boolean storeChannelLogo(Context context, long channelId, Uri logoUri) {
        ContentResolver resolver = context.getContentResolver();
        Uri target = TvContract.buildChannelLogoUri(channelId);
        try (InputStream in = resolver.openInputStream(logoUri);
             OutputStream out = resolver.openOutputStream(target)) {
            if (in == null || out == null) {
                Log.w(TAG, "cannot open " + logoUri + " or " + target);
                return false;
            }
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "storing logo for channel " + channelId + " failed", e);
            return false;
        }
    }
}
