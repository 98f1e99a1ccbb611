package com.selreto.student.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.galnelin.base.utils.SaveApplication;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * What the whole app shares: the application context, the open activities and the leak watcher.
 * Java, so that the watcher is read both as refWatcher and as getRefWatcher().
 */
public class SampleApplicationLike {
    public static Context context;
    public static List<Activity> activitys = new ArrayList<>();
    public static RefWatcher refWatcher;

    private final Application application;

    public SampleApplicationLike(Application application) {
        this.application = application;
    }

    public static RefWatcher getRefWatcher() {
        return refWatcher;
    }

    /** Finishes every open activity but the top one, the one that calls this. */
    public static void finishClearTopActivity() {
        for (int i = activitys.size() - 2; i >= 0; i--) {
            activitys.remove(i).finish();
        }
    }

    public void onCreate() {
        context = application;
        SaveApplication.INSTANCE.setContext(application);
        refWatcher = LeakCanary.install(application);
    }
}
