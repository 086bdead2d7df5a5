/*
 * Fetches a resource over HTTP GET and returns its body as text, or null when anything fails.
 * getFromUrl opens the connection, sets timeouts and headers, and reads the status code. Only for
 * status 200 does it pass the body stream to readTextAndClose, which decodes the stream and closes
 * it. Exceptions along the way are printed and become a null result instead of being thrown.
 */
package bg.galdelio.hrivatev.http

import java.io.BufferedInputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset

object HttpGetFromUrl {

    private var charset = "UTF-8"

    fun getFromUrl(url: String?, userAgent: String?): String? {

        // Only a null or empty URL throws. A malformed one fails in openConnection below and
        // yields null.
        if (url == null || url == "") {

            throw NullPointerException("URL cannot be NULL")

        }

        var response : InputStream? = null
        var connection : HttpURLConnection?

        try {

            connection = URL(url).openConnection() as HttpURLConnection

        } catch (e: Exception) {

            e.printStackTrace()

            connection = null

        }

        if (connection != null) {

            // Both limits are in milliseconds, so a stalled connect or read gives up after 20
            // seconds and the method returns null.
            connection.readTimeout = 20000
            connection.connectTimeout = 20000

            try {

                connection.requestMethod = "GET"

            } catch (e: Exception) {

                e.printStackTrace()

            }

            connection.setRequestProperty("Connection", "Close")
            connection.setRequestProperty("Charset", charset)

            if (userAgent != null) {

                connection.setRequestProperty("User-Agent", userAgent)

            }

            // Stays 0 if reading the status throws, which sends it into the non-200 branch and
            // returns null.
            var responseCode = 0

            try {

                responseCode = connection.responseCode

            } catch (e: Exception) {

               e.printStackTrace()

            }

            if (responseCode == 200) {

                try {

                    response = BufferedInputStream(connection.inputStream)

                } catch (e: Exception) {

                    e.printStackTrace()

                }

                if (response != null) {

                    try {

                        return response.readTextAndClose()

                    } catch (e: Exception) {

                        e.printStackTrace()

                    }

                }

            } else {

                return null

            }

        } else {

            return null

        }

        // Reached when the body stream cannot be opened or its text cannot be read.
        return null

    }

}

/**
 * Decodes with the given charset, UTF-8 by default, whatever charset the server declares. use
 * closes the reader and the stream even when reading throws.
 */
fun InputStream.readTextAndClose(charset: Charset = Charsets.UTF_8): String {
    return this.bufferedReader(charset).use { it.readText() }
}
