/*
 * Reports each translation result together with the original text, so callers can match it to the
 * request.
 */
package com.fenrivio.translate.offline

import androidx.annotation.Keep

@Keep
interface ITranslateCallback {
    fun translateSuccess(originText: String, translateText: String)
    fun translateFailed(originText: String, errorMsg: String)
}
