/*
 * Shared base for the Robolectric tests. It starts one backend server per JVM on a free loopback
 * port, points the app's API address at it through a system property, and adds helpers that drive
 * activities, dialogs and the main looper. Network replies arrive on other threads, so tests poll
 * with waitUntil, which keeps idling the main looper until a condition holds. loginNewUser calls
 * the API synchronously with blockingFirst and then stores the user as the app does, so screens
 * started afterwards see a logged-in user.
 */
package com.selvolio.xunbao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.selvolio.xunbao.bean.User;
import com.selvolio.xunbao.manager.UserManager;
import com.selvolio.xunbao.net.ApiManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Base of the app's tests: the backend stand-in on a loopback port, the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static BackendServer server;
    /**
     * Seeded with the clock modulo one million, so the numbers start somewhere from 0 to 999999
     * and rise by one on each call.
     */
    private static final AtomicInteger phones = new AtomicInteger((int) (System.currentTimeMillis() % 1000000));

    @Before
    public void startServer() {
        if (server == null) {
            // Port 0 lets the system pick a free port, and url() then gives the address to store
            // in the property.
            server = BackendServer.start(0);
            System.setProperty("xunbao.api.url", server.url());
        }
    }

    /** Runs the main looper until the condition holds (answers arrive from the io threads). */
    protected static void waitUntil(BooleanSupplier condition) {
        // The deadline is twenty seconds of wall-clock time. The looper is idled before each check
        // so that callbacks posted from the io threads can run.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The condition is checked once more after the deadline, so one that turned true during
        // the last sleep still passes.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Runs the main looper for the given time. */
    protected static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Waits on real time, not looper time, and keeps idling the main looper the whole while.
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** Runs the body with the app talking to a server that answers every call with the reply, or drops the connection when it is null. */
    protected static void withServerAnswering(String reply, Runnable body) throws IOException {
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", exchange -> {
            // A null reply closes the exchange without sending any response headers, so the client
            // sees a dropped connection instead of an HTTP status.
            if (reply != null) {
                byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
            }
            exchange.close();
        });
        other.start();
        System.setProperty("xunbao.api.url", "http://127.0.0.1:" + other.getAddress().getPort() + "/");
        // The static ApiManager instance is cleared here and again in finally, each time together
        // with a property change, so the switch to the other server lasts only for the body.
        ReflectionHelpers.setStaticField(ApiManager.class, "instance", null);
        try {
            body.run();
        } finally {
            other.stop(0);
            System.setProperty("xunbao.api.url", server.url());
            ReflectionHelpers.setStaticField(ApiManager.class, "instance", null);
        }
    }

    protected static String newPhone() {
        // For example, a counter at 123456 gives 13900123457, which is 139 followed by eight
        // zero-padded digits.
        return "139" + String.format("%08d", phones.incrementAndGet());
    }

    /** Registers a user on the server with the SMS code it sent, and stores it as the app does. */
    protected static User loginNewUser() {
        String phone = newPhone();
        // The SMS code must be requested first, so that the server has a code to report through
        // lastSmsCode.
        ApiManager.getInstance().sendSmsCode(phone).blockingFirst();
        User user = ApiManager.getInstance()
                .addUserInfo(1, phone, server.lastSmsCode(phone), "abc123456").blockingFirst().getData();
        UserManager.getInstance(RuntimeEnvironment.getApplication()).setUser(user);
        return user;
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity that the given one started last, started in turn. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the recorded intent, so each started activity can be
        // followed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(type.getName()));
        return start(type, intent);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click lets any work the click posted to the main looper run before the
        // caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only sets the text. Nothing is idled, so any listener work waits for the next idle.
     */
    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        // Returns the latest toast shown anywhere in the run, not one tied to a given activity.
        return ShadowToast.getTextOfLatestToast();
    }
}
