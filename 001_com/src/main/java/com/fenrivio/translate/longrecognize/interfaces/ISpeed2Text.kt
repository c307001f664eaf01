/*
 * Drives one recognition session: start with a receiver, send chunks, end.
 */
package com.fenrivio.translate.longrecognize.interfaces

import com.fenrivio.translate.longrecognize.AudioInfo

interface ISpeed2Text {
    fun start(receiveStream: IReceiveStream)
    fun send(appKey: String, audioInfo: AudioInfo)
    fun end()
}
