/*
 * An Application subclass whose onCreate builds Hawk's storage, so any later Hawk read or write
 * finds it ready.
 */
package org.velsarix.fullhdvideoplayer;

import android.app.Application;

import com.orhanobut.hawk.Hawk;

/**
 * Initialises Hawk once at process start, before any screen reads the lock settings.
 */
public class Vid_Application extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Hawk.init(this).build();
    }
}
