package com.pelnomex.devotionalv2;

import android.util.Log;

public class LogHelper {
    /** Debug log; a null message (an exception without one) is logged as "null". */
    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
