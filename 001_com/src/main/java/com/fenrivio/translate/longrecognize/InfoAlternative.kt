/*
 * Holds one candidate transcript with its confidence and per-word details; @Keep stops shrinking
 * from renaming its fields.
 */
package com.fenrivio.translate.longrecognize

import androidx.annotation.Keep

@Keep
data class InfoAlternative(
    var transcript: String?,
    var confidence: Float,
    var wordInfo: List<InfoWordInfo>?
) {
    override fun toString(): String {
        return "InfoAlternative(transcript=$transcript, confidence=$confidence, wordInfo=$wordInfo)"
    }
}
