/*
 * Attaches signed client information to each request passing through this interceptor. intercept
 * collects device, app, account and locale fields into a map. It then adds an MD5 of the request
 * body to a copy of that map and signs the copy through buildSignature, an HMAC-SHA256 keyed by
 * the component's app key. The map plus the signature is serialized with Gson into the clientinfo
 * header, next to a fixed signature-version header and a User-Agent that is built once and reused.
 */
package com.tormelin.ereader.http

import android.content.res.Resources
import android.os.Build
import androidx.core.os.ConfigurationCompat
import com.tormelin.component.core.CDComponent
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.util.AppUtil
import com.google.gson.Gson
import java.io.IOException
import java.net.URLEncoder
import java.nio.charset.Charset
import java.security.MessageDigest
import java.util.Locale
import java.util.TimeZone
import java.util.TreeMap
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okhttp3.Interceptor
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer

class CDHttpHeaderInterceptor : Interceptor {

    /**
     * A serialization failure yields an empty string, so the clientinfo header is then sent empty
     * rather than failing the request.
     */
    fun toJson3(obj: Any?): String {
        return try {
            Gson().toJson(obj)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Returns an empty string for null or empty params or on any exception; otherwise returns the
     * hex HMAC of the sorted, joined pairs.
     */
    fun buildSignature(params: Map<String, Any?>?): String {
        var paramTemp = ""
        try {
            params?.let {
                if (it.isNullOrEmpty()) {
                    return paramTemp
                }

                // 将Map的key按字符串顺序（忽略大小写）进行排序
                val map = TreeMap<String, Any?> { s1, s2 -> s1.compareTo(s2, true) }
                // Because the comparator ignores case, keys that differ only in case count as one
                // entry, so only one of their values is signed.
                map.putAll(it)
                for ((key, value) in map) {
                    // Values are joined by their string form, so a null value becomes the text
                    // null; e.g. {b=2, A=1} sorts to A=1&b=2 once the trailing & is dropped.
                    paramTemp += key + "=" + value + "&"
                }
                // 去最后一个&
                if (paramTemp.length > 1 && paramTemp.endsWith("&")) paramTemp = paramTemp.substring(
                    0,
                    paramTemp.length - 1
                )

                // 最终待加密参数列表
                return hmacSha256(paramTemp, CDComponent.getInstance().getAppKey())
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            return ""
        }
        return paramTemp
    }

    /**
     * Copies the body into an in-memory okio Buffer and decodes it as UTF-8; a null body or a
     * write failure gives an empty string, which the caller still hashes.
     */
    fun readRequestBody(requestBody: RequestBody?): String {
        if (requestBody == null) {
            return ""
        }
        var buffer: Buffer? = null
        try {
            buffer = Buffer()
            requestBody.writeTo(buffer)
            val str = buffer.readUtf8()
            return str
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        } finally {
            try {
                buffer?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return ""
    }

    /**
     * Hashes the UTF-8 bytes and writes two lowercase hex digits per byte; bytes under 0x10 get a
     * leading zero, e.g. 0x05 becomes 05.
     */
    fun md5(str: String): String {
        try {
            val digest = MessageDigest.getInstance("MD5").digest(str.toByteArray())
            val sb = StringBuilder()
            for (b in digest) {
                val i: Int = b.toInt() and 0xff
                if (i < 0x10) sb.append('0')
                sb.append(Integer.toHexString(i))
            }
            return sb.toString()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            return ""
        }
    }

    fun hmacSha256(data: String, key: String): String {
        try {
            val sha256_HMAC = Mac.getInstance("HmacSHA256")
            val keySpec = SecretKeySpec(key.toByteArray(Charset.forName("UTF-8")), "HmacSHA256")
            sha256_HMAC.init(keySpec)
            val array = sha256_HMAC.doFinal(data.toByteArray(Charset.forName("UTF-8")))
            val sb = StringBuilder()
            for (b in array) {
                // OR-ing in 0x100 forces three hex digits and the substring keeps the last two,
                // e.g. byte 0x0a becomes 10a and then 0a.
                sb.append(
                    Integer.toHexString(b.toInt() and 0xFF or 0x100).substring(1, 3)
                )
            }
            return sb.toString()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            return ""
        }
    }

    /**
     * Gives seconds east of UTC. Daylight saving is counted only when it is in effect now,
     * e.g. a +1h zone with 1h DST gives 7200 in summer and 3600 otherwise.
     */
    fun getUtcOffset(): Int {
        val timeZone = TimeZone.getDefault()
        return timeZone.getOffset(System.currentTimeMillis()) / 1000
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var headers = HashMap<String, Any?>()
        // If reading any of these fields throws, the remaining ones are skipped, but the request
        // still goes out with what was collected.
        try {
            //region 基础信息
            val instance = CDComponent.getInstance()
            headers["device"] = Build.MODEL
            headers["device2"] = Build.DEVICE
            headers["sw"] = instance.screenWidth
            headers["sh"] = instance.screenHeight
            headers["osver"] = Build.VERSION.RELEASE
            headers["appver"] = instance.appVersion
            headers["corever"] = instance.coreVersion
            headers["mt"] = instance.mt
            headers["x"] = instance.productX
            headers["appid"] = instance.appId
            headers["langid"] = instance.langId
            headers["chl"] = instance.channel
            headers["androidid"] = instance.androidId
            headers["UniqueCdReaderId"] = instance.androidId
            headers["sid"] = instance.sid
            headers["guid"] = instance.guid
            headers["userid"] = instance.userId
            headers["utcoffset"] = getUtcOffset()
            headers["supportutctime"] = 1
            headers["timestamp"] = System.currentTimeMillis()
            headers["ver"] = instance.serverProtocolVersion
            // The first system locale wins; Locale.getDefault is only the fallback when that list
            // is empty.
            var syslanguage = ConfigurationCompat.getLocales(Resources.getSystem().configuration).get(0)
            if (syslanguage == null){
                syslanguage = Locale.getDefault()
            }
            headers["syslanguage"] = syslanguage
            headers["idfa"] = instance.googleAdId
            headers["locale"] = syslanguage
            headers["build"] = Build.ID
            headers["sendid"] = instance.sendId
            CDConfigs.also {
                if (!it.appsflyerUID.isNullOrBlank()){
                    headers["afuid"] = it.appsflyerUID
                }
                if (!it.facebookAnonymousId.isNullOrBlank()){
                    headers["fbanonid"] = it.facebookAnonymousId
                }
                if (!it.firebaseInstanceId.isNullOrBlank()){
                    headers["firebaseInstanceId"] = it.firebaseInstanceId
                }
                // Unlike the ids above, which are left out when blank, IsNewInstall is sent as 1
                // or 0 whenever this point is reached.
                if(it.isFirstInstallRun){
                    headers["IsNewInstall"] = 1
                }else{
                    headers["IsNewInstall"] = 0
                }
            }
            //endregion
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // 请求体的MD5参与签名
        val paramsMd5 = md5(readRequestBody(request.body))
        // The body hash goes only into this copy, so it is signed but not sent in clientinfo; sign
        // is added to the original map, so it is never part of its own input.
        headers.toMutableMap().also {
            it["body"] = paramsMd5
            headers["sign"] = buildSignature(it)
        }
        // Built once per interceptor instance and cached in userAgent; the app name is URL-encoded
        // as UTF-8.
        if (userAgent.isBlank()) {
            // 格式：AppName/versionName(packageName;android;系统版本)
            userAgent = URLEncoder.encode(
                AppUtil.getAppName(
                    CDApplication.appContext
                ), "UTF-8"
            ) + "/" + AppUtil.getVersionName(CDApplication.appContext) + "(" + CDApplication.appContext.getPackageName() + ";android;" + Build.VERSION.RELEASE + ")"
        }

        // header replaces any existing value with the same name rather than adding a second one.
        val newBuilder = request.newBuilder()
            .header("clientinfo", toJson3(headers))
            .header("x-sign-version", "v2")
            .header("User-Agent", userAgent)
        val newRequset = newBuilder.build()
        return chain.proceed(newRequset)
    }

    var userAgent: String = ""
}
