/*
 * Holds static helpers used across the app. Three subtitle parsers read a numbered-block text
 * format, a `<sync>`-block markup format and TTML XML into a SubtitleDocument, filling its
 * captions map keyed by start millisecond and appending problems to its log string. The rest
 * covers battery-optimization prompts, index and argument checks, a cache-directory picker, a
 * video-player launcher and an EGL probe for the maximum texture size. parseTtml relies on
 * parseTtmlTime and parseColor, and the battery dialog relies on isIgnoringBatteryOptimizations.
 * parseSrt and parseTtml move a clashing start key up one millisecond until it is free, while
 * parseVtt merges text into the entry already at that time.
 */
package app.util2

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.RectF
import android.net.Uri
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.GLES20
import android.os.Bundle
import android.os.Environment
import android.os.PowerManager
import android.provider.Settings
import dialogs.ModalSheet
import app.dispatch.ActionDispatcher
import mp3.music.download.player.music.search.activity.MainActivity
import app.subtitle.Caption
import app.subtitle.CaptionStyle
import app.subtitle.SubtitleDocument
import java.util.concurrent.Future
import app.subtitle.TimeCode
import app.util.formatMessage
import mp3.music.download.player.music.search.activity.fayalaccessvideo
import org.w3c.dom.Document
import org.w3c.dom.Node
import org.xml.sax.InputSource
import java.io.BufferedReader
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.util.ArrayList
import java.util.concurrent.ExecutionException
import javax.xml.parsers.DocumentBuilder
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException

object PermissionUtils {
    /**
     * Reads blocks made of a counter line, a timing line whose first and last 12 characters are
     * the start and end codes, then text lines up to a blank line. The counter must equal the next
     * expected number, so a block numbered out of order is logged and its lines skipped. Once the
     * loop starts, the finally block closes the stream on every exit.
     */
    @JvmStatic
    fun parseSrt(inputStream: FileInputStream, charsetName: String?): SubtitleDocument {
        val br: BufferedReader
        // Nullable only so the loop can assign a fresh Caption after each block; it is not null
        // where it is dereferenced below.
        var caption: Caption? = Caption()
        // Advances only when a counter line matches, so after one mismatch every following block
        // is rejected until one carries this number.
        var caption_num = 1
        // Counts physical lines read and is used only in log messages.
        var line_number = 0
        val doc = SubtitleDocument()
        // A null charset name falls back to the platform default decoding of InputStreamReader.
        br = if (charsetName != null) {
            BufferedReader(InputStreamReader(inputStream, charsetName))
        } else {
            BufferedReader(InputStreamReader(inputStream))
        }
        // A leading byte-order mark is stripped so a first counter of "1" still parses as an
        // integer. An empty stream gives an empty first line, which falls through to the break at
        // the end of the loop.
        var currentLine = (br.readLine() ?: "").replace("\ufeff", "")
        try {
            while (true) {
                // Trimming removes every char up to the space code, so tabs and the CR of CRLF
                // files go too.
                currentLine = currentLine.trim { it <= ' ' }
                line_number++
                var ok = false
                // Blank lines between blocks go straight to the drain loop and the next read.
                if (currentLine.isNotEmpty()) {
                    try {
                        val `val` = currentLine.toInt()
                        // A number that parses but differs from caption_num is forced into the
                        // same catch as a non-numeric line, so both are logged alike.
                        if (`val` != caption_num) throw Exception()
                        caption_num++
                        ok = true
                    } catch (e: Exception) {
                        doc.log += "$caption_num expected at line $line_number"
                        doc.log += "\n skipping to next line\n\n"
                    }
                    if (ok) {
                        line_number++
                        try {

                            // At end of file readLine gives null and trim throws
                            // NullPointerException. The catch below turns that into an
                            // incorrect-time log, and the drain loop then hits end of file again.
                            currentLine = br.readLine().trim { it <= ' ' }
                            // For example, "00:00:01,000 --> 00:00:04,500" gives start
                            // "00:00:01,000" and end "00:00:04,500". Whatever sits between them is
                            // ignored, and a line shorter than 12 chars fails here.
                            val time_start = currentLine.substring(0, 12)
                            val time_end =
                                currentLine.substring(currentLine.length - 12, currentLine.length)

                            // TimeCode gets a format pattern and the raw text; the conversion to
                            // millis happens inside TimeCode.
                            caption!!.start = TimeCode("hh:mm:ss,ms", time_start)
                            caption.end = TimeCode("hh:mm:ss,ms", time_end)
                            ok = true
                        } catch (e: Exception) {
                            ok = false
                            doc.log += "incorrect time format at line $line_number"
                        }
                        if (ok) {
                            line_number++
                            currentLine = br.readLine().trim { it <= ' ' }
                            // Each text line is followed by "<br />", so the lines "Hi" and
                            // "there" become "Hi<br />there<br />" with a trailing break.
                            var text = ""
                            // Reading stops at the first blank line. If the file ends here, the
                            // NullPointerException reaches the outer catch, so a last caption with
                            // no trailing blank line is never stored.
                            while (currentLine.isNotEmpty()) {
                                text += "$currentLine<br />"
                                line_number++
                                currentLine = br.readLine().trim { it <= ' ' }
                            }
                            caption!!.text = text
                            // Collisions bump only the map key. Two captions starting at 5000 ms
                            // are stored under 5000 and 5001, while both keep start.millis 5000.
                            var num = caption.start.millis
                            while (doc.captions.containsKey(num)) {
                                num++
                            }
                            if (num != caption.start.millis) {
                                doc.log += "caption with same start time found...\n\n"
                            }
                            doc.captions[num] = caption
                        }
                    }
                }
                // Drains the rest of a rejected or malformed block up to its blank line. After a
                // stored block currentLine is already empty, so nothing is read.
                while (currentLine.isNotEmpty()) {
                    line_number++
                    currentLine = br.readLine().trim { it <= ' ' }
                }
                // A new Caption per block stops the next block's fields from overwriting the one
                // already stored in the map.
                caption = Caption()
                // A null read here is the normal end of file and leaves the loop without a log
                // entry.
                currentLine = br.readLine() ?: break
            }
        } catch (e: NullPointerException) {
            // Any NullPointerException in the loop is treated as a truncated file, including
            // readLine returning null in the middle of a block.
            doc.log += "unexpected end of file, maybe last caption is not complete.\n\n"
        } finally {
            inputStream.close()
        }
        return doc
    }

