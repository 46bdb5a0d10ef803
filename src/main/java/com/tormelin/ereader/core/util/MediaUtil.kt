/*
 * Saves image and video data into the shared media store and returns the content Uri of the new
 * entry, or null when a step fails. Each save inserts a row with insertImage or insertVideo, opens
 * an output stream on the returned Uri, copies the data, then calls the matching finish method, so
 * insert must come before open and finish. From Android 10 the row is placed by relative path and
 * flagged pending until the finish step clears the flag. Below Android 10 a real file in the
 * public directory is chosen, renamed with a counter until findImageUri or findVideoUri finds no
 * clash, and handed through an OutputFileTaker so the finish step can record its size and request
 * a media scan.
 */
package com.tormelin.ereader.core.util

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.net.toUri
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

object MediaUtil {

    @JvmField
    val directoryPictures: String = Environment.DIRECTORY_PICTURES

    /**
     * Video counterpart of directoryPictures, used the same way by insertVideo.
     */
    @JvmField
    val directoryMovies: String = Environment.DIRECTORY_MOVIES

    /**
     * 保存视频数据流到uri
     * @param inputStream 数据流
     * @param context 用于解析uri
     * @param fileName 视频文件名，带后缀名
     * @param albumName 保存到的文件夹
     */
    @Throws(IOException::class)
    fun saveVideoStream(
        inputStream: InputStream,
        context: Context,
        fileName: String,
        albumName: String?
    ): Uri? {
        val contentResolver = context.contentResolver

        // Stays empty from Android 10; below it insertVideo stores the chosen file here for
        // finishVideoWrite.
        val outputFileTaker = OutputFileTaker()

        // Null when the album directory cannot be created or the insert is refused; nothing has
        // been written yet.
        val uri = insertVideo(contentResolver, fileName, albumName, outputFileTaker) ?: return null

        val outputStream: OutputStream = openOutputStream(uri, contentResolver) ?: return null
        // If copyTo throws, the IOException propagates, finishVideoWrite is skipped and the
        // inserted row is left as it is, still pending from Android 10.
        outputStream.use { outStream ->
            inputStream.use { inStream ->
                inStream.copyTo(outStream)

                // Runs inside both use blocks, so it happens before either stream is closed.
                finishVideoWrite(uri, context, contentResolver, outputFileTaker.outputFile)
            }
        }
        return uri
    }

    /**
     * 保存图片数据流到uri
     * @param inputStream 数据流
     * @param context 用于解析uri
     * @param fileName 图片文件名，带后缀名
     * @param albumName 保存到的文件夹
     */
    @Throws(IOException::class)
    fun saveImageStream(
        inputStream: InputStream,
        context: Context,
        fileName: String,
        albumName: String?
    ): Uri? {
        val contentResolver = context.contentResolver

        // Same flow as saveVideoStream, with the image insert and finish methods.
        val outputFileTaker = OutputFileTaker()

        val uri = insertImage(contentResolver, fileName, albumName, outputFileTaker) ?: return null

        val outputStream: OutputStream = openOutputStream(uri, contentResolver) ?: return null
        // A failing copy skips finishImageWrite and leaves the inserted row in place.
        outputStream.use { outStream ->
            inputStream.use { inStream ->
                inStream.copyTo(outStream)

                finishImageWrite(uri, context, contentResolver, outputFileTaker.outputFile)
            }
        }
        return uri
    }

