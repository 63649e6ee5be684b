package com.yp.h5game;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yp.platform.PlatformServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's starter, not a test: starts the platform's stand-in, then the app in its host,
 * Robolectric, as Android starts it (GameApplication and the launcher activity from the manifest),
 * grants READ_PHONE_STATE when asked, and prints the app's log, the title and the loaded URL.
 * Run: mvn -q test-compile exec:exec
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        PlatformServer platform = new PlatformServer(8765, PlatformServer.DATA_FILE);
        try {
            System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
            Activity activity = controller.get();
            System.out.println("activity: " + activity.getClass().getName());
            String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
            System.out.println("permissions asked for: " + Arrays.toString(asked) + " (granted)");
            activity.onRequestPermissionsResult(0x11, asked, new int[]{PackageManager.PERMISSION_GRANTED});

            WebView webView = (WebView) ((LinearLayout) activity.findViewById(R.id.webviewLayout)).getChildAt(0);
            for (int i = 0; i < 100 && shadowOf(webView).getLastLoadedUrl() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("title: " + ((TextView) activity.findViewById(R.id.title)).getText());
            System.out.println("loaded: " + shadowOf(webView).getLastLoadedUrl());
            controller.pause().stop().destroy();
        } finally {
            platform.stop();
        }
    }
}
