/*
 * Gathers static helpers in a companion object that Java callers reach through @JvmStatic and
 * @JvmField: URL host rewriting, key joining, IPv4 and IPv6 literal checks, RC4 byte
 * transformation, random tokens, component spec builders and offline message parsing. Preference
 * helpers use two SharedPreferences files, one opened from a Context the caller passes in and one
 * from fastChatContext, which must be assigned before getHttpToken or getFastChatString run.
 * Random tokens flow from getSecureRandomBytes into hex conversion. Offline message parsing tries
 * the notice pointer path before falling back to JSON.
 */
package app.util2

import android.content.Context
import android.os.Build
import android.text.TextUtils
import app.common.DnsUtils
import app.common2.Subscriber
import app.server.ServerConfigUtils
import app.ui.layout.OfflineMessage
import app.wallet.handlers.TaskDispatcher
import app.wallet.handlers.WalletLoader
import builders.MutableListBuilder
import com.chen.apilibrary.http.MultiTaskCallback
import com.google.gson.Gson
import com.tencent.imsdk.common.IMLog
import com.tencent.qcloud.tuikit.timcommon.util.NoticeCardBridge
import components.ComponentSpec
import components.Dependency
import components.Requirement
import java.net.Inet6Address
import java.net.InetAddress
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.Collections
import java.util.regex.Pattern
import range.AppLogger

abstract class CommonUtils {

