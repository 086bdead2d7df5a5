/*
 * Drives the radio's playback screen, with play/pause, stop and settings buttons and a now-playing
 * area filled from a web endpoint. onStart runs one fetch at once and then schedules mSongGetter
 * on mHandler every REFRESH_DURATION ms, until onStop removes it. Each fetch is a GetSongs task:
 * it queries with the stored username off the main thread, then on the main thread shows either
 * the song and stream title or the server's error, and saves the stream URL in myUrl. The play
 * button passes myUrl to the RadioPlayer service. Playback state lives in mIsPlaying and
 * mIsPauseMode and is read back from RadioPlayer's static state. A language preference of 1
 * selects English text, and any other value selects Bulgarian.
 */
package bg.galdelio.hrivatev.fragment

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import bg.galdelio.hrivatev.R
import bg.galdelio.hrivatev.http.HttpGetFromUrl
import bg.galdelio.hrivatev.model.RadioItem
import bg.galdelio.hrivatev.parser.JsonParser
import bg.galdelio.hrivatev.player.RadioPlayer
import bg.galdelio.hrivatev.utils.Consts
import bg.galdelio.hrivatev.utils.DisplayUtils
import bg.galdelio.hrivatev.utils.NotificationHelper
import bg.galdelio.hrivatev.utils.Utils

class MainFragment : Fragment(), View.OnClickListener {

    private var mIsPlaying = false
    /**
     * This is true only after a pause, so the next play resumes the existing player instead of
     * starting the service again, and stop clears it.
     */
    private var mIsPauseMode = false
    /**
     * It keeps the error text from being rewritten on every refresh, and onStop resets it.
     */
    private var mIsErrorShown = false
    /**
     * Holds the screen width minus mMargin in pixels and sizes the flower image.
     */
    private var mScreenWidth: Int = 0
    private var mMargin: Int = 0
    private var myUrl: String? = null
    private var mUsername: String? = null
    private var mNowPlaying: TextView? = null
    private var mStreamTitle: TextView? = null
    private var mCurrentSong: TextView? = null
    private var mErrorTextView: TextView? = null
    private var mBtnPlay: ImageButton? = null
    private var mSharedPrefs: SharedPreferences? = null

    /**
     * The handler is bound to the looper of the thread that constructs the fragment, so
     * mSongGetter runs there and can start AsyncTasks.
     */
    private val mHandler = Handler()

