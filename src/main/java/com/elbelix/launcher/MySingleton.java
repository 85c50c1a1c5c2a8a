/*
 * Holds one Volley RequestQueue for the whole process, built on the application context. Callers
 * get the shared instance through getInstance and queue requests with addToRequestQueue.
 */
package com.elbelix.launcher;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class MySingleton {

    private static MySingleton instance;
    private RequestQueue requestQueue;
    private final Context context;

    private MySingleton(Context context) {
        // Storing the application context means an Activity passed in is not held by the static
        // instance.
        this.context = context.getApplicationContext();
        requestQueue = getRequestQueue();
    }

    /**
     * Synchronized, so concurrent first calls cannot create two instances.
     */
    public static synchronized MySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new MySingleton(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
