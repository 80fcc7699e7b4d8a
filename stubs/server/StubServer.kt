// Stand-in for the app's backend (the real server can't be had): the HTTP server for the REST
// endpoints, image upload and the files it serves, and the socket.io chat (Engine.IO 3).
// Tests start it in-process with StubServer.start(); main() starts it on 127.0.0.1:8002 (HTTP)
// and 127.0.0.1:8003 (socket.io), or on the ports given as arguments.
package stubs.server

import com.corundumstudio.socketio.Configuration
import com.corundumstudio.socketio.SocketIOClient
import com.corundumstudio.socketio.SocketIOServer
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.slf4j.LoggerFactory
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO

object StubServer {
    private val lock = Any()
    private val log = LoggerFactory.getLogger("stubs.server")
    @Volatile var db = Db(Seed()); private set
    var httpPort = 0; private set
    var socketPort = 0; private set
    val baseUrl get() = "http://127.0.0.1:$httpPort/"
    val socketUrl get() = "http://127.0.0.1:$socketPort/"
    private var http: HttpServer? = null
    private var pool: ExecutorService? = null
    private var io: SocketIOServer? = null

    /** Starts both servers once (0 = a free port); later calls return the running server. */
    @JvmStatic @JvmOverloads @Synchronized
    fun start(httpPort: Int = 0, socketPort: Int = 0): StubServer {
        if (http != null) return this
        reset()
        pool = Executors.newCachedThreadPool { r -> Thread(r, "stub-http").apply { isDaemon = true } }
        http = HttpServer.create(InetSocketAddress("127.0.0.1", httpPort), 50).apply {
            createContext("/") { serve(it) }; executor = pool; start()
            this@StubServer.httpPort = address.port
        }
        val sp = if (socketPort != 0) socketPort else ServerSocket(0).use { it.localPort }
        io = SocketIOServer(Configuration().apply { hostname = "127.0.0.1"; port = sp; socketConfig.isReuseAddress = true })
            .apply { chat(this); start() }
        this.socketPort = sp
        return this
    }

    @JvmStatic @Synchronized
    fun stop() {
        io?.stop(); http?.stop(0); pool?.shutdownNow()
        io = null; http = null; pool = null
    }

    /** Forgets everything users did, and the answers tests asked for: a fresh state from the seed. */
    @JvmStatic
    fun reset() = synchronized(lock) {
        db = Db(Seed.load()).apply { emit = { to, ev, data -> io?.getRoomOperations(to)?.sendEvent(ev, data) } }
        noData.clear(); failNext.clear()
    }

    /** Paths (as "user/getNews") whose next answer succeeds with no data, as a server may send; tests add them. */
    @JvmStatic val noData: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()

    /** Paths whose next answer is a server error; tests add them. */
    @JvmStatic val failNext: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()

    /** What the server would have sent through the push service, oldest first. */
    @JvmStatic
    fun pushes(): List<Map<String, String>> = synchronized(lock) { db.pushes.toList() }

    @JvmStatic
    fun main(args: Array<String>) {
        start(args.getOrNull(0)?.toInt() ?: 8002, args.getOrNull(1)?.toInt() ?: 8003)
        println("Stub server: REST $baseUrl, socket.io $socketUrl")
        Thread.currentThread().join()
    }

    private fun <T> locked(f: () -> T): T = synchronized(lock) { f() }

    private fun chat(s: SocketIOServer) {
        fun uid(c: SocketIOClient) = c.handshakeData.getSingleUrlParam("userId")?.takeIf { it.isNotEmpty() && it != "null" }
        s.addConnectListener { c -> uid(c)?.let { u -> c.joinRoom(u); locked { db.online(u, true) } } }
        s.addDisconnectListener { c -> uid(c)?.let { u -> locked { db.online(u, false) } } }
        s.addEventListener("sendMessage", Map::class.java) { c, d, ack ->
            val out = try { locked { db.sendMessage(d, uid(c)) } } catch (e: ApiError) { m("statusCode" to e.code, "message" to e.message) }
            if (ack.isAckRequested) ack.sendAckData(out)
        }
        for (ev in listOf("isTyping", "isTypingStop")) s.addEventListener(ev, Map::class.java) { c, d, _ ->
            val from = d?.get("senderId")?.toString() ?: uid(c); val to = d?.get("receiverId")?.toString()
            if (from != null && to != null && locked { "$to>$from" !in db.blocks && "$from>$to" !in db.blocks })
                db.emit(to, ev, m("senderId" to from, "receiverId" to to))
        }
        s.addEventListener("isSeen", Map::class.java) { c, d, _ ->
            val reader = d?.get("senderId")?.toString() ?: uid(c); val author = d?.get("receiverId")?.toString()
            if (reader != null && author != null) locked { db.seen(reader, author) }
        }
        s.addEventListener("getBadge", Map::class.java) { c, _, _ -> uid(c)?.let { c.sendEvent("getBadge", m("unreadCount" to locked { db.unread(it) })) } }
        s.addEventListener("isOnline", Map::class.java) { c, d, _ ->
            locked { db.users[d?.get("userId")?.toString()]?.let { db.presence(it) } }?.let { c.sendEvent("isOnline", it) }
        }
    }