    /**
     * Converts a TTML time expression to milliseconds. It accepts clock forms "h:m:s.fraction" or
     * "h:m:s:frames", and offset forms made of a number and one unit letter h, m, s, f or t. An
     * unknown unit or an unparsable offset number returns 0. A non-numeric clock part throws
     * NumberFormatException to the caller, since only the offset branch catches it.
     */
    fun parseTtmlTime(time: String, doc: Document): Int {
        var t = 0
        if (time.contains(":")) {
            // dropLastWhile removes only trailing empty pieces, so "00:00:01:" still counts as
            // three parts.
            val parts = time.split(":").dropLastWhile { it.isEmpty() }
            if (parts.size == 3) {
                val h = parts[0].toInt()
                val m = parts[1].toInt()
                // Seconds may carry a fraction: "01:02:03.5" gives 3600000 + 120000 + 3500 =
                // 3723500 ms.
                val sms = parts[2].toFloat() * 1000
                t = h * 3600000 + m * 60000 + sms.toInt()
            } else if (parts.size == 4) {
                val frameRate = doc.getElementsByTagName("ttp:frameRate")
                // 25 frames per second is used when no ttp:frameRate element exists or its value
                // does not parse as an integer.
                var FR = 25
                if (frameRate.item(0) != null) {
                    try {
                        FR = Integer.parseInt(frameRate.item(0).nodeValue)
                    } catch (e: NumberFormatException) {
                        FR = 25
                    }
                }
                val h = parts[0].toInt()
                val m = parts[1].toInt()
                val s = parts[2].toInt()
                // The fourth part is a frame count divided by the rate. At 25 fps, "00:00:01:10"
                // adds 10 * 1000 / 25 = 400 ms to 1000 ms.
                val ms = parts[3].toFloat() * 1000 / FR
                t = h * 3600000 + m * 60000 + s * 1000 + ms.toInt()
            }
        } else {
            // The last character is the unit and the rest is the number, with a comma accepted as
            // the decimal mark: "1,5s" gives 1.5 * 1000 = 1500 ms.
            val m = time.substring(time.length - 1)
            val digit = time.substring(0, time.length - 1).replace(',', '.').trim { it <= ' ' }
            try {
                var v = digit.toDouble()
                // Hours, minutes and seconds scale directly. Any other letter returns t, which is
                // still 0.
                if (m.equals("h", ignoreCase = true)) v *= 3600000 else if (m.equals(
                        "m",
                        ignoreCase = true
                    )
                ) v *= 60000 else if (m.equals("s", ignoreCase = true)) v *= 1000 else if (m.equals(
                        "f",
                        ignoreCase = true
                    )
                ) {
                    // Frames divide by the document's frame rate: "50f" at rate 25 gives 2000 ms.
                    // Without a rate element the method returns 0.
                    val frameRate =
                        doc.getElementsByTagName("ttp:frameRate")
                    if (frameRate.item(0) != null) v =
                        v * 1000 / Integer.parseInt(frameRate.item(0).nodeValue) else return t
                } else if (m.equals("t", ignoreCase = true)) {
                    // Ticks work the same way with ttp:tickRate: "20000t" at rate 10000 gives 2000
                    // ms.
                    val tickRate =
                        doc.getElementsByTagName("ttp:tickRate")
                    if (tickRate.item(0) != null) v =
                        v * 1000 / Integer.parseInt(tickRate.item(0).nodeValue) else return t
                } else return t
                // Fractional milliseconds are truncated toward zero.
                t = v.toInt()
            } catch (e: NumberFormatException) {

            }
        }
        return t
    }

    /**
     * Opens the system prompt that asks the user to exempt this package from battery optimization,
     * naming the package through a "package:" data URI. A non-Activity context has no task to
     * start into, so FLAG_ACTIVITY_NEW_TASK is added for it. Errors from startActivity are not
     * caught here.
     */
    @JvmStatic
    fun requestIgnoreBatteryOptimizations(context: Context) {
        @SuppressLint("BatteryLife", "InlinedApi") val intent = Intent()
        val packageName = context.packageName
        intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        intent.data = Uri.parse("package:$packageName")
        context.startActivity(intent)
    }

