/*
 * Holds one chunk of audio plus the recognition settings that longSpeechRecognizeSend passes on
 * with it. equals and hashCode are overridden because the data-class defaults compare the
 * ByteArray by reference. Here, two instances match when their audio bytes have equal content.
 */
package com.fenrivio.translate.longrecognize

data class AudioInfo (
    val encoding: String,
    val sampleRateHertz: Int,
    val languageCode: String,
    val translateCode: String? = null,
    val enableWordTimeOffsets: Boolean,
    val audioContent: ByteArray,
    val interimResults: Boolean = false,
    val alternativeLanguageCodes: List<String>? = null
    ) {

    /**
     * This constructor is for callers without a translateCode; it puts null in that slot. Here
     * alternativeLanguageCodes has no default and must be given.
     */
    constructor(
        encoding: String,
        sampleRateHertz: Int,
        languageCode: String,
        enableWordTimeOffsets: Boolean,
        audioContent: ByteArray,
        interimResults: Boolean = false,
        alternativeLanguageCodes: List<String>?
    ) : this(encoding, sampleRateHertz, languageCode, null, enableWordTimeOffsets, audioContent, interimResults,
        alternativeLanguageCodes)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Returns false for null or any object of another class.
        if (javaClass != other?.javaClass) return false

        other as AudioInfo

        if (encoding != other.encoding) return false
        if (sampleRateHertz != other.sampleRateHertz) return false
        if (languageCode != other.languageCode) return false
        if (translateCode != other.translateCode) return false
        if (enableWordTimeOffsets != other.enableWordTimeOffsets) return false
        // contentEquals compares element by element: two separate arrays holding [1, 2] count as
        // equal here, though == on them would be false.
        if (!audioContent.contentEquals(other.audioContent)) return false
        if (interimResults != other.interimResults) return false
        if (alternativeLanguageCodes != other.alternativeLanguageCodes) return false

        return true
    }

    /**
     * Mirrors equals field by field, multiplying by 31 at each step, so equal objects hash alike.
     * contentHashCode matches contentEquals, and null fields add 0.
     */
    override fun hashCode(): Int {
        var result = encoding.hashCode()
        result = 31 * result + sampleRateHertz
        result = 31 * result + languageCode.hashCode()
        result = 31 * result + (translateCode?.hashCode() ?: 0)
        result = 31 * result + enableWordTimeOffsets.hashCode()
        result = 31 * result + audioContent.contentHashCode()
        result = 31 * result + interimResults.hashCode()
        result = 31 * result + (alternativeLanguageCodes?.hashCode() ?: 0)
        return result
    }
}
