package goko;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import goko.ws2.R;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import storeserver.StoreServer;

/**
 * Runs the store server replacement on the app's endpoint once per test JVM, and waits for the
 * app's answers on the main looper.
 */
public final class TestServer {
    private static StoreServer server;

    private TestServer() {
    }

    public static synchronized void start() {
        // each Robolectric sandbox (e.g. another graphics mode) has its own copy of this class
        if (server != null || Boolean.getBoolean("storeserver.started")) return;
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.endpoint)).getPort();
        try {
            server = new StoreServer(port);
            System.setProperty("storeserver.started", "true");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until done holds; fails after ten seconds. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
