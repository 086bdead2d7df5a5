package bg.galdelio.hrivatev

import android.content.Intent
import android.view.View
import android.widget.ImageView
import bg.galdelio.hrivatev.fragment.MainFragment
import bg.galdelio.hrivatev.utils.Consts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @get:Rule val server = StatusServerRule()

    @Test
    @Config(qualifiers = "w540dp-h960dp-xhdpi")
    fun launchShowsMainFragmentWithHiddenBarAndSizedFlower() {
        val activity = launch()

        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is MainFragment)
        assertFalse(activity.supportActionBar!!.isShowing)
        for (id in listOf(R.id.now_playing, R.id.current_song, R.id.stream_title, R.id.error_message)) {
            assertEquals(View.INVISIBLE, activity.view<View>(id).visibility)
        }
        // 1080px wide at density 2: a 60px margin leaves 1020px, and 1020 / 0.809 gives 1260px.
        val flower = activity.view<ImageView>(R.id.flower).layoutParams
        assertEquals(1020, flower.width)
        assertEquals(1260, flower.height)
    }

    @Test
    fun finishBroadcastClosesTheActivityAfterTheUserLeftAndCameBack() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.pause().stop().restart().start().resume()

        controller.get().sendBroadcast(Intent(Consts.ACTIVITY_FINISH))
        idle()
        assertTrue(controller.get().isFinishing)
    }
}
