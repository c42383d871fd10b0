/*
 * Lazily builds one shared Volley request queue from ContextHelper's context, so
 * ContextHelper.saveContext must run before the first getRequestQueue call.
 */
package com.torsarel.android.ecar.util;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class HttpHelper {
    private HttpHelper(){

    }
    private static com.android.volley.RequestQueue mRequestQueue = null;

    public static RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(ContextHelper.getContext());
        }
        return mRequestQueue;
    }
}
