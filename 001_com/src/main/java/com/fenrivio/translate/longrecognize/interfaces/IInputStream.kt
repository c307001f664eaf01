/*
 * Lets producers push audio chunks and signal end of input.
 */
package com.fenrivio.translate.longrecognize.interfaces

import com.fenrivio.translate.longrecognize.AudioInfo

interface IInputStream {
    fun pushData(audioInfo: AudioInfo)
    fun pushEnd()
}
