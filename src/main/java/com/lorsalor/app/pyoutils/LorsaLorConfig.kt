/*
 * Holds the server address and debug switch; the FCM info URL is rebuilt from BASE_URL on every
 * read.
 */
package com.lorsalor.app.pyoutils

object LorsaLorConfig {
    // The app server's address: the real one is not known, so it points at this machine.
    var BASE_URL = "http://localhost:8080/"

    val LorsaLor_FCM_INFO get() = "${BASE_URL}fcm/info"

    const val SHOW_DEBUG = true
}
