/*
 * Computes lowercase hex MD5 digests of a file's content or of a string's bytes, and
 * Base64-encodes byte arrays. Each function logs failures and returns "" instead of throwing.
 */
package com.tormelin.ereader.core.util

import android.util.Base64
import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest

object CipherUtil {
    /**
     * [获取文件内容的MD5值]
     * @param file 文件
     * @return 文件内容的MD5
     */
    fun getFileMd5(file: File): String {
        try {
            // Missing paths and directories return "" before any hashing starts.
            if (!file.isFile) {
                return ""
            }
            val digest = MessageDigest.getInstance("MD5")
            // Reads in 1024-byte chunks, so memory use does not grow with file size.
            val buffer = ByteArray(1024)
            val fis = FileInputStream(file)
            var len = fis.read(buffer, 0, 1024)
            while (len != -1) {
                digest.update(buffer, 0, len)
                len = fis.read(buffer, 0, 1024)
            }
            fis.close()
            val bytes = digest.digest()
            val sb = StringBuilder()
            for (byte in bytes) {
                // Masking turns a signed byte into 0..255, so -1 becomes 255 ("ff"). Values under
                // 0x10 get a leading zero, so 10 gives "0a", and the result is always 32
                // characters.
                val b = 0xff and byte.toInt()
                if (b < 0x10) {
                    sb.append(0)
                }
                sb.append(Integer.toHexString(b))
            }
            return sb.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }

    /**
     * [计算字符串的MD5值]
     * @param str 字符串原文
     * @return 字符串的MD5值
     */
    fun getStringMd5(str: String): String {
        try {
            // toByteArray with no charset encodes the string as UTF-8 before hashing.
            val bytes = MessageDigest
                .getInstance("MD5")
                .digest(str.toByteArray())
            val buffer = StringBuilder()
            for (b in bytes) {
                val v = b.toInt() and 0xFF
                if (v < 16) {
                    buffer.append("0")
                }
                buffer.append(Integer.toHexString(v))
            }
            return buffer.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * BASE64编码
     * @param key 待编码的字节数组
     * @return 编码后的字符串
     */
    fun encodeBase64(key: ByteArray): String {
        try {
            // Base64.DEFAULT wraps lines at 76 characters and ends with a newline, so the result
            // contains line breaks.
            return Base64.encodeToString(key, Base64.DEFAULT)
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }
}
