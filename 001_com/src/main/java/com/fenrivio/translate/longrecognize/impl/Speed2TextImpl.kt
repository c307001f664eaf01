/*
 * Connects the app's speech-to-text calls to a streaming gRPC speech service. start stores the
 * receiver, builds the TLS channel and async stub if they are missing, and opens a stream whose
 * request observer is kept in mInputStream. send checks each audio chunk and wraps it in a
 * MultiRequest, and end half-closes the request side. Each server Reply goes through a chain of
 * nullable mapping extensions into AudioToTextInfo before it reaches IReceiveStream. When the
 * server completes or fails, channel, stub and request observer are all cleared, so the order must
 * be start, then send, then end.
 */
package com.fenrivio.translate.longrecognize.impl

import android.util.Log

import com.google.protobuf.ByteString
import com.fenrivio.translate.longrecognize.AudioInfo
import com.fenrivio.translate.longrecognize.AudioToTextInfo
import com.fenrivio.translate.longrecognize.InfoAlternative
import com.fenrivio.translate.longrecognize.InfoDuration
import com.fenrivio.translate.longrecognize.InfoResult
import com.fenrivio.translate.longrecognize.InfoWordInfo
import com.fenrivio.translate.longrecognize.SpeedContent
import com.fenrivio.translate.longrecognize.interfaces.IReceiveStream
import com.fenrivio.translate.longrecognize.interfaces.ISpeed2Text

import io.grpc.ManagedChannel
import io.grpc.ManagedChannelBuilder
import io.grpc.stub.StreamObserver

import request.Speech2Text.Alternative
import request.Speech2Text.Duration
import request.Speech2Text.EndTime
import request.Speech2Text.MultiRequest
import request.Speech2Text.Reply
import request.Speech2Text.Sresult
import request.Speech2Text.StartTime
import request.Speech2Text.WordInfo
import request.SpeechServerV3Grpc

class Speed2TextImpl : ISpeed2Text {
    companion object {
        private const val TAG = "Speed2TextImpl"
        private const val DEBUG = false
    }

    /**
     * Created on demand by initParam and cleared by shutdown; both are synchronized on this
     * instance, so the two never interleave.
     */
    private var channel: ManagedChannel? = null
    private var client: SpeechServerV3Grpc.SpeechServerV3Stub? = null
    /**
     * Volatile because gRPC callbacks clear it through shutdown on their own threads while send
     * reads it from the caller's thread.
     */
    @Volatile
    private var mInputStream: StreamObserver<MultiRequest>? = null
    private var mIReceiveStream: IReceiveStream? = null

    /**
     * Creates only the missing pieces, so repeated starts reuse one channel until a server
     * completion or error clears it.
     */
    @Synchronized
    private fun initParam() {
        if (channel == null) {
            channel = ManagedChannelBuilder.forAddress("grpc.speech-service.example", SpeedContent.PORT_RELEASE).useTransportSecurity().build()
        }

        if (client == null) {
            client = SpeechServerV3Grpc.newStub(channel)
        }
    }

    /**
     * Each call opens a new stream on the shared channel and replaces the stored request observer.
     */
    override fun start(receiveStream: IReceiveStream) {
        mIReceiveStream = receiveStream
        createStream(mIReceiveStream)
    }


    /**
     * A null receiveStream still opens the stream, but every reply and termination is then ignored
     * apart from the shutdown.
     */
    private fun createStream(receiveStream: IReceiveStream?) {
        initParam()

        val responseObserver: StreamObserver<Reply> = object : StreamObserver<Reply> {
            override fun onNext(value: Reply?) {
                // A null reply is forwarded as null rather than skipped.
                receiveStream?.onReceive(value?.toAudioTextInfo())
            }

            override fun onError(t: Throwable?) {
                receiveStream?.onError(t)
                // Clearing channel and client here makes the next start create a fresh connection;
                // mInputStream is cleared too, so a later send is dropped.
                shutdown()
            }

            override fun onCompleted() {
                receiveStream?.onCompleted()
                shutdown()
            }
        }
        // The returned observer is where outgoing requests go; it is null only when client is
        // null.
        mInputStream = client?.speech2TextV3(responseObserver)

        if (mInputStream == null) {
            Log.e(TAG, "createStream, Error:speech2TextV3 failed.")
        }
    }

    /**
     * Copies the error message, billed time and results.
     */
    private fun Reply?.toAudioTextInfo(): AudioToTextInfo? {
        return this?.let { reply->
            AudioToTextInfo(reply.errMsg, reply.totalBilledTime?.toDuration(), reply.resultsList?.toResultList())
        }
    }

