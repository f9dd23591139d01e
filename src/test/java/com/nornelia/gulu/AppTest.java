package com.nornelia.gulu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nornelia.gulu.DataHandle.Entities.WsResponse;
import com.nornelia.gulu.DataHandle.RESTful_Service.SharedPreferencesUtils;
import com.nornelia.gulu.Database.LiteOrmInstance;
import com.nornelia.gulu.Rongyun.utils.GroupInfoInstance;
import com.nornelia.gulu.Rongyun.utils.UserInfoInstance;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import gulu.server.GuluServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: one backend replacement for the test JVM, the app's server settings
 * pointed at it before any app class reads them, and helpers to wait for its replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static GuluServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = GuluServer.start(0, 0);
            System.setProperty("server.base.url", server.baseUrl());
            System.setProperty("server.pic.url", server.picUrl());
        }
    }

    /** Each test is a new app process: the app's static singletons start empty. */
    @Before
    public void newProcess() throws Exception {
        for (Class<?> c : new Class<?>[]{UserInfoInstance.class, GroupInfoInstance.class, LiteOrmInstance.class}) {
            for (Field f : c.getDeclaredFields()) {
                f.setAccessible(true);
                f.set(null, null);
            }
        }
    }

    private static final Map<String, Object> replaced = new HashMap<>();

    /**
     * Until the test ends, the backend answers the route (e.g. "GET entities.glad/getAllAd") with
     * what reply returns; null gives a "null" body.
     */
    protected static void answer(String route, final Callable<Object> reply) {
        try {
            Class<?> h = null, r = null;
            for (Class<?> c : GuluServer.class.getDeclaredClasses()) {
                if (c.getSimpleName().equals("H")) h = c;
                if (c.getSimpleName().equals("Route")) r = c;
            }
            Constructor<?> make = r.getDeclaredConstructor(boolean.class, h);
            make.setAccessible(true);
            Object handler = Proxy.newProxyInstance(h.getClassLoader(), new Class<?>[]{h}, (p, m, a) -> reply.call());
            Object old = routes().put(route, make.newInstance(false, handler));
            if (!replaced.containsKey(route)) replaced.put(route, old);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void restoreRoutes() throws Exception {
        routes().putAll(replaced);
        replaced.clear();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> routes() throws Exception {
        Field f = GuluServer.class.getDeclaredField("routes");
        f.setAccessible(true);
        return (Map<String, Object>) f.get(server);
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (server replies arrive on it), 10 s at most. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out waiting");
    }

    /** Waits until the view tree shows the text. */
    protected static void waitForText(final View root, final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return texts(root).contains(text);
            }
        });
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(app(), cls));
    }

    /** The next activity any screen started, or null. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the next activity any screen starts, which must be of class cls. */
    protected static Intent started(Class<?> cls) {
        final Intent[] i = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return (i[0] = nextStarted()) != null;
            }
        });
        assertEquals(cls.getName(), i[0].getComponent().getClassName());
        return i[0];
    }

    /** All texts shown in a view tree, one per line. */
    protected static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** Logs a seed user in as a finished login does (password 123456). */
    protected static WsResponse login(String phone) {
        WsResponse ws = post("entities.gluser/login",
                "{\"phoneNumber\":\"" + phone + "\",\"password\":\"e10adc3949ba59abbe56e057f20f883e\"}", WsResponse.class);
        SharedPreferencesUtils.setUserToShared(app(), ws);
        return ws;
    }

    /** A call to the backend as the logged-in user; reads what a job left there. */
    protected static <T> T call(String method, String path, String body, Class<T> type, String... headers) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/" + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Content-Type", "application/json");
            c.setRequestProperty("UserId", "" + SharedPreferencesUtils.getUserFromShared(app()).getUserId());
            c.setRequestProperty("Token", SharedPreferencesUtils.getToken(app()));
            for (int i = 0; i + 1 < headers.length; i += 2) {
                c.setRequestProperty(headers[i], headers[i + 1]);
            }
            if (body != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            return new Gson().fromJson(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8), type);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static <T> T post(String path, String body, Class<T> type) {
        return call("POST", path, body, type);
    }
}
