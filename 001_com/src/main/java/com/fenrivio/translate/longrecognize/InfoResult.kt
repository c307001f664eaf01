/*
 * Plain result record; every field is nullable, so readers must null-check each one.
 */
package com.fenrivio.translate.longrecognize

import androidx.annotation.Keep

@Keep
data class InfoResult(
    var alternatives: List<InfoAlternative>?,
    var isFinal: Boolean?,
    var stability: Float?,
    var resultEndTime: InfoDuration?,
    var channelTag: Int?,
    var languageCode: String?
)
