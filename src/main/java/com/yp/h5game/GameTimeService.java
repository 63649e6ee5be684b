/*
 * Bound service that, while its timer runs, reports 60 seconds of online time every minute for the
 * player saved in preferences. The binder's startTimer and stopTimer drive one self-reposting task
 * on the main looper. onDestroy stops that task so it never outlives the service.
 */
package com.yp.h5game;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.yp.h5game.utils.SharePrefUtil;

/**
 * 游戏时长计时：计时期间每分钟向平台上报一次在线时长
 */
public class GameTimeService extends Service {

    public interface IGameTimeService {
        void startTimer();

        void stopTimer();
    }

    private static final long REPORT_INTERVAL = 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;

    private final Runnable reportTask = new Runnable() {
        @Override
        public void run() {
            // uid, roleid and serverid are read on each tick, so a later login takes effect
            // without restarting the timer. An unset uid reads as "" and skips the report, but the
            // task still reposts.
            String uid = SharePrefUtil.getString("uid");
            if (!TextUtils.isEmpty(uid)) {
                HttpRequest.getInstance().requestOnlineTime(uid, SharePrefUtil.getString("roleid"),
                        SharePrefUtil.getString("serverid"), REPORT_INTERVAL / 1000);
            }
            handler.postDelayed(this, REPORT_INTERVAL);
        }
    };

    private final GameTimeBinder binder = new GameTimeBinder();

    private class GameTimeBinder extends Binder implements IGameTimeService {
        @Override
        public void startTimer() {
            // The running flag keeps repeated starts from queuing a second task, which would
            // double every report.
            if (!running) {
                running = true;
                handler.postDelayed(reportTask, REPORT_INTERVAL);
            }
        }

        @Override
        public void stopTimer() {
            running = false;
            handler.removeCallbacks(reportTask);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        binder.stopTimer();
        super.onDestroy();
    }
}
