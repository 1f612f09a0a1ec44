/*
 * Hands the application object to AppHolder on creation, so later code can fetch a Context there.
 */
package com.apple.netcar.jhdriver;

import android.app.Application;

import unnamed.AppHolder;

public class JhDriverApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppHolder.setContext(this);
    }
}
