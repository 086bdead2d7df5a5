package bg.galdelio.hrivatev

import android.content.Intent
import android.preference.PreferenceManager
import android.view.View
import android.widget.ListView
import android.widget.TextView
import bg.galdelio.hrivatev.fragment.MainFragment
import bg.galdelio.hrivatev.fragment.SettingsFragment
import bg.galdelio.hrivatev.utils.Consts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @get:Rule val server = StatusServerRule()

    private fun openSettings(): MainActivity {
        val activity = launch()
        activity.view<View>(R.id.btn_settings).performClick()
        idle()
        return activity
    }

    private fun MainActivity.rows(): List<Any> {
        val list = view<ListView>(R.id.list_view)
        return (0 until list.adapter.count).map { list.adapter.getItem(it) }
    }

    private fun MainActivity.clickRow(position: Int) {
        val list = view<ListView>(R.id.list_view)
        list.performItemClick(list.adapter.getView(position, null, list), position, 0)
        idle()
    }

    private fun MainActivity.shown() = supportFragmentManager.findFragmentById(R.id.fragment_container)

    @Test
    fun openShowsTitleAndRowsAndBackReturns() {
        val activity = openSettings()

        assertTrue(activity.shown() is SettingsFragment)
        assertTrue(activity.supportActionBar!!.isShowing)
        assertEquals("Настройки", activity.supportActionBar!!.title)
        assertEquals(listOf("Избери език", "Поверителност"), activity.rows())

        activity.onBackPressed()
        idle()
        assertTrue(activity.shown() is MainFragment)
    }

    @Test
    fun choosingEnglishStoresItAndRelabels() {
        val activity = openSettings()

        activity.clickRow(0)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        idle()

        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt(Consts.LANGUAGE, -1))
        assertEquals(listOf("Choose Language", "Privacy policy"), activity.rows())
        assertEquals("Settings", activity.supportActionBar!!.title)
        activity.onBackPressed()
        idle()
        assertEquals("Now Playing: ", activity.view<TextView>(R.id.now_playing).text.toString())
    }

    @Test
    fun privacyPolicyRowOpensPolicyAddress() {
        val activity = openSettings()

        activity.clickRow(1)

        val intent = shadowOf(activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("http://radio-app.example/privacy-policy-mobileapp.html", intent.dataString)
    }

    @Test
    fun savedUsernameIsPolled() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString(Consts.USERNAME_SHARED_PREFS, "jazzuser").commit()

        launch()

        assertEquals(listOf("username=jazzuser"), server.queries)
    }
}
