/*
 * Application subclass that keeps itself in a static field for code that has no Context, and sets
 * AppConfig.downloadDir at startup.
 */
package com.frame.application;

import android.app.Application;

import java.io.File;

import unnamed.AppConfig;

public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The path ends with '/', for example filesDir/download/, so callers can append a file
        // name directly. The folder itself is not created here.
        AppConfig.downloadDir = new File(getFilesDir(), "download").getPath() + "/";
    }
}
