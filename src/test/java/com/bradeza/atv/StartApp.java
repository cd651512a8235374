/*
 * Starts the home with a TV provider stub registered, lets the pages and images load, draws the
 * whole window into a PNG and prints what the screen and the TV home-screen tables hold. The
 * printout lists each tab, then each row with its cards, then the titles in the preview-programs
 * and watch-next tables.
 */
package com.bradeza.atv;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.ListRow;

import com.bradeza.atv.dto.Event;
import com.bradeza.atv.dto.Item;
import com.bradeza.atv.fragments.HomeFragment;
import com.bradeza.atv.stubs.TvProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): starts the app as its host would and shows what its first screen
 * holds. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Registered before the home starts, so anything the app writes to the TV provider
        // authority lands in the stub.
        Robolectric.setupContentProvider(TvProvider.class, TvContract.AUTHORITY);
        HomePageActivity2 home = TestHost.startHome().get();
        // Let the pages load their data and the images arrive.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        View screen = home.getWindow().getDecorView();
        // Sized to the decor view; drawing real pixels relies on the native graphics mode set on
        // the class.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The system property screen.png chooses where the image goes, with a default under
        // target.
        String png = System.getProperty("screen.png", "target/home-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        StringBuilder shown = new StringBuilder("Screen saved to " + png + "\nTabs:");
        LinearLayout tabs = (LinearLayout) home.getTabLayout();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            shown.append(" [").append(((TextView) tabs.getChildAt(i)).getText()).append("]");
        }
        HomeFragment homeFragment = home.getHomeFragment();
        for (int i = 0; i < homeFragment.getAdapter().size(); i++) {
            ListRow row = (ListRow) homeFragment.getAdapter().get(i);
            // A row without a header item is listed as live.
            shown.append("\nRow ").append(row.getHeaderItem() == null ? "(live)" : row.getHeaderItem().getName()).append(":");
            for (int j = 0; j < row.getAdapter().size(); j++) {
                Object card = row.getAdapter().get(j);
                // Cards are assumed to be either an Event or an Item; any other type would fail
                // the cast.
                shown.append(" | ").append(card instanceof Event ? ((Event) card).getTitle() : ((Item) card).getHeadline());
            }
        }
        // The TV home screen: the app's channel and the watch-next row, from the TV provider.
        String[] rows = {"Home-screen channel", "Watch next"};
        Uri[] uris = {TvContract.PreviewPrograms.CONTENT_URI, TvContract.WatchNextPrograms.CONTENT_URI};
        for (int i = 0; i < rows.length; i++) {
            shown.append("\n").append(rows[i]).append(":");
            try (Cursor cursor = home.getContentResolver().query(uris[i], null, null, null, null)) {
                while (cursor.moveToNext()) {
                    // Both tables use the same title column name, so the preview constant works
                    // for watch-next too.
                    shown.append(" | ").append(cursor.getString(cursor.getColumnIndex(TvContract.PreviewPrograms.COLUMN_TITLE)));
                }
            }
        }
        System.out.println(shown);
    }
}
