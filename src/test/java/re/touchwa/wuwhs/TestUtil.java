package re.touchwa.wuwhs;

import android.content.Context;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import re.touchwa.stub.StubServer;
import re.touchwa.wuwhs.request.TWREventRequest;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the stub server on a copy of the example event, the app's own event download,
 * idling the main looper until a condition holds, and a reset of the app's static singletons
 * (they keep the first test's context, and Robolectric reuses loaded classes between tests).
 */
public final class TestUtil {

    private static final String[] SINGLETONS = {"ApplicationController", "util.Router",
            "util.SessionManager", "util.GetDataFromDatabase", "util.Utils", "util.Globals",
            "request.TWREventRequest", "request.TWRRequestQueue", "request.TWRNewsRequest",
            "request.TWRPollRequest"};
    private static StubServer server;
    private static File eventFile;

    private TestUtil() {
    }

    /** Resets the singletons and starts the stub server on a fresh copy of stubs/server/event.json. */
    public static StubServer startServer() {
        reset();
        if (server != null)
            server.stop();
        try {
            eventFile = new File(Files.createTempDirectory("wuwhs-event").toFile(), "event.json");
            Files.copy(new File("stubs/server/event.json").toPath(), eventFile.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server = new StubServer(eventFile);
        server.start();
        return server;
    }

    /** The event file the server started by startServer serves; tests may rewrite it. */
    public static File eventFile() {
        return eventFile;
    }

    /** Runs the app's event download (full or update) off the main thread and waits for it. */
    public static void loadEvent(Context context) {
        AtomicBoolean done = new AtomicBoolean();
        AtomicReference<Throwable> error = new AtomicReference<>();
        new Thread(() -> {
            try {
                TWREventRequest.getInstance(context).getEvent();
            } catch (Throwable t) {
                error.set(t);
            } finally {
                done.set(true);
            }
        }).start();
        idleUntil(done::get, 40000);
        if (error.get() != null)
            throw new AssertionError("getEvent failed", error.get());
    }

    /** Idles the main looper until cond holds; fails after 20 s. */
    public static void idleUntil(BooleanSupplier cond) {
        idleUntil(cond, 20000);
    }

    private static void idleUntil(BooleanSupplier cond, long millis) {
        long deadline = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean())
                return;
            if (System.currentTimeMillis() > deadline)
                fail("Condition not met within " + millis / 1000 + " s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Clears the static fields of the app's singletons (stopping the old Volley queue) and the ImageLoader. */
    public static void reset() {
        for (String name : SINGLETONS) {
            Class<?> c;
            try {
                c = Class.forName("re.touchwa.wuwhs." + name);
            } catch (ClassNotFoundException e) {
                continue;
            }
            try {
                for (Field f : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers()))
                        continue;
                    f.setAccessible(true);
                    Object value = f.get(null);
                    if (value != null)
                        for (Field inner : value.getClass().getDeclaredFields())
                            if (RequestQueue.class.isAssignableFrom(inner.getType()) && !Modifier.isStatic(inner.getModifiers())) {
                                inner.setAccessible(true);
                                if (inner.get(value) != null)
                                    ((RequestQueue) inner.get(value)).stop();
                            }
                    f.set(null, f.getType().isPrimitive() ? Array.get(Array.newInstance(f.getType(), 1), 0) : null);
                }
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        if (ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().destroy();
    }
}
