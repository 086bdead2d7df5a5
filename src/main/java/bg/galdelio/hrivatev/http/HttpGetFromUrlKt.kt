@file:JvmName("HttpGetFromUrlKt")

package bg.galdelio.hrivatev.http

import java.io.InputStream
import java.nio.charset.Charset

/**
 * Reads the whole stream as text and closes it, even when reading throws.
 */
fun InputStream.readTextAndClose(charset: Charset = Charsets.UTF_8): String {
    return this.bufferedReader(charset).use { it.readText() }
}
