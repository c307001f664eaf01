// Stand-in for the speech service (api.speech-service.example over https, and the gRPC service
// request.SpeechServerV3 at grpc.speech-service.example), recognising with Debian's pocketsphinx.
package stubs.servers

import com.sun.net.httpserver.HttpExchange
import io.grpc.Status
import io.grpc.stub.StreamObserver
import java.io.ByteArrayOutputStream
import java.util.Base64
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject
import request.Speech2Text
import request.SpeechServerV3Grpc

object SpeechService {
    private const val ENCODING = "LINEAR16"

    /** The reason a request can't be recognised, or null. */
    private fun problem(appKey: String, encoding: String, sampleRate: Int, languageCode: String): String? = when {
        appKey.isEmpty() -> "app_key is empty"
        encoding != ENCODING -> "encoding $encoding is not supported, only $ENCODING"
        sampleRate != Pocketsphinx.SAMPLE_RATE -> "sampleRateHertz must be ${Pocketsphinx.SAMPLE_RATE}"
        !Pocketsphinx.supports(languageCode) -> "language $languageCode is not supported"
        else -> null
    }

    private fun duration(seconds: Double) = String.format(Locale.ROOT, "%.3fs", seconds)

    /** POST /v1/speech2text */
    fun recognize(exchange: HttpExchange) {
        val body = JSONObject(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
        val config = body.optJSONObject("config") ?: JSONObject()
        val languageCode = config.optString("languageCode")
        problem(body.optString("app_key"), config.optString("encoding"), config.optInt("sampleRateHertz"), languageCode)
            ?.let { return StandIns.reply(exchange, 400, it) }
        val audio = try {
            Base64.getDecoder().decode(body.optString("data"))
        } catch (e: IllegalArgumentException) {
            return StandIns.reply(exchange, 400, "data is not base64")
        }
        val recognition = Pocketsphinx.recognize(audio, languageCode)
        val alternative = JSONObject().put("transcript", recognition.transcript).put("confidence", recognition.confidence)
        if (config.optBoolean("enableWordTimeOffsets")) {
            alternative.put("words", JSONArray(recognition.words.map {
                JSONObject().put("startTime", duration(it.start)).put("endTime", duration(it.end)).put("word", it.word)
            }))
        }
        val result = JSONObject().put("alternatives", JSONArray().put(alternative)).put("languageCode", languageCode)
        StandIns.json(exchange, 200, JSONObject()
            .put("results", JSONArray().put(result))
            .put("totalBilledTime", duration(recognition.seconds)))
    }

    /** GET /v1/speech-lang-list?language=xx: the installed models, named in language xx. */
    fun languages(exchange: HttpExchange) {
        val language = Locale.forLanguageTag(StandIns.query(exchange)["language"] ?: "en")
        StandIns.json(exchange, 200, StandIns.languageList(Pocketsphinx.languages(), language))
    }

    /** request.SpeechServerV3/Speech2TextV3 */
    class Grpc : SpeechServerV3Grpc.SpeechServerV3ImplBase() {
        override fun speech2TextV3(replies: StreamObserver<Speech2Text.Reply>): StreamObserver<Speech2Text.MultiRequest> {
            return object : StreamObserver<Speech2Text.MultiRequest> {
                private val audio = ByteArrayOutputStream()
                private var first: Speech2Text.MultiRequest? = null
                private var failed = false

                override fun onNext(request: Speech2Text.MultiRequest) {
                    if (failed) return
                    val problem = problem(request.appkey, request.encoding, request.sampleRateHertz, request.languageCode)
                    if (problem != null) {
                        failed = true
                        replies.onError(Status.INVALID_ARGUMENT.withDescription(problem).asRuntimeException())
                        return
                    }
                    if (first == null) first = request
                    audio.write(request.audioContent.toByteArray())
                    if (request.interimResults) {
                        replies.onNext(reply(request, Pocketsphinx.recognize(audio.toByteArray(), request.languageCode), false))
                    }
                }

                override fun onError(t: Throwable) {}

                override fun onCompleted() {
                    if (failed) return
                    val request = first ?: return replies.onCompleted()
                    replies.onNext(reply(request, Pocketsphinx.recognize(audio.toByteArray(), request.languageCode), true))
                    replies.onCompleted()
                }
            }
        }

        private fun reply(request: Speech2Text.MultiRequest, recognition: Pocketsphinx.Recognition, final: Boolean): Speech2Text.Reply {
            val alternative = Speech2Text.Alternative.newBuilder()
                .setTranscript(recognition.transcript)
                .setConfidence(recognition.confidence)
            if (request.enableWordTimeOffsets) {
                recognition.words.forEach {
                    alternative.addWords(Speech2Text.WordInfo.newBuilder()
                        .setWord(it.word)
                        .setConfidence(it.confidence)
                        .setStartTime(Speech2Text.StartTime.newBuilder().setSeconds(it.start.toLong()).setNanos(nanos(it.start)))
                        .setEndTime(Speech2Text.EndTime.newBuilder().setSeconds(it.end.toLong()).setNanos(nanos(it.end))))
                }
            }
            val billed = Speech2Text.Duration.newBuilder()
                .setSeconds(recognition.seconds.toLong()).setNanos(nanos(recognition.seconds))
            return Speech2Text.Reply.newBuilder()
                .setTotalBilledTime(billed)
                .addResults(Speech2Text.Sresult.newBuilder()
                    .addAlternatives(alternative)
                    .setIsFinal(final)
                    .setStability(if (final) 1f else 0.5f)
                    .setResultEndTime(billed)
                    .setLanguageCode(request.languageCode))
                .build()
        }

        private fun nanos(seconds: Double) = Math.round((seconds - seconds.toLong()) * 1e9)
    }
}
