package cz.seltevex.sluzby;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import cz.seltevex.sluzby.apiserver.ApiServer;
import cz.seltevex.sluzby.core.ws.RestCallback;
import cz.seltevex.sluzby.core.ws.RestResponse;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Starts one stand-in API server per test class and points the app at it (sluzby.api.url).
 */
public abstract class ApiTestBase {

    protected static ApiServer server;

    @BeforeClass
    public static void startApiServer() throws IOException {
        server = ApiServer.start();
        System.setProperty("sluzby.api.url", server.url());
    }

    @AfterClass
    public static void stopApiServer() {
        System.clearProperty("sluzby.api.url");
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /**
     * Runs the main looper (where async callbacks and broadcasts arrive) until done holds; fails
     * after 10 s.
     */
    protected static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            shadowOf(getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Taps the list's row at position with a finger, as a user does. */
    protected static void touchRow(ListView list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * A callback that keeps the response it gets; get() waits for it.
     */
    public static class Reply<T> extends RestCallback<T> {
        public volatile RestResponse<T> response;

        @Override
        public void onStarting() {
        }

        @Override
        public void onCompleted(RestResponse<T> response) {
            this.response = response;
        }

        public RestResponse<T> get() {
            waitUntil(() -> response != null);
            return response;
        }
    }
}
