/*
 * Holds stateless top-level helpers: building request parameter maps, AES-encrypting and
 * decrypting text under a key read from AccIdCache, building length-limited log tags, probing
 * connectivity and the SIM operator through the shared CommonUtils context, composing checkable
 * drawables, and filling a ProfileCommonRowView from a LoginDeviceBean. None of the functions
 * keeps state of its own. encryptText and decryptText derive the padded key the same way on every
 * call, so one reverses the other only while the cached key value stays the same. getNetworkType
 * calls isNetworkAvailable before anything else, and both log helpers go through buildLogTag. The
 * JvmName annotation exposes everything to Java as static methods of AppUtils.
 */
@file:JvmName("AppUtils")

package app.util3

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import app.account.AccountTypes
import app.cache.AccIdCache
import app.util2.CommonUtils
import app.support.AccountValidator
import com.chen.apilibrary.bean.BaseRequestBean
import com.chen.apilibrary.bean.LoginDeviceBean
import com.linkoo.chat.R
import com.tencent.qcloud.tuikit.timcommon.component.ProfileCommonRowView
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.LinkedHashMap
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/** 构造 userName / type 类型的 LinkedHashMap，账号与类型不匹配时抛出异常 */
fun buildAccountParams(accountType: Int, accountValue: String?): LinkedHashMap<String, String?> {
    // The validator decides whether the value fits the given type; on a mismatch nothing is built
    // and the caller gets IllegalArgumentException instead of a map.
    if (!AccountValidator.isValidAccount(accountType, accountValue)) {
        throw IllegalArgumentException("Invalid account for request type")
    }
    // linkedMapOf keeps insertion order, so userName always comes before type when the map is
    // iterated or serialized.
    return linkedMapOf(
        "userName" to accountValue,
        "type" to AccountTypes.typeName(accountType)
    )
}

/** 根据账号字符串识别类型：包含 @ 的返回 2，否则返回 1 */
fun getAccountType(value: String?): Int =
    if (value?.indexOf('@') ?: -1 >= 0) 2 else 1

// ========== Security Utils ==========
fun decryptText(text: String?): String? {
    // Null and empty input skip all work and fall through to the final return, which hands the
    // input back unchanged.
    if (!TextUtils.isEmpty(text)) {
        val key = AccIdCache.value
        val cipher: Cipher
        var value: ByteArray?
        try {
            // A key longer than 16 characters returns the input itself, so callers get back an
            // unprocessed value in place of plaintext.
            if (key.length > 16) {
                //秘钥超过16位时不解密，原样返回
                System.out.print("Key长度 > 16位")
                return text
            }
            val keyLength = key.length
            var key1 = key
            // Padding with NUL characters brings the key to 16 characters; a 6-character key, for
            // example, gets 10 NULs. With single-byte characters that yields a 16-byte AES-128
            // key. Multibyte UTF-8 characters push the byte count past 16, and then cipher.init
            // throws and the catch returns the input.
            if (keyLength < 16) { //判断秘钥是否为16位,如果小于的话在后面补\0
                val builder = StringBuilder(key1)
                for (i in 0 until 16 - keyLength) {
                    builder.append("\u0000")
                }
                key1 = builder.toString()
            }
            val keyBytes = key1.toByteArray(StandardCharsets.UTF_8)
            val keySpec = SecretKeySpec(keyBytes, "AES")
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, keySpec)
            val codec = org.apache.commons.codec.binary.Base64()
            // The input is expected in Base64 text form, and decoding turns it back into the raw
            // cipher bytes that doFinal needs.
            value = text?.toByteArray(StandardCharsets.UTF_8)
            // 密文先经编解码器还原为字节，再交给 AES 解密
            if (value != null && value.size != 0) {
                value = codec.decode(value)
            }
        } catch (e: Exception) {
            // Setup failures, such as an invalid key length or a missing algorithm, are printed,
            // and the input comes back unchanged.
            e.printStackTrace()
            return text
        }
        try {
            // doFinal throws on anything that is not validly padded ciphertext for this key, for
            // example text that was never encrypted. That exception is swallowed and control
            // reaches the final return of the original text.
            val decrypted = String(cipher.doFinal(value), StandardCharsets.UTF_8)
            // An empty plaintext is treated as a failed decryption, and the non-empty input is
            // returned instead.
            if (TextUtils.isEmpty(decrypted) && !TextUtils.isEmpty(text)) {
                return text
            }
            return decrypted
        } catch (ignored: Exception) {
        }
    }
    return text
}

