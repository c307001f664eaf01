/*
 * Bundles text with its source and target language codes, protected from shrinking by @Keep.
 */
package com.fenrivio.translate.offline

import androidx.annotation.Keep

@Keep
data class ParamTranslateText (
    val text:String,
    val fromLanguageCode:String,
    val toLanguageCode:String,
)