    /**
     * @return 视频已存在就返回视频uri，不存在就返回null
     */
    fun findVideoUri(contentResolver: ContentResolver, videoPath: String): Uri? {
        // Only the below-Android-10 branch of insertVideo calls this to test name clashes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10 及以上不查询
            return null
        }
        // 低版本，文件可读并存在，直接返回file uri
        val f = File(videoPath)
        // A readable file on disk counts as taken even when the media store has no row for it; a
        // file Uri is returned.
        if (f.canRead() && f.exists()) {
            return f.toUri()
        }
        val antiDuplicateSaveUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        // Otherwise the path is matched exactly against the DATA column; only the first matching
        // row is used.
        val ffileQuery = contentResolver.query(
            antiDuplicateSaveUri,
            arrayOf(MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA),
            MediaStore.MediaColumns.DATA + " == ?",
            arrayOf(videoPath),
            null
        )
            ?: return null
        //判断当前文件是否存在，如果存在就直接返回该file对应的Uri
        ffileQuery.use { cursor ->
            //判断当前文件是否存在，如果存在就直接返回该file对应的Uri
            if (cursor.moveToNext()) {
                //当前文件存在,返回该文件的uri
                val columnIndex =
                    cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)
                val id = cursor.getLong(columnIndex)
                return ContentUris.withAppendedId(antiDuplicateSaveUri, id)
            }
        }
        return null
    }

    fun findImageUri(contentResolver: ContentResolver, imagePath: String): Uri? {
        // Same lookup as findVideoUri, against the image table.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10 及以上不查询
            return null
        }
        // 低版本，文件可读并存在，直接返回file uri
        val f = File(imagePath)
        if (f.canRead() && f.exists()) {
            return f.toUri()
        }
        val antiQuery = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val antiDupQuery = contentResolver.query(
            antiQuery,
            arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA),
            MediaStore.MediaColumns.DATA + " == ?",
            arrayOf(imagePath),
            null
        )
            ?: return null
        //判断当前文件是否存在，如果存在就直接返回该file对应的Uri
        antiDupQuery.use { cursor ->
            //判断当前文件是否存在，如果存在就直接返回该file对应的Uri
            if (cursor.moveToNext()) {
                // Query target file, if it is already found, then just return it.
                val columnIndex =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                val id = cursor.getLong(columnIndex)
                return ContentUris.withAppendedId(antiQuery, id)
            }
        }
        return null
    }

    fun openOutputStream(
        uri: Uri,
        resolver: ContentResolver
    ): OutputStream? {
        return try {
            // A FileNotFoundException becomes null; other exceptions from the resolver propagate
            // to the caller.
            resolver.openOutputStream(uri)
        } catch (e: FileNotFoundException) {
            return null
        }
    }

    fun insertVideo(
        contentResolver: ContentResolver,
        fileName: String,
        albumName: String?,
        outputFileTaker: OutputFileTaker?,
    ): Uri? {
        val values = ContentValues()
        // The MIME type is only set when the suffix is recognised; otherwise the column is left
        // for the media store to fill.
        val mimeType = getVideoMimeType(fileName)
        if (mimeType != null) {
            values.put(MediaStore.Video.VideoColumns.MIME_TYPE, mimeType)
        }
        // The media store dates are in seconds, so the milliseconds are divided down, truncating:
        // 5999 ms becomes 5.
        val nowTimeInSecond = System.currentTimeMillis() / 1000
        values.put(MediaStore.MediaColumns.DATE_ADDED, nowTimeInSecond)
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, nowTimeInSecond)
        val uri: Uri?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10 使用相对路径
            var saveDirectory = directoryMovies
            if (albumName != null) {
                // With albumName "Books" the relative path becomes "Movies/Books"; with null it
                // stays "Movies".
                saveDirectory += "/$albumName"
            }
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, saveDirectory)
            // Keeps the row pending until finishVideoWrite sets the flag back to 0.
            values.put(MediaStore.MediaColumns.IS_PENDING, 1)
            uri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        } else {
            // Android 10 以下，获取公共目录
            var parent: File = Environment.getExternalStoragePublicDirectory(directoryMovies)
            if (albumName != null) {
                parent = File(parent, albumName)
            }
            // The directory must already exist or be created here; otherwise no row is inserted.
            if (!parent.exists() && !parent.mkdirs()) {
                return null
            }
            var saveFile = File(parent, fileName)

            // 避免重名，找到不存在的文件名作为保存路径
            val filePrefix = saveFile.nameWithoutExtension
            val fileExtension = saveFile.extension
            var queryUri =
                findVideoUri(
                    contentResolver,
                    saveFile.absolutePath
                )
            var postfix = 1
            // If "clip.mp4" and "clip(1).mp4" are both taken, the loop tries "clip(2).mp4" next;
            // postfix keeps counting until a free name is found.
            while (queryUri != null) {
                val newFileName = "$filePrefix($postfix).$fileExtension"
                saveFile = File(parent, newFileName)
                queryUri =
                    findVideoUri(
                        contentResolver,
                        saveFile.absolutePath
                    )
                ++postfix
            }

            values.put(MediaStore.MediaColumns.DISPLAY_NAME, saveFile.name)
            // Below Android 10 the row is tied to this absolute path, which is where the output
            // stream writes.
            values.put(MediaStore.MediaColumns.DATA, saveFile.absolutePath)
            // Lets the caller pass the file on to finishVideoWrite for its size.
            outputFileTaker?.outputFile = saveFile

            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        }
        // A null result from insert is passed straight back and treated as failure by the save
        // methods.
        return contentResolver.insert(uri, values)
    }

    fun insertImage(
        contentResolver: ContentResolver,
        fileName: String,
        albumName: String?,
        outputFileTaker: OutputFileTaker?,
    ): Uri? {
        val values = ContentValues()
        val mimeType = getImageMimeType(fileName)
        if (mimeType != null) {
            // This constant is inherited from MediaColumns, so it names the same MIME type column.
            values.put(MediaStore.Video.VideoColumns.MIME_TYPE, mimeType)
        }
        val nowTimeInSecond = System.currentTimeMillis() / 1000
        values.put(MediaStore.MediaColumns.DATE_ADDED, nowTimeInSecond)
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, nowTimeInSecond)

        val uri: Uri?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10 使用相对路径
            var saveDirectory = directoryPictures
            if (albumName != null) {
                saveDirectory += "/$albumName"
            }
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, saveDirectory)
            // Keeps the row pending until finishImageWrite clears it.
            values.put(MediaStore.MediaColumns.IS_PENDING, 1)

            uri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        } else {
            // Android 10 以下，获取公共目录
            var parent: File = Environment.getExternalStoragePublicDirectory(directoryPictures)
            if (albumName != null) {
                parent = File(parent, albumName)
            }
            // Without an existing or newly created directory no row is inserted.
            if (!parent.exists() && !parent.mkdirs()) {
                return null
            }
            var saveFile = File(parent, fileName)

            // 避免重名，找到不存在的文件名作为保存路径
            val filePrefix = saveFile.nameWithoutExtension
            val fileExtension = saveFile.extension
            var queryUri =
                findImageUri(
                    contentResolver,
                    saveFile.absolutePath
                )
            var postfix = 1
            // Same counter scheme as insertVideo: "cover.jpg" taken gives "cover(1).jpg", then
            // "cover(2).jpg" and so on.
            while (queryUri != null) {
                val newFileName = "$filePrefix($postfix).$fileExtension"
                saveFile = File(parent, newFileName)
                queryUri =
                    findImageUri(
                        contentResolver,
                        saveFile.absolutePath
                    )
                ++postfix
            }

            values.put(MediaStore.MediaColumns.DISPLAY_NAME, saveFile.name)
            values.put(MediaStore.MediaColumns.DATA, saveFile.absolutePath)
            // Read later by finishImageWrite to store the file size.
            outputFileTaker?.outputFile = saveFile

            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        }
        return contentResolver.insert(uri, values)
    }

    fun getVideoMimeType(fileName: String): String? {
        // Matching is by lowercased suffix, first match wins, so "CLIP.MP4" gives "video/mp4".
        val lowerCase = fileName.lowercase()
        if (lowerCase.endsWith(".mp4") || lowerCase.endsWith(".mp4v")) {
            return "video/mp4"
        }
        // Some suffixes here have no leading dot, so any name ending in "mpg", such as "a.mpg" or
        // "xmpg", matches.
        if (lowerCase.endsWith(".mpa") || lowerCase.endsWith("mod") || lowerCase.endsWith(".mpe")
            || lowerCase.endsWith(".mpeg") || lowerCase.endsWith("mpg") || lowerCase.endsWith("mpv2")
        ) {
            return "video/mpeg"
        }
        if (lowerCase.endsWith(".mov") || lowerCase.endsWith(".mqv")) {
            return "video/mp4"
        }

        return null
    }

    fun getImageMimeType(fileName: String): String? {
        // Lowercased first, so "Cover.JPEG" gives "image/jpeg"; unknown suffixes give null.
        val lowerCase = fileName.lowercase()

        if (lowerCase.endsWith(".png")) {
            return "image/png"
        }
        if (lowerCase.endsWith(".jpg") || lowerCase.endsWith(".jpeg")) {
            return "image/jpeg"
        }
        if (lowerCase.endsWith(".webp")) {
            return "image/webp"
        }
        if (lowerCase.endsWith(".gif")) {
            return "image/gif"
        }

        return null
    }

    /**
     * android 10之下需要多一步保存到数据库步骤
     */
    fun finishVideoWrite(
        uri: Uri,
        context: Context,
        resolver: ContentResolver,
        outputFile: File?
    ) {
        val values = ContentValues()
        // Below Android 10 the size is recorded and a scan requested; from Android 10 only the
        // pending flag is cleared.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Android < 10 ，保存文件大小
            if (outputFile != null) {
                // When no file was captured the update runs with no values.
                values.put(MediaStore.MediaColumns.SIZE, outputFile.length())
            }
            resolver.update(uri, values, null, null)
            // Asks the media scanner to index the new entry.
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri)
            context.sendBroadcast(intent)
        } else {
            // Android 10+
            values.put(MediaStore.Video.Media.IS_PENDING, 0)
            resolver.update(uri, values, null, null)
        }
    }

    /**
     * android 10之下需要多一步保存到数据库步骤
     */
    fun finishImageWrite(
        uri: Uri,
        context: Context,
        resolver: ContentResolver,
        outputFile: File?
    ) {
        val values = ContentValues()
        // Same split by Android version as finishVideoWrite.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Android < 10 ，保存文件大小
            if (outputFile != null) {
                values.put(MediaStore.MediaColumns.SIZE, outputFile.length())
            }
            resolver.update(uri, values, null, null)
            // Requests a media scan of the new image entry.
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri)
            context.sendBroadcast(intent)
        } else {
            // Android 10+
            values.put(MediaStore.Images.Media.IS_PENDING, 0)
            resolver.update(uri, values, null, null)
        }
    }

    /**
     * 保存视频数据文件到uri
     * @param file 数据文件
     * @param context 用于解析uri
     * @param fileName 视频文件名，带后缀名
     * @param albumName 保存到的文件夹
     */
    @Throws(IOException::class)
    fun saveVideoFile(
        file: File,
        context: Context,
        fileName: String,
        albumName: String?
    ): Uri? {
        // A missing or unreadable source returns null before any row is inserted.
        if (!file.canRead() || !file.exists()) {
            return null
        }
        // The file stream is closed here once saveVideoStream returns or throws.
        return file.inputStream().use {
            saveVideoStream(it, context, fileName, albumName)
        }
    }

    /**
     * 保存图片数据文件到uri
     * @param file 数据文件
     * @param context 用于解析uri
     * @param fileName 图片文件名，带后缀名
     * @param albumName 保存到的文件夹
     */
    @Throws(IOException::class)
    fun saveImageFile(
        file: File,
        context: Context,
        fileName: String,
        albumName: String?
    ): Uri? {
        // Returns null before inserting anything when the source cannot be read.
        if (!file.canRead() || !file.exists()) {
            return null
        }
        // The file stream is closed once saveImageStream returns or throws.
        return file.inputStream().use {
            saveImageStream(it, context, fileName, albumName)
        }
    }

    /**
     * Mutable holder filled by the insert methods below Android 10 and read by the save methods
     * for the finish step.
     */
    class OutputFileTaker(var outputFile: File? = null)
}
