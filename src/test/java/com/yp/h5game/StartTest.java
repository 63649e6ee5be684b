/*
 * Checks how the app starts: through the manifest's launch intent into MainActivity with its title
 * bar and WebView, asking for READ_PHONE_STATE with request code 0x11, and how either permission
 * answer is handled. sdkCalls yields lines in MutilSdk's log format, so the tests match call names
 * at their start.
 */
package com.yp.h5game;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    @Test
    public void startsThroughTheManifestAndAsksForThePhoneState() throws Exception {
        // The application class comes from the manifest, so this fails if the manifest names
        // another class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        // Starts whatever activity the launcher intent names instead of MainActivity directly, so
        // a wrong launcher entry fails the test.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.yp.h5game");
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        assertTrue(activity instanceof MainActivity);
        assertEquals("h5游戏", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertTrue(activity.findViewById(R.id.back) instanceof TextView);
        assertTrue(activity.findViewById(R.id.close) instanceof TextView);
        assertTrue(webView(activity) != null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(0x11, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);
        // onCreate must announce the activity to MutilSdk, which logs it by its local class name.
        assertTrue(sdkCalls().contains("onCreateActivity MainActivity"));
    }

    @Test
    public void eitherAnswerToastsItsWordAndInitialisesTheChannelSdk() {
        Activity activity = startApp();
        String[] permissions = {Manifest.permission.READ_PHONE_STATE};

        // Grant and denial both initialise the SDK, one initMutilSdk call after each, and differ
        // only in the toast.
        activity.onRequestPermissionsResult(0x11, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, sdkCalls().stream().filter(c -> c.startsWith("initMutilSdk")).count());

        activity.onRequestPermissionsResult(0x11, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        assertEquals(2, sdkCalls().stream().filter(c -> c.startsWith("initMutilSdk")).count());
    }
}
