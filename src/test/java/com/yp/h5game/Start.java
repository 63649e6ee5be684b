/*
 * main runs the start test through JUnitCore and turns the outcome into the exit status, 0 on
 * success and 1 on any failure, after printing each failure's trace. start routes Robolectric's
 * log to stdout, starts the app, grants the permission it asked for and waits for the first page
 * load before printing.
 */
package com.yp.h5game;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's starter, not a test: the platform's stand-in, then the app in Robolectric as the
 * launcher starts it; grants READ_PHONE_STATE when asked and prints the log, title and loaded URL.
 * Run: mvn -q test-compile exec:exec
 */
public class Start extends AppTestBase {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Set before startApp so the app's log during start is printed too.
        ShadowLog.stream = System.out;
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        final Activity activity = startApp();
        System.out.println("activity: " + activity.getClass().getName());
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        System.out.println("asked for: " + Arrays.toString(asked) + ", granted");
        // Answers with the app's own request code 0x11 and a single grant result, matching the one
        // permission StartTest expects to be asked.
        activity.onRequestPermissionsResult(0x11, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        // Blocks until a page has loaded, after which the title and URL are worth printing.
        await(() -> shadowOf(webView(activity)).getLastLoadedUrl() != null);
        System.out.println("title: " + ((TextView) activity.findViewById(R.id.title)).getText());
        System.out.println("loaded: " + shadowOf(webView(activity)).getLastLoadedUrl());
    }
}
