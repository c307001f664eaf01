/*
 * Holds a span of time as a seconds count plus a nanos count.
 */
package com.fenrivio.translate.longrecognize

import androidx.annotation.Keep

@Keep
data class InfoDuration(
    var seconds: Long,
    var nanos: Long
)