    companion object {
        @JvmField
        var appContext: Context? = null
        /**
         * Must be assigned before getFastChatString or getHttpToken is called; reading it earlier
         * throws UninitializedPropertyAccessException.
         */
        lateinit var fastChatContext: Context
        const val MODE_PRIVATE: Int = 0;

        @JvmField
        var debugEnabled: Boolean? = null;

        /**
         * Rebuilds [url] with [host] in place of its authority, keeping the path segments after it.
         * Returns an empty string when [url] has no "//".
         */
        @JvmStatic
        fun appendPathSegments(host: String, url: String): String {
            var result: String? = ""
            if (url.indexOf("//") != -1) {
                val parts = url.split("//".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
                result = StringBuilder().append(parts[0]).append("//").append(host).toString()
                val pathSegments: Array<String>
                if (parts.size > 1 && parts[1].indexOf("/") != -1) {
                    // dropLastWhile removes trailing empty pieces, so a trailing slash in url is
                    // not carried into the result.
                    pathSegments = parts[1].split("/".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                    if (pathSegments.size > 1) {
                        for (index in 1..<pathSegments.size) {
                            result = StringBuilder().append(result).append("/").append(pathSegments[index]).toString()
                        }
                    }
                }
            }
            return result!!
        }

        @JvmStatic
        fun singletonListOf(obj: Any?): MutableList<Any?> {
            // Returns a fixed-size one-element list; despite the MutableList type, add or remove
            // throws UnsupportedOperationException.
            return Collections.singletonList<Any?>(obj)
        }

        @JvmStatic
        fun putLongPref(context: Context, key: String, value: Long) {
            // Writes into the "yd_share_data" file with apply, so the disk write happens
            // asynchronously while later reads in this process see the value at once.
            context.getSharedPreferences("yd_share_data", Context.MODE_PRIVATE)
                .edit().putLong(key, value).apply()
        }


        @JvmStatic
        fun putStringPref(context: Context, key: String, value: String) {
            context.getSharedPreferences("yd_share_data", Context.MODE_PRIVATE)
                .edit().putString(key, value).apply()
        }


        @JvmStatic
        fun getStringPref(context: Context, key: String): String? {
            // Falls back to an empty string, not null, when the key is absent, though the return
            // type still allows null.
            return context.getSharedPreferences("yd_share_data", Context.MODE_PRIVATE)
                .getString(key, "")
        }

        /**
         * RC4: builds the state from [key], then XORs [data] with the generated keystream.
         */
        @JvmStatic
        fun rc4Crypt(key: String, data: ByteArray): ByteArray {
            val keyCodes = IntArray(256)
            var i: Int
            val state = IntArray(256)
            var j = 0
            i = 0
            while (i < 256) {
                // Repeats the key cyclically across 256 slots; an empty key makes i % key.length
                // throw ArithmeticException. Char codes above 255 are used as they are, and the
                // later % 256 keeps indices in range.
                keyCodes[i] = key[i % key.length].code
                state[i] = i
                i++
            }
            i = 0
            while (i < 256) {
                // Key-scheduling step: j accumulates state and key values, and every operand is
                // non-negative, so the remainder always falls in 0..255.
                val swapIndex =
                    ((j + state[i]) + keyCodes[i]) % 256
                val temp = state[i]
                state[i] = state[swapIndex]
                state[swapIndex] = temp
                i++
                j = swapIndex
            }
            val output = ByteArray(data.size)
            i = 0
            var streamJ = 0
            var streamI = 0
            while (i < data.size) {
                streamI = (streamI + 1) % 256
                // Adding 256 before the remainder keeps the index non-negative; all terms are
                // already non-negative here, so the result is unchanged.
                streamJ = (((state[streamI]) + streamJ) + 256) % 256
                val temp = state[streamI]
                state[streamI] = state[streamJ]
                state[streamJ] = temp
                // temp holds the pre-swap state[streamI], which now sits at state[streamJ], so the
                // sum is the standard keystream index. The keystream byte is XORed with the data
                // byte, so running the method again with the same key restores the input. The
                // state is rebuilt on every call, so no keystream position carries over between
                // calls.
                output[i] = (state[(((state[streamI] + temp) % 256) + 256) % 256] xor (data[i]).toInt()).toByte()
                i++
            }
            return output
        }

        @JvmStatic
        fun wrapInBrackets(str: String): String {
            return StringBuffer("[").append(str).append("]").toString()
        }

        @JvmStatic
        fun joinKeyThree(first: String, second: String, third: String): String {
            // Joins with underscores, e.g. "a", "b", "c" gives "a_b_c"; parts that themselves
            // contain "_" make the result ambiguous.
            return StringBuffer().append(first).append("_").append(second).append("_").append(third)
                .toString()
        }

        @JvmStatic
        fun joinKeyFour(first: String, second: String, third: String, fourth: String): String {
            return StringBuffer().append(first).append("_").append(second).append("_").append(third)
                .append("_").append(fourth).toString()
        }

        @JvmStatic
        fun isIpv4Address(str: String): Boolean {
            System.currentTimeMillis()
            var trim: String = str.trim { it <= ' ' }
            val hasPort = trim.contains(":")
            if (hasPort) {
                val split: Array<String>? =
                    trim.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (split != null && split.size == 2) {
                    trim = split[0].trim { it <= ' ' }
                }
            } else if (trim.length < 7 || trim.length > 15 || "" == trim) {
                return false
            }
            val find = Pattern.compile("^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(00?\\d|1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(00?\\d|1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(00?\\d|1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\$")
                .matcher(trim).find()
            System.currentTimeMillis()
            return find
        }

        @JvmStatic
        fun isIpv6Literal(str: String): Boolean {
            return try {
                if (!str.startsWith("[") || !str.endsWith("]") || InetAddress.getByName(
                        str.substring(
                            1,
                            str.lastIndexOf("]")
                        )
                    ) !is Inet6Address
                ) {
                    false
                } else {
                    true
                }
            } catch (e: Throwable) {
                false
            }
        }

        @JvmStatic
        fun checkArgument(condition: Boolean, message: String?) {
            if (!condition) {
                // The failure surfaces as IllegalStateException carrying message, which may be
                // null.
                throw IllegalStateException(message)
            }
        }

        /**
         * Marks a builder that has no backing builder as read-only and returns it.
         */
        @JvmStatic
        fun build(builder: MutableListBuilder): MutableListBuilder {
            // A builder that has a backing builder is rejected with IllegalStateException.
            // checkIsMutable runs before the read-only flag is set, and the same instance is
            // returned.
            if (builder.backing != null) {
                throw IllegalStateException()
            }
            builder.checkIsMutable()
            builder.isReadOnly = true
            return builder
        }


        @JvmStatic
        fun buildContextComponent(
            name: String,
            wallpaperComponent: WalletLoader,
        ): ComponentSpec {
            val interfaces = arrayOf<Class<*>>()
            val hashSet = HashSet<Dependency>()
            val hashSet2 = HashSet<Requirement>()
            val emptySet = HashSet<Class<*>>()
            hashSet.add(Dependency.of(Subscriber::class.java))
            for (anInterface in interfaces) {
                DnsUtils.requireNonNull(anInterface, "Null interface")
                hashSet.add(Dependency.of(anInterface))
            }
            val requirement = Requirement.of(Context::class.java)
            // Throws IllegalArgumentException when the required type is also among the provided
            // dependencies.
            if (hashSet.contains(requirement.type)) {
                throw IllegalArgumentException("Components are not allowed to depend on interfaces they themselves provide.")
            }
            hashSet2.add(requirement)
            // The factory wraps the component name and the WalletLoader; the resulting spec
            // provides Subscriber and requires Context.
            val factory = MultiTaskCallback(name, wallpaperComponent, 24)
            // Both sets are copied into new HashSets before being handed to ComponentSpec.
            return ComponentSpec(null, HashSet(hashSet), HashSet(hashSet2), 0, 1, factory, emptySet)
        }

        @JvmStatic
        fun buildFactoryComponent(
            oldHolder: String,
            newHolder: String,
        ): ComponentSpec {
            // Unlike buildContextComponent, this spec has no requirements, and its factory is a
            // TaskDispatcher around a Subscriber built from the two holder strings.
            val subscriber = Subscriber(oldHolder, newHolder)
            val hashSet = HashSet<Dependency>()
            val hashSet2 = HashSet<Requirement>()
            val emptySet = HashSet<Class<*>>()
            hashSet.add(Dependency.of(Subscriber::class.java))
            return ComponentSpec(null, HashSet(hashSet), HashSet(hashSet2), 0, 1,
               TaskDispatcher(subscriber, 8), emptySet)
        }

        @JvmStatic
        fun getSecureRandomBytes(length: Int): ByteArray {
            // A negative length throws NegativeArraySizeException here, before any exception
            // handling.
            val result: ByteArray = ByteArray(length)
            var secureRandom: SecureRandom? = null
            try {
                // From API 26 a strong instance is tried first; if it is unavailable, the failure
                // is logged and secureRandom stays null for the fallback below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    secureRandom = SecureRandom.getInstanceStrong()
                }
            } catch (e: NoSuchAlgorithmException) {
                AppLogger.log("EncryptUtil", "getSecureRandomBytes: NoSuchAlgorithmException")
            }
            try {
                // Falls back to SHA1PRNG on older releases or when the strong instance could not
                // be obtained.
                if (null == secureRandom) {
                    secureRandom = SecureRandom.getInstance("SHA1PRNG")
                }
                secureRandom.nextBytes(result)
                return result
            } catch (e: NoSuchAlgorithmException) {
                AppLogger.log(
                    "EncryptUtil",
                    "getSecureRandomBytes getInstance: NoSuchAlgorithmException"
                )
            } catch (e: Exception) {
                AppLogger.log(
                    "EncryptUtil",
                    "getSecureRandomBytes getInstance: exception : " + e.message
                )
            }
            // Reached only when the lookup or nextBytes fails; callers receive an empty array
            // instead of an exception and must check its size.
            return ByteArray(0)
        }

        /**
         * 生成指定长度的Token
         *
         * @param length 字节长度
         * @return 指定长度的Token
         */
        @JvmStatic
        fun randomToken(length: Int): String {
            // If random generation fails, the hex conversion receives an empty array, so callers
            // should check the token's length.
            return ServerConfigUtils.bytesToHex(getSecureRandomBytes(length))
        }

        @JvmStatic
        fun getHttpToken(): String {
            val str = getFastChatString("http_token")
            // TextUtils.isEmpty treats null as empty, so the !! below never sees null, and both a
            // missing and a blank token yield "".
            if (TextUtils.isEmpty(str)) {
                return ""
            }
            return str!!
        }

        @JvmStatic
        fun getFastChatString(key: String): String? {
            // Reads from the "fastChat" file through fastChatContext and returns null for a
            // missing key, unlike getStringPref.
            return fastChatContext.getSharedPreferences("fastChat", Context.MODE_PRIVATE)
                .getString(key, null)
        }

                @JvmStatic
                fun getOfflineMessageBean(str: String?): OfflineMessage? {
                    // Notice-pointer content is checked first; when it is recognized, the string
                    // is never passed to Gson.
                    val messageBean = parseNoticePointer(str)
                    if (messageBean != null) {
                        return messageBean
                    }
                    if (!TextUtils.isEmpty(str)) {
                        // JSON parse errors are logged and fall through to null, so callers get
                        // null for unparseable, empty and null input alike.
                        try {
                            val bean = Gson().fromJson(
                                    str,
                                    OfflineMessage::class.java
                                )
                            if (bean != null) {
                                return bean
                            }
                        } catch (e: Exception) {
                            IMLog.w(
                                "TUIKitDemo-" + "a",
                                cn.com.chinatelecom.account.api.c.i_2.l(
                                    e,
                                    StringBuilder("getOfflineMessageBeanFromContainer: ")
                                )
                            )
                        }
                    }
                    return null
                }

                @JvmStatic
                fun parseNoticePointer(content: String?): OfflineMessage? {
                    val functionUrl = NoticeCardBridge.noticePointer(
                        content
                    ) ?: return null
                    // Wraps the pointer in a new message with type 3 and the pointer as data; a
                    // null from noticePointer returns null above.
                    return OfflineMessage().apply {
                        this.type = 3
                        this.data = functionUrl
                    }
                }
    }


}
