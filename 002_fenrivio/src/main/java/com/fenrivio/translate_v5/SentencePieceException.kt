package com.fenrivio.translate_v5

/**
 * @JvmOverloads 自动创建重载构造函数。
 * Kotlin 中的默认参数在 Java 中没有直接的语法，
 * 生成重载构造函数可以让 Java 调用者使用不同的参数组合。
 */
class SentencePieceException @JvmOverloads constructor(
    msg: String? = null,
    cause: Throwable? = null
) : RuntimeException(msg, cause)
