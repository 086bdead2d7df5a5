/*
 * Builds and posts one ongoing notification with a custom layout. Its play, pause and close
 * buttons each send a broadcast carrying a "mode" extra to NotificationButtonListener, and tapping
 * its body opens MainActivity. showNotification stores the NotificationManager it fetches.
 * cancelNotification uses only that stored manager, so it takes effect only after showNotification
 * has run in the process.
 */
package bg.galdelio.hrivatev.utils

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.support.v4.app.NotificationCompat
import android.widget.RemoteViews

import bg.galdelio.hrivatev.MainActivity
import bg.galdelio.hrivatev.R
import bg.galdelio.hrivatev.receiver.NotificationButtonListener

object NotificationHelper {

    private var mNotificationManager: NotificationManager? = null
    /**
     * The id is fixed, so each call to showNotification replaces the posted notification rather
     * than adding another.
     */
    private var NOTIFICATION_ID = 5

    fun showNotification(context: Context) {
        mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // using the custom layout
        val contentView = RemoteViews(context.packageName, R.layout.custom_notification_layout)


        val playBtnListener = Intent(context, NotificationButtonListener::class.java)
        playBtnListener.putExtra("mode", 0)
        // Each button gets its own request code (0, 1, 2). Intents that differ only in extras
        // count as equal, so shared codes would give all three buttons the same PendingIntent.
        val playPendingIntent = PendingIntent.getBroadcast(context, 0, playBtnListener, 0)

        val pauseBtnListener = Intent(context, NotificationButtonListener::class.java)
        pauseBtnListener.putExtra("mode", 1)
        val pausePendingIntent = PendingIntent.getBroadcast(context, 1, pauseBtnListener, 0)

        val closeBtnListener = Intent(context, NotificationButtonListener::class.java)
        closeBtnListener.putExtra("mode", 2)
        val closePendingIntent = PendingIntent.getBroadcast(context, 2, closeBtnListener, 0)

        // set the button listeners
        contentView.setOnClickPendingIntent(R.id.btn_play, playPendingIntent)
        contentView.setOnClickPendingIntent(R.id.btn_pause, pausePendingIntent)
        contentView.setOnClickPendingIntent(R.id.btn_close, closePendingIntent)


        val mMainIntent = Intent(context, MainActivity::class.java)
        // NEW_TASK lets the activity start from a non-activity context. SINGLE_TOP reuses
        // MainActivity if it is already on top.
        mMainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP

        val mMainPendingIntent = PendingIntent.getActivity(context, 555, mMainIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        // Ongoing and not auto-cancelled, so it stays until cancelNotification removes it.
        val mBuilder = NotificationCompat.Builder(context)
                .setTicker("Playing")
                .setContent(contentView)
                .setAutoCancel(false)
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_av_play)
                .setContentIntent(mMainPendingIntent)


        val notification = mBuilder.build()


        mNotificationManager!!.notify(NOTIFICATION_ID, notification)
    }


    fun cancelNotification() {
        if (mNotificationManager != null) {
            // cancelAll removes every notification this app has posted, not only NOTIFICATION_ID.
            mNotificationManager!!.cancelAll()
        }
    }
}
