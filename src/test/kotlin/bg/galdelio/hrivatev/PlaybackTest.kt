package bg.galdelio.hrivatev

import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.widget.ImageButton
import bg.galdelio.hrivatev.player.RadioPlayer
import bg.galdelio.hrivatev.receiver.NotificationButtonListener
import bg.galdelio.hrivatev.utils.Consts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class PlaybackTest {

    @get:Rule val server = StatusServerRule()
    private lateinit var activity: MainActivity

    @Before
    fun startMainScreen() {
        server.body = status("Morning Show", "Band - Song")
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM_URL), ShadowMediaPlayer.MediaInfo(3_600_000, 0))
        activity = launch()
    }

    @After
    fun releasePlayer() = RadioPlayer.stopPlayer()

    private fun click(id: Int) {
        activity.view<View>(id).performClick()
        idle()
    }

    private fun playButtonImage() = shadowOf(activity.view<ImageButton>(R.id.btn_play).drawable).createdFromResId

    private fun notifications() =
        shadowOf(activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    /** Clicks play, then does the host's part: creates the started service from its intent. */
    private fun play(): ServiceController<RadioPlayer> {
        click(R.id.btn_play)
        val intent = shadowOf(activity.application).nextStartedService
        assertEquals(STREAM_URL, intent.getStringExtra(Consts.STREAM_URL))
        val service = Robolectric.buildService(RadioPlayer::class.java, intent).create()
        // Not sticky: a restart after the process is killed would hand onStartCommand a null intent.
        assertEquals(Service.START_NOT_STICKY, service.get().onStartCommand(intent, 0, 1))
        idle()
        return service
    }

    @Test
    fun playStartsServiceWithPolledUrlAndShowsNotification() {
        play()

        assertTrue(RadioPlayer.isRadioPlaying)
        assertEquals(R.drawable.btn_pause, playButtonImage())
        val notification = notifications().single()
        assertEquals(R.layout.custom_notification_layout, notification.contentView.layoutId)
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun playWithoutConnectionShowsToastAndStartsNothing() {
        val connectivity = shadowOf(activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED))

        click(R.id.btn_play)

        assertEquals("Няма активна интернет връзка!", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity.application).nextStartedService)
        assertEquals(R.drawable.btn_play, playButtonImage())
    }

    @Test
    fun pauseThenPlayResumesTheSamePlayer() {
        play()

        click(R.id.btn_play)
        assertFalse(RadioPlayer.isRadioPlaying)
        assertTrue(RadioPlayer.inPauseMode)
        assertEquals(R.drawable.btn_play, playButtonImage())

        click(R.id.btn_play)
        assertTrue(RadioPlayer.isRadioPlaying)
        assertNull(shadowOf(activity.application).nextStartedService)
        assertEquals(R.drawable.btn_pause, playButtonImage())
    }

    @Test
    fun stopEndsServiceAndCancelsNotification() {
        val service = play()

        click(R.id.btn_stop)
        assertEquals(RadioPlayer::class.java.name, shadowOf(activity.application).nextStoppedService.component!!.className)
        service.destroy()

        assertFalse(RadioPlayer.isRadioPlaying)
        assertTrue(notifications().isEmpty())
        assertEquals(View.INVISIBLE, activity.view<View>(R.id.now_playing).visibility)
        assertEquals(R.drawable.btn_play, playButtonImage())
    }

    @Test
    fun notificationButtonsPauseResumeAndClose() {
        play()
        fun tap(mode: Int) {
            val button = Intent(activity, NotificationButtonListener::class.java)
            PendingIntent.getBroadcast(activity, mode, button, PendingIntent.FLAG_NO_CREATE).send()
            idle()
        }

        tap(1)
        assertFalse(RadioPlayer.isRadioPlaying)
        tap(0)
        assertTrue(RadioPlayer.isRadioPlaying)
        tap(2)
        assertEquals(RadioPlayer::class.java.name, shadowOf(activity.application).nextStoppedService.component!!.className)
        assertTrue(activity.isFinishing)
        assertTrue(notifications().isEmpty())
    }

    @Test
    fun streamAddressThatCannotBeSetEndsTheServiceInsteadOfCrashing() {
        val badUrl = "http://127.0.0.1:8000/;stream.mp3"
        ShadowMediaPlayer.addException(DataSource.toDataSource(badUrl), IOException("unreachable"))
        val intent = Intent(activity, RadioPlayer::class.java).putExtra(Consts.STREAM_URL, badUrl)
        val service = Robolectric.buildService(RadioPlayer::class.java, intent).create().get()

        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(intent, 0, 1))
        assertFalse(RadioPlayer.isRadioPlaying)
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertTrue(notifications().isEmpty())
    }
}
