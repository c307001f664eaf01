package com.fenrivio.translate_v5

import ai.onnxruntime.OrtEnvironment
import ai.onnxruntime.OrtSession
import java.io.File
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * 属性委托：每次取值时用 env 从 mode/fileName 创建 OrtSession
 *
 * ReadOnlyProperty<in T, V>
 */
class SessionDelegate(private val env: OrtEnvironment, private val mode: File, private val fileName: String) :
    ReadOnlyProperty<Any, OrtSession> {
    /**
     * Each read of a delegated property builds a new session, so callers that read it twice get
     * two sessions; read once and keep the reference.
     */
    override fun getValue(thisRef: Any, property: KProperty<*>): OrtSession {
        // Arena allocator, memory-pattern planning and graph optimization are all turned off for
        // every session built here.
        val op = OrtSession.SessionOptions().apply {
            setMemoryPatternOptimization(false)
            setCPUArenaAllocator(false)
            setOptimizationLevel(OrtSession.SessionOptions.OptLevel.NO_OPT)
        }
        // ONNX Runtime needs the options open while the session lives; they are closed at once
        // only when no session is made.
        val session: OrtSession = try {
            env.createSession(mode.absolutePath + File.separator + fileName, op)
        } catch (e: Exception) {
            op.close()
            throw e
        }
        return session
    }
}
