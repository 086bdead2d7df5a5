/*
 * Reports whether the Wi-Fi or mobile network is connected, and returns false when any step
 * throws.
 */
package bg.galdelio.hrivatev.utils

import android.content.Context
import android.net.ConnectivityManager

object Utils {
    fun checkConnection(con: Context): Boolean {
        try {
            val connectivityManager = con
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val wifiInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            val mobileInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
            return when {
                // Wi-Fi is checked first, and mobile is consulted only when Wi-Fi is not
                // connected. A null result from either makes !! throw into the catch, which gives
                // false.
                wifiInfo!!.isConnected -> true
                mobileInfo!!.isConnected -> true
                else -> false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }
}
