/*
 * Holds the server address pieces that ServerSpeechToText joins, and a logger that prints to
 * stdout.
 */
package com.fenrivio.translate.core

internal const val BASE_URL = "https://api.speech-service.example/"
internal const val PATHS = "v1/speech2text"
const val TAG = "SpeechToText"

/**
 * Writes to standard output.
 */
internal fun log(message: String) {
    println(message)
}
