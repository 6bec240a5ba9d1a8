/*
 * Gathers standalone helpers in three groups: resolving content URIs to file paths and turning
 * MediaStore cursors into song, album and artist records; parsing SSA, STL and SCC subtitle
 * streams into a SubtitleDocument; and small utilities for separator-joined keys, lenient
 * formatting, packed hash-table slots, capacity growth, easing and dp conversion. The subtitle
 * parsers share one pattern: a SubtitleDocument is created, its styles map is filled before any
 * caption needs it, and each decoded Caption goes into its captions map keyed by start time in
 * milliseconds. Problems found in the input are appended to the document's log string instead of
 * being thrown. Each search helper pairs a MediaStore query with a cursor reader whose column
 * indices follow that query's projection order.
 */
@file:JvmName("MediaIdUtils")

package app.util

import android.content.ContentUris
import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.provider.BaseColumns
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils
import android.util.TypedValue
import app.ads.CacheRecord
import app.ads.SizedRecord
import app.ads.SongEntry
import app.media.MediaStoreUtils
import app.subtitle.StyleRegistry
import app.subtitle.Caption
import app.subtitle.CaptionStyle
import app.subtitle.SubtitleDocument
import app.subtitle.TimeCode
import app.util2.PermissionUtils
import java.io.BufferedReader
import java.io.Closeable
import java.io.FileInputStream
import java.io.InputStreamReader
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import java.util.logging.Level
import java.util.logging.Logger
import kotlin.reflect.KClass

/**
 * Reads the _data column of the first row matched by uri and the optional selection. Returns null
 * when the resolver gives no cursor, when the cursor has no rows, or when the column is missing,
 * since getColumnIndexOrThrow then raises IllegalArgumentException, which is caught below. The
 * finally block closes the cursor on every path, including the early return.
 */
fun queryDataPath(
    context: Context,
    uri: Uri,
    selection: String?,
    selectionArgs: Array<String>?
): String? {
    val column = "_data"
    val projection = arrayOf(column)
    var cursor: Cursor? = null
    return try {
        cursor = context.contentResolver.query(uri, projection, selection, selectionArgs, null)
        if (cursor == null || !cursor.moveToFirst()) return null
        cursor.getString(cursor.getColumnIndexOrThrow(column))
    } catch (e: IllegalArgumentException) {
        Locale.getDefault()
        e.message
        null
    } finally {
        cursor?.close()
    }
}

fun splitFields(raw: String): Array<String> {
    val sepIndex = raw.indexOf('\u001E')
    val realRaw = if (sepIndex >= 0) raw.substring(0, sepIndex) else raw
    val parts = realRaw.split('\u001F'.toString())
    // trailing empty fields are dropped when the separator occurs
    return (if (parts.size == 1) parts else parts.dropLastWhile { it.isEmpty() }).toTypedArray()
}

/**
 * Int::class.java is the primitive int, so primitives are swapped for their wrapper classes, such
 * as java.lang.Integer, and void maps to java.lang.Void. Reference classes are returned as they
 * are.
 */
fun toBoxedClass(kClass: KClass<*>): Class<*> {
    val javaClass = kClass.java
    if (!javaClass.isPrimitive) return javaClass
    return when (javaClass.name) {
        "boolean" -> Boolean::class.javaObjectType
        "byte" -> Byte::class.javaObjectType
        "char" -> Char::class.javaObjectType
        "short" -> Short::class.javaObjectType
        "int" -> Int::class.javaObjectType
        "long" -> Long::class.javaObjectType
        "float" -> Float::class.javaObjectType
        "double" -> Double::class.javaObjectType
        "void" -> Void::class.java
        else -> javaClass
    }
}

/**
 * Tries to turn a content or file Uri into a filesystem path and returns null when no branch
 * yields one. Document URIs are dispatched on their authority. Other content URIs are queried for
 * _data, except the photos authority, whose last path segment is returned directly. File URIs give
 * their path.
 */
fun getFilePathFromUri(context: Context, uri: Uri): String? {
    var filePath: String? = null
    // Document URIs are tested first, so a document URI with the content scheme never reaches the
    // generic content branch below.
    if (DocumentsContract.isDocumentUri(context, uri)) {
        if ("com.android.externalstorage.documents" == uri.authority) {
            // ExternalStorageProvider
            val docId = DocumentsContract.getDocumentId(uri)
            // Document ids here have the form type:rest. For example, primary:Music/a.mp3 gives
            // type primary and the path of the external storage directory plus /Music/a.mp3. Any
            // other volume type leaves filePath null.
            val split = docId.split(":").dropLastWhile { it.isEmpty() }.toTypedArray()
            val type = split[0]
            if ("primary".equals(type, ignoreCase = true)) {
                filePath = Environment.getExternalStorageDirectory().toString() + "/" + split[1]
            }

        } else if ("com.android.providers.downloads.documents" == uri.authority) {
            // DownloadsProvider
            val id = DocumentsContract.getDocumentId(uri)
            // The id must parse as a Long to be appended to the public downloads URI. A
            // non-numeric id raises NumberFormatException, which is swallowed, so the method
            // returns null.
            if (!TextUtils.isEmpty(id)) {
                try {
                    val contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"),
                        java.lang.Long.valueOf(id)
                    )

                    filePath = queryDataPath(context, contentUri, null, null)
                } catch (e: NumberFormatException) {
                    e.message
                }

            }


        } else if ("com.android.providers.media.documents" == uri.authority) {
            // MediaProvider
            val docId = DocumentsContract.getDocumentId(uri)
            // A media document id such as audio:42 selects the table from its type and binds the
            // row id 42 to the _id=? selection.
            val split = docId.split(":").dropLastWhile { it.isEmpty() }.toTypedArray()
            val type = split[0]

            var contentUri: Uri? = null
            // Only the image, video and audio types set contentUri.
            if ("image" == type) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            } else if ("video" == type) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            } else if ("audio" == type) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            }
            val selection = "_id=?"
            val selectionArgs = arrayOf(split[1])
            filePath = queryDataPath(context, contentUri!!, selection, selectionArgs)
        }
    } else if ("content".equals(uri.scheme, ignoreCase = true)) {

        // For this authority the last path segment itself is the result, and no query is made.
        if ("com.google.android.apps.photos.content" == uri.authority) {
            filePath = uri.lastPathSegment
        } else {
            filePath = queryDataPath(context, uri, null, null)
        }


    } else if ("file".equals(uri.scheme, ignoreCase = true)) {
        // File-scheme URIs carry the filesystem path directly.
        filePath = uri.path
    }

    return filePath
}

/**
 * Each call opens the same app-private preferences file by name, so every caller sees the same
 * values.
 */
fun getRatePrefs(context: Context): SharedPreferences {
    return context.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE)
}

/**
 * Turns every row into a SongEntry, reading columns by position. The cursor must therefore use the
 * projection order of queryTitleSongs: id, title, artist, album, duration, track, artist id, album
 * id. A null or empty cursor yields an empty list. The cursor is closed here after reading, so
 * callers must not use it afterwards.
 */
fun readTrackList(cursor: Cursor?): ArrayList<SongEntry> {
    val trackList = ArrayList<SongEntry>()
    if (cursor != null && cursor.moveToFirst()) {
        do {
            val id = cursor.getLong(0)
            val title = cursor.getString(1)
            val artist = cursor.getString(2)
            val album = cursor.getString(3)
            val duration = cursor.getInt(4)
            val trackNumber = cursor.getInt(5)
            val artistId = cursor.getInt(6)
            val albumId = cursor.getLong(7)
            trackList.add(SongEntry(id, albumId, title, artist, album))
        } while (cursor.moveToNext())
    }
    cursor?.close()
    return trackList
}

/**
 * Replaces each %s in template, left to right, with the string of the next argument. Arguments
 * left over without a placeholder are appended in square brackets, and placeholders left without
 * an argument stay literal. Example: ("%s + %s", 1, 2, 3) gives "1 + 2 [3]", and ("%s and %s",
 * "x") gives "x and %s".
 */
fun formatMessage(template: String, vararg args: Any?): String {
    // Lenient formatting in the manner of Guava's Strings.lenientFormat
    @Suppress("UNCHECKED_CAST")
    val args = args as Array<Any?>

    // convert the arguments to strings, never letting toString() fail the call
    for (i in args.indices) {
      val arg = args[i]
      // Each slot of the vararg array is overwritten in place. Null becomes the text null. An
      // argument whose toString() throws is replaced by its class name and identity hash in angle
      // brackets, and the exception is logged at WARNING.
      args[i] = if (arg == null) {
        "null"
      } else {
        try {
          arg.toString()
        } catch (e: Exception) {
          val objectToString = arg.javaClass.name + '@' + Integer.toHexString(System.identityHashCode(arg))
          Logger.getLogger("com.google.common.base.Strings")
            .log(Level.WARNING, "Exception during lenientFormat for $objectToString", e)
          "<" + objectToString + " threw " + e.javaClass.name + ">"
        }
      }
    }
    // start substituting the arguments into the '%s' placeholders
    val builder = StringBuilder(template.length + 16 * args.size)
    // templateStart marks the first template character not yet copied. Each match copies the text
    // before %s, then the argument, then moves past the two placeholder characters.
    var templateStart = 0
    var i = 0
    while (i < args.size) {
      val placeholderStart = template.indexOf("%s", templateStart)
      if (placeholderStart == -1) {
        break
      }
      builder.append(template, templateStart, placeholderStart)
      builder.append(args[i++])
      templateStart = placeholderStart + 2
    }
    // Copies everything after the last placeholder used, including any %s that had no argument.
    builder.append(template, templateStart, template.length)

    // if we run out of placeholders, append the extra args in square braces
    if (i < args.size) {
      // Example: with no placeholder, ("sum", 1, 2) gives "sum [1, 2]".
      builder.append(" [").append(args[i++])
      while (i < args.size) {
        builder.append(", ").append(args[i++])
      }
      builder.append(']')
    }
    return builder.toString()
  }

