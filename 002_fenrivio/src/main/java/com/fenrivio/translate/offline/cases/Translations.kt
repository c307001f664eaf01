/*
 * Holds the parsed tms entries in file order, searched from first to last.
 */
package com.fenrivio.translate.offline.cases

data class Translations(
    val tms: List<TranslationItem>
)
