/*
 * Top-level entry points that pass work to other classes. One-shot recognition posts a base64 clip
 * through ServerSpeechToText, and the language list comes from SupportLanguage. The three
 * long-recognition functions all forward to the single LongSpeechApi.instance, so they share its
 * state.
 */
package com.fenrivio.translate

import com.fenrivio.translate.core.ServerSpeechToText
import com.fenrivio.translate.longrecognize.AudioInfo
import com.fenrivio.translate.longrecognize.LongSpeechApi
import com.fenrivio.translate.longrecognize.SpeechConfig
import com.fenrivio.translate.longrecognize.interfaces.IReceiveStream

/**
 * This blocks the calling thread until the synchronous HTTP call ends, up to the 24 s call
 * timeout. It returns the raw response body, or throws on a non-2xx reply.
 */
fun speechRecognize(appKey:String, languageCode: String,base64Audio: String,encoding: String = SpeechConfig.LINEAR16,
                    sampleRateHertz: Int = SpeechConfig.SAMPLE_RATE_16000Hz, enableWordTimeOffsets: Boolean = true) : String {
    // recognizeBytes takes the audio before the language code, so the arguments are reordered
    // here.
    return ServerSpeechToText().recognizeBytes(appKey, base64Audio,languageCode,encoding,sampleRateHertz,enableWordTimeOffsets)
}

fun obtainSpeechToTextSupportLanguage(language: String = "en"): String {
    return SupportLanguage().requestSpeechToTextLanguage(language)
}

fun longSpeechRecognizeStart(receiveStream: IReceiveStream) {
    LongSpeechApi.instance.start(receiveStream)
}

fun longSpeechRecognizeSend(appKey:String, audioInfo: AudioInfo) {
    LongSpeechApi.instance.send(appKey, audioInfo)
}

fun longSpeechRecognizeStop() {
    LongSpeechApi.instance.end()
}
