/*
 * Robolectric base class for app tests. Before each test it clears the loaded configuration and
 * the DBOrder singleton, then starts a PlatformServer on port 8765, the port GAME_URL uses; the
 * server is stopped after each test. The helpers launch MainActivity, find its WebView, call
 * methods on the YpOsUtil JavaScript interface, read logs tagged MutilSdk, and poll for conditions
 * that depend on real HTTP traffic.
 */
package com.yp.h5game;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.yp.h5game.order.DBOrder;
import com.yp.platform.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static final String GAME_URL = "http://localhost:8765/game/index.html";

    PlatformServer platform;

    @Before
    public void startPlatform() throws Exception {
        MainActivity.ConfigContent = null;
        // Without this reset, the next test would reuse the previous test's DBOrder, opened on an
        // application that Robolectric has since replaced.
        Field db = DBOrder.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        platform = new PlatformServer(8765, PlatformServer.DATA_FILE);
    }

    @After
    public void stopPlatform() {
        platform.stop();
    }

    static MainActivity startApp() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.yp.h5game");
        // setup() runs the activity through create, start, postCreate, resume and visible.
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    static MainActivity startGame() throws Exception {
        final MainActivity activity = startApp();
        await(() -> GAME_URL.equals(shadowOf(webView(activity)).getLastLoadedUrl()));
        return activity;
    }

    static WebView webView(Activity activity) {
        return (WebView) ((LinearLayout) activity.findViewById(R.id.webviewLayout)).getChildAt(0);
    }

    /**
     * Calls the first public method with that name, so overloads are not told apart. It then idles
     * the main looper so any work the method posted has run before the test checks the result.
     */
    static Object bridge(Activity activity, String name, Object... args) throws Exception {
        Object bridge = shadowOf(webView(activity)).getJavascriptInterface("YpOsUtil");
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                Object result = method.invoke(bridge, args);
                shadowOf(Looper.getMainLooper()).idle();
                return result;
            }
        }
        throw new NoSuchMethodException(name);
    }

    static List<String> sdkCalls() {
        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MutilSdk")) {
            calls.add(item.msg);
        }
        return calls;
    }

    static void await(Callable<Boolean> condition) throws Exception {
        // Up to 200 tries, 50 ms apart, for about 10 seconds in all. Each try idles the main
        // looper first so messages posted from network threads get handled.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("condition never held");
    }
}
