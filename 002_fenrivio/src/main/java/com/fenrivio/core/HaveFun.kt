package com.fenrivio.core

import android.content.Context
import androidx.annotation.Keep

/**
 * An app's online translation account: its key and secret, with the application context. The
 * receiver of translate and multiTranslate.
 */
@Keep
class HaveFun(context: Context, val key: String, val secret: String) {
    /**
     * Only the application context is kept, so an Activity passed in is not held alive by this
     * object.
     */
    val applicationContext: Context = context.applicationContext
}
