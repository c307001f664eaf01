/*
 * Holds one long-recognition reply: an error message, the billed duration and the results. All
 * fields are nullable and mutable, and @Keep stops shrinking from removing or renaming them.
 */
package com.fenrivio.translate.longrecognize

import androidx.annotation.Keep

/**
 * 当调用长语音识别时，若过程有报错，在接口中stream.recognizeError中返回错误信息，
 * 识别成功时在stream.receiveAudioToText中返回AudioToTextInfo,内容见data类定义。
 */
@Keep
data class AudioToTextInfo(
    var errMsg: String?,
    var totalBilledTime: InfoDuration?,
    var results: List<InfoResult>?
) {
    override fun toString(): String {
        return "AudioToTextInfo(errMsg=$errMsg, totalBilledTime=$totalBilledTime, results=$results)"
    }
}
