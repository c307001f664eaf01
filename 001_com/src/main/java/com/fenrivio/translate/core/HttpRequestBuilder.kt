/*
 * Builds a new OkHttpClient on each call, with connect, read, write and whole-call limits of 24000
 * ms, that is 24 s.
 */
package com.fenrivio.translate.core

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

private const val CONNECT_TIMEOUT: Long = 24000
private const val READ_TIMEOUT: Long = 24000
private const val WRITE_TIMEOUT: Long = 24000
private const val CALL_TIMEOUT: Long = 24000

internal fun buildOkHttpClient(): OkHttpClient {
    return OkHttpClient.Builder()
        .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
        .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
        .callTimeout(CALL_TIMEOUT, TimeUnit.MILLISECONDS)
        .writeTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
        .build()
}