    private fun serve(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path.trimStart('/')
            if (path.startsWith("uploads/")) return file(ex, path.removePrefix("uploads/"))
            val base = "http://${ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:$httpPort"}/"
            val ct = ex.requestHeaders.getFirst("Content-Type") ?: ""
            val raw = ex.requestBody.readBytes()
            if (path == "api/uploadImage") return upload(ex, ct, raw, base)
            if (failNext.remove(path)) fail(500, "Something went wrong on the server")
            val p = HashMap(form(ex.requestURI.rawQuery))
            var json: JsonObject? = null
            if (ct.startsWith("application/x-www-form-urlencoded")) p.putAll(form(String(raw, Charsets.UTF_8)))
            else if (ct.startsWith("application/json")) json = JsonParser().parse(String(raw, Charsets.UTF_8)).asJsonObject
            val (data, msg) = locked { db.Call(path, p, json, ex.requestHeaders.getFirst("authorization"), base).let { it.run() to it.msg } }
            send(ex, 200, m("statusCode" to 200, "message" to msg, "data" to data.takeUnless { noData.remove(path) }))
        } catch (e: ApiError) {
            send(ex, e.code, m("statusCode" to e.code, "message" to e.message))
        } catch (e: Exception) {
            log.error("stub server: ${ex.requestURI}", e)
            send(ex, 500, m("statusCode" to 500, "message" to "Something went wrong on the server"))
        }
    }

    private fun send(ex: HttpExchange, code: Int, body: Any) {
        val b = gson.toJson(body).toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, b.size.toLong()); ex.responseBody.use { it.write(b) }
    }

    private fun form(q: String?): Map<String, String> = q.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
        val k = it.substringBefore('='); URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(it.substring(minOf(k.length + 1, it.length)), "UTF-8")
    }

    private fun file(ex: HttpExchange, name: String) {
        val b = db.files[name] ?: Regex("c-([0-9A-Fa-f]{6})\\.png").matchEntire(name)?.let { db.files.getOrPut(name) { solidPng(it.groupValues[1]) } }
            ?: fail(404, "No such file")
        val type = when { b.size > 3 && b[0] == 0x89.toByte() -> "image/png"; b.size > 3 && b[0] == 0xFF.toByte() -> "image/jpeg"
            b.size > 3 && b[0] == 'G'.code.toByte() -> "image/gif"; else -> "application/octet-stream" }
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(200, b.size.toLong()); ex.responseBody.use { it.write(b) }
    }

    /** api/uploadImage: stores the (single) file part and answers its URLs, which GET /uploads/<name> then serves. */
    private fun upload(ex: HttpExchange, ct: String, raw: ByteArray, base: String) {
        val boundary = Regex("boundary=\"?([^\";]+)").find(ct)?.groupValues?.get(1) ?: fail(400, "Please choose an image")
        val parts = multipart(raw, boundary)
        val (name, b) = parts.firstOrNull { it.first != null } ?: parts.firstOrNull() ?: fail(400, "Please choose an image")
        if (b.isEmpty()) fail(400, "The image is empty")
        val ext = when { b[0] == 0x89.toByte() -> "png"; b[0] == 0xFF.toByte() -> "jpg"; b[0] == 'G'.code.toByte() -> "gif"
            else -> name?.substringAfterLast('.', "")?.lowercase()?.takeIf { it.length in 1..4 } ?: "bin" }
        val f = "${newId()}.$ext"; db.files[f] = b
        send(ex, 200, m("statusCode" to 200, "message" to "Uploaded", "data" to Img("${base}uploads/$f", "${base}uploads/$f")))
    }

    private fun multipart(b: ByteArray, boundary: String): List<Pair<String?, ByteArray>> {
        val d = "--$boundary".toByteArray(); val out = mutableListOf<Pair<String?, ByteArray>>()
        var i = indexOf(b, d, 0)
        while (i >= 0) {
            val start = i + d.size; val next = indexOf(b, d, start)
            if (next < 0) break
            val part = b.copyOfRange(start, next); val he = indexOf(part, "\r\n\r\n".toByteArray(), 0)
            if (he >= 0) {
                val head = String(part, 0, he, Charsets.ISO_8859_1)
                val end = if (part.size >= he + 6 && part[part.size - 2] == '\r'.code.toByte()) part.size - 2 else part.size
                out += Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1) to part.copyOfRange(he + 4, end)
            }
            i = next
        }
        return out
    }

    private fun indexOf(a: ByteArray, n: ByteArray, from: Int): Int {
        outer@ for (i in from..a.size - n.size) { for (j in n.indices) if (a[i + j] != n[j]) continue@outer; return i }
        return -1
    }
}

private fun png(img: BufferedImage) = ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()

/** A plain square of one colour (RRGGBB): the pictures of the seeded catalogue. */
fun solidPng(hex: String) = png(BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB).apply {
    val c = hex.toInt(16); for (x in 0 until width) for (y in 0 until height) setRGB(x, y, c)
})

/** The visitor card's QR code (zxing), black on white. */
fun qrPng(text: String): ByteArray {
    val bits = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 360, 360, mapOf(EncodeHintType.MARGIN to 2, EncodeHintType.CHARACTER_SET to "UTF-8"))
    return png(BufferedImage(bits.width, bits.height, BufferedImage.TYPE_INT_RGB).apply {
        for (x in 0 until width) for (y in 0 until height) setRGB(x, y, if (bits[x, y]) 0 else 0xFFFFFF)
    })
}