    /**
     * Nulls slots from fromIndex inclusive to toIndex exclusive. Equal bounds clear nothing, and
     * an index outside the array throws ArrayIndexOutOfBoundsException.
     */
    fun clearRange(
        elements: kotlin.Array<Any?>, fromIndex: Int, toIndex: Int
    ) {
        for (i in fromIndex..<toIndex) {
            elements[i] = null
        }
    }

    /**
     * Decides whether to show ModalSheet from the SharedPreferences held as the dispatcher's
     * target. With alwaysShow, the sheet appears only when the stored battery_per_appstart flag is
     * true and the app is not yet exempt. Otherwise it appears only while first_time_battery_per
     * is still false and the app is not exempt. This method reads both flags but never writes
     * them.
     */
    @JvmStatic
    fun showBatteryOptimizationDialog(
        fragmentActivity: MainActivity, alwaysShow: Boolean
    ) {
        val key = "battery_per_appstart"
        // The !! throws if getInstance returns null, and the cast throws if the target is not a
        // SharedPreferences.
        val pre_battery_Pref = arrayOf(
            ActionDispatcher.getInstance(fragmentActivity)!!.target as SharedPreferences
        )
        var show_battery_per: Boolean
        if (alwaysShow) {
            show_battery_per =
                pre_battery_Pref[0].getBoolean(key, false)
            if (show_battery_per) {
                if (isIgnoringBatteryOptimizations(fragmentActivity)) {
                    show_battery_per = false
                }
            } else {
                show_battery_per = false
            }
        } else {
            val isFirstTime = pre_battery_Pref[0].getBoolean("first_time_battery_per", false)
            if (!isFirstTime) {
                show_battery_per =
                    !isIgnoringBatteryOptimizations(fragmentActivity)
            } else {
                show_battery_per = false
            }
        }
        if (show_battery_per) {
            // The sheet is added to the activity's support fragment manager under the tag
            // "ModalBottomSheet".
            val dialogFragment = ModalSheet()
            dialogFragment.show(
                fragmentActivity.supportFragmentManager, "ModalBottomSheet"
            )
        }
    }

    /**
     * Multiplies, rotates left by 15 bits and multiplies again. All three steps use Kotlin Int
     * arithmetic, where overflow wraps silently and is part of the result.
     */
    fun mixHash(hash: Int): Int {
        val rotated_32bit_hash = (hash * -862048943).rotateLeft(15)
        return rotated_32bit_hash * 461845907
    }

    /**
     * Hash of an object, mixed to spread the values.
     */
    fun hashOf(obj: Any?): Int {
        // A null obj hashes to 0 through Kotlin's Any?.hashCode, and mixHash(0) is 0.
        return mixHash(obj.hashCode())
    }

    /**
     * Treats points as interleaved x, y pairs and returns the smallest rectangle holding them all,
     * after rounding each coordinate to one decimal. A trailing odd value is ignored because each
     * step reads the pair at i-1 and i.
     */
    fun computeBounds(points: FloatArray): RectF {
        val bounds = RectF(
            Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY,
            Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY
        )
        var i = 1
        while (i < points.size) {
            // Rounds to one decimal: 3.14 becomes 31 / 10 = 3.1, and 2.25 rounds half up to 23 /
            // 10 = 2.3.
            val lastPointX = Math.round(points[i - 1] * 10) / 10.0f
            val lastPointY = Math.round(points[i] * 10) / 10.0f

            if (lastPointX < bounds.left) bounds.left = lastPointX
            if (lastPointY < bounds.top) bounds.top = lastPointY
            if (lastPointX > bounds.right) bounds.right = lastPointX
            if (lastPointY > bounds.bottom) bounds.bottom = lastPointY
            i += 2
        }
        // With at least one pair, left <= right and top <= bottom already hold. With none, sort
        // swaps the infinite start values, so left and top become negative infinity.
        bounds.sort()
        return bounds
    }

    /**
     * Builds the message for a position outside 0..size. checkPositionIndex and
     * checkPositionIndexes call it only after a range test fails, so a non-negative index here is
     * taken to be above size.
     */
    fun badPositionIndexMessage(index: Int, size: Int, desc: String): String {
        // Index is negative or greater than size
        if (index < 0) {
            return formatMessage("%s (%s) must not be negative", desc, index)
        }
        // A negative size throws IllegalArgumentException instead of returning a message, and only
        // when the index itself is non-negative.
        require(!(size < 0)) { "negative size: $size" }
        return formatMessage(
            "%s (%s) must not be greater than size (%s)", desc, index, size
        )
    }

    /**
     * Element indexes run from 0 until size, so index == size is rejected, unlike in
     * checkPositionIndex; for size 0 every index fails.
     */
    fun checkElementIndex(index: Int, size: Int) {
        if (index < 0 || index >= size) {
            throw IndexOutOfBoundsException(badElementIndexMessage(index, size, "index"))
        }
    }

    /**
     * The negative-index case is tested before the negative-size case, so a call with both
     * negative gets the index message.
     */
    private fun badElementIndexMessage(index: Int, size: Int, desc: String): String? {
        if (index < 0) {
            return formatMessage("%s (%s) must not be negative", desc, index)
        } else if (size < 0) {
            throw IllegalArgumentException("negative size: $size")
        } else {  // index >= size
            return formatMessage(
                "%s (%s) must be less than size (%s)", desc, index, size
            )
        }
    }

