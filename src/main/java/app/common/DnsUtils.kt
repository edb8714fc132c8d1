/*
 * Looks up DNS over HTTPS through DnsResolver, parses the JSON reply into IPv4, IPv6 and host
 * record lists, and publishes them into the shared static lists of DnsCache. prefetch must run
 * first: it seeds DnsCache.records so that parseResponse can update element 0 from Authority
 * entries. parseResponse is synchronized, builds fresh lists, copies resolvedAt from the current
 * ones through copyTtl, appends the extra lists, and only then swaps the results in. The rest is
 * standalone helpers: AES-GCM encryption, EXIF-aware image loading and compression, progression
 * and character helpers, and wrapping and rethrowing of FailureResult.
 */
package app.common

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.text.TextUtils
import android.util.Base64
import app.dns.DnsRecord2
import app.util2.CommonUtils
import app.trade.ApiException
import app.util.DnsCache
import app.value.FailureResult
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray
import org.json.JSONObject

/**
 * app 通用方法
 */
object DnsUtils {
    /**
     * 发起 DoH 查询并解析结果；缓存为空时先放入一条占位记录
     */
    @JvmStatic
    fun prefetch(dohBody: String?) {
        // Every Throwable from the resolver or the parser is swallowed, so callers get no result
        // or error back; a null or empty body returns before any lookup.
        try {
            if (!isNonEmpty(dohBody)) return
            val records=DnsCache.records
            // When the record list has no entries, one record with TTL 60, stamped with
            // System.nanoTime, is added, giving parseResponse an element at index 0 to update from
            // Authority data.
            if (!hasEntries(records)) {
                val bootstrap = DnsRecord2()
                bootstrap.ttl=60
                bootstrap.timestampNanos=System.nanoTime()
                bootstrap.name=""
                records.add(bootstrap)
            }
            DnsResolver.getInstance()
            val body = DnsResolver.fetch(dohBody)
            // An empty fetched body leaves every DnsCache list unchanged.
            if (!isNonEmpty(body)) return
            parseResponse(body)
        } catch (ignored: Throwable) {}
    }

    /**
     * 缓存启用时，若新旧列表中存在同 name 的记录，则把旧记录的 resolvedAt 写入新记录。
     */
    fun copyTtl(old: CopyOnWriteArrayList<DnsRecord2>?, n: CopyOnWriteArrayList<DnsRecord2>?) {
        // Does nothing when caching is disabled or either list is null or empty.
        if (!DnsCache.enabled || !hasEntries(n) || !hasEntries(old)) return
        if (n!!.size > 0 && old!!.size > 0) {
            // Every new record is compared with every old one, so when several old records share a
            // name the last one in old decides; e.g. old [a(resolvedAt 5), a(resolvedAt 9)] gives
            // the new a 9.
            for (nm in n) {
                for (om in old) {
                    // TextUtils.equals also counts two null names as equal.
                    if (nm != null && om != null && TextUtils.equals(nm.name, om.name)) {
                        nm.resolvedAt = om.resolvedAt
                    }
                }
            }
        }
    }

