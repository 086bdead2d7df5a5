package bg.galdelio.hrivatev

import android.os.Looper
import android.view.View
import android.widget.TextView
import bg.galdelio.hrivatev.http.HttpGetFromUrl
import bg.galdelio.hrivatev.parser.JsonParser
import bg.galdelio.hrivatev.utils.Consts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NowPlayingTest {

    @get:Rule val server = StatusServerRule()

    @Test
    fun firstPollShowsLabelSongAndStreamTitle() {
        server.body = status("Morning Show", "Band - Song")
        val activity = launch()

        assertEquals(listOf("username=radiouser"), server.queries)
        val nowPlaying = activity.view<TextView>(R.id.now_playing)
        val song = activity.view<TextView>(R.id.current_song)
        val title = activity.view<TextView>(R.id.stream_title)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE), listOf(nowPlaying, song, title).map { it.visibility })
        assertEquals("В момента звучи: ", nowPlaying.text.toString())
        assertEquals("Band - Song", song.text.toString())
        assertEquals("Заглавие на стрийма:\nMorning Show", title.text.toString())
    }

    @Test
    fun messageWithoutDataShowsFirstErrorAndHidesSong() {
        server.body = """{"response":{"message":"Station offline"}}"""
        val activity = launch()
        val error = activity.view<TextView>(R.id.error_message)
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals("Station offline", error.text.toString())
        assertEquals(View.GONE, activity.view<View>(R.id.current_song).visibility)

        server.body = """{"response":{"message":"Another error"}}"""
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        assertEquals(2, server.queries.size)
        assertEquals("Station offline", error.text.toString())
    }

    @Test
    fun parserRules() {
        fun url(type: String) = JsonParser.getSong(
            """{"response":{"data":{"status":{"ipaddress":"127.0.0.1","port":"8000","servertype":"$type"}}}}""")!!
        assertEquals(STREAM_URL, url("IceCast").url)
        assertEquals("http://127.0.0.1:8000/;stream.mp3", url("ShoutCast").url)
        assertEquals("http://127.0.0.1:8000/;stream.mp3", url("shoutcast2").url)
        assertEquals("http://127.0.0.1:8000", url("other").url)
        assertEquals("", url("IceCast").streamTitle)
        assertEquals("", url("IceCast").currentSong)
        val noAddress = JsonParser.getSong("""{"response":{"data":{"status":{"currentsong":"Band - Song","port":"8000"}}}}""")!!
        assertNull(noAddress.url)
        assertEquals("Band - Song", noAddress.currentSong)

        assertEquals("top", JsonParser.getSong("""{"message":"top"}""")!!.errorMessage)
        assertEquals("inner", JsonParser.getSong("""{"response":{"message":"inner"}}""")!!.errorMessage)
        assertEquals("", JsonParser.getSong("""{"response":{}}""")!!.errorMessage)
        assertNull(JsonParser.getSong(""))
        assertNull(JsonParser.getSong("not json"))
        assertNull(JsonParser.getSong("""{"response":{"data":{}}}"""))
    }

    @Test
    fun statusOtherThan200OrABodyCutOffGivesNull() {
        server.code = 500
        server.body = status("Morning Show", "Band - Song")
        assertNull(HttpGetFromUrl.getFromUrl(Consts.URL, null))

        server.code = 200
        server.cutBody = true
        assertNull(HttpGetFromUrl.getFromUrl(Consts.URL, null))
    }
}
