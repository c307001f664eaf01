package com.fenrivio.translate_v5

import com.google.protobuf.CodedInputStream
import java.io.File

/**
 * SentencePiece (unigram) encoder over the pieces of a model package's sentencepiece.model. Text
 * is split into the pieces with the best summed score; the language names are pieces of their own
 * and are left out of decoded text, as are control pieces.
 */
class CustomSPMEncoder private constructor(
    private val pieces: List<Piece>,
    private val languages: Set<String>
) {
    private class Piece(val text: String, val score: Float, val type: Int)

    private val ids: Map<String, Int> = pieces.withIndex().associate { it.value.text to it.index }
    private val unkId = pieces.indexOfFirst { it.type == TYPE_UNKNOWN }
    /**
     * An unk piece scores 10 below the lowest piece: with a lowest score of -12.5 it costs -22.5.
     */
    private val unkScore = pieces.minOf { it.score } - 10f
    /**
     * Bounds the window of the search in encode; minOf and maxOf throw on no pieces, hence the
     * empty check in create.
     */
    private val longestPiece = pieces.maxOf { it.text.length }

    companion object {
        private const val MODEL_FILE = "sentencepiece.model"
        private const val SPACE = "\u2581"
        // ModelProto.pieces is field 1, length-delimited; SentencePiece's piece, score and type
        // are fields 1 (string), 2 (float) and 3 (enum).
        private const val TAG_PIECES = 10
        /**
         * A tag is field number shifted left 3 bits plus wire type: 1<<3|2 = 10, 2<<3|5 = 21
         * (fixed32), 3<<3|0 = 24 (varint).
         */
        private const val TAG_PIECE = 10
        private const val TAG_SCORE = 21
        private const val TAG_TYPE = 24
        private const val TYPE_NORMAL = 1
        private const val TYPE_UNKNOWN = 2
        private const val TYPE_CONTROL = 3
        private const val TYPE_USER_DEFINED = 4

        /**
         * Reads mode/sentencepiece.model; each language name must be a piece of it.
         */
        @JvmStatic
        fun create(mode: File, languages: List<String>): CustomSPMEncoder {
            val file = File(mode, MODEL_FILE)
            val pieces = try {
                readPieces(file.readBytes())
            } catch (e: Exception) {
                // Any read or parse failure, including a missing file, surfaces as one
                // SentencePieceException.
                throw SentencePieceException("Cannot read ${file.absolutePath}", e)
            }
            // Must come before construction, whose initializers fail on an empty list.
            if (pieces.isEmpty()) throw SentencePieceException("No pieces in ${file.absolutePath}")
            val encoder = CustomSPMEncoder(pieces, languages.toSet())
            // Only the first language without a piece is named.
            languages.firstOrNull { it !in encoder.ids }?.let {
                throw SentencePieceException("The model has no piece for the language $it")
            }
            return encoder
        }

        private fun readPieces(bytes: ByteArray): List<Piece> {
            val input = CodedInputStream.newInstance(bytes)
            val pieces = ArrayList<Piece>()
            while (true) {
                val tag = input.readTag()
                // readTag gives 0 at the end of input, or at the end of a pushed limit.
                if (tag == 0) break
                if (tag != TAG_PIECES) {
                    input.skipField(tag)
                    continue
                }
                // Confines the inner loop to this piece's bytes; popLimit restores the outer
                // reading.
                val limit = input.pushLimit(input.readRawVarint32())
                var text = ""
                var score = 0f
                // A field absent from a piece keeps these: empty text, score 0, normal type.
                var type = TYPE_NORMAL
                while (true) {
                    when (val field = input.readTag()) {
                        0 -> break
                        TAG_PIECE -> text = input.readString()
                        TAG_SCORE -> score = input.readFloat()
                        TAG_TYPE -> type = input.readEnum()
                        else -> input.skipField(field)
                    }
                }
                input.popLimit(limit)
                pieces.add(Piece(text, score, type))
            }
            return pieces
        }
    }

    /** The id of a piece by its text, or null. */
    fun pieceId(piece: String): Int? = ids[piece]

    /**
     * "▁" for each space and one in front, then the segmentation with the best summed score; a
     * character that no piece covers becomes the unk piece.
     */
    fun encode(text: String): IntArray {
        // Example: "  hello   world " becomes "▁hello▁world"; blank text becomes a lone "▁".
        val normalized = text.trim().split(Regex("\\s+")).joinToString(SPACE, prefix = SPACE)
        val size = normalized.length
        // best[i] is the top score over the first i characters; negative infinity marks a position
        // no segmentation reaches.
        val best = DoubleArray(size + 1) { Double.NEGATIVE_INFINITY }
        val from = IntArray(size + 1)
        val chosen = IntArray(size + 1)
        best[0] = 0.0
        for (end in 1..size) {
            for (start in maxOf(0, end - longestPiece) until end) {
                if (best[start] == Double.NEGATIVE_INFINITY) continue
                val id = ids[normalized.substring(start, end)] ?: continue
                val type = pieces[id].type
                // Unknown and control pieces are never matched by their text.
                if (type != TYPE_NORMAL && type != TYPE_USER_DEFINED) continue
                val score = best[start] + pieces[id].score
                if (score > best[end]) {
                    best[end] = score
                    from[end] = start
                    chosen[end] = id
                }
            }
            // A character no piece ends on becomes one unk piece, so every position stays
            // reachable.
            if (best[end] == Double.NEGATIVE_INFINITY && best[end - 1] != Double.NEGATIVE_INFINITY) {
                if (unkId < 0) throw SentencePieceException("No unk piece for '${normalized[end - 1]}'")
                best[end] = best[end - 1] + unkScore
                from[end] = end - 1
                chosen[end] = unkId
            }
        }
        val result = ArrayList<Int>()
        var end = size
        // Walks back from the end along from, so the ids come out last first.
        while (end > 0) {
            result.add(chosen[end])
            end = from[end]
        }
        return result.reversed().toIntArray()
    }

    /** Ids back to text, without control and language pieces. */
    fun decode(ids: IntArray): String {
        // Ids outside the vocabulary are dropped rather than failing; trim removes the space from
        // the leading "▁".
        return ids.filter { it in pieces.indices }
            .map { pieces[it] }
            .filter { it.type != TYPE_CONTROL && it.text !in languages }
            .joinToString("") { it.text }
            .replace(SPACE, " ")
            .trim()
    }
}
