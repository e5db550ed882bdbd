/*
 * Creates one AppOpenManager at process start and holds it in a static field.
 */
package com.torvania.talkwee;

import android.app.Application;

public class MyApplication extends Application {

    private static AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        appOpenManager = new AppOpenManager(this);
    }
}
