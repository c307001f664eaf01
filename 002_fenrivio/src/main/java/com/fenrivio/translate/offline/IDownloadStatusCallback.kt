/*
 * Reports whether a model is downloaded, or the exception that stopped the check.
 */
package com.fenrivio.translate.offline

import androidx.annotation.Keep

@Keep
interface IDownloadStatusCallback {
    fun onSuccess(downloaded: Boolean)
    fun onFailure(e: Exception)
}
