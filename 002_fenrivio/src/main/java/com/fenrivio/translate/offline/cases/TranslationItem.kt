/*
 * One pair, where src is the text to match and tgt is its translation.
 */
package com.fenrivio.translate.offline.cases

data class TranslationItem(
    val src: String,
    val tgt: String
)
