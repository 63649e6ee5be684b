/*
 * Sends form-encoded POST requests with OkHttp to the platform URL from resources: configuration,
 * a start report with device facts, order checks and online-time reports. Every request starts
 * from baseParams (app id and time in seconds) and is signed in post before it is enqueued.
 * Responses arrive on OkHttp worker threads. The configuration result goes to the Handler given
 * through setHandler, and requestStart reads device data through the Activity from setActivity, so
 * both setters must be called before those requests.
 */
package com.yp.h5game;

import android.app.Activity;
import android.os.Handler;

import com.yp.h5game.utils.ConfigUtil;
import com.yp.h5game.utils.DeviceUtil;
import com.yp.h5game.utils.LogUtil;
import com.yp.h5game.utils.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 与平台的请求：配置、启动上报、订单检查、在线时长上报
 */
public class HttpRequest {

    private static HttpRequest instance;

    /**
     * One client is shared by all calls so its connections and threads are reused.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Used for fire-and-forget reports: it only logs the URL with the error or the response body,
     * which string() reads and closes.
     */
    private final Callback logCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            LogUtil.e(call.request().url() + " 失败 " + e);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            LogUtil.d(call.request().url() + ": " + response.body().string());
        }
    };
    private Activity activity;
    private Handler handler;

    public static synchronized HttpRequest getInstance() {
        if (instance == null) {
            instance = new HttpRequest();
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * 请求配置，结果交给handler
     */
    public void requestConf() {
        post("conf", baseParams(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e("请求配置失败 " + e);
                // These callbacks run off the main thread; posting through the handler moves the
                // result to the handler's thread, and the success message carries the raw body as
                // obj.
                handler.sendEmptyMessage(MainActivity.HANDLER_MESSAGE_CODE_REQUEST_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                handler.sendMessage(handler.obtainMessage(MainActivity.HANDLER_MESSAGE_CODE_REQUEST_SUCCESS, body));
            }
        });
    }

    /**
     * 启动上报
     */
    public void requestStart() {
        Map<String, Object> params = baseParams();
        params.put("device_id", DeviceUtil.getImei(activity));
        params.put("unique_id", DeviceUtil.getUniqueID(activity));
        params.put("oaid", GameApplication.app.getOaid());
        params.put("system_version", DeviceUtil.getSystemVersion());
        params.put("system_model", DeviceUtil.getSystemModel());
        params.put("package_name", DeviceUtil.getPackageName(activity));
        params.put("version_code", ConfigUtil.getVersionCode(activity));
        params.put("version_name", ConfigUtil.getVersionName(activity));
        params.put("sale_id", Utils.getTag1(activity));
        post("start", params, logCallback);
    }

    public void requestCheckOrder(Map<String, Object> params, Callback callback) {
        post("check_order", params, callback);
    }

    /**
     * 上报在线时长
     *
     * @param seconds 游戏时长（秒）
     */
    public void requestOnlineTime(String uid, String roleId, String serverId, long seconds) {
        Map<String, Object> params = baseParams();
        params.put("uid", uid);
        params.put("role_id", roleId);
        params.put("server_id", serverId);
        // With the service's one-minute interval this value is 60.
        params.put("online_time", seconds);
        post("online_time", params, logCallback);
    }

    private Map<String, Object> baseParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("app_id", ConfigUtil.getAppId(GameApplication.app));
        // Seconds since the epoch, signed like every other parameter.
        params.put("time", System.currentTimeMillis() / 1000);
        return params;
    }

    private void post(String path, Map<String, Object> params, Callback callback) {
        // A caller of requestCheckOrder may pass a map that is already signed. Otherwise the sign
        // is computed over all current parameters and added to the caller's own map.
        if (!params.containsKey("sign")) {
            params.put("sign", CommonRequestInfo.createSign(params, GameApplication.app));
        }
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // String.valueOf turns a null value into "null", the same text StringBuilder.append
            // put into the signed string, so the signature and the form stay consistent.
            body.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        // The path is appended directly to platform_url, with no separator added.
        Request request = new Request.Builder()
                .url(GameApplication.app.getString(R.string.platform_url) + path)
                .post(body.build())
                .build();
        client.newCall(request).enqueue(callback);
    }
}
