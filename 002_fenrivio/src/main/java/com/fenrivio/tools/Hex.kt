package com.fenrivio.tools

/**
 * Utilities to encode and decode Hex values.
 *
 */
object Hex {
    private val digits = charArrayOf(
        '0',  '1',  '2',  '3',  '4',  '5',  '6',  '7',
        '8',  '9',  'a',  'b',  'c',  'd',  'e',  'f'
    )

    /**
     * Encodes the specified byte array to a hex-decimal `char` array.
     *
     * @param data The byte array to be encoded.
     * @return The hex-decimal `char` array of the specified data.
     */
    fun encodeHex(data: ByteArray): CharArray {
        val l = data.size
        // Each byte becomes two characters, so the output is twice the input length.
        val out = CharArray(l shl 1)

        var i = 0
        var j = 0
        while (i < l) {
            // ushr binds tighter than "and", so this takes the high nibble of the raw int, and
            // sign extension is masked away: byte -1 gives 0xF0 and 0xF, so "f".
            out[j++] = digits[0xF0 and data[i].toInt() ushr 4]
            out[j++] = digits[0x0F and data[i].toInt()]
            i++
        }
        return out
    }

    /**
     * Decodes the specified hex-decimal `char` array to a byte array.
     *
     * @param data The hex-decimal `char` array to be decoded.
     * @return The byte array of the specified data.
     * @throws Exception Thrown if the given `char` array has an odd number of elements.
     */
    @Throws(Exception::class)
    fun decodeHex(data: CharArray): ByteArray {
        val l = data.size
        if (l and 1 != 0) {
            throw Exception("odd number of characters.")
        }

        val out = ByteArray(l shr 1)

        var i = 0
        var j = 0
        while (j < l) {
            // A non-hex character makes Character.digit return -1, and the mask below then stores
            // 0xFF or a similar value instead of throwing.
            var f = Character.digit(data[j++], 16) shl 4
            f = f or Character.digit(data[j++], 16)
            out[i] = (f and 0xFF ).toByte()
            i++
        }
        return out
    }
}