/**
 * Collections.singletonList gives an immutable list of exactly one element, which may be null.
 */
fun <T> singletonListOf(element: T): List<T> = Collections.singletonList(element)

/**
 * Queries external audio for rows with a non-empty title that match a LIKE pattern, sorted by
 * title without regard to case. The projection order is the one readTrackList reads by index.
 */
fun queryTitleSongs(context: Context, args: Array<String>?): Cursor? {
    val selection: String
    val columns = arrayOf(
        BaseColumns._ID,
        MediaStore.Audio.AudioColumns.TITLE,
        MediaStore.Audio.AudioColumns.ARTIST,
        MediaStore.Audio.AudioColumns.ALBUM,
        MediaStore.Audio.AudioColumns.DURATION,
        MediaStore.Audio.AudioColumns.TRACK,
        MediaStore.Audio.AudioColumns.ARTIST_ID,
        MediaStore.Audio.AudioColumns.ALBUM_ID
    )
    // The literal passed to TextUtils.isEmpty is not empty, so the LIKE selection is always
    // chosen, and args must hold exactly one value for its placeholder, for example
    // arrayOf("%love%").
    selection = if (TextUtils.isEmpty("title LIKE ?")) {
        "title != ''"
    } else {
        "title != '' AND title LIKE ?"
    }
    return MediaStoreUtils.query(
        context,
        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
        columns,
        selection,
        args,
        MediaStore.Audio.AudioColumns.TITLE + " COLLATE NOCASE "
    )
}

// Takes the bits of [bits] where [mask] is set and those of [value] elsewhere.
fun mergeBits(value: Int, bits: Int, mask: Int): Int {
    // Example: value 0b1010, bits 0b0101 and mask 0b0011 give 0b1000 or 0b0001, which is 0b1001.
    return value and mask.inv() or (bits and mask)
}

/**
 * Alternates characters of the receiver and other, starting with the receiver. The receiver must
 * be the same length as other or exactly one longer. "abc".interleave("12") is "a1b2c", while
 * "ab".interleave("123") throws IllegalArgumentException.
 */
fun String.interleave(other: String): String {
    if (this.length - other.length !in 0..1)
        throw IllegalArgumentException("Invalid input received")
    return buildString(this.length + other.length) {
        for (i in this@interleave.indices) {
            append(this@interleave[i])
            // When the receiver is one character longer, its last character has no partner and is
            // appended alone.
            if (other.length > i) append(other[i])
        }
    }
}

/**
 * Builds one Caption from the values of a Dialogue line, matching each value to the Format name at
 * the same index, so eventFields must be at least as long as allFormats. A Style value naming no
 * known style leaves caption.style unassigned and records the name in ssa.log. The text loses
 * every {...} block, and both real line breaks and the two-character \N become <br />.
 */
fun parseSsaEvent(
    eventFields: Array<String>,
    allFormats: Array<String>,
    timerPercent: Float,
    ssa: SubtitleDocument
): Caption {
    val caption = Caption()
    // The pattern is non-greedy, so "{\b1}Hi{\b0}" loses both brace blocks and keeps "Hi". It does
    // not delete everything between the first { and the last }.
    val pattern = "\\{.*?\\}"

    for (i in allFormats.indices) {
        val format = allFormats[i].trim { it <= ' ' }
        if (format.equals("Style", ignoreCase = true)) {
            // The lookup uses the trimmed name, so "Default" and " Default" find the same style.
            val newStyle = ssa.styles[eventFields[i].trim { it <= ' ' }]
            if (newStyle != null) {
                caption.style = newStyle
            } else {
                ssa.log += "undefined style: " + eventFields[i].trim { it <= ' ' } + "\n\n"
            }
        } else if (format.equals("Start", ignoreCase = true)) {
            // Start and End are read with the h:mm:ss.cs layout, for example 0:00:01.50.
            caption.start = TimeCode("h:mm:ss.cs", eventFields[i].trim { it <= ' ' })
        } else if (format.equals("End", ignoreCase = true)) {
            caption.end = TimeCode("h:mm:ss.cs", eventFields[i].trim { it <= ' ' })
        } else if (format.equals("Text", ignoreCase = true)) {
            caption.text = eventFields[i].replace(pattern.toRegex(), "").replace("\n", "<br />")
                .replace("\\N", "<br />")
        }
    }
    // A Timer value other than 100 rescales both times by 100 divided by timerPercent. For
    // example, timerPercent 50 turns a start of 1000 ms into 2000 ms.
    if (timerPercent != 100f) {
        caption.start.millis = (caption.start.millis / (timerPercent / 100.0f)).toInt()
        caption.end.millis = (caption.end.millis / (timerPercent / 100.0f)).toInt()
    }
    return caption
}

/**
 * Reads an STL stream: a 1024-byte header, then numberOfTTIs blocks of 128 bytes. Each block holds
 * timing, justification and 112 text bytes, which decodeStlTextBlock turns into captions. Returns
 * null only when the header is short. Any exception after that point is printed, and the document
 * is returned as parsed so far, without finish().
 */