    /**
     * Checks only the first size slots and names the first null index found. A size larger than
     * the array throws ArrayIndexOutOfBoundsException instead.
     */
    fun checkNoNulls(size: Int, elements: kotlin.Array<Any?>) {
        for (i in 0..<size) {
            if (elements[i] == null) {
                val message = "at index $i"
                throw NullPointerException(message)
            }
        }
    }

    /**
     * Zero passes. The IllegalArgumentException message names the value, e.g. "count cannot be
     * negative but was: -1".
     */
    fun checkNonNegative(value: Int, name: String) {
        require(value >= 0) { "$name cannot be negative but was: $value" }
    }

    /**
     * Throws with the caller's message and returns nothing, so callers still need their own !! or
     * cast to use the reference as non-null.
     */
    @Throws(NullPointerException::class)
    fun checkNotNull(
        reference: Any?,
        errorMessage: String
    ) {
        if (reference == null) {
            throw NullPointerException(errorMessage)
        }
    }

    /**
     * Positions run from 0 through size inclusive, such as an insertion point after the last
     * element, so index == size passes.
     */
    fun checkPositionIndex(index: Int, size: Int) {
        if (index < 0 || index > size) {
            throw IndexOutOfBoundsException(badPositionIndexMessage(index, size, "index"))
        }
    }

    /**
     * Ensures that `start` and `end` specify a valid *positions* in an array, list or
     * string of size `size`, and are in order. Also see [checkPositionIndex].
     *
     * @param start a user-supplied index identifying a start position in an array, list or string
     * @param end a user-supplied index identifying an end position in an array, list or string
     * @param size the size of that array, list or string
     * @throws IndexOutOfBoundsException if either index is negative or is greater than `size`,
     * or if `end` is less than `start`
     * @throws IllegalArgumentException if `size` is negative
     */
    fun checkPositionIndexes(
        start: Int,
        end: Int,
        size: Int
    ) {
        // The outer test decides whether to throw; the inner branches only pick which bound to
        // blame, checking start first. For start 2, end 1, size 5, both indexes are in range, so
        // the "less than start index" message is used.
        val badIndex: String?
        if (start < 0 || end < start || end > size) {
            if (start < 0 || start > size) {
                badIndex = badPositionIndexMessage(start, size, "start index")
            } else if (end < 0 || end > size) {
                badIndex = badPositionIndexMessage(end, size, "end index")
            } else {
                badIndex = formatMessage(
                    "end index (%s) must not be less than start index (%s)", end, start
                )
            }
            throw IndexOutOfBoundsException(badIndex)
        }
    }

    /**
     * A null closeable is ignored. Only IOException from close is swallowed; other exceptions
     * still propagate.
     */
    fun closeQuietly(closeable: Closeable?) {
        if (closeable != null) {
            try {
                closeable.close()
            } catch (ignored: IOException) {
            }
        }
    }

    /**
     * Limits value below by min and above by a fixed max of 1073741823. For example, clamp(-5, 0)
     * gives 0 and clamp(Int.MAX_VALUE, 0) gives 1073741823. A min above that max throws
     * IllegalArgumentException.
     */
    fun clamp(value: Int, min: Int): Int {
        val max = 1073741823
        require(min <= max) {
            formatMessage(
                "min (%s) must be less than or equal to max (%s)",
                min,
                max
            )
        }
        return Math.min(Math.max(value, min), max)
    }

    /**
     * Starts fayalaccessvideo with the path list under "paths" and the int 502 under "oprtn". A
     * null or empty list returns without starting anything.
     */
    @JvmStatic
    fun launchVideoPlayer(context: Context, paths: ArrayList<String>?) {
        if (paths == null) return
        if (paths.isEmpty()) return
        val bundle = Bundle()
        bundle.putStringArrayList("paths", paths)
        bundle.putInt("oprtn", 502)

        val intent = Intent()
        intent.setClass(context, fayalaccessvideo::class.java)
        intent.putExtras(bundle)
        context.startActivity(intent)
    }

