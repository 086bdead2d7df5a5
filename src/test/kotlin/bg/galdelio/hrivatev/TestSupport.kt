package bg.galdelio.hrivatev

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.io.IOException
import java.net.InetSocketAddress

/**
 * A status server on this machine, reached through the JVM's http proxy setting, so no request
 * leaves for the host in Consts.URL. Polls run at once on the main thread, so a start or a looper
 * step includes the whole poll.
 */
class StatusServerRule : ExternalResource() {
    @Volatile var code = 200
    @Volatile var body = ""
    /** Sends the first half of the body and drops the connection. */
    @Volatile var cutBody = false
    @Volatile var queries = listOf<String?>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    override fun before() {
        server.createContext("/") { exchange ->
            queries = queries + exchange.requestURI.rawQuery
            val bytes = body.toByteArray()
            if (cutBody) {
                exchange.sendResponseHeaders(code, 0)
                exchange.responseBody.write(bytes, 0, bytes.size / 2)
                exchange.responseBody.flush()
                throw IOException("connection dropped")
            }
            exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", server.address.port.toString())
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
    }

    override fun after() {
        System.clearProperty("http.proxyHost")
        System.clearProperty("http.proxyPort")
        server.stop(0)
    }
}

const val STREAM_URL = "http://127.0.0.1:8000/stream"

fun status(title: String, song: String) =
    """{"response":{"data":{"status":{"title":"$title","currentsong":"$song","ipaddress":"127.0.0.1","port":"8000","servertype":"IceCast"}}}}"""

fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun <T : android.view.View> MainActivity.view(id: Int): T = findViewById<T>(id)!!
