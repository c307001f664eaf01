/*
 * Groups sample-rate Int constants and encoding-name String constants, alongside two source-only
 * marker annotations.
 */
package com.fenrivio.translate.longrecognize

class SpeechConfig {

    /**
     * Source retention drops the marker at compile time, so nothing can read it at run time.
     */
    @MustBeDocumented
    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.LOCAL_VARIABLE, AnnotationTarget.FUNCTION, AnnotationTarget.FIELD, AnnotationTarget.CONSTRUCTOR, AnnotationTarget.VALUE_PARAMETER)
    annotation class SampleRate

    @MustBeDocumented
    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.FIELD, AnnotationTarget.FUNCTION, AnnotationTarget.LOCAL_VARIABLE, AnnotationTarget.PROPERTY,AnnotationTarget.VALUE_PARAMETER)
    annotation class Encoding

    companion object {
        /**
         * The five rates are plain Ints; the marker documents intent but does not restrict the
         * values callers pass.
         */
        @SampleRate
        const val SAMPLE_RATE_8000Hz = 8000
        @SampleRate
        const val SAMPLE_RATE_16000Hz = 16000
        @SampleRate
        const val SAMPLE_RATE_22050Hz = 22050
        @SampleRate
        const val SAMPLE_RATE_32000Hz = 32000
        @SampleRate
        const val SAMPLE_RATE_44100Hz = 44100

        /**
         * These names are plain Strings with no Encoding marker applied.
         */
        const val LINEAR16: String = "LINEAR16"
        const val FLAC: String = "FLAC"
        const val MP3: String = "MP3"
        const val MULAW: String = "MULAW"
        const val AMR: String = "AMR"
        const val AMR_WB: String = "AMR_WB"
        const val OGG_OPUS: String = "OGG_OPUS"
        const val SPEEX_WITH_HEADER_BYTE: String = "SPEEX_WITH_HEADER_BYTE"
        const val WEBM_OPUS: String = "WEBM_OPUS"
    }
}