fun encryptText(text: String?): String? {
    if (TextUtils.isEmpty(text)) {
        return text
    }
    val key = AccIdCache.value
    try {
        // This is the same key check and padding as in decryptText, so both functions derive an
        // identical key from the same cached value.
        if (key.length > 16) {
            //秘钥超过16位时不加密，原样返回
            System.out.print("Key长度 > 16位")
            return text
        }
        val keyLength = key.length
        var key1 = key
        if (keyLength < 16) { //判断秘钥是否为16位,如果小于的话在后面补\0
            val builder: StringBuilder = StringBuilder(key1)
            for (i in 0 until 16 - keyLength) {
                builder.append("\u0000")
            }
            key1 = builder.toString()
        }
        val keyBytes = key1.toByteArray(StandardCharsets.UTF_8)
        val keySpec = SecretKeySpec(keyBytes, "AES")
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, keySpec)
        // The isEmpty check at the top guarantees text is non-null here.
        var encrypted: ByteArray? = cipher.doFinal(text!!.toByteArray(StandardCharsets.UTF_8))
        val codec = org.apache.commons.codec.binary.Base64()
        // 加密结果再经编解码器转换为可显示的字节
        if (encrypted != null && encrypted.size != 0) {
            // Base64 encoding makes the cipher bytes printable, and decryptText undoes exactly
            // this step before decrypting.
            encrypted = codec.encode(encrypted)
        }
        val result = if (encrypted == null) null else String(encrypted, StandardCharsets.UTF_8)
        if (TextUtils.isEmpty(result) && !TextUtils.isEmpty(text)) {
            return text
        }
        return result
    } catch (e: Exception) {
        e.printStackTrace()
        // On any failure the plain input is returned, so callers may receive either ciphertext or
        // the original text.
        return text
    }
}

/**
 * A null string passes through as null rather than becoming an empty array.
 */
fun getUtf8Bytes(value: String?): ByteArray? =
    value?.toByteArray(StandardCharsets.UTF_8)

fun bytesToUtf8String(bytes: ByteArray?): String? =
    bytes?.let { String(it, StandardCharsets.UTF_8) }

/** 生成日志 tag，Android O 以下 tag 长度限制为 23 个字符。 */
fun buildLogTag(suffix: String): String {
    // The prefix takes 9 characters, which leaves 14 for the suffix before truncation applies.
    val tag = "TRuntime.$suffix"
    // Before Android O, Log.isLoggable throws for tags longer than 23 characters. A 15-character
    // suffix gives a 24-character tag, which is cut to 23; on O and later the full tag is kept.
    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && tag.length > 23) {
        tag.substring(0, 23)
    } else {
        tag
    }
}

fun logDebug(suffix: String, format: String, arg: Any?) {
    val tag = buildLogTag(suffix)
    // The check comes first, so String.format runs only when debug logging is enabled for that
    // tag; the format must use at most one argument.
    if (Log.isLoggable(tag, Log.DEBUG)) {
        Log.d(tag, String.format(format, arg))
    }
}

fun logError(throwable: Exception?, suffix: String, message: String?) {
    val tag = buildLogTag(suffix)
    if (Log.isLoggable(tag, Log.ERROR)) {
        // Log.e appends the stack trace of throwable when it is non-null.
        Log.e(tag, message, throwable)
    }
}

// ========== Network Utils ==========
fun isNetworkAvailable(): Boolean {
    // Any throwable, for example from a missing permission, makes this report true, so callers
    // proceed rather than treat the failed check as being offline.
    return try {
        val cm =
            CommonUtils.fastChatContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // With no ConnectivityManager or no active network, the chain yields null and the elvis
        // returns false.
        val network = cm?.activeNetwork
        val capabilities = cm?.getNetworkCapabilities(network)
        capabilities?.hasCapability(
            NetworkCapabilities.NET_CAPABILITY_INTERNET
        ) ?: false
    } catch (e: Throwable) {
        true
    }
}

