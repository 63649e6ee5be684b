/*
 * Hosts an H5 game in a full-screen WebView and connects it to native services. onCreate registers
 * mHandler with HttpRequest, builds the WebView, requests the remote config, asks for
 * READ_PHONE_STATE before initialising MutilSdk, and starts a check on any stored order. Page
 * script reaches the native side through the "YpOsUtil" bridge on a WebView background thread.
 * Calls that need UI or SDK work become Messages handled on mHandler, which loads the game or ad
 * URL once config arrives, stores role data in SharePrefUtil, reports events to MutilSdk and
 * drives the one-minute order-check retry loop. A bound GameTimeService timer follows onResume and
 * onPause once a game has been entered.
 */
package com.yp.h5game;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.yp.h5game.order.DBOrder;
import com.yp.h5game.utils.CommonDialog;
import com.yp.h5game.utils.ConfigUtil;
import com.yp.h5game.utils.DeviceUtil;
import com.yp.h5game.utils.LogUtil;
import com.yp.h5game.utils.ResourceUtil;
import com.yp.h5game.utils.SharePrefUtil;
import com.yp.h5game.utils.ToastUtil;
import com.yp.h5game.utils.Utils;
import com.yp.mutil.MutilSdk;
import com.yp.mutilbase.PayReportInfo;
import com.yp.mutilbase.RoleReportInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Activity that owns the WebView, the message handler and the service binding. It is also the
 * click listener for the title-bar "back" and "close" views.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * The "close" view in the title bar; clicking it finishes the activity whatever the WebView
     * history holds.
     */
    private TextView closeTextView;

    /**
     * Created in findView and stays null if WebView construction throws. Only onClick and
     * onBackPressed test it for null.
     */
    private WebView mWebView;
    private String mUrl;
    /**
     * Title shown before any page reports its own title; set in onCreate before findView writes it
     * into mTextView.
     */
    private String mTitle;
    private LinearLayout mNetWorkLayout;

    private LinearLayout webviewLayout;

    /**
     * Title-bar text; it starts as mTitle and is replaced by each non-empty page title from
     * onReceivedTitle.
     */
    private TextView mTextView;

    private ImageView refreshImageView;

    /**
     * Appended to getFilesDir() to form the path given to the WebView for both its database and
     * app cache.
     */
    private static final String APP_CACHE_DIRNAME = "/webcache";

    private static final String TAG = MainActivity.class.getSimpleName();


    /**
     * Assigned when the bound service connects and cleared on disconnect. While it is null,
     * startTimeService and stopTimeService do nothing, so the lifecycle callbacks can call them
     * before any game has been entered.
     */
    private GameTimeService.IGameTimeService gameTimeService;
    /**
     * Non-null once a bind has been requested. createTimeService checks it so the service is bound
     * at most once per activity.
     */
    private GameTimeServiceConnection mGameTimeServiceConnection;

    /**
     * The message "what" codes that mHandler dispatches on. Only their distinctness matters, so
     * the out-of-order 0x1007 and 0x1008 lines make no difference.
     */
    public static int HANDLER_MESSAGE_CODE_REQUEST_FAIL          = 0x1001;
    public static int HANDLER_MESSAGE_CODE_REQUEST_SUCCESS       = 0x1002;
    public static int HANDLER_MESSAGE_CODE_WEB_JRTT_REGISTER     = 0x1003;
    public static int HANDLER_MESSAGE_CODE_WEB_ENTER_GAME        = 0x1004;
    public static int HANDLER_MESSAGE_CODE_WEB_CHECK_PAY         = 0x1005;
    public static int HANDLER_MESSAGE_CODE_LEVEL_UP              = 0x1006;
    public static int HANDLER_MESSAGE_CODE_AD_H5_TIME            = 0x1008;
    public static int HANDLER_MESSAGE_CODE_WEB_ENTER_SERVER      = 0x1007;

    Loginfo mLoginfo;
    /**
     * Holds the "data" object of the last config response whose ret was 0. It is static, so it
     * outlives this activity instance.
     */
    public static JSONObject ConfigContent;

    /**
     * Set just before the ad page is replaced by the game page. doUpdateVisitedHistory then wipes
     * the history once and resets it, so back navigation cannot return to the ad page.
     */
    private boolean needClearHistory = false;

    /**
     * Created on the main thread while the activity is constructed, so handleMessage runs on the
     * UI thread. This is why bridge methods and OkHttp callbacks post here instead of touching the
     * WebView or SDK directly.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Object obj = msg.obj;
            // A failed config request is ignored, so the WebView stays without a loaded page.
            if (msg.what == HANDLER_MESSAGE_CODE_REQUEST_FAIL) {

            } else if (msg.what == HANDLER_MESSAGE_CODE_REQUEST_SUCCESS) {

                // msg.obj is turned into its string form and parsed as JSON. A ret of 0 is treated
                // as success and anything else shows the response's msg as a toast.
                JSONObject object = JSONObject.parseObject("" + obj);

                if (object.getInteger("ret") == 0) {
                    ConfigContent = object.getJSONObject("data");
                    // 如果是显示AD游戏，跳转给AD游戏然后发送countdown
                    if (isShowAdGame()) {
                        LogUtil.e(ConfigUtil.getAdH5Url());
                        mWebView.loadUrl(ConfigUtil.getAdH5Url());
                        Message message = obtainMessage();
                        message.what = HANDLER_MESSAGE_CODE_AD_H5_TIME;
                        mHandler.sendMessageDelayed(message, ConfigUtil.getAdH5Time()*1000);
                    } else {
                        mWebView.loadUrl(ConfigUtil.getH5Url());
                    }
                } else {
                    ToastUtil.show(MainActivity.this, "" + object.get("msg"));
                }


            } else if (msg.what == HANDLER_MESSAGE_CODE_WEB_JRTT_REGISTER) {
                // Forwards the extra string received by logJrttRegister unchanged to
                // MutilSdk.registerReport.
                LogUtil.d("今日头条register :" + obj);
                MutilSdk.get().registerReport("" + obj);
            } else if (msg.what == HANDLER_MESSAGE_CODE_WEB_ENTER_GAME) {
                // Persists the role fields for later use, binds the timer service (only on the
                // first entry), starts the timer and reports the role to MutilSdk.
                // startTimeService does nothing until the service connects, and onServiceConnected
                // starts the timer itself.
                Loginfo loginfo = (Loginfo) obj;
                LogUtil.d("进入游戏 :" + loginfo.toString());
                SharePrefUtil.putString("uid", loginfo.getUid());
                SharePrefUtil.putInt("level", loginfo.getRoleLevel());
                SharePrefUtil.putString("roleid", loginfo.roleId);
                SharePrefUtil.putString("rolename", loginfo.getRoleName());
                SharePrefUtil.putString("serverid", loginfo.getServerId());
                createTimeService(MainActivity.this);
                startTimeService();
                RoleReportInfo roleInfo = new RoleReportInfo();
                roleInfo.setUserId( loginfo.getUid());
                roleInfo.setRoleLevel( loginfo.getRoleLevel());
                roleInfo.setRoleId(loginfo.roleId);
                roleInfo.setRoleName(loginfo.getRoleName());
                roleInfo.setServerId(loginfo.getServerId());
                MutilSdk.get().enterServer(roleInfo);
            } else if (msg.what == HANDLER_MESSAGE_CODE_WEB_ENTER_SERVER) {
                // Same persistence and MutilSdk report as the enter-game branch, but this branch
                // never binds or starts the timer service.
                Loginfo loginfo = (Loginfo) obj;
                LogUtil.d("enterserver进入游戏 :" + loginfo.toString());
                SharePrefUtil.putString("uid", loginfo.getUid());
                SharePrefUtil.putInt("level", loginfo.getRoleLevel());
                SharePrefUtil.putString("roleid", loginfo.roleId);
                SharePrefUtil.putString("rolename", loginfo.getRoleName());
                SharePrefUtil.putString("serverid", loginfo.getServerId());
                RoleReportInfo roleInfo = new RoleReportInfo();
                roleInfo.setUserId( loginfo.getUid());
                roleInfo.setRoleLevel( loginfo.getRoleLevel());
                roleInfo.setRoleId(loginfo.roleId);
                roleInfo.setRoleName(loginfo.getRoleName());
                roleInfo.setServerId(loginfo.getServerId());
                MutilSdk.get().enterServer(roleInfo);
            }
            else if (msg.what == HANDLER_MESSAGE_CODE_WEB_CHECK_PAY) {
                // Order checks run here only when isUseJrtt is true. With it off, the delayed
                // checks from ypReportPay and delayCheck end at this branch, while onCreate still
                // calls checkOrder directly.
                if (ConfigUtil.isUseJrtt()) {
                    checkOrder();
                }
            } else if (msg.what == HANDLER_MESSAGE_CODE_LEVEL_UP) {
               // The level arrives as a string from logLevelUp. A null or empty value is skipped,
               // and a non-numeric value is caught when parseInt throws, so no report is sent in
               // either case.
               String level = (String) obj;
               if (level != null && level.length() > 0) {
                   try {
                       MutilSdk.get().levelup(Integer.parseInt(level));
                   } catch (Exception e) {
                       e.printStackTrace();
                   }
               }
            } else if (msg.what == HANDLER_MESSAGE_CODE_AD_H5_TIME) {
                // Fires when the ad-page countdown scheduled in the config branch runs out.
                showJumpToGameDialog();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or the window feature request is rejected.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Hides the status and navigation bars; the immersive flag keeps them hidden while the
        // user interacts with the game.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The layout id is looked up by name through ResourceUtil, not through a generated R
        // constant.
        setContentView(ResourceUtil.getLayoutId(this, "activity_main"));
        mTitle = "h5游戏";
        // The activity and handler are registered before findView, because findView ends with
        // requestConf and mHandler handles the REQUEST_SUCCESS and REQUEST_FAIL codes.
        HttpRequest.getInstance().setActivity(this);
        HttpRequest.getInstance().setHandler(mHandler);
        findView();
        // MutilSdk is initialised from here, either at once if the permission is already granted
        // or from onRequestPermissionsResult.
        getPermission(this);
        // Clears the stored uid and roleid at each launch, so old values do not remain until the
        // page reports a role again.
        SharePrefUtil.putString("uid", "");
        SharePrefUtil.putString("roleid", "");
        // 多渠道SDK的初始化
        MutilSdk.get().onCreateActivity(this);

        // 启动上报
        startLog();

        // Resumes checking any order DBOrder still holds from an earlier run; the two-hour cutoff
        // in checkOrder drops stale ones.
        checkOrder();
    }

    private void findView() {

        RelativeLayout layout = findViewById(ResourceUtil.getId(this, "strategy_layout"));

        TextView back = findViewById(ResourceUtil.getId(this, "back"));
        back.setOnClickListener(this);

        closeTextView = findViewById(ResourceUtil.getId(this, "close"));
        closeTextView.setOnClickListener(this);

        mTextView = findViewById(ResourceUtil.getId(this, "title"));
        mTextView.setText(mTitle);

        webviewLayout = findViewById(ResourceUtil.getId(this, "webviewLayout"));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // If WebView construction throws, the method returns early and initWebView and requestConf
        // never run, so no page is ever loaded.
        try {
            mWebView = new WebView(this);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(this, "webview 初始化失败");
            return;
        }
        // 设置web显示滚动到手机屏幕宽高
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);

        // Wide viewport with overview mode scales the page to the screen width; the single-column
        // layout reflows text to that width.
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setLoadWithOverviewMode(true);

        // The WebView is attached before initWebView configures it, and requestConf runs last, so
        // its result finds a fully configured view.
        webviewLayout.addView(mWebView, params);
        initWebView();
        // The config response decides whether the ad page or the game page loads first (see the
        // REQUEST_SUCCESS branch).
        HttpRequest.getInstance().requestConf();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MutilSdk lifecycle hook is called only when isUseJrtt is true; the empty branch does
        // nothing.
        if (!ConfigUtil.isUseJrtt()) {
        } else {
            MutilSdk.get().onResume(MainActivity.this);
        }
        // Resumes game-time counting. This does nothing until a game has been entered and the
        // service has connected.
        startTimeService();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!ConfigUtil.isUseJrtt()) {
        } else {
            MutilSdk.get().onPause(MainActivity.this);
        }
        // Pauses game-time counting while the activity is not in the foreground.
        stopTimeService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending delayed messages, such as the ad countdown and one-minute order checks, so
        // none of them run against a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        // Unbinds only if the service actually connected (see destroyTimeService).
        destroyTimeService(this);
        MutilSdk.get().onDestroy(this);
    }

    private void initWebView() {
        // JavaScript is required both for the game and for the YpOsUtil bridge added at the end of
        // this method.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setRenderPriority(
                WebSettings.RenderPriority.HIGH);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        // The same directory under internal storage serves as the database path and the app-cache
        // path.
        String cacheDirPath = getFilesDir().getAbsolutePath() + APP_CACHE_DIRNAME;
        Log.e(TAG, "cacheDirPath=" + cacheDirPath);
        mWebView.getSettings().setDatabasePath(cacheDirPath);
        mWebView.getSettings().setAppCachePath(cacheDirPath);
        // The app cache stays off even though its path is set just above.
        mWebView.getSettings().setAppCacheEnabled(false);

        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.setVisibility(View.VISIBLE);
        // Routes navigation by URL: payment and QQ links go to external apps or
        // PayWebViewActivity, game and ad hosts load in place, and other web links open outside.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                Log.i(TAG, "onLoadResource url=" + url);
                super.onLoadResource(view, url);
            }

            // Every branch returns true, so the WebView never navigates on its own. In-app
            // navigation always goes through loadUrl, which adds the Referer handling, and URLs
            // matching no branch are dropped.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // 微信外部支付时，打开微信
                if (url.contains("wx.tenpay.com")
                        && url.contains("mmpayweb-bin/checkmweb")) {
                    try {
                        if (isWeixinAvailable(MainActivity.this)) {
                            startPay(url, "微信支付");
                        } else {
                            new AlertDialog.Builder(MainActivity.this).setTitle("支付中心")
                                    .setMessage("该手机没有安装微信客户端，请安装微信后重新完成支付，或换用支付宝进行支付")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                        }
                    } catch (Exception e) {

                    }
                    return true;
                }
                // 支付宝外部支付时，打开支付宝
                else if (url.startsWith("alipays://") || url.startsWith("alipay")) {
                    try {
                        Intent payIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        payIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                        MainActivity.this.startActivity(payIntent);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadUrl(url);
                        return true;
                    }
                } else if (url.contains("wpa1.qq.com") || url.startsWith("mqqwpa://")) {
                    // 启动QQ
                    if (isQQClientAvailable(MainActivity.this)) {
                        Intent qqIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        qqIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                        MainActivity.this.startActivity(qqIntent);
                    } else {
                        new AlertDialog.Builder(MainActivity.this).setTitle("提示")
                                .setMessage("该手机没有安装QQ客户端")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    }
                    return true;
                } else if (url.startsWith("http") || url.startsWith("https")) {
                    // 游戏与广告H5之外的网站交给浏览器打开，不带YpOsUtil
                    Uri uri = Uri.parse(url);
                    // A URL without a host produces the text "null" here instead of null, so
                    // equals cannot throw. For example, a link whose host equals the game URL's
                    // host loads in place, while a link to any other host goes to an external
                    // viewer.
                    String host = "" + uri.getHost();
                    if (host.equals(Uri.parse(ConfigUtil.getH5Url()).getHost())
                            || host.equals(Uri.parse(ConfigUtil.getAdH5Url()).getHost())) {
                        loadUrl(url);
                    } else {
                        try {
                            MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // This callback runs off the UI thread. Any non-http resource URL is fired as an
                // external VIEW intent (request code 100), and returning null lets the WebView
                // carry on with its default handling.
                if (url.startsWith("http") || url.startsWith("https")) {
                    return super.shouldInterceptRequest(view, url);
                } else {
                    try {
                        LogUtil.e(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        startActivityForResult(intent, 100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.e(TAG, "onPageStarted");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e(TAG, "onPageFinished");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e(TAG, "onReceivedError" + failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            // Clearing here, after the new entry has been recorded, leaves the game page as the
            // only history entry once the ad page is replaced.
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                if (needClearHistory) {
                    view.clearHistory();
                    needClearHistory = false;
                }
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!title.isEmpty()) {
                    mTextView.setText(title);
                }

            }

            // A JS alert becomes a short toast. Confirming the result right away lets the script
            // continue, and returning true suppresses the default dialog.
            @Override
            public boolean onJsAlert(WebView view, final String url,
                                     final String message, final JsResult result) {
                Log.e(TAG, "onJsAlert " + message);
                Toast.makeText(getApplicationContext(), message,
                        Toast.LENGTH_SHORT).show();
                result.confirm();
                return true;
            }

            // Confirm and prompt are only logged and then fall back to the default WebChromeClient
            // behaviour.
            @Override
            public boolean onJsConfirm(WebView view, final String url,
                                       final String message, final JsResult result) {
                Log.e(TAG, "onJsConfirm " + message);
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url,
                                      String message, String defaultValue, JsPromptResult result) {
                Log.e(TAG, "onJsPrompt " + url);
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });

        // Registered on window as "YpOsUtil". These methods run on a WebView background thread, so
        // the ones that touch the UI, the SDK or the WebView post a Message to mHandler, while the
        // getters return values directly.
        mWebView.addJavascriptInterface(
                new Object() {
                    // JS调用Android代码

                    @JavascriptInterface
                    public void screenCut() {
                        // 向Handler发送空消息
                        mHandler.sendEmptyMessage(0);
                    }

                    // The getters from here to getOsPackageName return app, channel and device
                    // identifiers as strings for page script to read synchronously.
                    @JavascriptInterface
                    public String getOsAppid() {
                        return ConfigUtil.getAppId(MainActivity.this);
                    }

                    @JavascriptInterface
                    public String getOsAppKey() {
                        return ConfigUtil.getAppKey(MainActivity.this);
                    }

                    @JavascriptInterface
                    public String getOsSaleId() {
                        return Utils.getTag1(MainActivity.this);
                    }

                    @JavascriptInterface
                    public String getOsUniqueId() {

                        return DeviceUtil.getUniqueID(MainActivity.this);
                    }

                    @JavascriptInterface
                    public String getOsDeviceId() {

                        return DeviceUtil.getImei(MainActivity.this);
                    }

                    @JavascriptInterface
                    public String getOsMsaoaid() {

                        // Reads the value held by the GameApplication.app static instance.
                        return GameApplication.app.getOaid();
                    }

                    @JavascriptInterface
                    public String getOsSystemVersion() {
                        return DeviceUtil.getSystemVersion();
                    }

                    @JavascriptInterface
                    public String getOsSystemModel() {

                        return DeviceUtil.getSystemModel();
                    }

                    @JavascriptInterface
                    public String getOsAppversionCode() {
                        // The numeric version code is returned as a string because the bridge
                        // getters all return String.
                        return "" + ConfigUtil.getVersionCode(MainActivity.this);
                    }

                    @JavascriptInterface
                    public String getOsAppversionName() {

                        return ConfigUtil.getVersionName(MainActivity.this);
                    }


                    @JavascriptInterface
                    public String getOsPackageName() {
                        return DeviceUtil.getPackageName(MainActivity.this);
                    }

                    @JavascriptInterface
                    public void logJrttRegister(String extra) {
                        // Passes the raw extra string to the handler, which reports it through
                        // MutilSdk.registerReport.
                        Message message = Message.obtain();
                        message.what = HANDLER_MESSAGE_CODE_WEB_JRTT_REGISTER;
                        message.obj = extra;
                        mHandler.sendMessage(message);
                    }


                    /**
                     *  @param uid    用户ID
                     * @param roleid 角色ID
                     * @param roleName 角色名称
                     * @param roleLevel   角色等级
                     * @param serverId 角色服Id
                     * @param extra   预留字段
                     */
                    @JavascriptInterface
                    public void logEnterGame(String uid, String roleid, String roleName, int roleLevel, String serverId, String extra) {
                        // The extra parameter is ignored. The role data is packed into a Loginfo
                        // and processed on the main thread under the ENTER_GAME code, which also
                        // starts the game timer.
                        Loginfo loginfo = new Loginfo();
                        loginfo.setUid(uid);
                        loginfo.setRoleId(roleid);
                        loginfo.setRoleName(roleName);
                        loginfo.setServerId(serverId);
                        loginfo.setRoleLevel(roleLevel);

                        Message message = Message.obtain();
                        message.what = HANDLER_MESSAGE_CODE_WEB_ENTER_GAME;
                        message.obj = loginfo;
                        mHandler.sendMessage(message);

                    }

                    @JavascriptInterface
                    public void logLevelUp(String level) {
                        // The level stays a string here; the handler parses it and skips it if it
                        // is empty or not numeric.
                        mHandler.sendMessage(mHandler.obtainMessage(HANDLER_MESSAGE_CODE_LEVEL_UP, level));
                    }

                    /**
                     *  @param uid    用户ID
                     * @param roleid 角色ID
                     * @param roleName 角色名称
                     * @param roleLevel   角色等级
                     * @param serverId 角色服Id
                     * @param extra   预留字段
                     */
                    @JavascriptInterface
                    public void logEnterServer(String uid, String roleid, String roleName, int roleLevel, String serverId, String extra) {
                        // Same packing as logEnterGame, but it is posted as ENTER_SERVER, which
                        // reports the role without touching the timer service.
                        Loginfo loginfo = new Loginfo();
                        loginfo.setUid(uid);
                        loginfo.setRoleId(roleid);
                        loginfo.setRoleName(roleName);
                        loginfo.setServerId(serverId);
                        loginfo.setRoleLevel(roleLevel);

                        Message message = Message.obtain();
                        message.what = HANDLER_MESSAGE_CODE_WEB_ENTER_SERVER;
                        message.obj = loginfo;
                        mHandler.sendMessage(message);

                    }


                    /**
                     * 上报支付订单
                     *
                     * @param uid     用户id
                     * @param orderId 订单号
                     * @param productName 道具名称
                     * @param productId 道具id
                     * @param payType 支付方式
                     * @param payment 支付金额
                     */
                    @JavascriptInterface
                    public void ypReportPay(String uid, String orderId, String productName, String productId, String payType, float payment) {
                        // Payments below getJRTTReportLimit are neither stored nor checked. For
                        // example, with a limit of 6 a payment of 1.0 is dropped, while 6.0 or
                        // more is saved as a "gift" order and checked 60 seconds later.
                        if (payment >= ConfigUtil.getJRTTReportLimit()) {
                            DBOrder.OrderRecord orderRecord = new DBOrder.OrderRecord();
                            orderRecord.setUid(uid);
                            orderRecord.setOrderid(orderId);
                            orderRecord.setProductName(productName);
                            orderRecord.setProductId(productId);

                            orderRecord.setProductType("gift");
                            orderRecord.setPayType(payType);
                            orderRecord.setMoney(payment);
                            LogUtil.e("-----" + orderRecord.toString());
                            // The order must be in DBOrder before the check fires, because
                            // checkOrder and reportToJrtt read it back from there and not from
                            // these arguments.
                            DBOrder.getInstance().insertOrder(orderRecord);
                            // 一分钟检查一次，做重试
                            Message message = Message.obtain();
                            message.what = HANDLER_MESSAGE_CODE_WEB_CHECK_PAY;
                            // A delay of 60 * 1000 ms gives the server time to confirm the payment
                            // before the first check.
                            mHandler.sendMessageDelayed(message, 1000* 60);
                        }
                    }
                }
                , "YpOsUtil");
    }

    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the WebView's window token, so the keyboard is hidden for whatever the game page
        // has focused.
        imm.hideSoftInputFromWindow(mWebView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onClick(View view) {
        hideSoftKeyboard();
        // View ids are resolved by name at runtime through ResourceUtil, so they are compared with
        // if/else and not switch. Back steps through WebView history first and finishes the
        // activity only when none is left.
        if (view.getId() == ResourceUtil.getId(this, "back")) {
            if (null != mWebView && mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
        } else if (view.getId() == ResourceUtil.getId(this, "close")) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The hardware back key steps back in WebView history, and it asks for confirmation
        // instead of finishing immediately when none is left.
        if (null != mWebView && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            showExitDialog();
        }
    }

    /**
     * 在4.4.3和4.4.4上通过脚本跳转加载，其他版本带Referer头加载
     *
     * @param url 需要加载的url
     */
    public void loadUrl(String url) {
        // On Android releases 4.4.3 and 4.4.4 the URL is reached by a script redirect from a page
        // with a fixed base URL, so that page acts as the referrer. On every other release the
        // same value is sent as an explicit Referer header.
        if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) {
            mWebView.loadDataWithBaseURL("http://gw.h5portal.example", "<script>window.location.href=\"" + url + "\";</script>", "text/html", "utf-8", null);
        } else {
            Map<String, String> extraHeaders = new HashMap<String, String>();
            extraHeaders.put("Referer", "http://gw.h5portal.example");
            mWebView.loadUrl(url, extraHeaders);
        }
    }

    private void initMutilSdk() {
        // Runs from getPermission or onRequestPermissionsResult, so it runs once on each normal
        // launch, whatever the permission answer.
        MutilSdk.get().initMutilSdk(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 0x11 matches the request code used in getPermission. The SDK is initialised whether or
        // not the user grants the permission; only the toast differs.
        if (requestCode == 0x11) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 表示成功授权
                ToastUtil.show(MainActivity.this, "授权成功");
                initMutilSdk();
            } else {
                ToastUtil.show(MainActivity.this, "授权失败");
               initMutilSdk();
            }
        }
    }

    private void getPermission(Activity context) {
        try {
            // If the permission is already granted, the SDK starts at once; otherwise
            // initialisation waits for the permission result. If the check itself throws, the
            // permission is requested anyway, so the result callback still runs.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        0x11);
            } else {
                initMutilSdk();
            }
        } catch (Exception e) {
            ActivityCompat.requestPermissions(context,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    0x11);
        }

    }

    private void startLog() {
        HttpRequest.getInstance().requestStart();
    }

    private boolean isAliPayInstalled(Context context) {
        // resolveActivity returns a component only if some installed app handles the alipays
        // scheme, so a non-null result means such an app is present.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    private boolean isWeixinAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        // Scans every installed package for the WeChat package name, and returns false if the list
        // is null or has no match.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    private void startPay(String url, String payType) {
        // The payment URL and a label for the payment method are handed to PayWebViewActivity,
        // which carries out the WeChat web payment flow.
        startActivity(PayWebViewActivity.createPayWebViewActivityIntent(this,
                url,
                payType));

    }

    private void showExitDialog() {

        // Only the positive button finishes the activity; the negative button's empty listener
        // just lets the dialog close.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("确认退出");
        builder.setMessage("您是否退出当前游戏?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * 判断是否有QQ客户端
     *
     * @param context Context
     * @return boolean
     */
    public static boolean isQQClientAvailable(Context context) {
        // Returns true if either the full QQ package or the QQ Lite package is installed,
        // comparing names case-insensitively.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++) {
            String pn = pinfo.get(i).packageName;
            if (pn.equalsIgnoreCase("com.tencent.qqlite") || pn.equalsIgnoreCase("com.tencent.mobileqq")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 创建TimeService
     */
    public void createTimeService(Activity activity) {
        // The connection is stored in the same statement that binds, so a second call sees it as
        // non-null and returns. BIND_AUTO_CREATE creates the service if it is not running.
        if (mGameTimeServiceConnection == null) {
            activity.bindService(new Intent(activity, GameTimeService.class), mGameTimeServiceConnection = new GameTimeServiceConnection(), BIND_AUTO_CREATE);
        }
    }

    /**
     * 释放TimeService
     */
    public void destroyTimeService(Activity activity) {
        // Unbinding requires the service to have connected. The timer is stopped first so counting
        // ends before the binding is released.
        if (gameTimeService != null && mGameTimeServiceConnection != null) {
            stopTimeService();
            activity.unbindService(mGameTimeServiceConnection);
        }
    }

    /**
     * 开启TimeService计时
     */
    public void startTimeService() {
        // Does nothing before the service connects; onServiceConnected starts the timer itself at
        // that point.
        if (gameTimeService != null) {
            gameTimeService.startTimer();
        }
    }

    /**
     * 结束TimeService计时
     */
    public void stopTimeService() {
        // Like startTimeService, this does nothing while no service is bound.
        if (gameTimeService != null) {
            gameTimeService.stopTimer();
        }
    }


    /**
     * 上报今日头条支付订单
     *
     * @param orderId 订单号ID
     */
    public static void reportToJrtt(String orderId) {
        // Static and called from the OkHttp callback thread. It looks the order up in DBOrder by
        // id and copies its money, pay type and product fields into the report, skipping empty ids
        // with a log line.
        if (TextUtils.isEmpty(orderId)) {
            LogUtil.e("未上报，发现订单号是空的");
            return;
        }
        DBOrder.OrderRecord record = DBOrder.getInstance().selectOrder(orderId);
        PayReportInfo reportInfo= new PayReportInfo();
        reportInfo.setMoney( record.getMoney());
        reportInfo.setPayType(record.getPayType());
        reportInfo.setProductId(record.getProductId());
        reportInfo.setProductName( record.getProductName());
        reportInfo.setProducType( record.getProductType());
        MutilSdk.get().payReport(reportInfo);
    }


    /**
     * 检查订单
     */
    public void checkOrder() {

        // Handles one record per call, the one getStartOrder returns. Each call ends by scheduling
        // at most one further check, through delayCheck on failure or retry; nothing else is
        // scheduled.
        DBOrder.OrderRecord orderRecord = DBOrder.getInstance().getStartOrder();
        if (orderRecord != null) {
            // 丢弃两小时前的订单,
            if ((int) (System.currentTimeMillis() / 1000) - orderRecord.getCreatetime() > 60 * 60 * 2) {
                DBOrder.getInstance().setOrderFail("" + orderRecord.getOrderid());
                return;
            }
            Map<String, Object> params = new HashMap<String, Object>();

            params.put("app_id", ConfigUtil.getAppId(GameApplication.app));
            params.put("game_order_id", orderRecord.getOrderid());
            params.put("time", System.currentTimeMillis() / 1000);

            // The sign is computed from the three fields already in the map, so it must be added
            // last; any field added after it is not covered by the signature.
            params.put("sign", CommonRequestInfo.createSign(params, GameApplication.app));
            // 更新重试次数
            DBOrder.getInstance().updateOrderRetry("" + orderRecord.getOrderid());
            // Both callbacks run on an OkHttp thread. They only touch DBOrder and MutilSdk
            // directly and schedule the next attempt through mHandler by way of delayCheck.
            HttpRequest.getInstance().requestCheckOrder(params, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtil.e("检查订单失败");
                    delayCheck();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String resp = response.body().string();
                    LogUtil.e(resp);
                    JSONObject jsonObject = JSONObject.parseObject(resp);
                    // 成功的订单
                    String orderId = "";
                    // The order id is taken from the response, not from orderRecord. If data or
                    // game_order_id is missing, it stays an empty string and reportToJrtt skips
                    // the report.
                    if (jsonObject.containsKey("data")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data.containsKey("game_order_id")) {
                            orderId = data.getString("game_order_id");
                        }
                    }
                    // 订单成功的情况
                    if (jsonObject.containsKey("ret") && jsonObject.getInteger("ret") == 0) {
                        LogUtil.d("请求成功");
                        reportToJrtt("" + orderId);
                        DBOrder.getInstance().setOrderSuccess("" + orderId);
                    } else if (jsonObject.containsKey("ret") && jsonObject.getInteger("ret") == 1) {
                        LogUtil.e("retry");
                        delayCheck();
                    } else if (jsonObject.containsKey("ret") && jsonObject.getInteger("ret") != 0) {
                        LogUtil.e("请求失败");
                        DBOrder.getInstance().setOrderFail("" + orderId);
                    }
                }
            });
        }

    }

    /**
     * 延时1分钟再检查
     */
    private void delayCheck() {
        // The delay is 1000 * 60 ms. The message ends in checkOrder only if isUseJrtt is true when
        // it fires.
        Message message = Message.obtain();
        message.what = HANDLER_MESSAGE_CODE_WEB_CHECK_PAY;
        mHandler.sendMessageDelayed(message, 1000*60);
    }

    /**
     * 配置是否显示广告H5并跳转给游戏
     * @return 配置广告H5的URL 广告H5的包名 引导时间 三个限制条件缺一不可
     */
    private boolean isShowAdGame() {
        // All three conditions must hold: a non-empty ad URL, a positive ad time, and a configured
        // package that equals this app's own package name. If any one fails, the game URL loads
        // directly.
        String packName = this.getPackageName();
        return !TextUtils.isEmpty(ConfigUtil.getAdH5Url()) && ConfigUtil.getAdH5Time() > 0
                && TextUtils.equals(packName, ConfigUtil.getAdH5Pkg());
    }

    private void showJumpToGameDialog() {
        // Only the left button has a listener. It sets needClearHistory before loading the game
        // URL, so the ad page drops out of the back history once the load is recorded.
        CommonDialog dialog = new CommonDialog(this, "将跳转到新游戏","单机游戏体验完成，将跳转至新游戏", true);
        dialog.setOnLeftClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogUtil.d("left click!");
                // 需要清除历史，否则返回主页面的时候，单机游戏也可以返回
                needClearHistory = true;
                // This loads directly, without the Referer handling of loadUrl.
                mWebView.loadUrl(ConfigUtil.getH5Url());
                SharePrefUtil.setShowAdH5(false);
            }
        });
        dialog.show();
    }

    /**
     * TimeService连接
     */
    private class GameTimeServiceConnection implements ServiceConnection {
        /**
         * The binder is cast straight to IGameTimeService, which requires the service to return
         * such an object from onBind. The timer starts on connect, because the startTimeService
         * call made right after binding ran while the service was still null.
         */
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            gameTimeService = (GameTimeService.IGameTimeService) iBinder;
            gameTimeService.startTimer();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing the reference makes startTimeService and stopTimeService do nothing, and
            // destroyTimeService skips unbinding.
            gameTimeService = null;
        }
    }

}