fun parseStlFile(fis: FileInputStream): SubtitleDocument? {
    val stl = SubtitleDocument()
    val single1024bytes = ByteArray(1024)
    val single128bytes = ByteArray(128)
    try {
        // Styles must exist before any text block is decoded, because decodeStlTextBlock looks up
        // keys such as whiteU or redI in stl.styles.
        addDefaultStyles(stl)

        if (fis.read(single1024bytes) < 1024) return null

        // Header fields are ASCII digits at fixed offsets: bytes 6-7 give fps, 12-13 the character
        // code table, 238-242 the block count and 243-247 the subtitle count. For example, the
        // bytes "25" give fps 25. A non-numeric field throws NumberFormatException, which the
        // outer catch handles.
        val fps = String(byteArrayOf(single1024bytes[6], single1024bytes[7])).toInt()
        val charCode = String(byteArrayOf(single1024bytes[12], single1024bytes[13])).toInt()
        val OEMlangBytes = ByteArray(32)
        System.arraycopy(single1024bytes, 16, OEMlangBytes, 0, 32)
        val OEMlang = String(OEMlangBytes)
        val EDTBytes = ByteArray(32)
        System.arraycopy(single1024bytes, 48, EDTBytes, 0, 32)
        val EDT = String(EDTBytes)
        val numberOfTTIs =
            String(byteArrayOf(single1024bytes[238], single1024bytes[239], single1024bytes[240], single1024bytes[241], single1024bytes[242])).trim { it <= ' ' }
                .toInt()
        val numberOfsubs = String(
            byteArrayOf(
                single1024bytes[243],
                single1024bytes[244],
                single1024bytes[245],
                single1024bytes[246],
                single1024bytes[247]
            )
        ).trim { it <= ' ' }.toInt()
        val title = OEMlang.trim { it <= ' ' } + " " + EDT.trim { it <= ' ' }
        // A code outside 0..4, or any code other than 0, only adds a log note. Decoding then
        // carries on the same way.
        if (charCode < 0 || charCode > 4) {
            stl.log += "Invalid Character Code table number, corrupt data? will try to parse anyways assuming it is latin.\n\n"
        } else if (charCode != 0) {
            stl.log += "Only latin alphabet supported for import from STL, other languages may produce unexpected results.\n\n"
        }
        var subNumber = 0
        var nextCaption: Caption? = null
        // set while the subtitle goes on in the next block
        var isContinued = false

        // Each pass consumes one 128-byte block. A short read logs how many blocks were read and
        // stops, and the captions stored so far are kept.
        for (i in 0 until numberOfTTIs) {
            val n = fis.read(single128bytes)
            if (n < 128) {
                stl.log += "Unexpected end of file, $i blocks read, expecting $numberOfTTIs blocks in total.\n\n"
                break
            }
            // A fresh Caption starts only when the previous block did not announce a continuation,
            // so all blocks of one subtitle append to the same caption.
            if (!isContinued) nextCaption = Caption()
            // Bytes 1 and 2 form the subtitle number, low byte first; for example, 5 and 1 give
            // 261. A mismatch with the running count is only logged.
            if (single128bytes[1] + 256 * single128bytes[2] != subNumber) {
                stl.log += "Unexpected subtitle number at TTI block $i. Parsing proceeds...\n\n"
            }
            if (single128bytes[3].toInt() == -2) { //comment block, skipped
                isContinued = false
            } else {
                // the last block of a subtitle has extension block number 0xFF
                isContinued = single128bytes[3].toInt() != -1
                // Timecodes are built from the raw byte values as h:m:s:f. For example, bytes 0,
                // 1, 2, 12 with fps 25 give "0:1:2:12/25" for TimeCode to convert.
                val startCode = single128bytes[5].toInt().toString() + ":" +
                            single128bytes[6].toInt() + ":" + single128bytes[7].toInt() +
                            ":" + single128bytes[8].toInt()
                val endCode = single128bytes[9].toInt().toString() + ":" +
                            single128bytes[10].toInt() + ":" +
                            single128bytes[11].toInt() + ":" +
                            single128bytes[12].toInt()
                // decodeStlTextBlock reads justification 1 as left and 3 as right. Byte 15 must be
                // 0 for the text of the block to be decoded at all.
                val justification = single128bytes[14].toInt()
                if (single128bytes[15].toInt() == 0) {
                    val text = ByteArray(112)
                    System.arraycopy(single128bytes, 16, text, 0, 112)
                    // Times are set only on the block that ends a subtitle. Earlier continuation
                    // blocks add text without touching them.
                    if (!isContinued) {
                        nextCaption!!.start = TimeCode("h:m:s:f/fps", "$startCode/$fps")
                        nextCaption.end = TimeCode("h:m:s:f/fps", "$endCode/$fps")
                        decodeStlTextBlock(nextCaption, text, justification, stl)
                    } else {
                        decodeStlTextBlock(nextCaption!!, text, justification, stl)
                    }
                }
                // subNumber counts finished subtitles, so it advances only on the last block of
                // each. Comment blocks never advance it.
                if (!isContinued) {
                    subNumber++
                }
            }
        }
        // A count that differs from the header value is logged, not treated as an error.
        if (subNumber != numberOfsubs) {
            stl.log += "Number of parsed subtitles ($subNumber) different from expected number of subtitles ($numberOfsubs).\n\n"
        }
        fis.close()
        stl.finish()
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return stl
}

/**
 * Parses a Scenarist SCC stream: a header line, then lines made of a timecode, a tab, and
 * space-separated words of four hex digits, timed at 29.97 fps. Returns null when the header
 * differs, a document holding only a log note when the stream is empty, and otherwise the
 * channel-1 captions. Running flags carry colour, underline, italic, channel and buffering state
 * from word to word and across lines. The stream is closed in finally on every path.
 */
fun parseScc(fis: FileInputStream, encoding: String?): SubtitleDocument? {
    val scc = SubtitleDocument()
    val reader = BufferedReader(
        if (encoding != null) InputStreamReader(
            fis,
            encoding
        ) else InputStreamReader(fis)
    )

    try {
        var lineNr = 1
        // A stream with no first line returns a document, not null.
        var sccString = reader.readLine()?.trim { it <= ' ' }
        if (sccString == null) {
            scc.log += "unexpected end of file at line 1, maybe last caption is not complete.\n\n"
            return scc
        }
        // The header comparison ignores case and surrounding whitespace.
        if (!sccString.equals("Scenarist_SCC V1.0", ignoreCase = true)) return null

        addCcStyles(scc)
        scc.log += "Only data from CC channel 1 will be extracted.\n\n"

        var currentStyle: String? = null
        var isUnderLine = false
        var isItalic = false
        var contentLine = ""
        // While isODD is true, printed characters collect in contentLine until code 15 moves them
        // into a new caption. While it is false, they go straight into captura.text.
        var isODD = true
        // isCC1 turns true after a channel-1 miscellaneous control code and false after words
        // flagged for the other channel. Printed characters are kept only while it is true.
        var isCC1 = false
        var captura: Caption? = null
        sccString = reader.readLine()
        try {
            while (sccString != null) {
                val captions = scc.captions
                val line = sccString.trim { it <= ' ' }
                lineNr++
                if (line.isNotEmpty()) {
                    val time_code = line.split("\t").dropLastWhile { it.isEmpty() }
                    // Every word on the line shares this one TimeCode object. Padding words
                    // advance it, and captions started or ended on this line hold the same object.
                    val t = TimeCode("h:m:s:f/fps", time_code[0] + "/29.97")
                    val codes = time_code[1].split(" ").dropLastWhile { it.isEmpty() }
                    var i = 0
                    while (i < codes.size) {
                        // Each word is read as hex. For example, 4869 is 0x4869, which passes the
                        // print test and yields the characters for 0x48 and 0x69, that is H and i.
                        val byteCode = codes[i].toInt(16)
                        // A word with bits in 0x6000 carries two printable characters. A word that
                        // is zero after clearing the top bit of each byte is padding. Every other
                        // word is a control word.
                        if ((byteCode and 0x6000) != 0) { // print characters
                            if (isCC1) {
                                val char1 = ((byteCode and 0x7f00) ushr 8).toByte()
                                val char2 = (byteCode and 0x007f).toByte()
                                if (isODD) {
                                    contentLine = contentLine + decodeStlChar(char1) + decodeStlChar(char2)
                                } else {
                                    captura!!.text += decodeStlChar(char1)
                                    captura.text += decodeStlChar(char2)
                                }
                            }
                        } else if ((byteCode and 0x7f7f) == 0x0000) { // padding
                            // Each padding word, for example 8080, adds one frame at 29.97 fps,
                            // about 33.37 ms, and the sum is truncated to whole milliseconds; 1000
                            // becomes 1033.
                            t.millis = (t.millis + 33.366700033366705).toInt()
                        } else {
                            // A control word sent twice in a row, such as 9420 9420, is acted on
                            // once: this step skips to the copy, and the i++ at the end of the
                            // loop moves past it.
                            if (i + 1 < codes.size && codes[i] == codes[i + 1]) { //redundancy
                                i++
                            }
                            // A word with bit 0x0800 set belongs to the other data channel.
                            // Printed characters are ignored after it until a channel-1
                            // miscellaneous control code.
                            if ((byteCode and 0x0800) != 0) {
                                isCC1 = false
                            } else if ((byteCode and 0x1670) != 0x1420) {
                                if (isCC1) {
                                    // A preamble word starts a new row: <br /> is added if the
                                    // current text is not empty. Bit 0 then sets underline, bit
                                    // 0x0010 forces white, and otherwise bits 1-3 pick the colour,
                                    // with 7 meaning white italic. Example: 0x1041 gives
                                    // underlined white that is not italic.
                                    if ((byteCode and 0x1040) == 0x1040) { // preamble address code
                                        if (isODD && contentLine.isNotEmpty()) {
                                            contentLine += "<br />"
                                        }
                                        if (!isODD && captura!!.text.isNotEmpty()) {
                                            captura.text += "<br />"
                                        }
                                        isUnderLine = (byteCode and 0x0001) == 0x0001
                                        if ((byteCode and 0x0010) == 0x0010) {
                                            isItalic = false
                                            currentStyle = "white"
                                        } else {
                                            when ((byteCode and 0x000e) shr 1) {
                                                1 -> { currentStyle = "green"; isItalic = false }
                                                2 -> { currentStyle = "blue"; isItalic = false }
                                                3 -> { currentStyle = "cyan"; isItalic = false }
                                                4 -> { currentStyle = "red"; isItalic = false }
                                                5 -> { currentStyle = "yellow"; isItalic = false }
                                                6 -> { currentStyle = "magenta"; isItalic = false }
                                                7 -> { currentStyle = "white"; isItalic = true }
                                                else -> { isItalic = false; currentStyle = "white" }
                                            }
                                        }
                                    } else if ((byteCode and 0x1770) != 0x1120) {
                                        if ((byteCode and 0x177c) == 0x1720) {
                                            // tab offsets are ignored
                                        } else if ((byteCode and 0x1770) == 0x1130) { // special character
                                            // Only low nibbles 7 and 9 are mapped. Every other
                                            // special character becomes the replacement character
                                            // U+FFFD.
                                            val special = when (byteCode and 0x000f) {
                                                7 -> "\u266a"
                                                9 -> "\u00a0" //transparent space
                                                else -> "\uFFFD"
                                            }
                                            if (isODD) {
                                                contentLine += special
                                            } else {
                                                captura!!.text += special
                                            }
                                        } else if ((byteCode and 0x1660) == 0x1220 && !isODD) {
                                            // extended characters are not decoded
                                            captura!!.text
                                        }
                                    } else { // Mid-Row information
                                        // Mid-row words set underline from bit 0 and the colour
                                        // from bits 1-3. The value 7 only turns italic on and
                                        // keeps the current colour.
                                        isUnderLine = (byteCode and 0x0001) == 0x0001
                                        when ((byteCode and 0x000e) shr 1) {
                                            0 -> { isItalic = false; currentStyle = "white" }
                                            1 -> { currentStyle = "green"; isItalic = false }
                                            2 -> { currentStyle = "blue"; isItalic = false }
                                            3 -> { currentStyle = "cyan"; isItalic = false }
                                            4 -> { currentStyle = "red"; isItalic = false }
                                            5 -> { currentStyle = "yellow"; isItalic = false }
                                            6 -> { currentStyle = "magenta"; isItalic = false }
                                            7 -> isItalic = true
                                        }
                                    }
                                }
                            } else if ((byteCode and 0x0100) != 0) { // control code of the second data channel
                                isCC1 = false
                            } else { /*control code*/
                                // The low nibble selects the command; for example, 0x942C gives 12
                                // and 0x9429 gives 9. Nibbles without a case change nothing except
                                // marking channel 1 active.
                                when (byteCode and 0x000f) {
                                    0 -> {
                                        contentLine = ""
                                        isODD = true
                                    }
                                    // Code 9 opens a caption at t and routes later characters
                                    // straight into it.
                                    9 -> {
                                        captura = Caption()
                                        captura.start = t
                                        isODD = false
                                    }
                                    // Code 12 closes the open caption at t and stores it under its
                                    // start millis, moving up by one until the key is free. For
                                    // example, two captions starting at 1000 ms land at keys 1000
                                    // and 1001.
                                    12 -> if (captura != null) { /*clear*/
                                        captura.end = t
                                        val start = captura.start
                                        if (start != null) {
                                            var key = start.millis
                                            while (captions.containsKey(key)) {
                                                key++
                                            }
                                            captions.put(key, captura)
                                            captura = Caption()
                                        }
                                    }
                                    // Codes 5-7 close any open caption and give it a style key
                                    // built from colour, U and I, such as redUI. They then open a
                                    // new caption at t. These captions are stored under their
                                    // start millis without the free-key search of code 12.
                                    5, 6, 7 -> {
                                        if (captura != null) {
                                            captura.end = t
                                            var style = ""
                                            style += currentStyle
                                            if (isUnderLine) style += "U"
                                            if (isItalic) style += "I"
                                            captura.style = scc.styles[style]
                                            captions.put(captura.start.millis, captura)
                                        }
                                        captura = Caption()
                                        captura.start = t
                                        contentLine = ""
                                        isODD = false
                                    }
                                    14 -> // erase
                                        contentLine = ""
                                    // Code 15 opens a caption at t whose text starts with whatever
                                    // contentLine has buffered. isODD is left unchanged.
                                    15 -> {
                                        captura = Caption()
                                        captura.start = t
                                        captura.text += contentLine
                                    }
                                }
                                // Every miscellaneous control code marks channel 1 active, so the
                                // printable words after it are kept.
                                isCC1 = true
                            }
                        }
                        i++
                    }
                }
                sccString = reader.readLine()
            }
            val captions = scc.captions
            // The caption still open at end of input gets the fixed end 99:59:59:29 and is stored
            // under a free key, the same way as with code 12.
            if (captura != null) {
                captura.end = TimeCode("h:m:s:f/fps", "99:59:59:29/29.97")
            }
            // without any caption this ends in the handler below
            val lastStart = captura!!.start
            if (lastStart != null) {
                var key = lastStart.millis
                while (captions.containsKey(key)) {
                    key++
                }
                captions.put(key, captura)
            }
            scc.finish()
        } catch (e: NullPointerException) {
            scc.log += "unexpected end of file at line $lineNr, maybe last caption is not complete.\n\n"
        }
        return scc
    } finally {
        fis.close()
    }
}

/**
 * Reads an SSA or v4+ script section by section. [Script Info] sets the version flag and timer.
 * Style sections register CaptionStyle objects by name, and [Events] turns Dialogue lines into
 * captions through parseSsaEvent, so styles must come earlier in the file to be found. Each inner
 * loop stops at the next line starting with [, which becomes the next section header. Reaching end
 * of file inside a section makes readLine()!! throw NullPointerException, which is logged and ends
 * parsing without finish(). The stream is closed in finally either way.
 */
fun parseSsaFile(fis: FileInputStream, encoding: String?): SubtitleDocument {
    val ssa = SubtitleDocument()
    val reader = BufferedReader(
        if (encoding != null) InputStreamReader(
            fis,
            encoding
        ) else InputStreamReader(fis)
    )

    try {
        try {
            var timerPercent = 100f
            var scriptVer = 0
            var numLine = 1
            // numLine counts the lines read, for use in log messages.
            var contentLine: String? = reader.readLine()
            while (contentLine != null) {
                val section = contentLine.trim { it <= ' ' }
                // Lines outside any recognised header are skipped one at a time until a line
                // starting with [ appears.
                if (!section.startsWith("[")) {
                    contentLine = reader.readLine()
                    numLine++
                } else if (section.equals("[Script info]", ignoreCase = true)) {
                    numLine++
                    var infoLine = reader.readLine()!!.trim { it <= ' ' }
                    while (!infoLine.startsWith("[")) {
                        if (infoLine.startsWith("Title:")) {
                            infoLine.split(":").dropLastWhile { it.isEmpty() }[1]
                        } else if (infoLine.startsWith("Original Script:")) {
                            infoLine.split(":").dropLastWhile { it.isEmpty() }[1]
                        } else if (infoLine.startsWith("Script Type:")) {
                            // Script Type v4.00+ sets scriptVer to 1, which parseSsaStyle reads as
                            // the v4+ colour and alignment layout. v4.00 keeps 0, and any other
                            // value only logs a note.
                            if (infoLine.split(":").dropLastWhile { it.isEmpty() }[1].trim { it <= ' ' }.equals(
                                    "v4.00+",
                                    ignoreCase = true
                                )
                            ) {
                                scriptVer = 1
                            } else if (!infoLine.split(":").dropLastWhile { it.isEmpty() }[1].trim { it <= ' ' }.equals(
                                    "v4.00",
                                    ignoreCase = true
                                )
                            ) {
                                ssa.log += "Script version is older than 4.00, it may produce parsing errors."
                            }
                        } else if (infoLine.startsWith("Timer:")) {
                            // A line such as "Timer: 100,0000" reads as 100.0 after the comma
                            // becomes a dot. A value that is not a number throws
                            // NumberFormatException, which propagates to the caller after the
                            // stream is closed.
                            timerPercent =
                                infoLine.split(":").dropLastWhile { it.isEmpty() }[1].trim { it <= ' ' }.replace(',', '.')
                                    .toFloat()
                        }
                        numLine++
                        infoLine = reader.readLine()!!.trim { it <= ' ' }
                    }
                    contentLine = infoLine
                } else if (section.equals("[v4 Styles]", ignoreCase = true) ||
                    section.equals("[v4 Styles+]", ignoreCase = true) ||
                    section.equals("[v4+ Styles]", ignoreCase = true)
                ) {
                    // A section name containing + forces the v4+ layout even when Script Type said
                    // otherwise, and the mismatch is logged.
                    if (section.contains("+") && scriptVer != 1) {
                        ssa.log += "ScriptType should be set to v4:00+ in the [Script Info] section.\n\n"
                        scriptVer = 1
                    }
                    numLine++
                    var formatLine = reader.readLine()!!.trim { it <= ' ' }
                    // Lines before the Format: line are skipped after one log note. The Format
                    // names give the column order for every Style line in the section.
                    if (!formatLine.startsWith("Format:")) {
                        ssa.log += "Format: (format definition) expected at line $formatLine for the styles section\n\n"
                        while (!formatLine.startsWith("Format:")) {
                            numLine++
                            formatLine = reader.readLine()!!.trim { it <= ' ' }
                        }
                    }
                    //Format:
                    val styleLineSsa = formatLine.split(":").dropLastWhile { it.isEmpty() }[1].trim { it <= ' ' }
                        .split(",").dropLastWhile { it.isEmpty() }.toTypedArray()

                    numLine++
                    var styleLine = reader.readLine()!!.trim { it <= ' ' }
                    while (!styleLine.startsWith("[")) {
                        if (styleLine.startsWith("Style:")) {
                            // Style values are split on commas in the order of styleLineSsa.
                            // parseSsaStyle returns a style with a generated name when the value
                            // count and the Format count differ.
                            val contentStyles =
                                styleLine.split(":").dropLastWhile { it.isEmpty() }[1].trim { it <= ' ' }
                                    .split(",").dropLastWhile { it.isEmpty() }.toTypedArray()
                            val style = parseSsaStyle(
                                contentStyles,
                                styleLineSsa,
                                numLine,
                                scriptVer == 1,
                                ssa.log
                            )
                            ssa.styles.put(style.name, style)
                        }
                        numLine++
                        styleLine = reader.readLine()!!.trim { it <= ' ' }
                    }
                    contentLine = styleLine
                } else if (section.equals("[Events]", ignoreCase = true)) {
                    //parse events
                    numLine++
                    var formatLine = reader.readLine()!!.trim { it <= ' ' }
                    ssa.log += "Only dialogue events are considered, all other events are ignored.\n\n"
                    if (!formatLine.startsWith("Format:")) {
                        ssa.log += "Format: (format definition) expected at line $formatLine for the events section\n\n"
                        while (!formatLine.startsWith("Format:")) {
                            numLine++
                            formatLine = reader.readLine()!!.trim { it <= ' ' }
                        }
                    }
                    //Format:
                    val eventFields = formatLine.split(":").dropLastWhile { it.isEmpty() }[1].trim { it <= ' ' }
                        .split(",").dropLastWhile { it.isEmpty() }.toTypedArray()

                    numLine++
                    var eventLine = reader.readLine()!!.trim { it <= ' ' }
                    while (!eventLine.startsWith("[")) {
                        if (eventLine.startsWith("Dialogue:")) {
                            // Splitting on the first colon keeps the colons inside timecodes, and
                            // limit = eventFields.size keeps commas in the last field intact.
                            // Example: with five Format names,
                            // "0,0:00:01.00,0:00:02.00,Default,Hello, world" gives the text
                            // "Hello, world".
                            val contentEvent =
                                eventLine.split(":", limit = 2)[1].trim { it <= ' ' }.split(
                                    ",", limit = eventFields.size
                                ).toTypedArray()
                            val c =
                                parseSsaEvent(contentEvent, eventFields, timerPercent, ssa)
                            // Captions are keyed by start millis, and an occupied key moves up by
                            // one, so events with the same start keep their file order.
                            var start = c.start.millis
                            while (ssa.captions.containsKey(start)) {
                                start++
                            }
                            ssa.captions.put(start, c)
                        }
                        numLine++
                        eventLine = reader.readLine()!!.trim { it <= ' ' }
                    }
                    contentLine = eventLine
                } else if (section.equals("[Fonts]", ignoreCase = true) ||
                    section.equals("[Graphics]", ignoreCase = true)
                ) {
                    // Only the header line is consumed here; the outer loop then skips the plain
                    // lines of the section until the next header.
                    ssa.log += "The section $section is not supported for conversion, all information there will be lost.\n\n"
                    contentLine = reader.readLine()!!.trim { it <= ' ' }
                } else {
                    ssa.log += "Unrecognized section: $section all information there is ignored."
                    contentLine = reader.readLine()!!.trim { it <= ' ' }
                }
            }
            ssa.finish()
        } catch (e: NullPointerException) {
            ssa.log += "unexpected end of file, maybe last caption is not complete.\n\n"
        }
        return ssa
    } finally {
        fis.close()
    }
}

/**
 * Builds a CaptionStyle from one Style line, matching each value to the Format name at the same
 * index. It first takes a generated name from the shared CaptionStyle.counter, which advances on
 * every call; a Name field replaces that name. If the value and Format counts differ, the style
 * with the generated name is returned without reading any field. Colours are passed to
 * CaptionStyle.colorOf with a layout tag chosen by the version flag and by the &H prefix.
 */
fun parseSsaStyle(
    contentFields: Array<String>,
    styleIndex: Array<String>,
    numLine: Int,
    ssaV2: Boolean,
    log: String
): CaptionStyle {
    val style = CaptionStyle("default" + CaptionStyle.counter++)
    var log = log
    if (contentFields.size != styleIndex.size) return style
    for (i in styleIndex.indices) {
        val format = styleIndex[i].trim { it <= ' ' }
        if (format.equals("Name", ignoreCase = true)) {
            style.name = contentFields[i].trim { it <= ' ' }
        } else if (format.equals("Fontname", ignoreCase = true)) {
            style.fontName = contentFields[i].trim { it <= ' ' }
        } else if (format.equals("Fontsize", ignoreCase = true)) {
            style.fontSize = contentFields[i].trim { it <= ' ' }
        } else if (format.equals("PrimaryColour", ignoreCase = true)) {
            val valor = contentFields[i].trim { it <= ' ' }
            // v4+ colours carry an alpha byte before blue, green and red, while older v4 colours
            // have only blue, green and red. Values without &H are decimal.
            if (ssaV2) {
                if (valor.startsWith("&H")) style.color = CaptionStyle.colorOf("&HAABBGGRR", valor)
                else style.color = CaptionStyle.colorOf("decimalCodedAABBGGRR", valor)
            } else {
                if (valor.startsWith("&H")) style.color = CaptionStyle.colorOf("&HBBGGRR", valor)
                else style.color = CaptionStyle.colorOf("decimalCodedBBGGRR", valor)
            }
        } else if (format.equals("BackColour", ignoreCase = true)) {
            val valor = contentFields[i].trim { it <= ' ' }
            if (ssaV2) {
                if (valor.startsWith("&H")) style.backColor = CaptionStyle.colorOf("&HAABBGGRR", valor)
                else style.backColor = CaptionStyle.colorOf("decimalCodedAABBGGRR", valor)
            } else {
                if (valor.startsWith("&H")) {
                    style.backColor = CaptionStyle.colorOf("&HBBGGRR", valor)
                } else {
                    style.backColor = CaptionStyle.colorOf("decimalCodedBBGGRR", valor)
                }

            }
        } else if (format.equals("Bold", ignoreCase = true)) {
            // SSA marks an enabled flag with -1; the text "true", ignoring case, is also accepted.
            style.bold = contentFields[i].trim { it <= ' ' }.let { it == "-1" || java.lang.Boolean.parseBoolean(it) }
        } else if (format.equals("Italic", ignoreCase = true)) {
            style.italic = contentFields[i].trim { it <= ' ' }.let { it == "-1" || java.lang.Boolean.parseBoolean(it) }
        } else if (format.equals("Underline", ignoreCase = true)) {
            style.underline = contentFields[i].trim { it <= ' ' }.let { it == "-1" || java.lang.Boolean.parseBoolean(it) }
        } else if (format.equals("Alignment", ignoreCase = true)) {
            // A non-numeric Alignment throws NumberFormatException out of this method.
            val alignment = contentFields[i].trim { it <= ' ' }.toInt()
            // v4+ numbers follow a keypad grid: 1-3 bottom, 4-6 middle, 7-9 top. For example, 8 is
            // top-center.
            if (ssaV2) {
                when (alignment) {
                    1 -> style.alignment = "bottom-left"
                    2 -> style.alignment = "bottom-center"
                    3 -> style.alignment = "bottom-right"
                    4 -> style.alignment = "mid-left"
                    5 -> style.alignment = "mid-center"
                    6 -> style.alignment = "mid-right"
                    7 -> style.alignment = "top-left"
                    8 -> style.alignment = "top-center"
                    9 -> style.alignment = "top-right"
                    else -> {
                        log += "undefined alignment for style at line $numLine\n\n"
                    }
                }
            } else {
                // Older v4 numbers put 1-3 at the bottom, 5-7 at the top and 9-11 in the middle.
                // For example, 10 is mid-center, and 4 or 8 are undefined.
                when (alignment) {
                    1 -> style.alignment = "bottom-left"
                    2 -> style.alignment = "bottom-center"
                    3 -> style.alignment = "bottom-right"
                    5 -> style.alignment = "top-left"
                    6 -> style.alignment = "top-center"
                    7 -> style.alignment = "top-right"
                    9 -> style.alignment = "mid-left"
                    10 -> style.alignment = "mid-center"
                    11 -> style.alignment = "mid-right"
                    else -> {
                        log += "undefined alignment for style at line $numLine\n\n"
                    }
                }
            }
        }
    }
    return style
}

/**
 * Decodes one 112-byte STL text field into caption.text, reading bytes as signed values. Values
 * -128 to -113 are control codes, -64 to -49 prefix an accented letter, 0 to 31 set colours, and
 * 32 to 127 are literal characters; all other negative values, and control values without a case,
 * are ignored. Text builds up in currentText and is flushed into the caption on a line break or on
 * -113. Code -113 also picks the style and stores the caption in stl.captions.
 */
@Suppress("LocalVariableName")
fun decodeStlTextBlock(
    caption: Caption,
    textBlock: ByteArray,
    justification: Int,
    stl: SubtitleDocument
) {
    // The colour starts as white with underline and italic off on every call, so style codes do
    // not carry over between blocks of one subtitle.
    val sizeByte = textBlock.size
    var i: Int
    var currentStyle = "white"
    var currentText = ""
    var ITALIC = false
    var UNDERLINE = false
    var currentExtraChar: Byte = 0

    i = 0
    while (i < sizeByte) {
        val c = textBlock[i]
        if (c < 0) {
            if (c <= -113) { //control code
                // a doubled code counts once
                if (i + 1 < sizeByte && c == textBlock[i + 1]) {
                    i++
                }
                // After the doubled-code skip, the code is read again at the new index, which
                // holds the same value.
                when (textBlock[i].toInt()) {
                    -128 -> ITALIC = true
                    -127 -> ITALIC = false
                    -126 -> UNDERLINE = true
                    -125 -> UNDERLINE = false
                    -118 -> { //line break
                        caption.text += currentText + "<br />"
                        currentText = ""
                    }
                    -113 -> { //End of caption or line
                        caption.text += currentText
                        // The style key is the colour followed by U and then I, for example redUI,
                        // matching the keys addDefaultStyles prepares.
                        var style = ""
                        style += currentStyle
                        if (UNDERLINE) style = style.plus("U")
                        if (ITALIC) style = style.plus("I")
                        var newStyle = stl.styles[style]
                        // Justification 1 or 3 uses a style named with L or R appended, for
                        // example redUL. That style is built once from the base style by the
                        // two-argument constructor and reused from stl.styles afterwards. Other
                        // justification values keep the base style.
                        if (justification == 1) {
                            style = style.plus("L")
                            if (stl.styles[style] == null) {
                                newStyle = CaptionStyle(style, newStyle)
                                newStyle.alignment = "bottom-left"
                                stl.styles.put(style, newStyle)
                            } else newStyle = stl.styles[style]
                        } else if (justification == 3) {
                            style = style.plus("R")
                            if (stl.styles[style] == null) {
                                newStyle = CaptionStyle(style, newStyle)
                                newStyle.alignment = "bottom-rigth"
                                stl.styles.put(style, newStyle)
                            } else newStyle = stl.styles[style]
                        }
                        caption.style = newStyle

                        // a start time that is already taken moves on by one
                        var start = caption.start.millis
                        while (stl.captions.containsKey(start)) {
                            start++
                        }
                        stl.captions.put(start, caption)
                        currentText = ""
                        // Setting i to the block size ends the scan, so bytes after the first -113
                        // are never read.
                        i = sizeByte
                    }
                }
            } else if (c in -64..-49) {              //extended character
                // The prefix is held until the next printable byte and applies to that byte only.
                currentExtraChar = c
            }
        } else if (c < 32) { //color code
            // a doubled code counts once
            if (i + 1 < sizeByte && c == textBlock[i + 1]) i++
            when (textBlock[i]) {
                // Colour codes 0 to 7 pick the base of the style key. Values 8 to 31 leave it
                // unchanged.
                0.toByte() -> currentStyle = "black"
                1.toByte() -> currentStyle = "red"
                2.toByte() -> currentStyle = "green"
                3.toByte() -> currentStyle = "yellow"
                4.toByte() -> currentStyle = "blue"
                5.toByte() -> currentStyle = "magenta"
                6.toByte() -> currentStyle = "cyan"
                7.toByte() -> currentStyle = "white"
            }
        } else {
            val c2 = c
            val b = byteArrayOf(c2)
            // Bytes 32 to 127 become the matching ASCII character.
            var literal = String(b)
            // With a prefix pending, a listed prefix and letter pair becomes one accented
            // character. An unlisted pair keeps the plain letter and drops the prefix.
            if (currentExtraChar != 0.toByte()) {
                val currentChar = textBlock[i]
                literal = when {
                    currentExtraChar.compareTo(-62) == 0 && currentChar.compareTo(101) == 0 -> "\u00E9" // é
                    currentExtraChar.compareTo(-56) == 0 && currentChar.compareTo(105) == 0 -> "\u00EF" // ï
                    currentExtraChar.compareTo(-63) == 0 && currentChar.compareTo(97) == 0 -> "\u00E0" // à
                    currentExtraChar.compareTo(-56) == 0 && currentChar.compareTo(101) == 0 -> "\u00EB" // ë
                    currentExtraChar.compareTo(-61) == 0 && currentChar.compareTo(101) == 0 -> "\u00EA" // ê
                    currentExtraChar.compareTo(-63) == 0 && currentChar.compareTo(117) == 0 -> "\u00F9" // ù
                    currentExtraChar.compareTo(-61) == 0 && currentChar.compareTo(105) == 0 -> "\u00EE" // î
                    currentExtraChar.compareTo(-63) == 0 && currentChar.compareTo(101) == 0 -> "\u00E8" // è
                    currentExtraChar.compareTo(-61) == 0 && currentChar.compareTo(97) == 0 -> "\u00E2" // â
                    currentExtraChar.compareTo(-61) == 0 && currentChar.compareTo(111) == 0 -> "\u00F4" // ô
                    currentExtraChar.compareTo(-61) == 0 && currentChar.compareTo(117) == 0 -> "\u00FB" // û
                    currentExtraChar.compareTo(-53) == 0 && currentChar.compareTo(99) == 0 -> "\u00E7" // ç
                    currentExtraChar.compareTo(-56) == 0 && currentChar.compareTo(97) == 0 -> "\u00E4" // ä
                    currentExtraChar.compareTo(-56) == 0 && currentChar.compareTo(111) == 0 -> "\u00F6" // ö
                    currentExtraChar.compareTo(-56) == 0 && currentChar.compareTo(117) == 0 -> "\u00FC" // ü
                    else -> literal
                }
                currentExtraChar = 0
            }
            currentText += literal
        }
        i++
    }
}

// Unlinks the matching entry from its hash chain and returns its index, or -1 when there is none.
fun findEntryIndex(
    key: Any?, value: Any?, mask: Int, table: Any, entries: IntArray, keys: Array<Any?>, values: Array<Any?>?
): Int {
    // A table slot holds an entry index plus one, with 0 meaning empty. Each entries word keeps
    // the hash bits above mask and, in the mask bits, the next entry of its chain plus one.
    // Example: mask 7 and hash 0x2B give slot 3 and keyHash 0x28.
    val hash = PermissionUtils.hashOf(key)
    val tableIndex = hash and mask
    var next = readTableEntry(tableIndex, table)

    /** 0 indicates "nothing here"  */
    if (next == 0) {
        return -1
    }

    val hashPrefixMask = mask.inv()
    val keyHash = hash and hashPrefixMask
    var prevEntry = -1 // index of previous entry in same chain
    while (true) {
        val entry = next - 1 // we stored index+1 as the next entry but we need the real index
        val entryBits = entries[entry]
        // An entry matches when its stored hash prefix and its key agree, and also its value when
        // values is given. Entries whose prefix differs are passed over without comparing keys.
        if ((entryBits and hashPrefixMask) == keyHash
            && valuesEqual(key, keys[entry])
            && (values == null || valuesEqual(value, values[entry]))
        ) {
            // Unlinking copies the next pointer of the removed entry into the link that pointed at
            // it. For a chain head that link is the table slot; otherwise it is the low bits of
            // the previous entry, set through mergeBits so its hash prefix stays.
            val newNext = entryBits and mask
            if (prevEntry == -1) { // entry is at the head of the chain
                writeTableEntry(table, tableIndex, newNext)
            } else {
                // otherwise entry is in the middle of chain - set next from prev to next
                entries[prevEntry] = mergeBits(entries[prevEntry], newNext, mask)
            }
            return entry
        }
        next = entryBits and mask
        if (next == 0) {
            return -1
        }
        prevEntry = entry
    }
}

/**
 * Reads a slot as an unsigned value, so byte and short tables hold values up to 255 and 65535; for
 * example, the byte -1 reads as 255. A table that is neither a ByteArray nor a ShortArray must be
 * an IntArray, or the cast throws ClassCastException.
 */
@Suppress("LocalVariableName")
fun readTableEntry(tableIndex: Int, table: Any): Int = when (table) {
    is ByteArray -> table[tableIndex].toInt() and 0xFF
    is ShortArray -> table[tableIndex].toInt() and 0xFFFF
    else -> (table as IntArray)[tableIndex]
}

/**
 * Stores next in the element width of the table. toByte and toShort keep the low bits, which
 * readTableEntry reads back as unsigned, so 255 stored in a ByteArray comes back as 255.
 */
fun writeTableEntry(table: Any, tableIndex: Int, next: Int) {
    when (table) {
        is ByteArray -> table[tableIndex] = next.toByte()
        is ShortArray -> table[tableIndex] = next.toShort()
        else -> (table as IntArray)[tableIndex] = next
    }
}

/**
 * Compares through equals, with two nulls counting as equal.
 */
fun objectsEqual(a: Any?, b: Any?): Boolean =
    if (a == null) b == null else a.equals(b)

/**
 * Reference identity is checked first, then Kotlin ==, which also treats two nulls as equal.
 */
fun valuesEqual(a: Any?, b: Any?): Boolean =
    a === b || a == b

/**
 * Closes a non-null closeable and discards any Exception from close(). Errors still propagate.
 */
fun closeQuietly(closeable: Closeable?) {
    try {
        closeable?.close()
    } catch (_: Exception) {
    }
}

/**
 * For example, "a" joinKeys "b" gives a two-field key that splitFields splits back into ["a",
 * "b"].
 */
infix fun String.joinKeys(other: String): String {
    val separator = '\u001F'
    return this + separator + other
}

fun encodeKeyParts(tail: String?, vararg parts: String?): String {
    val separator = '\u001F'
    return buildString {
        parts.forEachIndexed { index, part ->
            if (index > 0) append(separator)
            append(part)
        }
        if (tail != null) {
            append('\u001E')
            append(tail)
        }
    }
}

@Suppress("LocalVariableName")
fun addCcStyles(stl: SubtitleDocument) {
    // create styles for everything:
    //default ones
    val white_ = CaptionStyle("white")
    val whiteU_ = StyleRegistry.deriveStyle(stl.styles, white_.name, white_, "whiteU", white_)
    whiteU_.underline = true
    val whiteUI_ = StyleRegistry.deriveStyle(stl.styles, white_.name + "U", whiteU_, "whiteUI", whiteU_)
    whiteUI_.italic = true
    val whiteI = StyleRegistry.deriveStyle(stl.styles, white_.name + "UI", whiteUI_, "whiteI", whiteUI_)
    whiteI.underline = false
    stl.styles.put("whiteI", whiteI)
    val green_ = CaptionStyle("green")
    green_.color = CaptionStyle.colorOf("name","green")
    val greenU_ = StyleRegistry.deriveStyle(stl.styles, green_.name, green_, "greenU", green_)
    greenU_.underline = true
    val greenUI_ = StyleRegistry.deriveStyle(stl.styles, green_.name + "U", greenU_, "greenUI", greenU_)
    greenUI_.italic = true
    val greenI = StyleRegistry.deriveStyle(stl.styles, green_.name + "UI", greenUI_, "greenI", greenUI_)
    greenI.underline = false
    stl.styles.put("greenI", greenI)
    val blue_ = CaptionStyle("blue")
    blue_.color = CaptionStyle.colorOf("name","blue")
    val blueU_ = StyleRegistry.deriveStyle(stl.styles, blue_.name, blue_, "blueU", blue_)
    blueU_.underline = true
    val blueUI_ = StyleRegistry.deriveStyle(stl.styles, blue_.name + "U", blueU_, "blueUI", blueU_)
    blueUI_.italic = true
    val blueI = StyleRegistry.deriveStyle(stl.styles, blue_.name + "UI", blueUI_, "blueI", blueUI_)
    blueI.underline = false
    stl.styles.put("blueI", blueI)
    val cyan_ = CaptionStyle("cyan")
    cyan_.color = CaptionStyle.colorOf("name","cyan")
    val cyanU_ = StyleRegistry.deriveStyle(stl.styles, cyan_.name, cyan_, "cyanU", cyan_)
    cyanU_.underline = true
    val cyanUI_ = StyleRegistry.deriveStyle(stl.styles, cyan_.name + "U", cyanU_, "cyanUI", cyanU_)
    cyanUI_.italic = true
    val cyanI = StyleRegistry.deriveStyle(stl.styles, cyan_.name + "UI", cyanUI_, "cyanI", cyanUI_)
    cyanI.underline = false
    stl.styles.put("cyanI", cyanI)
    val red_ = CaptionStyle("red")
    red_.color = CaptionStyle.colorOf("name","red")
    val redU_ = StyleRegistry.deriveStyle(stl.styles, red_.name, red_, "redU", red_)
    redU_.underline = true
    val redUI_ = StyleRegistry.deriveStyle(stl.styles, red_.name + "U", redU_, "redUI", redU_)
    redUI_.italic = true
    val redI = StyleRegistry.deriveStyle(stl.styles, red_.name + "UI", redUI_, "redI", redUI_)
    redI.underline = false
    stl.styles.put("redI", redI)
    val yellow_ = CaptionStyle("yellow")
    yellow_.color = CaptionStyle.colorOf("name","yellow")
    val yellowU_ = StyleRegistry.deriveStyle(stl.styles, yellow_.name, yellow_, "yellowU", yellow_)
    yellowU_.underline = true
    val yellowUI_ = StyleRegistry.deriveStyle(stl.styles, yellow_.name + "U", yellowU_, "yellowUI", yellowU_)
    yellowUI_.italic = true
    val yellowI = StyleRegistry.deriveStyle(stl.styles, yellow_.name + "UI", yellowUI_, "yellowI", yellowUI_)
    yellowI.underline = false
    stl.styles.put("yellowI", yellowI)
    val magenta_ = CaptionStyle("magenta")
    magenta_.color = CaptionStyle.colorOf("name","magenta")
    val magentaU_ = StyleRegistry.deriveStyle(stl.styles, magenta_.name, magenta_, "magentaU", magenta_)
    magentaU_.underline = true
    val magentaUI_ = StyleRegistry.deriveStyle(stl.styles, magenta_.name + "U", magentaU_, "magentaUI", magentaU_)
    magentaUI_.italic = true
    val magentaI = StyleRegistry.deriveStyle(stl.styles, magenta_.name + "UI", magentaUI_, "magentaI", magentaUI_)
    magentaI.underline = false
    stl.styles.put("magentaI", magentaI)
}

/**
 * Builds the same families as addCcStyles for the STL parser. Here white also gets its named
 * colour, and a black family is added, because decodeStlTextBlock selects black for colour code 0.
 */
@Suppress("LocalVariableName")
fun addDefaultStyles(stl: SubtitleDocument) {
    // create styles for everything:
    //default ones
    val white_ = CaptionStyle("white")
    white_.color = CaptionStyle.colorOf("name","white")
    val whiteU_ = StyleRegistry.deriveStyle(stl.styles, white_.name, white_, "whiteU", white_)
    whiteU_.underline = true
    val whiteUI_ = StyleRegistry.deriveStyle(stl.styles, white_.name + "U", whiteU_, "whiteUI", whiteU_)
    whiteUI_.italic = true
    val whiteI = StyleRegistry.deriveStyle(stl.styles, white_.name + "UI", whiteUI_, "whiteI", whiteUI_)
    whiteI.underline = false
    stl.styles.put("whiteI", whiteI)
    val green_ = CaptionStyle("green")
    green_.color = CaptionStyle.colorOf("name","green")
    val greenU_ = StyleRegistry.deriveStyle(stl.styles, green_.name, green_, "greenU", green_)
    greenU_.underline = true
    val greenUI_ = StyleRegistry.deriveStyle(stl.styles, green_.name + "U", greenU_, "greenUI", greenU_)
    greenUI_.italic = true
    val greenI = StyleRegistry.deriveStyle(stl.styles, green_.name + "UI", greenUI_, "greenI", greenUI_)
    greenI.underline = false
    stl.styles.put("greenI", greenI)
    val blue_ = CaptionStyle("blue")
    blue_.color = CaptionStyle.colorOf("name","blue")
    val blueU_ = StyleRegistry.deriveStyle(stl.styles, blue_.name, blue_, "blueU", blue_)
    blueU_.underline = true
    val blueUI_ = StyleRegistry.deriveStyle(stl.styles, blue_.name + "U", blueU_, "blueUI", blueU_)
    blueUI_.italic = true
    val blueI = StyleRegistry.deriveStyle(stl.styles, blue_.name + "UI", blueUI_, "blueI", blueUI_)
    blueI.underline = false
    stl.styles.put("blueI", blueI)
    val cyan_ = CaptionStyle("cyan")
    cyan_.color = CaptionStyle.colorOf("name","cyan")
    val cyanU_ = StyleRegistry.deriveStyle(stl.styles, cyan_.name, cyan_, "cyanU", cyan_)
    cyanU_.underline = true
    val cyanUI_ = StyleRegistry.deriveStyle(stl.styles, cyan_.name + "U", cyanU_, "cyanUI", cyanU_)
    cyanUI_.italic = true
    val cyanI = StyleRegistry.deriveStyle(stl.styles, cyan_.name + "UI", cyanUI_, "cyanI", cyanUI_)
    cyanI.underline = false
    stl.styles.put("cyanI", cyanI)
    val red_ = CaptionStyle("red")
    red_.color = CaptionStyle.colorOf("name","red")
    val redU_ = StyleRegistry.deriveStyle(stl.styles, red_.name, red_, "redU", red_)
    redU_.underline = true
    val redUI_ = StyleRegistry.deriveStyle(stl.styles, red_.name + "U", redU_, "redUI", redU_)
    redUI_.italic = true
    val redI = StyleRegistry.deriveStyle(stl.styles, red_.name + "UI", redUI_, "redI", redUI_)
    redI.underline = false
    stl.styles.put("redI", redI)
    val yellow_ = CaptionStyle("yellow")
    yellow_.color = CaptionStyle.colorOf("name","yellow")
    val yellowU_ = StyleRegistry.deriveStyle(stl.styles, yellow_.name, yellow_, "yellowU", yellow_)
    yellowU_.underline = true
    val yellowUI_ = StyleRegistry.deriveStyle(stl.styles, yellow_.name + "U", yellowU_, "yellowUI", yellowU_)
    yellowUI_.italic = true
    val yellowI = StyleRegistry.deriveStyle(stl.styles, yellow_.name + "UI", yellowUI_, "yellowI", yellowUI_)
    yellowI.underline = false
    stl.styles.put("yellowI", yellowI)
    val magenta_ = CaptionStyle("magenta")
    magenta_.color = CaptionStyle.colorOf("name","magenta")
    val magentaU_ = StyleRegistry.deriveStyle(stl.styles, magenta_.name, magenta_, "magentaU", magenta_)
    magentaU_.underline = true
    val magentaUI_ = StyleRegistry.deriveStyle(stl.styles, magenta_.name + "U", magentaU_, "magentaUI", magentaU_)
    magentaUI_.italic = true
    val magentaI = StyleRegistry.deriveStyle(stl.styles, magenta_.name + "UI", magentaUI_, "magentaI", magentaUI_)
    magentaI.underline = false
    stl.styles.put("magentaI", magentaI)
    val black_ = CaptionStyle("black")
    black_.color = CaptionStyle.colorOf("name","black")
    val blackU_ = StyleRegistry.deriveStyle(stl.styles, black_.name, black_, "blackU", black_)
    blackU_.underline = true
    val blackUI_ = StyleRegistry.deriveStyle(stl.styles, black_.name + "U", blackU_, "blackUI", blackU_)
    blackUI_.italic = true
    val blackI = StyleRegistry.deriveStyle(stl.styles, black_.name + "UI", blackUI_, "blackI", blackUI_)
    blackI.underline = false
    stl.styles.put("blackI", blackI)
}

/**
 * Allocates an empty slot table for readTableEntry and writeTableEntry. size must be a power of
 * two from 2 to 2^30. Example: 256 gives a ByteArray, 512 and 65536 a ShortArray, and 131072 an
 * IntArray, while 1 or 3 throw IllegalArgumentException.
 */
fun createTable(size: Int): Any {
    if (size < 2 || size > 1 shl 30 || Integer.highestOneBit(size) != size) {
        throw IllegalArgumentException("must be power of 2 between 2^1 and 2^30: $size")
    }
    // the smallest element type that can hold every entry index
    return when {
        size <= 1 shl 8 -> ByteArray(size)
        size <= 1 shl 16 -> ShortArray(size)
        else -> IntArray(size)
    }
}

// Maps a closed caption character code to its text.
fun decodeStlChar(code: Byte): String = when (code.toInt()) {
    // Code 0 yields nothing, and the listed codes get the replacement shown. Every other code
    // becomes the character with that number; for example, 72 becomes H.
    0 -> ""
    42 -> "\uFFFD"
    92 -> "\u00E9"
    94 -> "\u00ED"
    95 -> "\u00F3"
    96 -> "\u00FA"
    123 -> "\u00E7"
    124 -> "\uFFFD"
    125 -> "\u00D1"
    126 -> "\u00F1"
    127 -> "|"
    else -> code.toInt().toChar().toString()
}

/**
 * Converts dp to pixels with the display density and rounds by adding 0.5 and truncating. Example:
 * at density 2, 10 dp gives 20 px, and 0.2 dp gives 0.4 px, which rounds to 0 and is returned as
 * 1.
 */
fun dpToPx(context: Context, dp: Float): Int {
    val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
    val rounded = (px + 0.5).toInt()
    // a positive size never rounds down to nothing
    return if (rounded != 0 || !(px > 0f)) rounded else 1
}

/**
 * Cubic ease-in-out from 0 to change over duration. t measures time in half-durations: the first
 * half rises as half times t cubed, and the second half mirrors it. Example with change 10 and
 * duration 2: time 0.5 gives 0.625, time 1 gives 5, and time 2 gives 10.
 */
fun easeInOutCubic(time: Float, change: Float, duration: Float): Float {
    val t = time / (duration / 2.0f)
    val half = change / 2.0f
    return if (t < 1.0f) {
        half * t * t * t + 0.0f
    } else {
        val shifted = t - 2.0f
        (shifted * shifted * shifted + 2.0f) * half + 0.0f
    }
}

/**
 * Grows the capacity by half plus one. When that is still below minCapacity, it jumps to the
 * smallest power of two at or above minCapacity. Example: old 10 gives 16, and old 10 with min 40
 * gives highestOneBit(39) shl 1, which is 64. A negative minCapacity is read as an overflowed
 * count and raises AssertionError.
 */
fun expandedCapacity(oldCapacity: Int, minCapacity: Int): Int {
    if (minCapacity < 0) {
        throw AssertionError("cannot store more than MAX_VALUE elements")
    }
    var newCapacity = oldCapacity + (oldCapacity shr 1) + 1
    if (newCapacity < minCapacity) {
        newCapacity = Integer.highestOneBit(minCapacity - 1) shl 1
    }
    // an overflow shows as a negative capacity
    return if (newCapacity < 0) Int.MAX_VALUE else newCapacity
}

/**
 * Searches albums by name in two passes. First come names starting with s; if fewer than 7 come
 * back, names where s appears after at least one character are added to the same list. The result
 * is capped at 7 through a subList view. s goes into the LIKE pattern as it is, so % or _ inside
 * it act as wildcards.
 */
fun Context.searchAlbums(s: String): List<CacheRecord> {
        val mSelectionArgs = arrayOf("${s}%")
        val projection = arrayOf(
            MediaStore.Audio.Albums._ID,
            MediaStore.Audio.AlbumColumns.ALBUM,
            MediaStore.Audio.AlbumColumns.ARTIST,
            MediaStore.Audio.AlbumColumns.ARTIST_ID,
            MediaStore.Audio.AlbumColumns.NUMBER_OF_SONGS,
            MediaStore.Audio.AlbumColumns.FIRST_YEAR
        )
        var limitedResultAlbums: List<CacheRecord>
        val cursorAlbum = MediaStoreUtils.query(
            this, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI!!,
            projection,
            MediaStore.Audio.AlbumColumns.ALBUM + " LIKE ?",
            mSelectionArgs,
            MediaStore.Audio.AlbumColumns.ALBUM + " COLLATE NOCASE "
        )
        val results = readAlbumCursor(cursorAlbum)
        // limitedResultAlbums is the same list object as results, so the rows added below are part
        // of what it returns.
        limitedResultAlbums = results
        if (results.size < 7) {
            val selectionArgs = arrayOf("%_${s}%")
            val projectionN = arrayOf(
                MediaStore.Audio.Albums._ID,
                MediaStore.Audio.AlbumColumns.ALBUM,
                MediaStore.Audio.AlbumColumns.ARTIST,
                MediaStore.Audio.AlbumColumns.ARTIST_ID,
                MediaStore.Audio.AlbumColumns.NUMBER_OF_SONGS,
                MediaStore.Audio.AlbumColumns.FIRST_YEAR
            )
            val cursorN = MediaStoreUtils.query(
                this,MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI!!,
                projectionN,
                MediaStore.Audio.AlbumColumns.ALBUM + " LIKE ?",
                selectionArgs,
                MediaStore.Audio.AlbumColumns.ALBUM + " COLLATE NOCASE "
            )
            results.addAll(readAlbumCursor(cursorN))
        }
        if (results.size >= 7) {
            // too many
            return results.subList(0, 7)
        }
        return limitedResultAlbums
}

/**
 * Reads rows by position in the projection order of searchAlbums, and only id, title and artist go
 * into each CacheRecord. A null or empty cursor gives an empty list, and the cursor is closed
 * after reading.
 */
fun readAlbumCursor(cursorAlbum: Cursor?): ArrayList<CacheRecord> {
        val albumList = ArrayList<CacheRecord>()
        if (cursorAlbum != null && cursorAlbum.moveToFirst()) {
            do {
                val id = cursorAlbum.getLong(0)
                val title: String? = cursorAlbum.getString(1)
                val artist: String? = cursorAlbum.getString(2)
                val artistId: Long = cursorAlbum.getLong(3)
                val albumSongCount: Int = cursorAlbum.getInt(4)
                val year: Int = cursorAlbum.getInt(5)
                albumList.add(CacheRecord(id, title, artist))
            } while (cursorAlbum.moveToNext())
        }
        cursorAlbum?.close()
        return albumList
    }

/**
 * Runs the same two-pass search as searchAlbums over artist names: prefix matches first, then
 * mid-name matches when there are fewer than 7, with the result capped at 7.
 */
fun Context.searchArtists(s: String): List<SizedRecord> {
        val mSelectionArgs = arrayOf("${s}%")
        val projection = arrayOf(
            MediaStore.Audio.Artists._ID,
            MediaStore.Audio.ArtistColumns.ARTIST,
            MediaStore.Audio.ArtistColumns.NUMBER_OF_ALBUMS,
            MediaStore.Audio.ArtistColumns.NUMBER_OF_TRACKS
        )
        var limitedResultArtists: List<SizedRecord>
        val cursorArtist = MediaStoreUtils.query(
            this,MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI!!,
            projection,
            MediaStore.Audio.ArtistColumns.ARTIST + " LIKE ?",
            mSelectionArgs,
            MediaStore.Audio.ArtistColumns.ARTIST + " COLLATE NOCASE "
        )
        val results = readArtistCursor(cursorArtist)
        // This is the same list object as results, so the second pass's rows are included.
        limitedResultArtists = results
        if (results.size < 7) {
            val selectionArgs = arrayOf("%_${s}%")
            val projectionN = arrayOf(
                MediaStore.Audio.Artists._ID,
                MediaStore.Audio.ArtistColumns.ARTIST,
                MediaStore.Audio.ArtistColumns.NUMBER_OF_ALBUMS,
                MediaStore.Audio.ArtistColumns.NUMBER_OF_TRACKS
            )
            val cursorN = MediaStoreUtils.query(
                this,MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI!!,
                projectionN,
                MediaStore.Audio.ArtistColumns.ARTIST + " LIKE ?",
                selectionArgs,
                MediaStore.Audio.ArtistColumns.ARTIST + " COLLATE NOCASE "
            )
            results.addAll(readArtistCursor(cursorN))
        }
        if (results.size >= 7) {
            // too many
            return results.subList(0, 7)
        }
        return limitedResultArtists
}

    /**
     * Column indices follow the projection of searchArtists: id, name, album count, track count.
     * SizedRecord takes them in the order album count, track count, name, id. A null or empty
     * cursor gives an empty list, and the cursor is closed here.
     */
    fun readArtistCursor(cursorArtist: Cursor?): ArrayList<SizedRecord> {
        val artistList =
            ArrayList<SizedRecord>()
        if (cursorArtist != null && cursorArtist.moveToFirst()) {
            do {
                val id = cursorArtist.getLong(0)
                val artist: String? = cursorArtist.getString(1)
                val albumsCount: Int = cursorArtist.getInt(2)
                val songCount: Int = cursorArtist.getInt(3)
                artistList.add(SizedRecord(albumsCount, songCount, artist, id))
            } while (cursorArtist.moveToNext())
        }
        cursorArtist?.close()
        return artistList
    }