/** 获取运营商名称，异常时返回空字符串 */
@SuppressLint("HardwareIds", "MissingPermission")
fun getSimOperatorName(): String {
    return try {
        // A missing telephony service returns an empty string before any code lookup.
        val tm = CommonUtils.fastChatContext.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            ?: return ""
        // 根据 getSimOperator() 返回的运营商代码映射名称，未知代码原样返回
        val mccMnc = tm.simOperator
        // Listed MCC+MNC codes map to display names, and any other non-empty code is returned
        // as-is.
        if (TextUtils.isEmpty(mccMnc)) "" else when (mccMnc) {
            "46000", "46002", "46007", "46020" -> "中国移动"
            "46001", "46006", "46009" -> "中国联通"
            "46003", "46005", "46011" -> "中国电信"
            else -> mccMnc
        }
    } catch (ignored: Throwable) {
        ""
    }
}

/** 获取网络类型: 1=WIFI, 2=2G, 3=3G, 4=4G, 5=5G, 0=未知, -1=无网络或异常 */
@SuppressLint("MissingPermission")
fun getNetworkType(): Int {
    return try {
        // Here -1 comes from the capability check, before the deprecated NetworkInfo is queried.
        if (!isNetworkAvailable()) return -1
        @Suppress("DEPRECATION")
        val activeNetwork = try {
            val cm = CommonUtils.fastChatContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            cm?.activeNetworkInfo
        } catch (ignored: Throwable) { null }
        if (activeNetwork == null) return -1
        // WiFi gives 1. Transports other than WiFi and mobile, such as Ethernet, skip both
        // branches and end at 0.
        if (activeNetwork.type == ConnectivityManager.TYPE_WIFI) return 1
        if (activeNetwork.type == ConnectivityManager.TYPE_MOBILE) {
            // Radio subtypes are grouped by generation; IWLAN is counted as 4G.
            return when (activeNetwork.subtype) {
                TelephonyManager.NETWORK_TYPE_GPRS,
                TelephonyManager.NETWORK_TYPE_EDGE,
                TelephonyManager.NETWORK_TYPE_CDMA,
                TelephonyManager.NETWORK_TYPE_1xRTT,
                TelephonyManager.NETWORK_TYPE_IDEN,
                TelephonyManager.NETWORK_TYPE_GSM -> 2

                TelephonyManager.NETWORK_TYPE_LTE,
                TelephonyManager.NETWORK_TYPE_IWLAN -> 4

                TelephonyManager.NETWORK_TYPE_NR -> 5

                TelephonyManager.NETWORK_TYPE_UMTS,
                TelephonyManager.NETWORK_TYPE_HSDPA,
                TelephonyManager.NETWORK_TYPE_HSUPA,
                TelephonyManager.NETWORK_TYPE_HSPA,
                TelephonyManager.NETWORK_TYPE_EVDO_0,
                TelephonyManager.NETWORK_TYPE_EVDO_A,
                TelephonyManager.NETWORK_TYPE_EVDO_B,
                TelephonyManager.NETWORK_TYPE_EHRPD,
                TelephonyManager.NETWORK_TYPE_HSPAP,
                TelephonyManager.NETWORK_TYPE_TD_SCDMA -> 3

                else -> {
                    // Unlisted subtypes fall back to matching by name, ignoring case: a subtype
                    // named "wcdma" yields 3, and other names yield 0.
                    val sub: String = activeNetwork.subtypeName
                    if (sub.equals("TD-SCDMA", true)
                        || sub.equals("WCDMA", true)
                        || sub.equals("CDMA2000", true)
                    ) 3 else 0
                }
            }
        }
        0
    } catch (ignored: Throwable) {
        -1
    }
}

// ========== Collection Utils ==========
fun toBaseRequestBean(map: Map<*, *>): BaseRequestBean {
    val requestBean = BaseRequestBean()
    for ((key, value) in map) {
        // Each key and value is cast to String?, so a non-String entry throws ClassCastException.
        // Parameters are added in the map's iteration order.
        requestBean.addParams(key as String?, value as String?)
    }
    return requestBean
}

