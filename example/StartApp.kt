import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import bg.galdelio.hrivatev.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app in its host here, Robolectric: creates MainActivity, runs the main looper for
 * three seconds while the first poll answers, and prints each view of the main screen that has an
 * id, with its visibility and text.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        repeat(60) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        show(activity.window.decorView, "")
    }

    private fun show(view: View, indent: String) {
        var next = indent
        if (view.id != View.NO_ID && view.id ushr 24 == 0x7f) {
            val visibility = when (view.visibility) {
                View.VISIBLE -> "visible"
                View.INVISIBLE -> "invisible"
                else -> "gone"
            }
            val text = if (view is TextView) " \"" + view.text + "\"" else ""
            println(indent + view.resources.getResourceEntryName(view.id) + " (" + visibility + ")" + text)
            next = "$indent  "
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) show(view.getChildAt(i), next)
        }
    }
}
