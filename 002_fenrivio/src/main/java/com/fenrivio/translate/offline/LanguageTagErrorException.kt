/*
 * Plain Exception subclass that carries only a message string.
 */
package com.fenrivio.translate.offline

class LanguageTagErrorException(msg: String) : Exception(msg)
