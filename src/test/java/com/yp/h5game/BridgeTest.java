/*
 * Checks the YpOsUtil bridge end to end: device and app facts, the forwarding of register,
 * enter-server and level-up events to the channel SDK log, and the game-time service started by
 * logEnterGame. Expected values come from the test app's resources and shadow device settings, and
 * server-side effects are read from PlatformServer.received.
 */
package com.yp.h5game;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.yp.h5game.utils.SharePrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BridgeTest extends AppTestBase {

    @Test
    public void theFactsComeFromTheDevice() throws Exception {
        GameApplication app = (GameApplication) RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // onCreate is called again so GameApplication fetches the OAID once more after the
        // settings change.
        app.onCreate();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        MainActivity activity = startApp();

        assertEquals("1001", bridge(activity, "getOsAppid"));
        assertEquals("c9bf26609e0f257d", bridge(activity, "getOsAppKey"));
        assertEquals("yp_official", bridge(activity, "getOsSaleId"));
        assertEquals("9774d56d682e549c", bridge(activity, "getOsUniqueId"));
        // Only the length of the OAID is fixed: 36 characters.
        assertEquals(36, ((String) bridge(activity, "getOsMsaoaid")).length());
        assertEquals(Build.VERSION.RELEASE, bridge(activity, "getOsSystemVersion"));
        assertEquals(Build.MODEL, bridge(activity, "getOsSystemModel"));
        assertEquals("1", bridge(activity, "getOsAppversionCode"));
        assertEquals("1.0", bridge(activity, "getOsAppversionName"));
        assertEquals("com.yp.h5game", bridge(activity, "getOsPackageName"));
        // Without READ_PHONE_STATE the device id is "", and the same bridge call returns the
        // shadow IMEI once the permission is granted.
        assertEquals("", bridge(activity, "getOsDeviceId"));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("860000000000001", bridge(activity, "getOsDeviceId"));
    }

    @Test
    public void registerEnterServerAndLevelUpReachTheChannelSdk() throws Exception {
        MainActivity activity = startApp();
        bridge(activity, "logJrttRegister", "{\"from\":\"page\"}");
        bridge(activity, "logEnterServer", "u7", "r7", "Hero", 5, "s2", "");
        bridge(activity, "logLevelUp", "12");
        // A level that does not parse as a number produces no SDK call, so exactly one levelup
        // line is expected.
        bridge(activity, "logLevelUp", "twelve");

        assertTrue(sdkCalls().contains("registerReport {\"from\":\"page\"}"));
        assertTrue(sdkCalls().contains("enterServer userId=u7 roleId=r7 roleName=Hero roleLevel=5 serverId=s2"));
        assertEquals("u7", SharePrefUtil.getString("uid"));
        assertEquals("s2", SharePrefUtil.getString("serverid"));
        // Entering a server saves uid and serverid but, unlike logEnterGame, binds no service.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        assertEquals(1, sdkCalls().stream().filter(c -> c.startsWith("levelup")).count());
        assertTrue(sdkCalls().contains("levelup 12"));
    }

    @Test
    public void enterGameStartsTheGameTimeWhichIsReportedForTheHeldPlayer() throws Exception {
        // Registers a real GameTimeService binder for its component so that MainActivity's
        // bindService connects to it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), GameTimeService.class),
                Robolectric.setupService(GameTimeService.class).onBind(null));
        MainActivity activity = startApp();
        bridge(activity, "logEnterGame", "", "r1", "Hero", 3, "s1", "");
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        // Two minutes of looper time fire the report task twice, but the saved uid is empty, so no
        // online_time request reaches the platform; the sleep gives any enqueued request time to
        // arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        Thread.sleep(500);
        assertFalse(platform.received.stream().anyMatch(r -> r.startsWith("online_time")));

        bridge(activity, "logEnterGame", "u1", "r1", "Hero", 3, "s1", "");
        assertTrue(sdkCalls().contains("enterServer userId=u1 roleId=r1 roleName=Hero roleLevel=3 serverId=s1"));
        assertEquals("r1", SharePrefUtil.getString("roleid"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        // With uid u1 saved, the next ticks send reports carrying that uid, role and server.
        await(() -> platform.received.stream().anyMatch(r -> r.startsWith("online_time ")
                && r.contains("uid=u1") && r.contains("role_id=r1") && r.contains("server_id=s1")));

        // Pausing stops the timer: after two more simulated minutes the platform has received
        // nothing new.
        activity.onPause();
        Thread.sleep(500);
        int reports = platform.received.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        Thread.sleep(500);
        assertEquals(reports, platform.received.size());
        assertTrue(sdkCalls().contains("onPause MainActivity"));
        activity.onDestroy();
        // Destroying the activity unbinds exactly one service connection.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        assertTrue(sdkCalls().contains("onDestroy MainActivity"));
    }
}
