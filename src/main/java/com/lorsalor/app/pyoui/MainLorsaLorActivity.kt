package com.lorsalor.app.pyoui

import android.app.Activity

// The launcher activity, also opened by a tap on a push notification with the push's data as extras.
class MainLorsaLorActivity : Activity()
