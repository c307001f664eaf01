// Starts the stand-in servers of the services that the library calls and that can't be reached
// here: one https server on port 443 for the speech, language list, translation and offline
// package hosts, and the gRPC speech service on port 443 of the gRPC host. The hosts resolve to
// this machine through stubs/hosts. A certificate for them is made at each start, with a trust
// store for the clients' JVMs. Settings (system properties): stubs.dir (where the key and trust
// stores go), stubs.packages (the offline package folder), stubs.appKey and stubs.appSecret.
package stubs.servers

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import io.grpc.TlsServerCredentials
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.Locale
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import org.json.JSONArray
import org.json.JSONObject

class StandIns {
    companion object {
        private const val PORT = 443
        private const val PASSWORD = "changeit"
        private const val HTTPS_HOST = "api.speech-service.example"
        private const val GRPC_HOST = "grpc.speech-service.example"
        private val NAMES = listOf(HTTPS_HOST, GRPC_HOST, "api.translasion.com", "api.lang-service.example",
            "files.lang-models.example", "localhost")

        @JvmStatic
        fun main(args: Array<String>) {
            startOnce()
            val dir = File(System.getProperty("stubs.dir", "target/stubs"))
            println("Stand-ins on port $PORT. Client JVM: -Djdk.net.hosts.file=stubs/hosts " +
                "-Djavax.net.ssl.trustStore=${File(dir, "truststore.p12").absolutePath} -Djavax.net.ssl.trustStorePassword=$PASSWORD")
            Thread.currentThread().join()
        }

        /** Starts the stand-ins once in this JVM, whichever class loader asks. */
        @JvmStatic
        fun startOnce() {
            if (System.getProperty("stubs.started") != null) return
            System.setProperty("stubs.started", "true")
            val dir = File(System.getProperty("stubs.dir", "target/stubs"))
            start(dir, File(System.getProperty("stubs.packages", "$dir/packages")),
                System.getProperty("stubs.appKey", "app-key"), System.getProperty("stubs.appSecret", "app-secret"))
        }

        private fun start(dir: File, packages: File, appKey: String, secret: String) {
            val keyStore = makeCertificate(dir)
            val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply {
                init(KeyStore.getInstance("PKCS12").apply { keyStore.inputStream().use { load(it, PASSWORD.toCharArray()) } },
                    PASSWORD.toCharArray())
            }.keyManagers
            val tls = SSLContext.getInstance("TLS").apply { init(keys, null, null) }
            val translation = TranslationService(appKey, secret, packages.apply { mkdirs() })
            HttpsServer.create(InetSocketAddress(InetAddress.getByName(HTTPS_HOST), PORT), 0).apply {
                httpsConfigurator = HttpsConfigurator(tls)
                executor = Executors.newCachedThreadPool()
                route("/v1/speech2text", SpeechService::recognize)
                route("/v1/speech-lang-list", SpeechService::languages)
                route("/v1/language_list", translation::languages)
                route("/v1/language_list/text/translate", translation::packageMap)
                route("/v1/translate", translation::translate)
                route("/offline_translate/", translation::packageFile)
                start()
            }
            NettyServerBuilder.forAddress(InetSocketAddress(InetAddress.getByName(GRPC_HOST), PORT),
                TlsServerCredentials.newBuilder().keyManager(*keys).build())
                .addService(SpeechService.Grpc())
                .build()
                .start()
        }

        /** A new key with a certificate for all the hosts, and a trust store that holds it. */
        private fun makeCertificate(dir: File): File {
            dir.mkdirs()
            val keyStore = File(dir, "server.p12")
            val certificate = File(dir, "server.crt")
            val trustStore = File(dir, "truststore.p12")
            listOf(keyStore, certificate, trustStore).forEach { it.delete() }
            val store = arrayOf("-storepass", PASSWORD, "-storetype", "PKCS12")
            keytool("-genkeypair", "-alias", "stubs", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=stubs", "-ext", "SAN=" + NAMES.joinToString(",") { "dns:$it" },
                "-keystore", keyStore.path, *store)
            keytool("-exportcert", "-rfc", "-alias", "stubs", "-keystore", keyStore.path, "-file", certificate.path, *store)
            keytool("-importcert", "-noprompt", "-alias", "stubs", "-file", certificate.path, "-keystore", trustStore.path, *store)
            return keyStore
        }

        private fun keytool(vararg args: String) {
            val keytool = File(System.getProperty("java.home"), "bin/keytool").path
            val process = ProcessBuilder(keytool, *args).redirectErrorStream(true).start()
            val output = process.inputStream.readBytes().toString(Charsets.UTF_8)
            check(process.waitFor() == 0) { "keytool ${args[0]} failed: $output" }
        }

        private fun HttpsServer.route(path: String, handler: (HttpExchange) -> Unit) {
            createContext(path) { exchange ->
                try {
                    handler(exchange)
                } catch (e: Exception) {
                    reply(exchange, 500, e.message ?: e.toString())
                } finally {
                    exchange.close()
                }
            }
        }

        fun json(exchange: HttpExchange, status: Int, body: JSONObject) {
            val bytes = body.toString().toByteArray(Charsets.UTF_8)
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }

        /** An answer with a code and message; a non-2xx status also carries it as its reason. */
        fun reply(exchange: HttpExchange, status: Int, message: String) =
            json(exchange, status, JSONObject().put("code", status).put("message", message))

        fun query(exchange: HttpExchange): Map<String, String> = exchange.requestURI.rawQuery.orEmpty()
            .split('&').filter { '=' in it }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

        /** {"code": 0, "data": [{"code", "name"}]}, each name in the given language. */
        fun languageList(codes: List<String>, names: Locale) = JSONObject().put("code", 0).put("message", "")
            .put("data", JSONArray(codes.map { JSONObject().put("code", it).put("name", Locale.forLanguageTag(it).getDisplayName(names)) }))
    }
}
