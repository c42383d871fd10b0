/*
 * Holds one application context for code that has none of its own; only the first saveContext call
 * stores anything, and getContext returns null before that call.
 */
package com.torsarel.android.ecar.util;

import android.content.Context;

public class ContextHelper {
    private ContextHelper(){

    }
    private static Context mContext = null;

    public static void saveContext(Context context) {
        if(mContext==null){
            mContext = context.getApplicationContext();
        }
    }

    public static Context getContext() {
        return mContext;
    }
}
