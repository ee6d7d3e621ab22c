/*
 * Runs the app from StartActivity with native graphics so that views really render. It agrees to
 * the consent dialog, follows LauncherActivity to MainActivity and writes one PNG per screen under
 * target/screens. The consent shot layers the dialog's window over the activity's. Each of the
 * three main tabs is shot after a second of idle main-looper time, and the file names are numbered
 * from 1 so they sort in the order the screens appear.
 */
package com.elvania.electronic.signature;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.elvania.electronic.signature.activity.LauncherActivity;
import com.elvania.electronic.signature.activity.MainActivity;
import com.elvania.electronic.signature.activity.StartActivity;
import com.elvania.electronic.signature.view.PrivacyDialog;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the app from its launcher activity as a user would, with the
 * server stand-in running, accepts the consent dialog and saves a PNG of each screen it shows.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        PrivacyDialog consent = shown(PrivacyDialog.class);
        save("1-start-consent", start.getWindow().getDecorView(), consent.getWindow().getDecorView());
        consent.findViewById(R.id.tv_agree).performClick();
        // Agreeing starts LauncherActivity, which in turn starts MainActivity; the nested next
        // calls follow that chain.
        MainActivity main = next(next(start, LauncherActivity.class), MainActivity.class);
        QMUITabSegment tabs = main.findViewById(R.id.tabs);
        for (int i = 0; i < 3; i++) {
            tabs.selectTab(i);
            // A second of looper time lets work posted for the newly selected tab run before the
            // draw.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            save((i + 2) + "-main-tab" + i, main.getWindow().getDecorView());
        }
    }

    /** Draws the views one over the other, centred, at the first one's size. */
    private static void save(String name, View... views) throws Exception {
        // A smaller view is centred by the translate below and a larger one is clipped to the
        // first view's bounds; for example, an 800×400 dialog over a 1080×1920 window is shifted
        // by (140, 760).
        Bitmap bitmap = Bitmap.createBitmap(views[0].getWidth(), views[0].getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View view : views) {
            // Saving and restoring around each view stops one view's translate from shifting the
            // next.
            int save = canvas.save();
            canvas.translate((bitmap.getWidth() - view.getWidth()) / 2f, (bitmap.getHeight() - view.getHeight()) / 2f);
            view.draw(canvas);
            canvas.restoreToCount(save);
        }
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }
}
