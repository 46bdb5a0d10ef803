package com.tormelin.ereader.core.util

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec

/** DES (ECB, PKCS5 padding) with the key its caller gives; the result is Base64. */
class DESAlgorithm private constructor() {
    fun encrypt(key: String, text: String): String {
        // DESKeySpec uses the key's first 8 UTF-8 bytes, and a shorter key throws
        // InvalidKeyException.
        val secretKey = SecretKeyFactory.getInstance("DES").generateSecret(DESKeySpec(key.toByteArray()))
        val cipher = Cipher.getInstance("DES/ECB/PKCS5Padding").apply { init(Cipher.ENCRYPT_MODE, secretKey) }
        // NO_WRAP keeps the Base64 on one line, with no line breaks.
        return Base64.encodeToString(cipher.doFinal(text.toByteArray()), Base64.NO_WRAP)
    }

    companion object {
        private val instance = DESAlgorithm()

        @JvmStatic
        fun getInstance() = instance
    }
}
