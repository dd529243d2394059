/*
 * Logs info messages under one shared tag, only while SHOW_DEBUG is on.
 */
package com.lorsalor.app.pyoutils

import android.util.Log

object LogLorsaLorUtils {
    const val TAG = "LorsaLor"

    fun i(msg: String) {
        if (LorsaLorConfig.SHOW_DEBUG) {
            Log.i(TAG, msg)
        }
    }
}
