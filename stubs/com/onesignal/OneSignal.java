// Stand-in for the OneSignal push SDK, which no registry here serves: keeps and logs what the app sets.
package com.onesignal;

import android.content.Context;
import android.util.Log;

public class OneSignal {
    public static String appId;
    public static Boolean l1, f;

    public static void initWithContext(Context context) {
        Log.d("OneSignal", "initWithContext");
    }

    public static void setAppId(String id) {
        appId = id;
        Log.d("OneSignal", "setAppId " + id);
    }

    public static void L1(boolean value) {
        l1 = value;
        Log.d("OneSignal", "L1 " + value);
    }

    public static void F(boolean value) {
        f = value;
        Log.d("OneSignal", "F " + value);
    }
}