    /**
     * Picks a cache directory in three steps. First it tries the app folder on external storage,
     * when preferExternal is set, the storage is mounted and WRITE_EXTERNAL_STORAGE is granted.
     * Then it falls back to context.cacheDir, and finally to a fixed path under /data/data built
     * from the package name. Only the external branch creates the folder.
     */
    fun getCacheDirectory(context: Context, preferExternal: Boolean): File {
        var appCacheDir: File? = null
        var externalStorageState: String
        try {
            // A failure reading the storage state becomes an empty state, which fails the
            // MEDIA_MOUNTED comparison and skips external storage.
            externalStorageState = Environment.getExternalStorageState()
        } catch (e: NullPointerException) {
            externalStorageState = ""
        } catch (e: IncompatibleClassChangeError) {
            externalStorageState = ""
        }
        // Because && short-circuits, the permission check runs only when external storage is
        // wanted and mounted.
        if ((preferExternal && (Environment.MEDIA_MOUNTED == externalStorageState)) && (context.checkCallingOrSelfPermission(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED)
        ) {
            appCacheDir = getExternalCacheDir(context)
        }
        // A null from the external helper means its folder could not be made, so internal storage
        // is used.
        if (appCacheDir == null) {
            appCacheDir = context.cacheDir
        }
        if (appCacheDir == null) {
            val cacheDirPath = "/data/data/" + context.packageName + "/cache/"
            appCacheDir = File(cacheDirPath)
        }
        return appCacheDir
    }

    /**
     * Builds <external>/Android/data/<package>/cache and creates it when missing, returning null
     * if mkdirs fails. A newly created folder gets a .nomedia file so media scanners skip it;
     * failure to create that file is ignored. An existing folder is returned as it is.
     */
    private fun getExternalCacheDir(context: Context): File? {
        val dataDir =
            File(File(Environment.getExternalStorageDirectory(), "Android"), "data")
        val appCacheDir =
            File(File(dataDir, context.packageName), "cache")
        if (!appCacheDir.exists()) {
            if (!appCacheDir.mkdirs()) {
                return null
            }
            try {
                File(appCacheDir, ".nomedia").createNewFile()
            } catch (ignored: IOException) {
            }
        }
        return appCacheDir
    }

    /**
     * Returns the result of an already finished Future and throws IllegalStateException if it is
     * not done. An interrupt during get is remembered and get is retried; finally then sets the
     * thread's interrupt flag again, so the interrupt is not lost. A failed task surfaces as
     * ExecutionException, and a cancelled one throws CancellationException from get.
     */
    @Throws(ExecutionException::class)
    @JvmStatic
    fun getUninterruptibly(future: Future<*>): Any? {
        check(future.isDone) { formatMessage("Future was expected to be done: %s", future) }
        var interrupted = false
        try {
            while (true) {
                try {
                    return future.get()
                } catch (e: InterruptedException) {
                    interrupted = true
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt()
            }
        }
    }

    /**
     * Creates a temporary EGL display, a 64x64 pbuffer surface and an OpenGL ES 2 context only to
     * read GL_MAX_TEXTURE_SIZE. It then unbinds, destroys and terminates them in reverse order.
     * The result array starts at 0, which is what is returned if the query writes nothing.
     */
    fun queryMaxTextureSize(): Int {
        // Get EGL Display.
        val display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)

        // Initialise EGL.
        val version = IntArray(2)
        // version receives the EGL major version at index 0 and the minor at index 1.
        EGL14.eglInitialize(display, version, 0, version, 1)

        // Ask for one RGB configuration with OpenGL ES 2 and pbuffer support.
        val configAttributes = intArrayOf(
            EGL14.EGL_COLOR_BUFFER_TYPE, EGL14.EGL_RGB_BUFFER,
            EGL14.EGL_LEVEL, 0,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
            EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
            EGL14.EGL_NONE
        )
        val configurationsList = arrayOfNulls<EGLConfig>(1)
        val totalConfigurations = IntArray(1)
        EGL14.eglChooseConfig(
            display, configAttributes, 0, configurationsList, 0, 1,
            totalConfigurations, 0
        )
        // Without a matching config no surface or context can be made, so 0 is returned at once.
        if (totalConfigurations[0] == 0) return 0
        val config = configurationsList[0]

        // Create a pbuffer surface with the chosen configuration.
        val surfaceAttributes = intArrayOf(
            EGL14.EGL_WIDTH, 64, EGL14.EGL_HEIGHT, 64,
            EGL14.EGL_NONE
        )
        val surface = EGL14.eglCreatePbufferSurface(display, config, surfaceAttributes, 0)

        // Create a context from the chosen configuration.
        val contextAttributes = intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE)
        val context = EGL14.eglCreateContext(
            display, config, EGL14.EGL_NO_CONTEXT, contextAttributes,
            0
        )

        // Bind OpenGL to the current context so we can query maximum texture size.
        EGL14.eglMakeCurrent(display, surface, surface, context)

        // Query maximum texture size.
        val maxTextureSizeArray = IntArray(1)
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSizeArray, 0)

        // Release OpenGL context.
        EGL14.eglMakeCurrent(
            display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE,
            EGL14.EGL_NO_CONTEXT
        )

        // Delete the context and surface.
        EGL14.eglDestroySurface(display, surface)
        EGL14.eglDestroyContext(display, context)