/** 创建选中/未选中两种状态的 Drawable，[withFade] 为 true 时加上短时淡入淡出。 */
fun createCheckableDrawable(
    context: Context?,
    normalDrawable: Drawable?,
    checkedDrawable: Drawable?,
    withFade: Boolean
): StateListDrawable {
    val stateListDrawable = StateListDrawable()
    // StateListDrawable picks the first state set that matches, so the checked entry has to come
    // before the unchecked one.
    stateListDrawable.addState(intArrayOf(android.R.attr.state_checked), checkedDrawable)
    stateListDrawable.addState(intArrayOf(-android.R.attr.state_checked), normalDrawable)
    if (withFade) {
        // context is dereferenced only when fading is requested, so a null context with withFade
        // true throws.
        val duration: Int = context!!.resources.getInteger(android.R.integer.config_shortAnimTime)
        stateListDrawable.setEnterFadeDuration(duration)
        stateListDrawable.setExitFadeDuration(duration)
    }
    return stateListDrawable
}

// ========== LoginDevice display Utils ==========
/**
 * 绑定登录设备行的展示数据。
 * 负责解析 [bean] 的设备类型/登录时间，并应用到 [row]。
 *
 * @param row            要绑定的目标行
 * @param bean           登录设备 bean
 * @param rightLabel     右侧显示的文字，为 null 时显示设备端类型；为"当前"时使用当前设备样式
 */
