/*
 * Holds shared keys and defaults: preference names, the stream endpoint, a username and the close
 * broadcast action.
 */
package bg.galdelio.hrivatev.utils

object Consts {
    val LANGUAGE = "language"
    val DEF_LANG = 0

    val URL = "http://radio.example/radiostream/androidapp.php"

    val USERNAME = "radiouser"
    val USERNAME_SHARED_PREFS = "username"

    val STREAM_URL = "mStreamUrl"

    val USER_TYPE = 0

    val ACTIVITY_FINISH = "mFinishActivity"
}
