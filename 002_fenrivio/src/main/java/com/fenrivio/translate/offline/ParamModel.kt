/*
 * Holds one language tag, kept intact from code shrinking by @Keep.
 */
package com.fenrivio.translate.offline

import androidx.annotation.Keep

@Keep
data class ParamModel (
    val languageTag: String,
)