    /**
     * Duration, StartTime and EndTime are separate message types with the same seconds and nanos
     * fields, so each needs its own overload; seconds 3 and nanos 500000000 give InfoDuration(3,
     * 500000000).
     */
    private fun Duration?.toDuration(): InfoDuration? {
        return this?.let { duration ->
            InfoDuration(duration.seconds, duration.nanos)
        }
    }

    private fun StartTime?.toDuration(): InfoDuration? {
        return this?.let { duration ->
            InfoDuration(duration.seconds, duration.nanos)
        }
    }

    private fun EndTime?.toDuration(): InfoDuration? {
        return this?.let { duration ->
            InfoDuration(duration.seconds, duration.nanos)
        }
    }

    /**
     * Keeps order and size: a null list maps to null, an empty list to an empty mutable list.
     */
    private fun List<Sresult>?.toResultList(): List<InfoResult>? {
        return this?.let { list->
            mutableListOf<InfoResult>().apply {
                list.forEach { item->
                    add(item.toInfoResult())
                }
            }
        }
    }

    private fun Sresult.toInfoResult(): InfoResult {
        return InfoResult(this.alternativesList?.toAlternativesList(), this.isFinal, this.stability, this.resultEndTime?.toDuration(), this.channelTag, this.languageCode)
    }

    private fun List<Alternative>?.toAlternativesList(): List<InfoAlternative>? {
        return this?.let { alternativesList->
            mutableListOf<InfoAlternative>().apply {
                alternativesList.forEach { item->
                    add(item.toInfoAlternative())
                }
            }
        }
    }

    private fun Alternative.toInfoAlternative(): InfoAlternative {
        return InfoAlternative(this.transcript, this.confidence, this.wordsList?.toWordInfoList())
    }

    private fun List<WordInfo>?.toWordInfoList(): List<InfoWordInfo>? {
        return this?.let { wordInfoList->
            mutableListOf<InfoWordInfo>().apply {
                wordInfoList.forEach { item->
                    add(item.toInfoWordInfo())
                }
            }
        }
    }

    private fun WordInfo.toInfoWordInfo(): InfoWordInfo {
        return InfoWordInfo(this.startTime?.toDuration(), this.endTime?.toDuration(), this.word, this.confidence)
    }

    /**
     * A chunk is dropped with only a log line when there is no open stream (before start, after
     * end, or after the server closed) or when checkParam rejects it; the caller gets no error.
     */
    override fun send(appKey: String, audioInfo: AudioInfo) {
        if (mInputStream == null) {
            Log.e(TAG, "send, Error:send failed.")
            return
        }

        if (!checkParam(appKey, audioInfo)) {
            Log.e(TAG, "send, Error:checkParam failed.")
            return
        }
        mInputStream?.onNext(multiRequest(appKey, audioInfo))
    }

    /**
     * Checks only for empty strings; sample rate and audio bytes are not checked, so an empty
     * audio buffer passes.
     */
    private fun checkParam(appKey: String, audioInfo: AudioInfo): Boolean {
        if (appKey.isEmpty()) {
            return false
        }

        if (audioInfo.encoding.isEmpty()) {
            return false
        }

        if (audioInfo.languageCode.isEmpty()) {
            return false
        }
        return true
    }

    /**
     * Every request carries the full configuration along with its audio chunk. ByteString.copyFrom
     * copies the bytes, so the caller may reuse its buffer once this returns.
     */
    private fun multiRequest(appKey: String, audioInfo: AudioInfo): MultiRequest {
        return MultiRequest.newBuilder().apply {
            appkey = appKey
            encoding = audioInfo.encoding
            sampleRateHertz = audioInfo.sampleRateHertz
            languageCode = audioInfo.languageCode
            enableWordTimeOffsets = audioInfo.enableWordTimeOffsets
            audioContent = ByteString.copyFrom(audioInfo.audioContent)
            interimResults = audioInfo.interimResults
            // Alternative language codes are added only when the list is non-null.
            audioInfo.alternativeLanguageCodes?.apply {
                addAllAlternativeLanguageCodes(this)
            }
        }.build()
    }

    /**
     * Half-closes the request side and forgets it, so a later send is dropped; the channel is shut
     * down later from onCompleted or onError.
     */
    override fun end() {
        mInputStream?.onCompleted()
        mInputStream = null
    }

    @Synchronized
    private fun shutdown() {
        // An orderly shutdown: calls already running finish, and new calls are refused.
        channel?.shutdown()
        mInputStream = null

        channel = null
        client = null
    }
}
