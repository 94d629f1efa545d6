// Stand-in for the Ralbetia SDK's initializer: records the calls the app makes.
package com.ralbetia;

import android.content.Context;

public class RalbetiaSdk {

    public static Context context;
    public static int initializeCount;

    public static void initialize(Context c, Object options) {
        context = c;
        initializeCount++;
    }
}
