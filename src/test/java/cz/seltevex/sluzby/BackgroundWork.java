package cz.seltevex.sluzby;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Lets the app's background work run to its end under Robolectric: services the app started
 * (Robolectric only records them), AsyncTasks on their executor, and what they post back to the
 * main looper.
 */
public final class BackgroundWork {

    private static final long TIMEOUT_MS = 30000;

    private BackgroundWork() {
    }

    /** Creates and starts each service the app asked for; an IntentService runs until it stops itself. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create().startCommand(0, 1);
            Service service = controller.get();
            ApiTestBase.waitUntil(() -> shadowOf(service).isStoppedBySelf());
            controller.destroy();
        }
    }

    /** Runs started services, then waits until no AsyncTask runs and the main looper is idle. */
    public static void settle() throws ClassNotFoundException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (quiet < 5) {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
            quiet = busy ? 0 : quiet + 1;
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("background work still running after " + TIMEOUT_MS + " ms");
            }
            sleep();
        }
    }

    /**
     * Robolectric draws no frames by itself: draws the activity's window for a second of frames,
     * so animations that advance as they are drawn (the drawer's) come to their end.
     */
    public static void drawFrames(Activity activity) {
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 60; i++) {
            activity.getWindow().getDecorView().draw(new Canvas(bitmap));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
