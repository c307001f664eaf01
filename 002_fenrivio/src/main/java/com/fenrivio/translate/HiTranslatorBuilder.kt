/*
 * Shortcuts that build a HiTranslator and run its blocking translate() on the caller's thread.
 * Both single-text versions wrap text in a one-element array with multi false. multiTranslate
 * passes its array unchanged with multi true. HaveFun extensions take the context, key and secret
 * from the receiver.
 */
package com.fenrivio.translate

import android.content.Context
import androidx.annotation.Keep
import com.fenrivio.core.HaveFun

/**
 * Blocks until the request ends, so call it off the main thread.
 */
@Keep
fun translate(
    appKey: String,
    secret: String,
    applicationContext: Context,
    sourceLanguage: String? = null,
    targetLanguage: String,
    text: String
): HiTranslator.TranslateResult = HiTranslator(
    applicationContext,
    sourceLanguage,
    targetLanguage,
    arrayOf(text),
    false,
    appKey = appKey,
    secret = secret
).translate()

@Keep
fun HaveFun.translate(
    sourceLanguage: String? = null,
    targetLanguage: String,
    text: String
): HiTranslator.TranslateResult = HiTranslator(
    applicationContext,
    sourceLanguage,
    targetLanguage,
    arrayOf(text),
    false,
    appKey = key,
    secret = secret
).translate()

/**
 * Results come back in the order of texts.
 */
@Keep
fun HaveFun.multiTranslate(
    sourceLanguage: String? = null,
    targetLanguage: String,
    texts: Array<String>
): HiTranslator.TranslateResult = HiTranslator(
    applicationContext,
    sourceLanguage,
    targetLanguage,
    texts,
    true,
    appKey = key,
    secret = secret
).translate()
