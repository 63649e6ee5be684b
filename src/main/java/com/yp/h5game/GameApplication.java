/*
 * Holds the running Application in the static app field used by other helpers, and reads the OAID
 * once at startup.
 */
package com.yp.h5game;

import android.app.Application;

import com.yp.oaid.DeviceOaid;

public class GameApplication extends Application {

    public static GameApplication app;

    private String oaid = "";

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        oaid = DeviceOaid.getOaid(this);
    }

    public String getOaid() {
        return oaid;
    }
}
