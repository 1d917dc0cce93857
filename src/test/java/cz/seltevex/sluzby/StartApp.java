/*
 * The start method points sluzby.api.url at a local server before MainActivity is built and waits
 * with BackgroundWork.settle for start-up work. It then prints the visible texts and writes a PNG,
 * first for the drawer screen if it is open, then for the plain screen.
 */
package cz.seltevex.sluzby;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import cz.seltevex.sluzby.apiserver.ApiServer;
import cz.seltevex.sluzby.app.MainActivity;
import cz.seltevex.sluzby.app.R;
import cz.seltevex.sluzby.core.PrefManager;
import cz.seltevex.sluzby.core.model.dao.Category;
import cz.seltevex.sluzby.core.model.dao.Locality;

/**
 * The start command, not a test (README, "Start"): starts the stand-in API server, launches the
 * launcher activity against it, lets the start-up work finish, prints the texts on the screen and
 * draws it into target/start/*.png, then stops both. Skipped unless run with -Dstart=true.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Assume reports the method as skipped, not failed, unless the system property start is
        // true.
        Assume.assumeTrue("the start command: run with -Dstart=true", Boolean.getBoolean("start"));
        ApiServer server = ApiServer.start();
        // Set before the activity is built because each SluzbyRestClient reads its base URL from
        // this property when constructed.
        System.setProperty("sluzby.api.url", server.url());
        System.out.println("stand-in API server: " + server.url());
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Returns only after five quiet rounds in a row with no active or queued AsyncTask;
            // throws after 30 s.
            BackgroundWork.settle();
            // Whether the config was saved is judged by a non-empty commission login text.
            System.out.println("start-up work done: " + SQLite.selectCountOf().from(Category.class).count() + " categories and "
                    + SQLite.selectCountOf().from(Locality.class).count() + " localities cached, launch " + PrefManager.getLaunchCount()
                    + ", config saved: " + !PrefManager.getCommissionLoginText().isEmpty());
            View screen = activity.getWindow().getDecorView();
            DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
            // The first launch opens the drawer over the dashboard: both are drawn.
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                print(screen, "start-drawer.png");
                // Closes without animation; settle then lets work set off by the close finish
                // before the second picture.
                drawer.closeDrawer(GravityCompat.START, false);
                BackgroundWork.settle();
            }
            print(screen, "start.png");
        } finally {
            // In finally so the server stops and the property is cleared even when launching or
            // drawing throws.
            server.stop();
            System.clearProperty("sluzby.api.url");
        }
    }

    private static void print(View screen, String png) throws Exception {
        System.out.println("---- texts on the screen (" + png + ")");
        printTexts(screen);
        // With the w360dp-h640dp xhdpi qualifiers (2 pixels per dp) the screen is 720 by 1280
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/start", png);
        // Creates target/start on the first run; an existing directory is left as is.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("---- screen drawn to " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // isShown is false if this view or any ancestor is not visible, so hidden subtrees print
        // nothing.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            // an empty field shows its hint
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                System.out.println(text);
            }
        }
        // Depth-first, children in index order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
