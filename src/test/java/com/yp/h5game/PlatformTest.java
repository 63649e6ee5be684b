/*
 * Tests the app's traffic with the platform: the conf answer that picks the page to load, the
 * start report with device values, an optional ad page before the game, the reaction to a non-zero
 * ret, and the request sign. Each test shapes the platform's answers by editing platform.data
 * before starting the app, then waits with await because the requests complete asynchronously.
 */
package com.yp.h5game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.yp.h5game.utils.CommonDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlatformTest extends AppTestBase {

    /**
     * Reaches the app only through the ad_h5_url conf entry set in the ad test.
     */
    static final String AD_URL = "http://localhost:8765/ad/index.html";

    @Test
    public void theConfigLoadsTheGame() throws Exception {
        startGame();
        // ConfigContent keeps the conf data the platform answered, and its h5_url must be the game
        // page that was loaded.
        assertEquals(GAME_URL, MainActivity.ConfigContent.getString("h5_url"));
    }

    @Test
    public void theStartIsReportedWithTheDeviceFacts() throws Exception {
        startApp();
        // The start request must carry the package, the sale id, the device model (robolectric
        // under Robolectric) and the version name.
        await(() -> platform.received.stream().anyMatch(r -> r.startsWith("start ")
                && r.contains("package_name=com.yp.h5game") && r.contains("sale_id=yp_official")
                && r.contains("system_model=robolectric") && r.contains("version_name=1.0")));
    }

    @Test
    public void theAdGameComesFirstOnceAndThenJumpsToTheGame() throws Exception {
        // Conf entries are served from app.<id>.conf.*, so these add ad_h5_url and ad_h5_time to
        // app 1001's conf; the 2 is the seconds the ad stays before the jump dialog, as traced
        // below.
        platform.data.setProperty("app.1001.conf.ad_h5_url", AD_URL);
        platform.data.setProperty("app.1001.conf.ad_h5_time", "2");
        final MainActivity left = startApp();
        await(() -> AD_URL.equals(shadowOf(webView(left)).getLastLoadedUrl()));
        // The first activity is destroyed before its 2 seconds pass, and idling past them must
        // show no dialog.
        left.onDestroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        final MainActivity activity = startApp();
        await(() -> AD_URL.equals(shadowOf(webView(activity)).getLastLoadedUrl()));

        // 1900 ms gives no dialog yet, and 100 ms more, reaching the configured 2 s, brings the
        // CommonDialog up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog instanceof CommonDialog && dialog.isShowing());
        // Its positive button must load GAME_URL in the same WebView and close the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GAME_URL, shadowOf(webView(activity)).getLastLoadedUrl());
        assertTrue(!dialog.isShowing());

        startGame();
    }

    @Test
    public void aRetOtherThanZeroToastsThePlatformsMessageAndLoadsNothing() throws Exception {
        // A wrong key for app 1001 makes the platform's sign check fail with ret 3 and msg sign
        // error; the app must toast that msg and load no URL.
        platform.data.setProperty("app.1001.key", "another key");
        final MainActivity activity = startApp();
        await(() -> "sign error".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void theSignIsTheMd5OfTheSortedParamsAndTheAppKey() {
        // sign is dropped from the text and the keys sorted, so the digest follows from a=1&b=2
        // plus the app key; the Integer 2 joins as 2, and changing the key or the rule breaks this
        // fixed value.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("b", 2);
        params.put("a", "1");
        params.put("sign", "left out");
        assertEquals("430bd160a9390e5d0b6df13afa986eaa", CommonRequestInfo.createSign(params, RuntimeEnvironment.getApplication()));
    }
}