    /**
     * 解析 DoH 的 JSON 响应，更新 DnsCache 中的 IPv4、IPv6 与主机列表
     */
    @Synchronized
    fun parseResponse(resp: String?) {
        // The three published lists are replaced only at the end, so an exception partway leaves
        // them as they were.
        try {
            val root = JSONObject(resp)
            val status = root.optString("Status", "")
            // A missing or empty Status returns before any list is replaced.
            if (!isNonEmpty(status)) return

            // Results go into new lists rather than the live ones, so the cached lists are swapped
            // whole and never edited in place here.
            val v4 = CopyOnWriteArrayList<DnsRecord2>()
            val v6 = CopyOnWriteArrayList<DnsRecord2>()
            val hs = CopyOnWriteArrayList<DnsRecord2>()

            // 分支 1: Status "0"
            if (TextUtils.equals(status, "0")) {
                // Authority is read only when the reply has no Answer key.
                if (root.has("Answer")) {
                    val arr: JSONArray? = root.optJSONArray("Answer")
                    arr?.let { answers ->
                        for (i in 0 until answers.length()) {
                            val rec = answers.getJSONObject(i)
                            // A missing TTL becomes 0.
                            val ttl = rec.optInt("TTL", 0)
                            val data = rec.optString("data", "")
                            if (!isNonEmpty(data)) continue
                            
                            val dns = DnsRecord2()
                            dns.timestampNanos = System.nanoTime()
                            dns.ttl = ttl
                            // data must split on single spaces into at least four fields, and the
                            // fourth carries the encoded address or host; e.g. "a b c
                            // 2001-db8--1.ipv6." gives "2001-db8--1.ipv6.".
                            val parts = data.split(" ")
                            if (parts.size <= 3) continue
                            val recType = parts[0]
                            val err = parts[1]
                            val domain = parts[3]
                            if (!isNonEmpty(domain)) continue
                            
                            // The suffix picks the list and type; a name with none of the three
                            // suffixes is dropped.
                            if (domain.endsWith(".ipv6.")) {
                                dns.type = "temp_ipv6"
                                // Splitting "2001-db8--1.ipv6." and turning dashes into colons
                                // gives "2001:db8::1", which is then passed to
                                // CommonUtils.wrapInBrackets.
                                val subs = domain.split(Regex(".ipv6.")).dropLastWhile { it.isEmpty() }
                                if (subs.isNotEmpty()) {
                                    val addrPart = subs[0].replace("-", ":")
                                    dns.name = CommonUtils.wrapInBrackets(addrPart)
                                    v6.add(dns)
                                }
                            } else if (domain.endsWith(".ipv4.")) {
                                dns.type = "temp_ipv4"
                                val subs = domain.split(Regex(".ipv4.")).dropLastWhile { it.isEmpty() }
                                if (subs.isNotEmpty()) {
                                    dns.name = subs[0]
                                    v4.add(dns)
                                }
                            } else if (domain.endsWith(".domain.")) {
                                dns.type = "temp_host"
                                // e.g. "api.example.com.domain." yields the name
                                // "api.example.com".
                                val subs = domain.split(Regex(".domain.")).dropLastWhile { it.isEmpty() }
                                if (subs.isNotEmpty()) {
                                    dns.name = subs[0]
                                    hs.add(dns)
                                }
                            }
                        }
                    }
                } else if (root.has("Authority")) {
                    val arr: JSONArray? = root.optJSONArray("Authority")
                    arr?.let { auths ->
                        for (i in 0 until auths.length()) {
                            val rec = auths.getJSONObject(i)
                            val type = rec.optString("type", "")
                            val name = rec.optString("name", "")
                            
                            // 内联 cache 非空检查
                            var hasCache = false
                            // Only the first cached record is written, and each Authority entry
                            // overwrites it again, so the last entry's values remain.
                            val cl = DnsCache.records
                            if (cl != null && cl.isNotEmpty()) {
                                hasCache = true
                            }
                            if (hasCache) {
                                val cacheRec = cl?.get(0)
                                if (cacheRec != null) {
                                    // Type "6" takes the entry's TTL capped at 3600 (7200 becomes
                                    // 3600, 300 stays 300); any other type sets 60.
                                    if ("6" == type) {
                                        val ttl6 = rec.optInt("TTL", 0)
                                        cacheRec.ttl = if (ttl6 < 3600) ttl6 else 3600
                                    } else {
                                        cacheRec.ttl = 60
                                    }
                                    cacheRec.type = type
                                    cacheRec.timestampNanos = System.nanoTime()
                                }
                            }
                        }
                    }
                }
            } else if (TextUtils.equals(status, "3")) {
                // Status "3" runs the same Authority update as the no-Answer case of Status "0".
                if (root.has("Authority")) {
                    val arr: JSONArray? = root.optJSONArray("Authority")
                    arr?.let { auths ->
                        for (i in 0 until auths.length()) {
                            val rec = auths.getJSONObject(i)
                            val type = rec.optString("type", "")
                            val name = rec.optString("name", "")
                            
                            var hasCache = false
                            val cl = DnsCache.records
                            if (cl != null && cl.isNotEmpty()) {
                                hasCache = true
                            }
                            if (hasCache) {
                                val cacheRec = cl?.get(0)
                                if (cacheRec != null) {
                                    if ("6" == type) {
                                        val ttl6 = rec.optInt("TTL", 0)
                                        cacheRec.ttl = if (ttl6 < 3600) ttl6 else 3600
                                    } else {
                                        cacheRec.ttl = 60
                                    }
                                    cacheRec.type = type
                                    cacheRec.timestampNanos = System.nanoTime()
                                }
                            }
                        }
                    }
                }
            }

            // 合并列表
            copyTtl(DnsCache.ipv4, v4)
            copyTtl(DnsCache.ipv6, v6)
            copyTtl(DnsCache.hosts, hs)
            // Extras go after the parsed records; for any other status, or an Answer with no
            // usable data, the published lists hold only these extras.
            v4.addAll(DnsCache.extraIpv4)
            v6.addAll(DnsCache.extraIpv6)
            hs.addAll(DnsCache.extraHosts)
            // The three fields are assigned one by one, so for a moment hosts may be new while
            // ipv4 and ipv6 are still old.
            DnsCache.hosts = hs
            DnsCache.ipv4 = v4
            DnsCache.ipv6 = v6
        } catch (ignored: Throwable) {}
    }

