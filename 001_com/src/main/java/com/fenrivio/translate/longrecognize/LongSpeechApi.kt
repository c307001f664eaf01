package com.fenrivio.translate.longrecognize

import com.fenrivio.translate.longrecognize.impl.Speed2TextImpl
import com.fenrivio.translate.longrecognize.interfaces.IReceiveStream
import com.fenrivio.translate.longrecognize.interfaces.ISpeed2Text

/**
 * Speech-to-text entry point that delegates to a [Speed2TextImpl] created on start.
 */
class LongSpeechApi : ISpeed2Text {

    private var mISpeech2Text: ISpeed2Text?=null

    /**
     * Each start ends the previous delegate's stream, then creates a fresh delegate in its place.
     */
    override fun start(receiveStream: IReceiveStream) {
        mISpeech2Text?.end()
        Speed2TextImpl().also {
            it.start(receiveStream)
            mISpeech2Text = it
        }
    }

    /**
     * Calls before start, or after a failed start, are silently dropped.
     */
    override fun send(appKey: String, audioInfo: AudioInfo) {
        mISpeech2Text?.send(appKey, audioInfo)
    }
    override fun end() {
        mISpeech2Text?.end()
    }

    companion object {
        /**
         * Shared instance, created once on first access even under concurrent callers.
         */
        val instance:LongSpeechApi by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {LongSpeechApi()}
    }


}
