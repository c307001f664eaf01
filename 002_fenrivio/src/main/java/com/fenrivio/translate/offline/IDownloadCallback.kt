/*
 * Receives the outcome of a model download, keyed by language tag.
 */
package com.fenrivio.translate.offline

import androidx.annotation.Keep

@Keep
interface IDownloadCallback {
    fun downloadSuccess(languageTag: String)

    fun downloadFailed(languageTag: String, errorMsg: String)

}
