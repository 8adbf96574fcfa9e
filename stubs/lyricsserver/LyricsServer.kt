// Replacement for the online lyric and metadata sources (NE, QM and Apple Music / iTunes), which
// are servers that can't be had here. It holds a small catalogue of songs and answers the app's
// own clients (lyrics.LyricsService, lyrics.api.AppleMusicApi) on loopback by searching it:
//   GET /{ne|qm|itunes}/search?keyword=   songs whose title, artist and album hold every word
//   GET /{ne|qm}/lyric?id=                 NE: line LRC with credit lines (one in traditional characters), and its translation; QM: word-timed LRC
//   GET /am/lyrics?id=&storefront=         TTML, only with a Media-User-Token header
//   GET /{ne|qm|itunes}/song?id=           details: title, artist, album, year, track, genre, cover
//   GET /cover/{id}.png?size=              the cover as a PNG of that size
package lyricsserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import javax.imageio.ImageIO
import org.json.JSONArray
import org.json.JSONObject

class LyricsServer private constructor(private val server: HttpServer) {
    val baseUrl = "http://127.0.0.1:${server.address.port}"

    class Line(val start: Long, val words: List<Pair<String, Long>>, val translation: String)

    class Song(
        val id: String, val title: String, val artist: String, val album: String, val year: String,
        val track: String, val genre: String, val color: Int, val sources: Set<String>, val lines: List<Line>
    ) {
        val duration = lines.last().let { it.start + it.words.sumOf { w -> w.second } } + 2000
    }

    private fun songsOf(source: String) = CATALOGUE.filter { source in it.sources }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trim('/').split('/')
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val source = path.getOrElse(0) { "" }
        val song = CATALOGUE.firstOrNull { it.id == query["id"] || "${it.id}.png" == path.getOrNull(1) }
        when {
            path.getOrNull(1) == "search" -> {
                val words = query["keyword"].orEmpty().lowercase().split(Regex("\\s+")).filter { it.isNotEmpty() }
                val found = songsOf(source).filter { s -> words.isNotEmpty() && words.all { "${s.title} ${s.artist} ${s.album}".lowercase().contains(it) } }
                send(exchange, 200, JSONObject().put("songs", JSONArray(found.map { info(it) })))
            }
            source == "cover" && song != null -> {
                val size = query["size"]?.toIntOrNull() ?: 300
                val image = BufferedImage(size, size, BufferedImage.TYPE_INT_RGB)
                // Every cover is one flat colour filled at the requested size, not the album art
                // that a real source returns.
                image.createGraphics().apply { color = Color(song.color); fillRect(0, 0, size, size); dispose() }
                val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
                exchange.responseHeaders.add("Content-Type", "image/png")
                exchange.sendResponseHeaders(200, png.size.toLong())
                exchange.responseBody.use { it.write(png) }
            }
            song == null || (source != "am" && source !in song.sources) -> send(exchange, 404, JSONObject().put("error", "not found"))
            path.getOrNull(1) == "song" -> send(exchange, 200, info(song).put("year", song.year).put("track", song.track).put("genre", song.genre))
            // This stub accepts any non-blank Media-User-Token, whereas the real Apple Music
            // service checks the token itself.
            source == "am" && exchange.requestHeaders.getFirst("Media-User-Token").isNullOrBlank() ->
                send(exchange, 401, JSONObject().put("error", "media user token required"))
            source == "am" && "itunes" in song.sources -> send(exchange, 200, JSONObject().put("ttml", ttml(song)))
            source == "ne" -> send(exchange, 200, JSONObject().put("lrc", "[00:00.00]作词 : ${song.artist}\n[00:00.00]作詞：藍色海灣\n" + song.lines.joinToString("\n") { "[${time(it.start)}]${it.words.joinToString("") { w -> w.first }}" })
                .put("translation", song.lines.joinToString("\n") { "[${time(it.start)}]${it.translation}" }))
            source == "qm" -> send(exchange, 200, JSONObject().put("lrc", song.lines.joinToString("\n") { line ->
                var t = line.start
                "[${time(line.start)}]" + line.words.joinToString("") { (w, d) -> "<${time(t)}>$w".also { t += d } } + "<${time(t)}>"
            }))
            else -> send(exchange, 404, JSONObject().put("error", "not found"))
        }
    }

    private fun info(song: Song) = JSONObject().put("id", song.id).put("title", song.title).put("artist", song.artist)
        .put("album", song.album).put("duration", song.duration).put("cover", "$baseUrl/cover/${song.id}.png")

    private fun time(ms: Long) = "%02d:%02d.%02d".format(ms / 60000, ms / 1000 % 60, ms % 1000 / 10)

    private fun ttml(song: Song) = buildString {
        append("""<tt xmlns="http://www.w3.org/ns/ttml" xmlns:ttm="http://www.w3.org/ns/ttml#metadata"><body><div>""")
        song.lines.forEach { line ->
            var t = line.start
            val spans = line.words.joinToString("") { (w, d) -> """<span begin="${t / 1000.0}s" end="${(t + d) / 1000.0}s">$w</span>""".also { t += d } }
            append("""<p begin="${line.start / 1000.0}s" end="${t / 1000.0}s" ttm:agent="v1">$spans<span ttm:role="x-translation">${line.translation}</span></p>""")
        }
        append("</div></body></tt>")
    }

    private fun send(exchange: HttpExchange, code: Int, body: JSONObject) {
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    fun stop() = server.stop(0)

    companion object {
        private fun line(start: Long, translation: String, vararg words: String) = Line(start, words.map { it to 400L }, translation)

        val CATALOGUE = listOf(
            Song("1001", "星河漫步", "林夏", "夜航", "2021", "3", "流行", 0x3949AB, setOf("ne", "qm", "itunes"), listOf(
                line(1000, "Walking along the river of stars", "沿", "着", "星", "河", "走"),
                line(4000, "The wind brings back your voice", "风", "把", "你", "带", "回"))),
            Song("1002", "Paper Moon", "Ada Reed", "Quiet Rooms", "2019", "1", "Indie", 0xC62828, setOf("ne", "itunes"), listOf(
                line(500, "纸做的月亮", "Paper ", "moon ", "above"),
                line(3000, "只为你发光", "shining ", "just ", "for ", "you"))),
            Song("1003", "雨后", "林夏", "夜航", "2021", "5", "流行", 0x2E7D32, setOf("qm", "ne"), listOf(
                line(2000, "After the rain", "雨", "停", "了"),
                line(5000, "The street is bright", "街", "道", "亮", "了"))),
            Song("1004", "晚风", "周小北", "城南旧事", "2018", "7", "民谣", 0xF9A825, setOf("qm", "itunes"), listOf(
                line(1500, "Evening breeze blows across the town", "晚", "风", "吹", "过", "小", "城")))
        )

        fun start(port: Int = 0): LyricsServer {
            val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            val server = LyricsServer(http)
            http.createContext("/") { exchange -> runCatching { server.handle(exchange) }.onFailure { exchange.close() } }
            http.executor = java.util.concurrent.Executors.newCachedThreadPool { r -> Thread(r).apply { isDaemon = true } }
            http.start()
            return server
        }
    }
}
