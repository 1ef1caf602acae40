// Stand-in for the Google Drive v3 server, which can't be reached here: a small local HTTP server
// (the JDK's com.sun.net.httpserver) answering the requests that the real google-api-services-drive
// client makes: files.create with its resumable media upload, permissions.create, files.delete,
// and the public download of a file by id. Files are kept in a temp folder. GET of any other path
// serves a plain file from staticDir (e.g. version.json, default_audio_manifest.json).
// pointAppHere() sets the JVM system properties that the app reads its URLs from.
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Files
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.GZIPInputStream
import org.json.JSONObject

class DriveStandInServer(val staticDir: File = Files.createTempDirectory("drive-static").toFile()) : Closeable {
    private val store = Files.createTempDirectory("drive-standin").toFile()
    private val names: MutableMap<String, String> = ConcurrentHashMap()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val baseUrl: String get() = "http://${server.address.address.hostAddress}:${server.address.port}/"

    init {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
    }

    /** Ids of the files held now. */
    fun fileIds(): Set<String> = names.keys.toSet()

    fun pointAppHere() {
        System.setProperty("rms.driveUrl", baseUrl)
        System.setProperty("rms.drivePublicUrl", "${baseUrl}uc?export=download&id=")
        System.setProperty("rms.versionUrl", "${baseUrl}version.json")
        System.setProperty("rms.manifestUrl", "${baseUrl}default_audio_manifest.json")
    }

    override fun close() {
        server.stop(0)
        store.deleteRecursively()
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val api = path.startsWith("/drive/") || path.startsWith("/upload/")
        // Any header starting with "Bearer " passes, whatever the token, whereas the real Drive
        // API rejects a token it cannot verify.
        if (api && ex.requestHeaders.getFirst("Authorization")?.startsWith("Bearer ") != true) {
            return error(ex, 401, "Request is missing required authentication credential.")
        }
        val fileId = path.removePrefix("/drive/v3/files/").substringBefore('/')
        when {
            ex.requestMethod == "POST" && path == "/upload/drive/v3/files" -> {
                val id = UUID.randomUUID().toString().replace("-", "")
                val meta = JSONObject(body(ex).decodeToString().ifBlank { "{}" })
                names[id] = meta.optString("name", id)
                File(store, id).createNewFile()
                ex.responseHeaders.add("Location", "${baseUrl}upload/drive/v3/files?uploadType=resumable&upload_id=$id")
                send(ex, 200, "{}")
            }
            ex.requestMethod == "PUT" && path == "/upload/drive/v3/files" -> {
                val id = query["upload_id"]?.takeIf { it in names } ?: return error(ex, 404, "Upload session not found")
                File(store, id).writeBytes(body(ex))
                send(ex, 200, JSONObject().put("id", id).put("name", names[id]).put("modifiedTime", Instant.now().toString()).toString())
            }
            ex.requestMethod == "POST" && path.matches(Regex("/drive/v3/files/[^/]+/permissions")) -> {
                if (fileId !in names) return error(ex, 404, "File not found: $fileId.")
                // The request body is ignored and the same anyone/reader permission with a fixed
                // id comes back, whereas the real Drive API creates the permission that was asked
                // for.
                send(ex, 200, """{"id":"anyoneWithLink","type":"anyone","role":"reader"}""")
            }
            ex.requestMethod == "DELETE" && path.startsWith("/drive/v3/files/") -> {
                if (names.remove(fileId) == null) return error(ex, 404, "File not found: $fileId.")
                File(store, fileId).delete()
                ex.sendResponseHeaders(204, -1)
            }
            ex.requestMethod == "GET" && path == "/uc" -> {
                val id = query["id"]?.takeIf { it in names } ?: return error(ex, 404, "File not found")
                // Every download is labelled audio/mpeg whatever was uploaded, whereas Drive
                // serves a file with its own MIME type.
                sendBytes(ex, 200, File(store, id).readBytes(), "audio/mpeg")
            }
            ex.requestMethod == "GET" && File(staticDir, path).isFile -> sendBytes(ex, 200, File(staticDir, path).readBytes(), "application/json")
            else -> error(ex, 404, "Not found: ${ex.requestMethod} $path")
        }
    }

    /** The request body, unzipped when the client sent it gzip-encoded (as the Google client does). */
    private fun body(ex: HttpExchange): ByteArray {
        val gzip = ex.requestHeaders.getFirst("Content-Encoding") == "gzip"
        return (if (gzip) GZIPInputStream(ex.requestBody) else ex.requestBody).use { it.readBytes() }
    }

    private fun error(ex: HttpExchange, code: Int, message: String) =
        send(ex, code, JSONObject().put("error", JSONObject().put("code", code).put("message", message)).toString())

    private fun send(ex: HttpExchange, code: Int, json: String) = sendBytes(ex, code, json.toByteArray(), "application/json; charset=UTF-8")

    private fun sendBytes(ex: HttpExchange, code: Int, body: ByteArray, type: String) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, body.size.toLong())
        ex.responseBody.write(body)
    }
}
