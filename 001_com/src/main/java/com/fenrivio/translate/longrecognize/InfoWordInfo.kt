/*
 * Word record with optional start and end times; only confidence is non-null.
 */
package com.fenrivio.translate.longrecognize

import androidx.annotation.Keep

@Keep
data class InfoWordInfo(
    var startTime: InfoDuration?,
    var endTime: InfoDuration?,
    var word: String?,
    var confidence: Float
)
