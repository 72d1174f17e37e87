package cz.evrora.px500live.ext

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

// Walks down the ContextWrapper chain until an Activity is found
val Context.activity: Activity
    get() {
        // Application and service contexts reach a non-wrapper base and throw.
        return when (this) {
            is Activity -> this
            is ContextWrapper -> baseContext.activity
            else -> throw IllegalArgumentException("Activity not resolved for ${this}")
        }
    }
