package com.jalberix.wialon

import android.util.Log

/** Logs an error message under the app's tag. */
fun e(message: String) {
    // Every call uses the one tag "Wialon", so logcat can filter on it.
    Log.e("Wialon", message)
}