    override fun onAttach(activity: Context?) {
        super.onAttach(activity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This needs an attached activity, because later methods dereference mSharedPrefs with !!
        // and will throw if it was never set.
        val ac = activity
        if (ac != null) {
            mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(ac.applicationContext)
            val mDisplayUtils = DisplayUtils(ac)
            mMargin = mDisplayUtils.convertDpToPixel(30f).toInt()
            mScreenWidth = mDisplayUtils.screenWidth - mMargin
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater!!.inflate(R.layout.fragment_main, container, false)

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {

        val controlsLayout = view!!.findViewById<View>(R.id.controls_layout) as RelativeLayout
        var myAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_in_bottom)
        controlsLayout.startAnimation(myAnim)

        val logo = view.findViewById<View>(R.id.logo) as ImageView
        val anim = AnimationUtils.loadAnimation(activity, R.anim.slide_in_top)
        logo.startAnimation(anim)

        mStreamTitle = view.findViewById<View>(R.id.stream_title) as TextView
        mStreamTitle!!.visibility = View.INVISIBLE

        mNowPlaying = view.findViewById<View>(R.id.now_playing) as TextView
        mNowPlaying!!.text = if (mSharedPrefs!!.getInt(Consts.LANGUAGE, Consts.DEF_LANG) == 1) "Now Playing: " else "В момента звучи: "
        mNowPlaying!!.visibility = View.INVISIBLE

        mCurrentSong = view.findViewById<View>(R.id.current_song) as TextView
        mCurrentSong!!.visibility = View.INVISIBLE

        mErrorTextView = view.findViewById<View>(R.id.error_message) as TextView
        mErrorTextView!!.visibility = View.INVISIBLE

        mBtnPlay = view.findViewById<View>(R.id.btn_play) as ImageButton
        mBtnPlay!!.setOnClickListener(this)

        val mFlower = view.findViewById<View>(R.id.flower) as ImageView
        // The height is the width divided by 0.809 and truncated, so a width of 1020 px gives 1020
        // / 0.809 = 1260.8, which becomes 1260 px.
        val p = RelativeLayout.LayoutParams(mScreenWidth, (mScreenWidth / 0.809f).toInt())

        p.setMargins(mMargin, 0, 0, mMargin)
        p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        mFlower.layoutParams = p

        val mBtnSettings = view.findViewById<View>(R.id.btn_settings) as ImageButton
        mBtnSettings.setOnClickListener(this)

        val mBtnStop = view.findViewById<View>(R.id.btn_stop) as ImageButton
        mBtnStop.setOnClickListener(this)

        val ab = (activity as AppCompatActivity).supportActionBar
        ab?.hide()
    }

    override fun onStart() {
        super.onStart()

        // Re-syncs the screen with the service when the fragment returns, for example from
        // settings. Only the pause icon is restored, and mIsPauseMode is not.
        mIsPlaying = RadioPlayer.isRadioPlaying
        if (mIsPlaying) mBtnPlay!!.setImageResource(R.drawable.btn_pause)

        mUsername = mSharedPrefs!!.getString(Consts.USERNAME_SHARED_PREFS, Consts.USERNAME)

        //start mSongGetter method
        //this method gets data every 20 seconds using http request
        //data contains current song playing on radio
        GetSongs().execute()

        // The immediate fetch above fills the screen at once, so the first scheduled repeat comes
        // only after 20000 ms.
        mHandler.postDelayed(mSongGetter, REFRESH_DURATION.toLong())
    }

    override fun onStop() {
        super.onStop()
        // Resetting this lets the next start show a server error again.
        mIsErrorShown = false
        //stop mSongGetter method
        mHandler.removeCallbacks(mSongGetter)
    }

    //mSongGetter method gets data every 20 seconds from server
    //data contains current song playing on radio
    private var mSongGetter: Runnable = object : Runnable {
        // Each run posts itself again, so the loop lasts until removeCallbacks in onStop. A task
        // already started is not cancelled and may still update the views afterwards.
        override fun run() {
            GetSongs().execute()
            mHandler.postDelayed(this, REFRESH_DURATION.toLong())
        }
    }

    override fun onClick(v: View) {
        // One intent serves both branches, play starting the service with it and stop stopping the
        // same component.
        val serviceIntent = Intent(v.context, RadioPlayer::class.java)
        when (v.id) {
            R.id.btn_play ->
                //check internet connection
                if (Utils.checkConnection(activity)) {
                    if (!mIsPlaying) {
                        // Resuming from pause calls the static player directly and leaves the
                        // labels as they are.
                        if (mIsPauseMode) {
                            RadioPlayer.startPlayer()
                            mIsPlaying = true
                            mBtnPlay!!.setImageResource(R.drawable.btn_pause)
                        } else {
                            mNowPlaying!!.visibility = View.VISIBLE
                            mCurrentSong!!.visibility = View.VISIBLE
                            mStreamTitle!!.visibility = View.VISIBLE
                            mBtnPlay!!.setImageResource(R.drawable.btn_pause)
                            // myUrl holds the URL from the last successful fetch, and it stays
                            // null if no fetch has succeeded yet.
                            serviceIntent.putExtra(Consts.STREAM_URL, myUrl)
                            activity.startService(serviceIntent) // Starts the RadioPlayer service
                            mIsPlaying = true
                        }
                    } else {
                        mBtnPlay!!.setImageResource(R.drawable.btn_play)
                        if (mIsPlaying)
                            RadioPlayer.pausePlayer()
                        // Both flags are read back from RadioPlayer after the pause, so the
                        // fragment follows whatever state the player actually reached.
                        mIsPlaying = RadioPlayer.isRadioPlaying
                        mIsPauseMode = RadioPlayer.inPauseMode
                        Log.d(TAG, "mIsPauseMode: " + mIsPauseMode)
                    }
                } else {
                    Toast.makeText(activity, if (mSharedPrefs!!.getInt(Consts.LANGUAGE, Consts.DEF_LANG) == 1) "No internet connection" else "Няма активна интернет връзка!", Toast.LENGTH_SHORT).show()
                }

            R.id.btn_stop ->
                //only stop when playing or paused
                if (mIsPlaying || mIsPauseMode) {
                    mBtnPlay!!.setImageResource(R.drawable.btn_play)
                    mNowPlaying!!.visibility = View.INVISIBLE
                    mCurrentSong!!.visibility = View.INVISIBLE
                    mStreamTitle!!.visibility = View.INVISIBLE
                    activity.stopService(serviceIntent)
                    mIsPlaying = false
                    mIsPauseMode = false
                    NotificationHelper.cancelNotification()
                }

            R.id.btn_settings -> {
                val mSettingsFragment = SettingsFragment()
                val settingsFragmentTransaction = activity.supportFragmentManager.beginTransaction()
                // Replacing the fragment and adding it to the back stack means back returns to a
                // MainFragment whose onViewCreated and onStart run again and re-sync its state.
                settingsFragmentTransaction.replace(R.id.fragment_container, mSettingsFragment)
                settingsFragmentTransaction.addToBackStack("mSettingsFragment")
                settingsFragmentTransaction.commit()
            }
        }
    }

    private inner class GetSongs : AsyncTask<Void, Void, RadioItem>() {
        /**
         * Runs on a worker thread, and its result is handed to onPostExecute on the main thread.
         */
        override fun doInBackground(vararg params: Void): RadioItem? {
            var song: RadioItem? = null
            // A null or empty username skips the request, the null result leaves the screen
            // unchanged, and polling still goes on.
            if (mUsername != null && mUsername != "") {
                val res = HttpGetFromUrl.getFromUrl(Consts.URL + "?username=" + mUsername, null)
                Log.e(TAG, "RES: " + res)
                song = JsonParser.getSong(res)
            }
            return song
        }

        override fun onPostExecute(result: RadioItem?) {
            super.onPostExecute(result)
            if (result != null) {
                val error = result.errorMessage
                Log.d(TAG, "ERROR MSG: " + error)
                // A null, empty or "Complete" message counts as success, so an errorMessage of
                // "Complete" takes the else branch and shows the song.
                if (error != null && error != "" && error != "Complete") {
                    // Only the first error after onStart is shown. A later success hides it but
                    // leaves the flag set, so a second error stays hidden until the next onStop
                    // and onStart.
                    if (!mIsErrorShown) {
                        mIsErrorShown = true
                        mNowPlaying!!.visibility = View.GONE
                        mCurrentSong!!.visibility = View.GONE
                        mStreamTitle!!.visibility = View.GONE
                        mErrorTextView!!.visibility = View.VISIBLE
                        mErrorTextView!!.text = error
                    }
                } else {
                    myUrl = result.url
                    val song = result.currentSong
                    // A successful fetch shows the labels even when nothing is playing, so labels
                    // hidden by stop reappear at the next refresh, within 20 seconds.
                    mStreamTitle!!.visibility = View.VISIBLE
                    mNowPlaying!!.visibility = View.VISIBLE
                    mCurrentSong!!.visibility = View.VISIBLE
                    mErrorTextView!!.visibility = View.GONE
                    mCurrentSong!!.text = song
                    mStreamTitle!!.text = if (mSharedPrefs!!.getInt(Consts.LANGUAGE, Consts.DEF_LANG) == 1) "Stream title:\n" + result.streamTitle else "Заглавие на стрийма:\n" + result.streamTitle
                    Log.d(TAG, "URL: $myUrl SONG: $song")
                }
            }
        }
    }

    private fun openLink(link: String) {
        val viewIntent = Intent("android.intent.action.VIEW", Uri.parse(link))
        startActivity(viewIntent)
    }

    companion object {
        private var TAG = "MainFragment"
        /**
         * The value is in milliseconds and serves as both the first delay and the repeat interval.
         */
        private var REFRESH_DURATION = 20000 //20 seconds
    }

}
