/*
 * Turns a status JSON document into a RadioItem. getSong goes down through response, data and
 * status one level at a time. It reads each status field in its own try, so a missing key leaves
 * only that one value null. It then passes ipaddress, port and servertype to buildUrl to form the
 * stream address. A level that lacks the expected key produces an error item from that level's
 * message field instead.
 */
package bg.galdelio.hrivatev.parser

import bg.galdelio.hrivatev.model.RadioItem
import org.json.JSONException
import org.json.JSONObject

object JsonParser {

    /**
     * Expects {"response":{"data":{"status":{...}}}}. Gives null for null, empty or unparsable
     * input, and when "response", "data" or "status" exists but is not an object, or "status" is
     * missing. Without "response", or without "data" inside it, the item carries that level's
     * "message" instead, or "" if there is none. A status without ipaddress or port gives an item
     * whose url is null.
     */
    fun getSong(response: String?) : RadioItem? {

        // Stays null unless one of the three RadioItem branches below runs. That is how every
        // unparsable or misshaped input ends in a null return.
        var mRadioItem : RadioItem? = null

        if (response != null && response != "") {

            var mMainObj : JSONObject? = null

            try {

                mMainObj = JSONObject(response)

            } catch (e: Exception) {

                e.printStackTrace()

            }

            if (mMainObj != null) {

                if (mMainObj.has("response")) {

                    var mResponseObj : JSONObject? = null

                    try {

                        mResponseObj = mMainObj.getJSONObject("response")

                    } catch (e: Exception) {

                        e.printStackTrace()

                    }

                    if (mResponseObj != null) {

                        if (mResponseObj.has("data")) {

                            var mDataObj : JSONObject? = null

                            try {

                                mDataObj = mResponseObj.getJSONObject("data")

                            } catch (e: Exception) {

                                e.printStackTrace()

                            }

                            if (mDataObj != null) {

                                var mStatus : JSONObject? = null

                                try {

                                    mStatus = mDataObj.getJSONObject("status")

                                } catch (e: Exception) {

                                    e.printStackTrace()

                                }

                                if (mStatus != null) {

                                    var title : String? = null

                                    try {

                                        // This catch takes only JSONException, while the reads
                                        // below catch any Exception.
                                        title = mStatus.getString("title")

                                    } catch (e: JSONException) {

                                        e.printStackTrace()

                                    }

                                    var mCurrentSong : String? = null

                                    try {

                                        mCurrentSong = mStatus.getString("currentsong")

                                    } catch (e: Exception) {

                                        e.printStackTrace()

                                    }

                                    var ip : String? = null

                                    try {

                                        ip = mStatus.getString("ipaddress")

                                    } catch (e: Exception) {

                                        e.printStackTrace()

                                    }

                                    var port : String? = null

                                    try {

                                        port = mStatus.getString("port")

                                    } catch (e: Exception) {

                                        e.printStackTrace()

                                    }

                                    var serverType : String? = null

                                    try {

                                        serverType = mStatus.getString("servertype")

                                    } catch (e: Exception) {

                                        e.printStackTrace()

                                    }

                                    // Built before the defaults below, so a missing ip or port
                                    // gives a null url while title and song still get filled in.
                                    val mUrl = buildUrl(ip, port, serverType)

                                    // Title and song fall back to "" because the stream
                                    // constructor of RadioItem takes non-null strings.
                                    if (title == null) {

                                        title = ""

                                    }

                                    if (mCurrentSong == null) {

                                        mCurrentSong = ""

                                    }

                                    mRadioItem = RadioItem(mUrl, title, mCurrentSong)

                                }

                            }

                        } else {

                            // When data is missing, the message comes from the response object,
                            // not from the top level.
                            var mMessage : String? = null

                            try {

                                mMessage = mResponseObj.getString("message")

                            } catch (e: Exception) {

                                e.printStackTrace()

                            }

                            if (mMessage == null) {

                                mMessage = ""

                            }

                            mRadioItem = RadioItem(mMessage)


                        }

                    }

                } else {

                    // This is the top-level message, used only when the document has no response
                    // key at all.
                    var mMessage : String? = null

                    try {

                        mMessage = mMainObj.getString("message")

                    } catch (e: Exception) {

                        e.printStackTrace()

                    }

                    if (mMessage == null) {

                        mMessage = ""

                    }

                    mRadioItem = RadioItem(mMessage)

                }

            }

        }

        return mRadioItem

    }

    /**
     * Returns null unless both ip and port are non-empty. Example: ip h, port 8000 and servertype
     * IceCast give a URL ending in h:8000/stream. ShoutCast or shoutcast2 give one ending in
     * h:8000/;stream.mp3.
     */
    private fun buildUrl(ip: String?, port: String?, serverType: String?) : String? {

        var mUrl = "http://"

        if (ip != null && ip != "") {

            mUrl += ip

            if (port != null && port != "") {

                // The port is appended as the given text, with no check that it is numeric.
                mUrl += ":$port"

                // Matching is exact and case-sensitive. Any other or missing server type leaves
                // the URL as scheme, host and port with no path.
                if (serverType == "IceCast") {

                    mUrl += "/stream"

                } else if (serverType == "ShoutCast" || serverType == "shoutcast2") {

                    mUrl += "/;stream.mp3"

                }

                return mUrl

            }

        }

        return null

    }
}
