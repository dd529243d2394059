// Stand-in: the advertising ID comes from Google Play services' ad ID service, which is not rebuilt
// here. It answers as that service does when no advertising ID may be given: all zeros.
package com.android.device.utils

import android.content.Context

object DeviceUtils {
    fun getGaid(context: Context): String = "00000000-0000-0000-0000-000000000000"
}
