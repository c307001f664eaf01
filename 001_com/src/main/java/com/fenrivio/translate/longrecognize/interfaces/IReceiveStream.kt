/*
 * Receives converted recognition results, errors and normal stream completion.
 */
package com.fenrivio.translate.longrecognize.interfaces

import com.fenrivio.translate.longrecognize.AudioToTextInfo

interface IReceiveStream {
    fun onReceive(value: AudioToTextInfo?)
    fun onError(t: Throwable?)
    fun onCompleted()
}