fun bindLoginDeviceRow(
    row: ProfileCommonRowView,
    bean: LoginDeviceBean,
    rightLabel: String?
) {
    var rawType: String? = bean.loginDeviceType
    if (TextUtils.isEmpty(rawType)) {
        // When the device type is empty or null, deviceId is split instead.
        rawType = bean.deviceId
    }
    // 与 Java 的 String.split 一致：去掉末尾的空段
    val segments = rawType?.let { "#".toPattern().split(it) } ?: arrayOf<String>()
    // The first segment becomes the title, for example "Model X" from "Model X#Android#pad". If
    // splitting leaves no segments, the whole raw value is used. "Unknown Device" appears only
    // when both fields are null.
    var os: String = if (segments.isNotEmpty()) {
        segments[0]
    } else if (rawType != null) {
        rawType
    } else {
        "Unknown Device"
    }
    var osDetail: String?
    var shadowColor: Int
    var iconRes: Int
    var startColor: Int

    // The second segment names the platform, and a third segment equal to "pad" marks a tablet.
    // For example, "Model X#Android#pad" gives 平板端, ic_pad and the orange color pair.
    if (segments.size >= 2) {
        osDetail = segments[1]
        if ("Android".equals(osDetail, ignoreCase = true) || "iOS".equals(
                osDetail,
                ignoreCase = true
            )
        ) {
            if (segments.size >= 3 && "pad".equals(segments[2], ignoreCase = true)) {
                osDetail = "平板端"; iconRes = R.drawable.ic_pad
            } else {
                osDetail = "手机端"; iconRes = R.drawable.ic_phone
            }
            shadowColor = 0xFFF59E0B.toInt(); startColor = 0xFFFF8A3D.toInt()

        } else if ("PC".equals(osDetail, ignoreCase = true)) {
            osDetail = "电脑端"; iconRes = R.drawable.ic_pc
            shadowColor = 0xFF22B8D9.toInt(); startColor = 0xFF10B981.toInt()
        } else if ("WEB".equals(osDetail, ignoreCase = true)) {
            osDetail = "网页端"; iconRes = R.drawable.ic_pc
            shadowColor = 0xFF22B8D9.toInt(); startColor = 0xFF10B981.toInt()
        } else {
            // An unrecognised platform keeps the raw second segment as the right-hand text, with
            // the grey color pair.
            iconRes = R.drawable.ic_unknown_device
            shadowColor = 0xFF5A6478.toInt(); startColor = 0xFF8A93A6.toInt()
        }
    } else {
        // This branch reads loginDeviceType again rather than rawType. Android and iOS get the
        // phone icon, but the right-hand text stays the raw value, such as "iOS".
        osDetail = bean.loginDeviceType
        if ("Android".equals(osDetail, ignoreCase = true) || "iOS".equals(
                osDetail,
                ignoreCase = true
            )
        ) {
            iconRes = R.drawable.ic_phone
            shadowColor = 0xFFF59E0B.toInt(); startColor = 0xFFFF8A3D.toInt()
        } else if ("PC".equals(osDetail, ignoreCase = true) || "WEB".equals(
                osDetail,
                ignoreCase = true
            )
        ) {
            iconRes = R.drawable.ic_pc
            shadowColor = 0xFF22B8D9.toInt(); startColor = 0xFF10B981.toInt()
        } else {
            iconRes = R.drawable.ic_unknown_device
            shadowColor = 0xFF5A6478.toInt(); startColor = 0xFF8A93A6.toInt()
        }
    }
    row.setTitle(os)

    var prettyTime: String? = bean.lastLoginTime
    // The time is parsed with the default locale and time zone, then shown relative to the current
    // day.
    prettyTime = if (!TextUtils.isEmpty(prettyTime)) {
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            val loginDate = sdf.parse(prettyTime)
            if (loginDate != null) {
                val loginCal = Calendar.getInstance().apply { time = loginDate }
                val loginYear = loginCal[Calendar.YEAR]
                val loginMonth = 1 + loginCal[Calendar.MONTH]
                val loginDay = loginCal[Calendar.DAY_OF_MONTH]
                val loginHour = loginCal[Calendar.HOUR_OF_DAY]
                val loginMinute = loginCal[Calendar.MINUTE]
                val nowYear = Calendar.getInstance()[Calendar.YEAR]
                // This is the gap between the midnight of today and the midnight of the login day.
                // A gap of 0 gives 今天, and exactly one day gives 昨天, so a login at 09:05 on the
                // previous day shows "昨天 09:05". Any other gap shows month and day within the
                // current year, and adds the year otherwise.
                val dayMillis = Calendar.getInstance().apply {
                    set(Calendar.HOUR_OF_DAY, 0)
                    set(Calendar.MINUTE, 0)
                    set(Calendar.SECOND, 0)
                    set(Calendar.MILLISECOND, 0)
                }.timeInMillis - (loginCal.clone() as Calendar).apply {
                    set(Calendar.HOUR_OF_DAY, 0)
                    set(Calendar.MINUTE, 0)
                    set(Calendar.SECOND, 0)
                    set(Calendar.MILLISECOND, 0)
                }.timeInMillis
                // Zero padding turns hour 9 and minute 5 into "09:05".
                val timeStr = "%02d:%02d".format(Locale.getDefault(), loginHour, loginMinute)
                when {
                    dayMillis == 0L -> "今天 $timeStr"
                    dayMillis == 86400000L -> "昨天 $timeStr"
                    loginYear == nowYear ->
                        "%02d/%02d %s".format(Locale.getDefault(), loginMonth, loginDay, timeStr)

                    else -> "%d/%02d/%02d %s".format(
                        Locale.getDefault(),
                        loginYear,
                        loginMonth,
                        loginDay,
                        timeStr
                    )
                }
            } else {
                // If parse returns null, the raw string is shown as received.
                prettyTime
            }
        } catch (e: Exception) {
            prettyTime // 时间格式解析异常时降级，不影响组件渲染
        }
    } else ""
    // An empty or missing time leaves only the suffix in the description.
    row.setDescription("${prettyTime} 登录")

    // The style is reset first, so a reused row does not keep current-device styling from an
    // earlier binding.
    row.resetRightValueStyle()
    // A null label shows the derived device-class text, and any other label replaces it.
    row.setRightValue(if (rightLabel == null) osDetail else rightLabel)
    if ("当前" == rightLabel) {
        row.setRightValueCurrentDeviceStyle()
    }
    row.setArrowVisible(false)
    row.setIcon(iconRes)
    // The start color is passed first and the shadow color second, taken from the pair chosen
    // above.
    row.setGradientColors(startColor, shadowColor)

}

/**
 * 直接调用 [block]（以 [receiver] 和 [scope] 为参数），返回其结果；
 * 挂起时返回挂起标记，异常时抛出异常。
 */
fun runInScope(scope: Continuation<Any?>, receiver: Any?, block: suspend Any?.() -> Any?): Any? {
    // The block runs at once on the caller's thread, with no dispatcher interception. The result
    // is either the block's value or the suspension marker, in which case scope is resumed later.
    // Exceptions thrown before the first suspension reach the caller directly.
    return block.startCoroutineUninterceptedOrReturn(receiver, scope)
}
