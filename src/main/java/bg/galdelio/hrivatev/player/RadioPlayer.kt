/*
 * Plays one network audio stream in an Android service and shows a notification while it runs. The
 * MediaPlayer and the pause flag live in the companion object, so other code can pause, resume,
 * stop or query playback without binding. Each start command replaces any existing player.
 * onStartCommand builds the player and prepares it asynchronously, and onPrepared starts playback.
 * Completion stops the service, whose onDestroy removes the notification and releases the player.
 */
package bg.galdelio.hrivatev.player

import android.app.Service
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Binder
import android.os.IBinder
import bg.galdelio.hrivatev.utils.Consts
import bg.galdelio.hrivatev.utils.NotificationHelper

class RadioPlayer : Service(), MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener{
    
    private val mBinder = LocalBinder()
    
    companion object {

        private var mMediaPlayer: MediaPlayer? = null
        var inPauseMode = false
            private set

        val isRadioPlaying: Boolean
            get() = mMediaPlayer != null && mMediaPlayer!!.isPlaying

        // Also clears inPauseMode, so a later startPlayer cannot try to resume a released player.
        fun stopPlayer() {

            if (mMediaPlayer != null) {

                mMediaPlayer!!.stop()
                mMediaPlayer!!.release()
                mMediaPlayer = null

                inPauseMode = false

            }

        }

        fun pausePlayer() {

            if (mMediaPlayer != null) {

                mMediaPlayer!!.pause()
                inPauseMode = true

            }

        }

        // Resumes only after pausePlayer. A player that is still preparing, or that was reset
        // after an error, is not started here.
        fun startPlayer() {

            if (mMediaPlayer != null && inPauseMode) {

                mMediaPlayer!!.start()
                inPauseMode = false
            }

        }

    }

    override fun onBind(intent: Intent): IBinder? {

        return mBinder

    }

    override fun onCreate() {}

    /**
     * Runs on every start request. An intent without STREAM_URL leaves current playback untouched.
     * START_NOT_STICKY keeps the system from recreating the service after killing it.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {

        val streamUrl = intent.getStringExtra(Consts.STREAM_URL)

        if (streamUrl != null && streamUrl != "") {
            
            // Releases the previous player first, so only one stream plays at a time.
            stopPlayer()

            mMediaPlayer = MediaPlayer()

            mMediaPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)

            try {

                mMediaPlayer!!.setDataSource(streamUrl)

            } catch (e: Exception) {

                e.printStackTrace()

                // Without a data source prepareAsync would throw, so the player is dropped and the
                // service ends.
                mMediaPlayer!!.release()
                mMediaPlayer = null
                stopSelf()
                return Service.START_NOT_STICKY

            }

            mMediaPlayer!!.setOnPreparedListener(this)
            mMediaPlayer!!.setOnErrorListener(this)
            mMediaPlayer!!.setOnCompletionListener(this)
            mMediaPlayer!!.prepareAsync()

            NotificationHelper.showNotification(this@RadioPlayer)

        }

        return Service.START_NOT_STICKY

    }

    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {

        // Reset leaves the player non-null but idle, so isRadioPlaying reads false. Returning true
        // marks the error as handled, so onCompletion, and with it stopSelf, is not triggered.
        mp.reset()
        return true

    }

    override fun onPrepared(mp: MediaPlayer) {

        mp.start()

    }

    override fun onCompletion(mp: MediaPlayer) {

        // Ending the service leads to onDestroy, which removes the notification and releases the
        // player.
        stopSelf()

    }

    override fun onDestroy() {
        super.onDestroy()

        NotificationHelper.cancelNotification()
        stopPlayer()

    }

    inner class LocalBinder : Binder() {

        val service: RadioPlayer
            get() = this@RadioPlayer

    }
    
}
