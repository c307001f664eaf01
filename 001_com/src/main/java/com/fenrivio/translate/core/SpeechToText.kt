package com.fenrivio.translate.core

private const val BASE_URL = "https://api.speech-service.example/"
private const val PATHS = "v1/speech2text"
const val TAG = "SpeechToText"

/**
 * Writes to standard output after a UTF-8 round trip, which leaves the text unchanged.
 */
internal fun log(message: String) {
    println(String((message.toByteArray(Charsets.UTF_8)),Charsets.UTF_8)
    )
}