        // Release EGL.
        EGL14.eglTerminate(display)
        return maxTextureSizeArray[0]
    }

    /**
     * Checks if the app is ignoring battery optimizations.
     *
     * @param context The application context.
     * @return `true` if the app is ignoring battery optimizations; `false` otherwise.
     * Returns `false` if an exception occurs or if the [PowerManager] service is not available.
     */
    @JvmStatic
    fun isIgnoringBatteryOptimizations(context: Context): Boolean {
        try {
            val packageName = context.packageName
            val powerManager =
                context.getSystemService(Context.POWER_SERVICE) as? PowerManager
            if (powerManager != null) {
                // PowerManager.isIgnoringBatteryOptimizations is available from API 23.
                return powerManager.isIgnoringBatteryOptimizations(packageName)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Checks if the Google Play Store app is installed on the device.
     *
     * @param context The application context used to access the PackageManager.
     * @return `true` if the Google Play Store is installed; `false` otherwise.
     */
    @JvmStatic
    fun isPlayStoreInstalled(context: Context): Boolean {
        try {
            // Get a list of all applications installed on the device.
            val packageManager = context.packageManager
            // Flag 0 asks for the basic ApplicationInfo of each package. On Android 11 and later
            // the list holds only packages visible to this app under its declared queries.
            @SuppressLint("QueryPermissionsNeeded")
            val packageInfoList = packageManager.getInstalledApplications(0)
            // Iterate through the list to check for the Google Play Store package name.
            for (packageInfo in packageInfoList) {
                if (packageInfo.packageName == "com.android.vending") {
                    return true // The app is installed.
                }
            }
        } catch (e: Exception) {
            // Print the stack trace for debugging purposes.
            e.printStackTrace()
        }
        // If the loop completes without finding the package, it is not installed.
        return false
    }

    /**
     * Parses a document whose captions are `<sync>` blocks inside `<body>`, supports reading of multiline text.
     *
     * @param inputStream stream from which the document is read.
     * @param charsetName charset of the stream, or null for the default one.
     */
    @JvmStatic
    fun parseVtt(inputStream: FileInputStream, charsetName: String?): SubtitleDocument {
        val br: BufferedReader
        // Holds the previous caption so its end can be set to the next caption's start.
        var caption: Caption? = null

        //parse file
        val doc = SubtitleDocument()
        br = if (charsetName != null) {
            BufferedReader(InputStreamReader(inputStream, charsetName))
        } else {
            BufferedReader(InputStreamReader(inputStream))
        }

        // 1: before <body>
        // 2: after <body>, before <sync>
        // 3: after </body>
        // 4: after <sync>, while reading <p>
        // 5: after a line of caption text
        var state = 1
        while (true) {
            var line = br.readLine() ?: break
            line = line.trim { it <= ' ' }
            val lineLower = line.lowercase()
            // After </body> every remaining line is skipped, although reading continues to the end
            // of the stream.
            if (lineLower.startsWith("</body>") || state == 3) {
                state = 3
                continue
            }
            if (state == 1) {
                if (lineLower.startsWith("<body>")) state = 2
                continue
            }
            if (state == 2 && line.isEmpty()) continue
            // A sync tag is accepted right after <body> or after a text line. Directly after
            // another sync tag the state is 4, so such a line goes to the text branch instead.
            if ((state == 2) || ((state == 5) && lineLower.startsWith("<sync"))) {
                try {
                    // Expects "<sync start=NNN>". Dropping 5 chars and trimming leaves
                    // "start=1500>...", and chars from index 6 up to the first ">" give "1500".
                    var lineStart = line.substring(5).trim { it <= ' ' }
                    lineStart = lineStart.substring(6, lineStart.indexOf(">")).trim { it <= ' ' }
                    // TimeCode gets the "ms" format with the raw number string.
                    val time = TimeCode("ms", lineStart)
                    val currentCaption = Caption()
                    currentCaption.start = time
                    // The previous caption ends where this one starts.
                    if (caption != null) caption.end = time
                    caption = currentCaption
                    state = 4
                    continue
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            if ((state == 4) || (state == 5)) {
                var text = line
                // Tags are stripped only when they open or close the line, so "<p
                // class=x>Hello</p>" becomes "Hello".
                if (lineLower.startsWith("<p")) text = text.substring(text.indexOf(">") + 1)
                if (lineLower.endsWith("</p>")) text = text.substring(0, text.length - 4)
                var num = caption!!.start.millis
                // The first text line already stored the caption under its start time, so later
                // lines are concatenated onto it with no separator.
                if (doc.captions.containsKey(num))
                    caption.text = doc.captions[num]!!.text + text
                else
                    caption.text = text
                //add current_caption
                if (num != caption.start.millis) {
                    doc.log += "caption with same startOperation time found...\n\n"
                }
                doc.captions[num] = caption
                state = 5
            }
        }

        // default behavior: time_end = time_start + 2 sec.
        if (caption != null) {
            // Only the last caption gets this default end, 2000 ms after its start; earlier ones
            // took their end from the following sync.
            caption.end = TimeCode("ms", (caption.start.millis + 2000).toString())
        }
        return doc
    }

    /**
     * Normalizes a color to eight hex digits in RRGGBBAA order, keeping the case of any digits
     * given. Anything it cannot read is logged and becomes opaque white "ffffffff".
     */
    fun parseColor(color: String, doc: SubtitleDocument): String {
        var color = color
        if (color.startsWith("#")) {
            //format: #FFFFFF
            if (color.length == 7) {
                // #RRGGBB gains an opaque alpha: "#FF8000" becomes "FF8000ff".
                color = color.substring(1) + "ff"
            } else if (color.length == 9) {
                // #RRGGBBAA only loses the hash.
                color = color.substring(1)
            } else {
                doc.log += "Unrecoginzed format: $color\n\n"
                color = "ffffffff"
            }
        } else if (color.startsWith("rgb")) {
            //format: rgb(255,255,255), rgba(255,255,255,100)
            val rgba = color.startsWith("rgba")
            try {
                // The text after "(" is split on commas, so "rgb(255,128,0)" gives "255", "128"
                // and "0)". The ")" is removed when the last number is read.
                val nums: MutableList<String?> =
                    color.split("\\(".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]
                        .split(",".toRegex()).dropLastWhile { it.isEmpty() }.toMutableList()
                val r: Int = nums[0]!!.toInt()
                val g: Int = nums[1]!!.toInt()
                val b: Int = nums[2]!!.substringBefore(")").trim().toInt()
                var a: Int
                // The rgba alpha is an integer byte value: rgba(0,0,0,128) gives alpha "80".
                if (rgba) a = nums[3]!!.substringBefore(")").trim().toInt()
                else a = 255
                // Each number becomes hex and is left-padded to two digits. rgb(255,128,0) becomes
                // "ff", "80", "00", and with "ff" appended the result is "ff8000ff".
                nums[0] = Integer.toHexString(r)
                nums[1] = Integer.toHexString(g)
                nums[2] = Integer.toHexString(b)
                if (rgba) nums[3] = Integer.toHexString(a)
                color = ""
                for (i in nums.indices) {
                    if (nums[i]!!.length < 2) {
                        nums[i] = "0" + nums[i]
                    }
                    color += nums[i]
                }
                if (!rgba) color += "ff"
            } catch (e: Exception) {
                doc.log += "Unrecoginzed color: $color\n\n"
                color = "ffffffff"
            }
        } else {
            //format red,blue,green
            val c = CaptionStyle.colorOf("name", color)
            if (c != null && !c.isEmpty()) color = c
            else {
                doc.log += "Unrecoginzed color: $color\n\n"
                color = "ffffffff"
            }
        }
        return color
    }

    /**
     * Builds a SubtitleDocument from TTML XML in two passes over the DOM. First every style
     * element becomes a CaptionStyle in doc.styles, then every p element becomes a caption timed
     * through parseTtmlTime. Because all styles are read first, captions can name any style. A
     * style that names a parent style can only inherit from one defined earlier in the document.
     */
    @JvmStatic
    fun parseTtml(inputStream: FileInputStream, charsetName: String?): SubtitleDocument {
        //parse file
        val doc = SubtitleDocument()
        val f = DocumentBuilderFactory.newInstance()
        val db: DocumentBuilder
        try {
            // Keep the parser from loading external entities.
            try {
                // If the factory rejects either feature, the exception is swallowed and parsing
                // continues with its defaults.
                f.setFeature("http://xml.org/sax/features/external-general-entities", false)
                f.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
            } catch (ignored: ParserConfigurationException) {
            }
            db = f.newDocumentBuilder()
            val ir = if (charsetName != null) {
                InputStreamReader(inputStream, charsetName)
            } else {
                InputStreamReader(inputStream)
            }
            // As in the other parsers, a null charset name means the platform default.
            val d = db.parse(InputSource(ir))
            // normalize merges adjacent text nodes, so each run of caption text is read below as a
            // single #text child.
            d.documentElement.normalize()

            //title
            val titleNode = d.getElementsByTagName("ttm:title")
            if ((titleNode.item(0) != null)) {
				titleNode.item(0).textContent
            }

            //copyright
            val copyrightNode = d.getElementsByTagName("ttm:copyright")
            if ((copyrightNode.item(0) != null)) {
                copyrightNode.item(0).textContent
            }

            //desc
            val descNode = d.getElementsByTagName("ttm:desc")
            if ((descNode.item(0) != null)) {
				descNode.item(0).textContent
            }

            //styles
            val styles = d.getElementsByTagName("style")
            //captions
            val captions = d.getElementsByTagName("p")
            doc.log += "Styling attributes are only recognized inside a style definition, to be referenced later in the captions.\n\n"
            for (i in 0..<styles.length) {
                val styleNode = styles.item(i)
                // Each style starts with a unique generated name from the shared
                // CaptionStyle.counter. id and then xml:id replace that name, so xml:id wins when
                // both are present.
                var css = CaptionStyle("default" + CaptionStyle.counter++)
                val stylesAttributes = styleNode.attributes
                var node: Node? = stylesAttributes.getNamedItem("id")
                if (node != null) {
                    css.name = node.nodeValue
                }
                node = stylesAttributes.getNamedItem("xml:id")
                if (node != null) {
                    css.name = node.nodeValue
                }
                node = stylesAttributes.getNamedItem("style")
                // Inheriting replaces css with a copy of the parent under the same name. That is
                // why this step runs before the tts attributes that override it.
                if ((node != null) && doc.styles.containsKey(node.nodeValue)
                ) css =
                    CaptionStyle(css.name, doc.styles[node.nodeValue]!!)
                node = stylesAttributes.getNamedItem("tts:backgroundColor")
                if (node != null) {
                    css.backColor = parseColor(node.nodeValue, doc)
                }
                node = stylesAttributes.getNamedItem("tts:color")
                if (node != null) {
                    css.color = parseColor(node.nodeValue, doc)
                }
                node = stylesAttributes.getNamedItem("tts:fontFamily")
                if (node != null) {
                    css.fontName = node.nodeValue
                }
                node = stylesAttributes.getNamedItem("tts:fontSize")
                if (node != null) {
                    css.fontSize = node.nodeValue
                }
                node = stylesAttributes.getNamedItem("tts:fontStyle")
                if (node != null) {
                    val style: String = node.nodeValue
                    if (style.equals("italic", ignoreCase = true) || style.equals(
                            "oblique",
                            ignoreCase = true
                        )
                    ) css.italic =
                        true
                    else if (style.equals("normal", ignoreCase = true)) css.italic =
                        false
                }
                node = stylesAttributes.getNamedItem("tts:fontWeight")
                if (node != null) {
                    val weight: String = node.nodeValue
                    if (weight.equals("bold", ignoreCase = true)) css.bold =
                        true
                    else if (weight.equals(
                            "normal",
                            ignoreCase = true
                        )
                    ) css.bold = false
                }
                node = stylesAttributes.getNamedItem("tts:opacity")
                if (node != null) {
                    try {
                        var opacity: Float = node.nodeValue.toFloat()
                        if (opacity > 1) opacity = 1f
                        else if (opacity < 0) opacity = 0f

                        // Opacity is clamped to 0..1 and written as a two-digit alpha over the
                        // last two digits of both colors, so 0.5 gives (0.5 * 255).toInt() = 127 =
                        // "7f". It overrides any alpha set by the color attributes read above.
                        var a: String = Integer.toHexString((opacity * 255).toInt())
                        if (a.length < 2) a = "0$a"
                        css.color = css.color.substring(0, 6) + a
                        css.backColor = css.backColor.substring(0, 6) + a
                    } catch (ignored: NumberFormatException) {
                    }
                }
                node = stylesAttributes.getNamedItem("tts:textAlign")
                if (node != null) {
                    val align: String = node.nodeValue
                    // Only left/start and right/end change the alignment, to bottom-left and
                    // bottom-right; center and other values keep the current alignment.
                    if (align.equals("left", ignoreCase = true) || align.equals(
                            "start",
                            ignoreCase = true
                        )
                    ) css.alignment =
                        "bottom-left"
                    else if (align.equals("right", ignoreCase = true) || align.equals(
                            "end",
                            ignoreCase = true
                        )
                    ) css.alignment =
                        "bottom-right"
                }
                node = stylesAttributes.getNamedItem("tts:textDecoration")
                if (node != null) {
                    val underline: String = node.nodeValue
                    if (underline.equals("underline", ignoreCase = true)) css.underline =
                        true
                    else if (underline.equals(
                            "noUnderline",
                            ignoreCase = true
                        )
                    ) css.underline = false
                }
                // A later style with the same name replaces the earlier one.
                doc.styles[css.name] = css
            }

            for (i in 0..<captions.length) {
                val captionNode = captions.item(i)
                var has_time = false
                val currentCaption = Caption()
                currentCaption.text = ""
                var time_temp: String
                val captionAttributes = captionNode.attributes
                var node: Node? = captionAttributes.getNamedItem("begin")
                // Times are set directly on millis rather than parsed through a TimeCode format
                // string.
                currentCaption.start = TimeCode("", "")
                currentCaption.end = TimeCode("", "")
                if (node != null) {
                    time_temp = node.nodeValue
                    currentCaption.start.millis = parseTtmlTime(time_temp, d)
                }
                // end takes precedence over dur, which is added to the start: begin "2s" with dur
                // "1.5s" gives an end of 3500 ms. A caption with only begin leaves has_time false
                // and is dropped.
                node = captionAttributes.getNamedItem("end")
                if (node != null) {
                    time_temp = node.nodeValue
                    currentCaption.end.millis = parseTtmlTime(time_temp, d)
                    has_time = true
                } else {
                    node = captionAttributes.getNamedItem("dur")
                    if (node != null) {
                        time_temp = node.nodeValue
                        currentCaption.end.millis = (currentCaption.start.millis + parseTtmlTime(time_temp, d))
                        has_time = true
                    }
                }

                node = captionAttributes.getNamedItem("style")
                if (node != null) {
                    // Style names are looked up in the map built above. An unknown name is logged,
                    // and the caption keeps the style it already had.
                    val style = doc.styles[node.nodeValue] as CaptionStyle?
                    if (style != null
                    ) currentCaption.style =
                        style
                    else
                        doc.log += "unrecoginzed style referenced: " + node.nodeValue + "\n\n"
                }
                // Only direct children are read: text nodes are trimmed and appended, and br
                // becomes "<br />". Text inside nested elements such as span is skipped.
                val content = captionNode.childNodes
                for (j in 0..<content.length) {
                    if (content.item(j).nodeName == "#text") currentCaption.text = currentCaption
                        .text + content.item(j).textContent.trim { it <= ' ' }
                    else if (content.item(j).nodeName == "br") currentCaption.text = currentCaption
                        .text + "<br />"
                }
                // A caption whose text holds only breaks and spaces is discarded even when it is
                // timed.
                if (currentCaption.text.replace("<br />", "").trim { it <= ' ' }.isEmpty()) has_time =
                    false

                //add caption
                if (has_time) {
                    // The key moves up one millisecond per clash, while start.millis itself stays
                    // unchanged.
                    var num = currentCaption.start.millis
                    while (doc.captions.containsKey(num)) {
                        num++
                    }
                    doc.captions[num] = currentCaption
                }
            }
        } catch (e: Exception) {
            // Any failure, from XML parsing to a bad clock value, is printed and ends the parse.
            // Styles and captions added so far stay in the returned document.
            e.printStackTrace()
        }
        return doc
    }
}
