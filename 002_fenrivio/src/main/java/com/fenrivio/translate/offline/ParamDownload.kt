/*
 * Download request; by default Wi-Fi is required and charging is not.
 */
package com.fenrivio.translate.offline

import androidx.annotation.Keep

@Keep
data class ParamDownload(
    val languageTag: String,
    val requireWifi:Boolean = true,
    val requireCharging:Boolean = false
    )
