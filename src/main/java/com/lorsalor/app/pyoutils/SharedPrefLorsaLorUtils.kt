/*
 * Reads and writes keys in one private preferences file: the push token is written here, while
 * session ID, user ID and auth token are only read.
 */
package com.lorsalor.app.pyoutils

import android.content.Context
import android.content.SharedPreferences

object SharedPrefLorsaLorUtils {
    const val PREFS_NAME = "lorsalor_prefs"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun setFcmToken(context: Context, token: String) {
        // apply() makes the new value readable at once and writes it to disk in the background.
        prefs(context).edit().putString("fcmToken", token).apply()
    }

    fun getSessionId(context: Context): String? = prefs(context).getString("sessionId", null)

    /**
     * A user ID that was never stored reads as 0.
     */
    fun getUserId(context: Context): Int = prefs(context).getInt("userId", 0)

    fun getToken(context: Context): String? = prefs(context).getString("token", null)
}
