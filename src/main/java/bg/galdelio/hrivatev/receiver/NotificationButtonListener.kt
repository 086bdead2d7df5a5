/*
 * Turns taps on the playback notification's buttons into player actions. Close stops the
 * RadioPlayer service, sends the Consts.ACTIVITY_FINISH broadcast and removes the notification.
 */
package bg.galdelio.hrivatev.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import bg.galdelio.hrivatev.player.RadioPlayer
import bg.galdelio.hrivatev.utils.Consts
import bg.galdelio.hrivatev.utils.NotificationHelper

class NotificationButtonListener : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // "mode" extra: 0 = play, 1 = pause, 2 = close
        val action = intent.getIntExtra("mode", -1)
        // A missing extra reads as -1, which matches no branch, so the intent is ignored.
        when (action) {
            0 -> RadioPlayer.startPlayer()
            1 -> RadioPlayer.pausePlayer()
            2 -> {
                val mIntent = Intent(context, RadioPlayer::class.java)
                context.stopService(mIntent)
                val mCloseIntent = Intent(Consts.ACTIVITY_FINISH)
                context.sendBroadcast(mCloseIntent)
                // This relies on the manager stored by NotificationHelper.showNotification, and
                // does nothing if that never ran.
                NotificationHelper.cancelNotification()
            }
        }
    }
}
