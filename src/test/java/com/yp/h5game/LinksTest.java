/*
 * Drives the app's WebView link handling under Robolectric by calling the installed WebViewClient
 * and WebChromeClient directly, then checking which activity was started, what was loaded and
 * which dialog or toast came up. The static helpers share that path: install registers a package
 * with the shadow package manager, open feeds a URL to shouldOverrideUrlLoading, and started pops
 * the next started intent. Tests that need a package install it before startApp or startGame.
 */
package com.yp.h5game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LinksTest extends AppTestBase {

    /**
     * A pay-page URL that open must route to PayWebViewActivity when its package is installed and
     * to a dialog when it is not; the pay page must then load it unchanged.
     */
    static final String WX_PAY = "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=wx1";

    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Robolectric's package manager knows only packages added this way, so without this call
        // the app finds no such package and takes the dialog path checked in
        // weChatPayAndQqWithoutTheirAppsShowADialog.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    static boolean open(Activity activity, String url) {
        WebView webView = webView(activity);
        // Returns the client's verdict: true means the app handled the URL itself (an intent, a
        // dialog or its own load) instead of letting the WebView follow it.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    static Intent started(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start,
        // and it gives null when nothing more was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void weChatPayOpensThePayPageWhichHandsWeixinToWeChat() {
        install("com.tencent.mm");
        Activity activity = startApp();
        assertTrue(open(activity, WX_PAY));
        Intent pay = started(activity);
        assertEquals(PayWebViewActivity.class.getName(), pay.getComponent().getClassName());

        // Builds the pay page from the very intent the first activity started, so whatever that
        // intent carries is all the pay page has to load WX_PAY from.
        Activity payActivity = Robolectric.buildActivity(PayWebViewActivity.class, pay).setup().get();
        WebView payView = webView(payActivity);
        assertEquals(WX_PAY, shadowOf(payView).getLastLoadedUrl());
        // The pay page must send this Referer with the load;
        // otherLinksGoToTheirAppsOrLoadWithTheReferer expects the same header on loads in the
        // game.
        assertEquals("http://gw.h5portal.example", shadowOf(payView).getLastAdditionalHttpHeaders().get("Referer"));
        assertEquals("微信支付", ((TextView) payActivity.findViewById(R.id.title)).getText().toString());
        // Inside the pay page the weixin scheme must not load in the WebView but leave as an
        // ACTION_VIEW intent carrying the exact URL.
        assertTrue(shadowOf(payView).getWebViewClient().shouldOverrideUrlLoading(payView, "weixin://wap/pay?prepayid=wx1"));
        Intent weixin = started(payActivity);
        assertEquals(Intent.ACTION_VIEW, weixin.getAction());
        assertEquals("weixin://wap/pay?prepayid=wx1", weixin.getDataString());
    }

    @Test
    public void weChatPayAndQqWithoutTheirAppsShowADialog() {
        Activity activity = startApp();
        // No package is installed here, so the pay URL and the chat scheme must each end in a
        // dialog, not an intent; the two dialogs are told apart by title.
        assertTrue(open(activity, WX_PAY));
        assertEquals("支付中心", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertTrue(open(activity, "mqqwpa://im/chat?uin=10001"));
        assertEquals("提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void otherLinksGoToTheirAppsOrLoadWithTheReferer() throws Exception {
        // Only the chat app's package is installed, so the chat scheme now leaves as an intent
        // instead of the dialog of the previous test; the other scheme and the foreign https host
        // go out as intents without any install.
        install("com.tencent.mobileqq");
        Activity activity = startGame();
        for (String url : new String[]{"alipays://platformapi/startApp?appId=1", "mqqwpa://im/chat?uin=10001", "https://other.example/"}) {
            assertTrue(open(activity, url));
            Intent intent = started(activity);
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(url, intent.getDataString());
        }
        // None of those links loaded in the game's WebView: the last loaded URL is still the
        // game's own.
        assertEquals(GAME_URL, shadowOf(webView(activity)).getLastLoadedUrl());
        // A URL on the same local server as the game is loaded in place rather than handed out,
        // with the Referer header added.
        assertTrue(open(activity, "http://localhost:8765/game/pay/done"));
        assertEquals("http://localhost:8765/game/pay/done", shadowOf(webView(activity)).getLastLoadedUrl());
        assertEquals("http://gw.h5portal.example", shadowOf(webView(activity)).getLastAdditionalHttpHeaders().get("Referer"));

        // shouldInterceptRequest returning null lets the WebView carry on with the request itself,
        // yet the tel number must still be handed to an app through a started intent.
        assertNull(shadowOf(webView(activity)).getWebViewClient().shouldInterceptRequest(webView(activity), "tel:10086"));
        assertEquals("tel:10086", started(activity).getDataString());
    }

    @Test
    public void backCloseTitleAndAlert() throws Exception {
        Activity activity = startGame();
        WebView webView = webView(activity);
        // Page titles reported to the chrome client must replace the text of the title view.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "三国H5");
        assertEquals("三国H5", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // A JS alert must become a toast with the alert's message; the JsResult gets a receiver
        // that does nothing, since its result is not checked.
        shadowOf(webView).getWebChromeClient().onJsAlert(webView, GAME_URL, "充值成功", new JsResult(result -> { }));
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());

        // While the WebView can go back, both the back view and the system back step back in the
        // page: two goBack calls and no finish.
        shadowOf(webView).setCanGoBack(true);
        activity.findViewById(R.id.back).performClick();
        activity.onBackPressed();
        assertEquals(2, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // With no history left, system back asks with a confirm dialog; its negative button keeps
        // the activity and its positive one finishes it.
        shadowOf(webView).setCanGoBack(false);
        activity.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认退出", shadowOf(exit).getTitle());
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The button click posts its handling to the main looper, so idling it is needed before
        // isFinishing reflects the dialog's choice.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // A fresh activity with no page history finishes at once when close is tapped, and again
        // when the back view is tapped.
        Activity other = startApp();
        other.findViewById(R.id.close).performClick();
        assertTrue(other.isFinishing());
        other = startApp();
        other.findViewById(R.id.back).performClick();
        assertTrue(other.isFinishing());
    }
}
