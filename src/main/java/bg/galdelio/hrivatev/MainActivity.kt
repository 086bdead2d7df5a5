/*
 * Hosts the app's single fragment container and closes itself when asked to. onCreate hides the
 * toolbar, initializes mobile ads and registers a receiver for the Consts.ACTIVITY_FINISH action
 * that calls finish(). On first creation it also adds a MainFragment to fragment_container. The
 * receiver stays registered until onDestroy.
 */
package bg.galdelio.hrivatev

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View

import bg.galdelio.hrivatev.fragment.MainFragment
import bg.galdelio.hrivatev.utils.Consts

import com.google.android.gms.ads.MobileAds

class MainActivity : AppCompatActivity() {

    private var mFragmentManager: FragmentManager? = null
    private var mBroadcastReceiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val myToolbar = findViewById<View>(R.id.my_toolbar) as Toolbar
        setSupportActionBar(myToolbar)

        // The toolbar is made the support action bar only to be hidden at once, and MainFragment
        // hides it again when its view is created.
        val ab = supportActionBar
        ab?.hide()

        //init MobileAds
        MobileAds.initialize(applicationContext, "ca-app-pub-0000000000000000~0000000000")
        //init BroadcastReceiver
        val intentFilter = IntentFilter()
        intentFilter.addAction(Consts.ACTIVITY_FINISH)
        mBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                //when finish action broadcast is received finish this activity
                if (intent.action != null && intent.action == Consts.ACTIVITY_FINISH) {
                    this@MainActivity.finish()
                }
            }
        }
        // The receiver is registered on the activity's own context, and the filter above lets
        // through only the Consts.ACTIVITY_FINISH action.
        registerReceiver(mBroadcastReceiver, intentFilter)

        mFragmentManager = supportFragmentManager
        if (findViewById<View>(R.id.fragment_container) != null) {
            // This runs only on first creation, because after recreation the fragment manager
            // restores the existing MainFragment and adding another would put a second copy in the
            // container.
            if (savedInstanceState == null) {
                val mainFragment = MainFragment()
                val transaction = mFragmentManager!!.beginTransaction()
                transaction.add(R.id.fragment_container, mainFragment)
                transaction.commit()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Released only here, so a stopped activity still finishes on the broadcast.
        // unregisterReceiver throws if the receiver is not registered; that exception is swallowed.
        try {
            //release BroadcastReceiver
            unregisterReceiver(mBroadcastReceiver)
        } catch (e: Exception) {}
    }
}
