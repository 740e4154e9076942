/*
 * Hands out Android request codes tied to registered Callback objects, so that a result carrying a
 * code can be routed back to the callback that asked for it. getRequestCode stores a callback
 * under a small key and returns that key plus OFFSET. getCallback strips OFFSET and removes the
 * entry. Freed keys are pooled and reused before new ones.
 */
package com.lansatia;

import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class SXCallbackHandler
{
    /**
     * Evaluates to 12288, so key 0 is handed out as request code 12288.
     */
    public static final int OFFSET = 3 * 4 * 1024;

    /**
     * Default handlers log a warning and return false, meaning the result was not handled;
     * subclasses override the one they expect.
     */
    public static class Callback
    {
        boolean onRequestPermissionsResult(SXActivity mainActivity, String[] permissions, int[] grantResults)
        {
            Log.w(TAG, "onRequestPermissionsResult: missing callback");
            return false;
        }

        boolean onActivityResult(SXActivity instance, int requestCode, Intent data)
        {
            Log.w(TAG, "onActivityResult: missing callback");
            return false;
        }
    }

    static SparseArray<Callback> callbacks = new SparseArray<Callback>(1);
    static List<Integer> requestCodePool = new ArrayList<Integer>();

    /**
     * Removes the entry and returns its key to the pool for reuse, so each code is answered once.
     * A code that was never handed out is not pooled.
     */
    public static synchronized Callback getCallback(int requestCode)
    {
        Callback callback;
        requestCode -= OFFSET;
        callback = callbacks.get(requestCode);
        callbacks.delete(requestCode);
        if (callback != null)
            requestCodePool.add(requestCode);
        return callback;
    }

    /**
     * Returns -1, storing nothing, when the chosen key is already in use.
     */
    public static synchronized int getRequestCode(Callback callback)
    {
        int requestCode;
        // With no pooled keys, the next key is the current entry count, for example 0 for an empty
        // map.
        if (requestCodePool.isEmpty())
            requestCode = callbacks.size();
        else
            requestCode = requestCodePool.remove(0);

        if (callbacks.indexOfKey(requestCode) < 0) {
            callbacks.put(requestCode, callback);
            requestCode += OFFSET;
        } else {
            requestCode = -1;
        }
        return requestCode;
    }

    private static final String TAG = "SXCallbackHandler";
}
