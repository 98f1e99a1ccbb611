package com.galnelin.base.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's size in pixels, known after init(). Java, so that callers may read screenWidth both
 * as a field and through getScreenWidth().
 */
public class DisplayManager {
    public static Integer screenWidth;
    public static Integer screenHeight;
    private static float density = 1f;

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = metrics.density;
    }

    public static Integer getScreenWidth() {
        return screenWidth;
    }

    public static Integer getScreenHeight() {
        return screenHeight;
    }

    public static int dip2px(float dp) {
        return (int) (dp * density + 0.5f);
    }
}
