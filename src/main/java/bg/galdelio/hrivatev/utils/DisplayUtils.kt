/*
 * Reads an Activity's display metrics once at construction and derives the screen size, density
 * and dp/pixel conversions from them.
 */
package bg.galdelio.hrivatev.utils

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics

class DisplayUtils(private val mContext: Context) {

    private var metrics: DisplayMetrics? = null

    val screenWidth: Int
        get() = metrics!!.widthPixels

    val screenHeight: Int
        get() = metrics!!.heightPixels

    val screenDensity: Int
        get() = metrics!!.densityDpi

    val scaledScreenDensity: Float
        get() = metrics!!.scaledDensity

    init {
        init()
    }

    /**
     * The context must be an Activity, or the cast throws during construction.
     */
    private fun init() {
        metrics = DisplayMetrics()
        (mContext as Activity).windowManager.defaultDisplay.getMetrics(metrics)
    }

    fun convertDpToPixel(dp: Float): Float {
        // densityDpi / 160 gives pixels per dp. For example, 480 dpi gives 3, so 10 dp becomes 30
        // px.
        return dp * (metrics!!.densityDpi / 160f)
    }


    fun convertPixelsToDp(px: Float): Float {
        return px / (metrics!!.densityDpi / 160f)
    }

    fun getResourceHeightForScreen(resourceHeight: Int): Int {
        // scaledDensity is truncated to an int first, so 2.625 becomes 2 and 100 returns 200.
        return resourceHeight * scaledScreenDensity.toInt()
    }

    fun getResourceWidthForScreen(resourceWidth: Int): Int {
        return resourceWidth * scaledScreenDensity.toInt()
    }
}