    @JvmStatic
    fun isNonEmpty(s: String?): Boolean = !TextUtils.isEmpty(s) && !TextUtils.equals(s, "")

    @JvmStatic
    fun hasEntries(list: CopyOnWriteArrayList<DnsRecord2>?): Boolean = list != null && list.size > 0
    // ===================== AES-GCM 加密 =====================

    /**
     * AES-GCM 加密，返回 URL 安全、无换行的 Base64 编码字符串
     */
    fun encryptAesGcm(data: String, key: String, iv: String): String {
        // The key string's UTF-8 bytes must be 16, 24 or 32 long, or cipher.init throws; the IV
        // bytes come from the iv string the same way.
        val keySpec = SecretKeySpec(key.toByteArray(), "AES")
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // A 128-bit tag is used, so doFinal returns the ciphertext followed by a 16-byte tag.
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, GCMParameterSpec(128, iv.toByteArray()))
        val encrypted = cipher.doFinal(data.toByteArray())
        return Base64.encodeToString(encrypted, Base64.URL_SAFE or Base64.NO_WRAP)
    }

    /**
     * Throws NullPointerException carrying message, which may itself be null.
     */
    fun requireNonNull(value: Any?, message: String?) {
        if (value == null) {
            throw NullPointerException(message)
        }
    }

    /**
     * Checks a fixed radix of 10 against 2..36, the range radix-based conversions accept.
     */
    fun checkRadix() {
        val valid = IntRange(2, 36)
        val radix = 10
        if (radix !in valid) {
            throw IllegalArgumentException("radix $radix was not in valid range $valid")
        }
    }

    /**
     * throwIfFailed later unwraps and rethrows this exception.
     */
    fun toFailure(exception: Throwable): FailureResult = FailureResult(exception)

    /**
     * With ignoreCase, 'a' and 'A' both uppercase to 'A' and match; the second, lowercase
     * comparison covers characters whose uppercase forms differ but whose lowercase forms agree.
     */
    fun charsEqual(first: Char, second: Char, ignoreCase: Boolean): Boolean {
        if (first == second) {
            return true
        }
        if (!ignoreCase) {
            return false
        }
        val left = first.uppercaseChar()
        val right = second.uppercaseChar()
        return left == right || left.lowercaseChar() == right.lowercaseChar()
    }

    /**
     * Returns the last value reached when stepping from first toward last; e.g. first 1, last 9,
     * step 3 gives diff 2 and result 7 (1, 4, 7).
     */
    @JvmStatic
    fun lastInProgression(
        first: Int,
        last: Int,
        step: Int,
    ): Int {
        when {
            step > 0 -> {
                // An empty or single-element progression returns last unchanged.
                if (first >= last) return last
                // Kotlin % keeps the dividend's sign, so negative remainders are shifted up; -7 %
                // 3 = -1 becomes 2.
                val lastMod = (last % step).let { if (it < 0) it + step else it }
                val firstMod = (first % step).let { if (it < 0) it + step else it }
                val diff = ((lastMod - firstMod) % step).let { if (it < 0) it + step else it }
                return last - diff
            }
            step < 0 -> {
                // e.g. first 10, last 2, step -3: diff is 2, so 4 is returned (10, 7, 4).
                if (first <= last) return last
                val posStep = -step
                val firstMod = (first % posStep).let { if (it < 0) it + posStep else it }
                val lastMod = (last % posStep).let { if (it < 0) it + posStep else it }
                val diff = ((firstMod - lastMod) % posStep).let { if (it < 0) it + posStep else it }
                return last + diff
            }
            else -> throw IllegalArgumentException("Step is zero.")
        }
    }

    /**
     * 读取 content Uri 指向的图片，按 EXIF 方向校正后压缩为不超过 2MB 的 JPEG
     */
    @Throws(ApiException::class)
    @JvmStatic
    fun loadCompressedImage(resolver: ContentResolver, contentUri: Uri?): ByteArray {
        // Holds whichever bitmap is current so the finally block recycles it on every exit,
        // including after a successful return.
        var bitmap: Bitmap? = null
        return try {
            // Any Uri without the content scheme is rejected and ends up as ApiException.
            if (contentUri == null || "content" != contentUri.scheme) {
                throw IOException()
            }
            val options = BitmapFactory.Options()
            // A bounds-only decode reads the image size without allocating pixels.
            options.inJustDecodeBounds = true
            resolver.openInputStream(contentUri).use { stream ->
                BitmapFactory.decodeStream(stream, null, options)
            }
            // Either side under 65 is rejected; a failed bounds decode leaves -1 and is rejected
            // too.
            if (options.outWidth < 65 || options.outHeight < 65) {
                throw IOException()
            }
            // Orientation is read from a second stream; an IOException falls back to normal, while
            // other errors close the stream and propagate.
            val orientation = try {
                resolver.openInputStream(contentUri).let { stream ->
                    if (stream != null) {
                        val value = try {
                            ExifInterface(stream).getAttributeInt(
                                ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_NORMAL
                            )
                        } catch (e: Throwable) {
                            try {
                                stream.close()
                            } catch (closeError: Throwable) {
                                e.addSuppressed(closeError)
                            }
                            throw e
                        }
                        // 关闭失败时仍使用已读取的方向
                        try {
                            stream.close()
                        } catch (ignored: IOException) {
                        }
                        value
                    } else {
                        ExifInterface.ORIENTATION_NORMAL
                    }
                }
            } catch (ignored: IOException) {
                ExifInterface.ORIENTATION_NORMAL
            }
            options.inSampleSize = 1
            // The sample size doubles until the longer side over the sample is at most 2560;
            // 6000x4000 gives 6000, 3000, 1500, so 4.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2560) {
                options.inSampleSize *= 2
            }
            options.inJustDecodeBounds = false
            // A third stream is opened for the full decode with the chosen sample size.
            val stream = resolver.openInputStream(contentUri)
            val decoded = try {
                BitmapFactory.decodeStream(stream, null, options)
            } catch (e: Throwable) {
                if (stream != null) {
                    try {
                        stream.close()
                    } catch (closeError: Throwable) {
                        e.addSuppressed(closeError)
                    }
                }
                throw e
            }
            bitmap = decoded
            stream?.close()
            // The sampled bitmap must still be at least 65 pixels on each side.
            if (decoded == null || decoded.width < 65 || decoded.height < 65) {
                throw IOException()
            }
            val rotatedMatrix = Matrix()
            // Normal or unknown orientations leave the matrix as identity, so no copy is made.
            when (orientation) {
                ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> rotatedMatrix.setScale(-1f, 1f)
                ExifInterface.ORIENTATION_ROTATE_180 -> rotatedMatrix.setRotate(180f)
                ExifInterface.ORIENTATION_FLIP_VERTICAL -> rotatedMatrix.setScale(1f, -1f)
                ExifInterface.ORIENTATION_TRANSPOSE -> {
                    rotatedMatrix.setRotate(90f)
                    rotatedMatrix.postScale(-1f, 1f)
                }
                ExifInterface.ORIENTATION_ROTATE_90 -> rotatedMatrix.setRotate(90f)
                ExifInterface.ORIENTATION_TRANSVERSE -> {
                    rotatedMatrix.setRotate(-90f)
                    rotatedMatrix.postScale(-1f, 1f)
                }
                ExifInterface.ORIENTATION_ROTATE_270 -> rotatedMatrix.setRotate(-90f)
            }
            if (!rotatedMatrix.isIdentity) {
                val rotatedBitmap = Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, rotatedMatrix, true)
                // createBitmap can return its input, so the original is recycled only when a new
                // bitmap came back.
                if (rotatedBitmap !== decoded) {
                    decoded.recycle()
                    bitmap = rotatedBitmap
                }
            }
            val outputStream = ByteArrayOutputStream()
            // Qualities are tried from high to low, and the first output of at most 2097152 bytes
            // is returned; if none fits, an IOException follows.
            val qualities = intArrayOf(92, 82, 70, 55)
            for (quality in qualities) {
                outputStream.reset()
                if (bitmap?.compress(Bitmap.CompressFormat.JPEG, quality, outputStream) == true && outputStream.size() > 0 && outputStream.size() <= 2097152) {
                    return outputStream.toByteArray()
                }
            }
            throw IOException()
        } catch (e: IOException) {
            throw ApiException(
                1,
                422,
                "INVALID_IMAGE",
                "请选择清晰、完整的图片后重试",
                null,
                null,
                null
            )
        } catch (e: RuntimeException) {
            throw ApiException(
                1,
                422,
                "INVALID_IMAGE",
                "请选择清晰、完整的图片后重试",
                null,
                null,
                null
            )
        } finally {
            // Runs after the byte array was copied out, so recycling cannot affect the returned
            // data.
            bitmap?.recycle()
        }
    }

    /**
     * Rethrows the exception held in a FailureResult; any other value, including null, returns
     * normally.
     */
    fun throwIfFailed(result: Any?) {
        if (result is FailureResult) {
            throw result.exception
        }
    }

}
