/*
 * Static helpers in a companion object cover four areas: reading length-prefixed fields from a
 * Parcel, keeping server id and server URL settings in Hawk, small map and collection utilities,
 * and view, window and hex conversions. Each Parcel field reader expects the parcel to sit just
 * after that field's header int. It uses readHeaderSize to find the payload length and then moves
 * the position to the field's end, so the next header read lines up. The server settings share the
 * Hawk keys used below. getServerIdList runs normalizeServiceId first, so stored "28" entries are
 * rewritten to "88" before the list is read.
 */
package app.server

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader.ParseException as ParcelException
import kotlin.Pair as ValuePair
import com.mikepenz.iconics.IconicsDrawable as IconSource
import com.chen.apilibrary.bean.ServerIdBean
import com.chen.apilibrary.bean.ServerUrlBean
import com.orhanobut.hawk.Hawk
import java.io.Closeable
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.math.BigDecimal
import java.math.BigInteger
import java.util.ArrayList
import java.util.Collections
import java.util.LinkedHashMap
import java.util.Locale
import java.util.NoSuchElementException
import range.AppLogger
import range.UtilsContract
import com.mikepenz.iconics.animation.IconicsAnimatedDrawable as AnimatedIconDrawable

abstract class ServerConfigUtils : UtilsContract {
    companion object {
        var pendingCount = 0

        /**
         * Reads the header int and the object's size, then checks the header's low 16 bits against
         * a fixed constant. It returns the absolute end offset of the object, for example start 20
         * and size 100 give 120, which the caller later passes to validateDataPosition.
         */
        fun readObjectHeader(source: Parcel): Int {
            val objectHeader = source.readInt()
            val size = source.readHeaderSize(objectHeader)
            val start = source.dataPosition()
            if (objectHeader.toChar() != '\u4f45') {
                throw ParcelException("Expected object header. Got 0x" + Integer.toHexString(objectHeader), source)
            }
            val end = size + start
            // An end below start means start plus size overflowed Int. An end past dataSize means
            // the size points beyond the data. Both are rejected before any field is read.
            if (end < start) {
                throw ParcelException("Size read is invalid start=$start end=$end", source)
            } else if (end > source.dataSize()) {
                throw ParcelException("Size read is invalid start=$start end=$end", source)
            } else {
                return end
            }
        }
        /**
         * Confirms that reading an object stopped exactly at the end offset computed from its
         * header. Reading too far or too little both throw.
         */
        fun Parcel.validateDataPosition(expectedEnd: Int) {
            if (dataPosition() != expectedEnd) {
                throw ParcelException("Overread allowed size end=$expectedEnd", this)
            }
        }
        /**
         * Used by fixed-width readers: the header's declared size must equal the width of the
         * value, 4 for int and boolean and 8 for long.
         */
        fun Parcel.checkSize(parcelHeader: Int, size: Int) {
            val parcelableSize = readHeaderSize(parcelHeader)
            if (parcelableSize != size) {
                throw ParcelException("Expected size $size got $parcelableSize (0x${Integer.toHexString(parcelableSize)})", this)
            }
        }

        /**
         * If the upper 16 bits of the header are not all ones, they hold the size, so 0x00080003
         * gives 8. If they are all ones, as in 0xFFFF0003, the real size follows as the next int
         * and is read here, which moves the position forward by 4.
         */
        fun Parcel.readHeaderSize(parcelHeader: Int): Int {
            return if (parcelHeader and 65535.inv() != -65536) {
                parcelHeader shr 16 and '\uFFFF'.code
            } else {
                readInt()
            }
        }
        /**
         * Moves past a field by its declared size without reading it, which lets unknown fields be
         * ignored.
         */
        fun Parcel.skipField(parcelHeader: Int) {
            val size = readHeaderSize(parcelHeader)
            setDataPosition(dataPosition() + size)
        }
        fun Parcel.readInt(parcelHeader: Int): Int {
            checkSize(parcelHeader, 4)
            return readInt()
        }
        fun Parcel.readLong(parcelHeader: Int): Long {
            checkSize(parcelHeader, 8)
            return readLong()
        }
        /**
         * This and the nullable readers below share one pattern. A size of 0 means null and the
         * position stays put. Otherwise the value is read and the position is set to start plus
         * size, which drops any padding the payload carried.
         */
        fun Parcel.readBinder(parcelHeader: Int): IBinder? {
            val size = readHeaderSize(parcelHeader)
            val start = dataPosition()
            return if (size == 0) {
                null
            } else {
                val returnValue = readStrongBinder()
                setDataPosition(start + size)
                returnValue
            }
        }
        fun Parcel.readString(parcelHeader: Int): String? {
            val size = readHeaderSize(parcelHeader)
            val start = dataPosition()
            return if (size == 0) {
                null
            } else {
                val returnValue = readString()
                setDataPosition(start + size)
                returnValue
            }
        }
        /**
         * Any non-zero int reads as true. The size must be exactly 4, or checkSize throws.
         */
        fun Parcel.readBoolean(parcelHeader: Int): Boolean {
            checkSize(parcelHeader, 4)
            return readInt() != 0
        }
        fun Parcel.readByteArray(parcelHeader: Int): ByteArray? {
            val size = readHeaderSize(parcelHeader)
            val start = dataPosition()
            return if (size == 0) {
                null
            } else {
                val returnValue = createByteArray()
                setDataPosition(start + size)
                returnValue
            }
        }
        fun Parcel.readBundle(parcelHeader: Int): Bundle? {
            val size = readHeaderSize(parcelHeader)
            val start = dataPosition()
            return if (size == 0) {
                null
            } else {
                val returnValue = readBundle()
                setDataPosition(start + size)
                returnValue
            }
        }
        /**
         * The payload is the unscaled value as a big-endian two's-complement byte array, followed
         * by the scale int. For example, bytes 0x04 0xD2 (1234) with scale 2 give 12.34.
         */
        fun Parcel.readBigDecimal(parcelHeader: Int): BigDecimal? {
            val size = readHeaderSize(parcelHeader)
            val start = dataPosition()
            return if (size == 0) {
                null
            } else {
                val bytearray = createByteArray()
                val scale = readInt()
                setDataPosition(start + size)
                BigDecimal(BigInteger(bytearray), scale)
            }
        }
        fun Parcel.readIntArray(parcelHeader: Int): IntArray? {
            val size = readHeaderSize(parcelHeader)
            val start = dataPosition()
            return if (size == 0) {
                null
            } else {
                val returnValue = createIntArray()
                setDataPosition(start + size)
                returnValue
            }
        }
        /**
         * The creator reads from the current position. The jump to start plus size afterwards
         * keeps the parcel aligned even if the creator reads fewer bytes than the field holds.
         */
        fun <T : Parcelable> Parcel.readParcelable(parcelHeader: Int, creator: Parcelable.Creator<T?>): T? {
            val size = readHeaderSize(parcelHeader)
            val start = dataPosition()
            return if (size == 0) {
                null
            } else {
                val returnValue = creator.createFromParcel(this)
                setDataPosition(start + size)
                returnValue
            }
        }
        fun <T : Parcelable?> Parcel.readTypedList(parcelHeader: Int, creator: Parcelable.Creator<T?>): ArrayList<T?>? {
            val size = readHeaderSize(parcelHeader)
            val start = dataPosition()
            return if (size == 0) {
                null
            } else {
                val returnValue = createTypedArrayList(creator)
                setDataPosition(start + size)
                returnValue
            }
        }
        fun <T : Parcelable?> Parcel.readTypedArray(parcelHeader: Int, creator: Parcelable.Creator<T?>): Array<out T?>? {
            val size = readHeaderSize(parcelHeader)
            val start = dataPosition()
            return if (size == 0) {
                null
            } else {
                val returnValue = createTypedArray(creator)
                setDataPosition(start + size)
                returnValue
            }
        }
        //默认加拿大
        @JvmStatic
        fun getServerIdList():MutableList<ServerIdBean>{
            // Runs first so that a stored list still holding the entry with serverId "28" has
            // already been rewritten and saved before it is read here.
            normalizeServiceId()
            val defaultKanada = ServerIdBean().apply { id = "1";serverId = "88";serverName = "加拿大" }
            val defaultAustralia = ServerIdBean().apply { id = "2";serverId = "18";serverName = "澳洲" }
            val defaultPrivate = ServerIdBean().apply { id = "3";serverId = "99";serverName = "隐私" }
            val defaultDataList = mutableListOf<ServerIdBean>().apply { add(defaultKanada);add(defaultAustralia);add(defaultPrivate) }
            return Hawk.get("KEY_SERVER_ID_LIST",defaultDataList)
        }

        /**
         * Matches exactly one entry shape: id "1", the default Canada name and serverId "28". A
         * null bean yields false.
         */
        fun isSpecialServer(bean: ServerIdBean?):Boolean{
            return bean?.run{ id == "1" && serverName == "加拿大" && serverId == "28"}==true
        }
        //处理一下，服务器配置的数据由28改为88
        @JvmStatic
        fun normalizeServiceId():String{
            val serverIdList = Hawk.get<MutableList<ServerIdBean>>("KEY_SERVER_ID_LIST")
            val savedServiceId = Hawk.get<String>("KEY_SERVICE_ID")
            var serviceId = savedServiceId
            if(serviceId.isNullOrEmpty()){
                serviceId = "88"
            }
            // A saved "28" is changed to "88" when no list is stored. When a list is stored, it is
            // changed only if the list holds the special entry and no other entry uses "28".
            if(serviceId.isNotEmpty() && "28" == serviceId){
                if(serverIdList == null){
                    serviceId = "88"
                }else{
                    var hasSpecial = false
                    var hasOther = false
                    // The special entry is skipped before the "28" test, so it never counts as
                    // another "28" user. The loop stops at the first real one. For example, a list
                    // of the special entry plus an entry with serverId "18" turns "28" into "88",
                    // while adding any other "28" entry keeps "28".
                    for (serverIdBean in serverIdList){
                        if(isSpecialServer(serverIdBean)){
                            hasSpecial = true
                            continue
                        }
                        if(serverIdBean != null && "28" == serverIdBean.serverId){ //里面还有一个28的,就不改了
                            hasOther = true
                            break
                        }
                    }
                    if(!hasOther && hasSpecial){ //只包含那个有问题的数据,就把他改一下
                        serviceId = "88"
                    }
                }

            }
            if(serviceId != savedServiceId){
                Hawk.put("KEY_SERVICE_ID",serviceId)
            }
            // Independently of the service id, every special entry in the stored list is changed
            // to "88" in place. The list is saved only when at least one entry changed.
            if(serverIdList!=null){
                var hasChange = false
                for (serverIdBean in serverIdList){
                    if(isSpecialServer(serverIdBean)){
                        serverIdBean?.serverId = "88"
                        hasChange = true
                    }
                }
                if(hasChange){
                    Hawk.put("KEY_SERVER_ID_LIST",serverIdList)
                }
            }
            return serviceId
        }
        @JvmStatic
        fun getServerUrlList():MutableList<ServerUrlBean>{
            // A fresh empty list is the fallback when the user has saved no URLs.
            return Hawk.get("KEY_SERVER_URL_LIST",mutableListOf<ServerUrlBean>())
        }
        @JvmStatic
        fun saveServerUrl(serverUrl: ServerUrlBean) {
            val list = if (serverUrl.isDefault) getDefaultServerUrlList() else getServerUrlList()
            var isExist = false
            for (urlBean in list) {
                if (urlBean.id == serverUrl.id) {
                    isExist = true
                    urlBean.name = serverUrl.name
                    urlBean.url = serverUrl.url
                    break
                }
            }
            if (!isExist) {
                list.add(serverUrl)
            }
            Hawk.put(if (serverUrl.isDefault) "KEY_CURR_DEFAULT_SERVER_URL_LIST" else "KEY_SERVER_URL_LIST", list)
        }

        @JvmStatic
        fun getDefaultServerUrlList():MutableList<ServerUrlBean>{
            // Falls back to a newly built copy of the built-in defaults each time nothing is
            // stored, so changes to that fallback are lost unless saveServerUrl writes it.
            return Hawk.get<MutableList<ServerUrlBean>>("KEY_CURR_DEFAULT_SERVER_URL_LIST",getDefaultServerUrls())
        }
        /**
        返回默认的第一条host
         */
        @JvmStatic
        fun getDefaultServerUrl():ServerUrlBean{
            return ServerUrlBean().apply {
                id = "10001"
                name = "接口一"
                url = "https://api.example"
            }
        }
        /**
        返回默认的host列表
         */
        @JvmStatic
        fun getDefaultServerUrls(): ArrayList<ServerUrlBean> {
            val list = ArrayList<ServerUrlBean>()
            list.add(getDefaultServerUrl())
            list.add(ServerUrlBean().apply {
                id = "10002"
                name = "接口二"
                url = "https://203.0.113.10:8443"
            })
            list.add(ServerUrlBean().apply {
                id = "10003"
                name = "接口三"
                url = "https://203.0.113.11:8443"
            })
            return list
        }
        @JvmStatic
        fun isGetUrlListByManual():Boolean{
            // Defaults to false when the flag has never been stored.
            return Hawk.get("KEY_GET_URL_LIST_BY_MANUAL",false)
        }
        /**
        获取当前接口url，优先返回用户选中的，没有才返回默认的
         */
        @JvmStatic
        fun getCurrentServerUrl(): String? {
            // A selected bean whose url is empty or null falls back to the first default host, so
            // callers only see null if that default url were empty.
            var url = ServerConfigUtils.getSelectedServerUrl().url
            if (TextUtils.isEmpty(url)) {
                url = getDefaultServerUrl().url
            }
            return url
        }
        @JvmStatic
        fun getSelectedServerUrl(): ServerUrlBean {
            // With nothing saved, the first default host counts as the selected one.
            return Hawk.get("KEY_SELECTED_SERVER_URL", ServerConfigUtils.getDefaultServerUrl())
        }

        @JvmStatic
        fun saveSelectedServerUrl(serverUrl: ServerUrlBean) {
            Hawk.put("KEY_SELECTED_SERVER_URL", serverUrl)
        }
        @JvmStatic
        fun getAvailableServerUrls(): MutableList<ServerUrlBean> =
            ArrayList(getDefaultServerUrlList()).apply { addAll(getServerUrlList()) }
        /**
         * Returns a capacity that holds expectedSize entries without a resize at the default 0.75
         * load factor. For example, 4 gives 4 / 0.75 + 1 = 6. Sizes below 3 just add one,
         * negatives pass through unchanged, and sizes from 2^30 upward are capped at
         * Int.MAX_VALUE.
         */
        fun mapCapacity(expectedSize: Int): Int {
            if (expectedSize < 0) {
                return expectedSize
            }
            if (expectedSize < 3) {
                return expectedSize + 1
            }
            if (expectedSize < 1073741824) {
                return (expectedSize / 0.75f + 1.0f).toInt()
            }
            return Int.MAX_VALUE
        }

        /**
         * Zero or one pair gives a read-only map. Larger inputs give a LinkedHashMap that keeps
         * insertion order, and for a repeated key the later pair's value wins.
         */
        fun <K, V> pairsToMap(pairs: ArrayList<ValuePair<K, V>>): Map<K, V> {
            return when (pairs.size) {
                0 -> {
                    emptyMap()
                }
                1 -> {
                    Collections.singletonMap(pairs[0].first, pairs[0].second)
                }
                else -> {
                    LinkedHashMap<K, V>(mapCapacity(pairs.size)).apply {
                        for (entries in pairs) {
                            this[entries.first] = entries.second
                        }
                    }
                }
            }
        }
        /**
         * The containsKey check separates a key mapped to null, which returns null, from an absent
         * key, which throws.
         */
        public fun <T> getOrThrow(map: Map<T,Any?>, key: T): Any? {
            val value = map[key]
            if (value == null && !map.containsKey(key)) {
                throw NoSuchElementException("Key $key is missing in the map.")
            }
            return value
        }
        fun tryToEnableIconicsAnimation(view: View, drawable: IconSource?) {
            // Only animated drawables are started. A null or static drawable is ignored.
            if (drawable is AnimatedIconDrawable) {
                drawable.animateIn(view)
            }
        }
        fun enableIconicsAnimations(view: TextView, vararg icons: IconSource?) {
            icons.filterIsInstance<AnimatedIconDrawable>().forEach {
                it.animateIn(view)
            }
        }
        /**
         * Adding 0.5 before truncating rounds to the nearest pixel. For example, 15dp at density
         * 1.5 is 22.5 plus 0.5, which gives 23.
         */
        fun Context.dpToPx(dp: Float): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()

        /**
         * Non-Activity contexts and a content view whose top is 0 both return 50. Otherwise it
         * returns the content view's top minus the status bar dimension, or minus 25 when that
         * resource is missing. For example, a top of 120 and a dimension of 72 give 48.
         */
        fun getStatusBarHeight(context: Context): Int {
            if (context is Activity) {
                context.window.run {
                    findViewById<View>(android.R.id.content).let {
                        val barHeight = it!!.top
                        return if (barHeight == 0) {
                            50
                        } else {
                            var statusBarHeight = 25
                            val resourceId =
                                context.resources.getIdentifier(
                                    "status_bar_height",
                                    "dimen",
                                    "android"
                                )
                            if (resourceId > 0) {
                                statusBarHeight = context.resources.getDimensionPixelSize(resourceId)
                            }
                            barHeight - statusBarHeight
                        }
                    }
                }
            }
            return 50
        }
        /**
         * 获取所有childView
         */
        fun getAllChildViews(v: View): ArrayList<View> {
            val retList = ArrayList<View>()
            if (v is ViewGroup) {
                for (i in 0 until v.childCount) {
                    val child = v.getChildAt(i)
                    retList.add(child)
                    if (child is ViewGroup) {
                        retList.addAll(getAllChildViews(child))
                    }
                }
            }
            return retList
        }
        fun setStatusBarColor(activity: Activity, statusColor: Int) {
            val window = activity.window
            // A color of 0 leaves the window untouched, so that value cannot be used to set a
            // color here. Otherwise the translucent flag is cleared first, and the window then
            // draws the bar background itself in the given color.
            if (statusColor != 0) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = statusColor
            }
        }

        /**
         * 将View的上边距设置为给定的dp值
         */
        fun setTopMargin(layout: View?, topMarginDp: Int) {
            layout?.run {
                val layoutParam = (layoutParams as ViewGroup.MarginLayoutParams)
                layoutParam.topMargin = context.dpToPx(topMarginDp.toFloat())
                layoutParam.bottomMargin = 0
                val param = RelativeLayout.LayoutParams(layoutParam)
                param.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                layoutParams = param
            }
        }

        /**
         * 将View的左边距设置为给定的dp值
         */
        fun setLeftMargin(layout: View?, leftMarginDp: Int) {
            layout?.run {
                val layoutParam = (layoutParams as ViewGroup.MarginLayoutParams)
                layoutParam.leftMargin = context.dpToPx(leftMarginDp.toFloat())
                layoutParams = layoutParam
            }
        }

        /**
         * 将View的右边距设置为给定的dp值
         */
        fun setRightMargin(layout: View?, rightMarginDp: Int) {
            layout?.run {
                val layoutParam = (layoutParams as ViewGroup.MarginLayoutParams)
                layoutParam.rightMargin = context.dpToPx(rightMarginDp.toFloat())
                layoutParams = layoutParam
            }
        }

        /**
         * 将View的底边距设置为给定的dp值
         */
        fun setBottomMargin(v: View?, bottomMarginDp: Int) {
            if (v == null) {
                return
            }
            v.run {
                val layoutParams1 = (layoutParams as ViewGroup.MarginLayoutParams)
                layoutParams1.bottomMargin = this.context.dpToPx(bottomMarginDp.toFloat())
                layoutParams1.topMargin = 0
                val rl = RelativeLayout.LayoutParams(layoutParams1)
                rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                this.layoutParams = rl
            }
        }


        /**
         * Assigning systemUiVisibility replaces every earlier flag instead of adding to them. true
         * requests dark status bar icons, and false clears all flags.
         */
        fun setImmersiveMode(activity: Activity, immersiveMode: Boolean) {
            val w = activity.window
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            if (immersiveMode) {
                w.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                w.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
            }
        }

        /**
         * Width and height are converted from dp using the application context's density. x is
         * always applied. When bottom is true, gravity becomes BOTTOM and y is ignored; otherwise
         * y is set and gravity is left as is.
         */
        fun setDialogWindowSize(
            activity: Activity,
            widthDp: Int,
            heightDp: Int,
            x: Int,
            y: Int,
            bottom: Boolean
        ) {
            val context = activity.applicationContext
            val window = activity.window
            val layoutParams = window.attributes
            val metrics = DisplayMetrics()
            window.windowManager.defaultDisplay.getMetrics(metrics)
            layoutParams.width = context.dpToPx(widthDp.toFloat())
            layoutParams.height = context.dpToPx(heightDp.toFloat())

            layoutParams.x = x
            if (bottom) {
                layoutParams.gravity = Gravity.BOTTOM
            } else {
                layoutParams.y = y
            }

            // The attributes must be assigned back to the window for the new size and position to
            // take effect.
            window.attributes = layoutParams
        }

        /**
         * Does nothing unless the child's params are RelativeLayout params. The rules are added to
         * the existing ones, which are kept.
         */
        fun alignBottomCenter(child: LinearLayout) {
            if (child.layoutParams is RelativeLayout.LayoutParams) {
                var params = child.layoutParams as RelativeLayout.LayoutParams
                params.addRule(RelativeLayout.CENTER_HORIZONTAL)
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                child.layoutParams = params
            }
        }
        fun centerHorizontally(child: View?) {
            if (child != null && child.layoutParams is RelativeLayout.LayoutParams) {
                val params = child.layoutParams as RelativeLayout.LayoutParams
                params.addRule(RelativeLayout.CENTER_HORIZONTAL)
                child.layoutParams = params
            }
        }
        /**
         * Uses the left margin and ALIGN_PARENT_LEFT, so the side is fixed in every layout
         * direction.
         */
        fun alignStartWithMargin(child: View?, startMarginDp: Int) {
            if (child != null && child.layoutParams is RelativeLayout.LayoutParams) {
                val params = child.layoutParams as RelativeLayout.LayoutParams
                params.leftMargin = child.context.dpToPx(startMarginDp.toFloat())
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                child.layoutParams = params
            }
        }
        /**
         * Only IOException is caught and logged. Any other exception from close() still reaches
         * the caller.
         */
        fun closeQuietly(closeable: Closeable?) {
            if (closeable != null) {
                try {
                    closeable.close()
                } catch (ioe: IOException) {
                    Log.e("IOUtil", "closeSecure IOException")
                }
            }
        }

        @JvmStatic
        fun bytesToHex(data: ByteArray?): String {
            if (data == null || data.size < 1) {
                return ""
            }
            val stringBuilder = StringBuilder()
            for (i in data.indices) {
                val hex = Integer.toHexString(data[i].toInt() and 0xFF)
                if (hex.length == 1) {
                    stringBuilder.append('0')
                }
                stringBuilder.append(hex)
            }
            return stringBuilder.toString()
        }

        /**
         此方法可以将16进制字符串转化为字节数组
         */
        fun hexStringToBytes(hexString: String?): ByteArray {
            if (TextUtils.isEmpty(hexString)) {
                return ByteArray(0)
            }
            val upperHex: String
            try {
                // Uppercasing in Locale.ENGLISH stops locale-specific case rules from changing
                // ASCII letters.
                upperHex = hexString!!.uppercase(Locale.ENGLISH)
            } catch (tx: Throwable) {
                AppLogger.log("HexUtil", "hex string toUpperCase exception : ${tx.message}")
                return ByteArray(0)
            }
            val bytes = ByteArray(upperHex.length / 2)
            var byte0: Byte
            var byte1: Byte
            try {
                val hexBytes = upperHex.toByteArray(charset("UTF-8"))
                for (index in bytes.indices) {
                    // The first character of each pair becomes the high nibble and the second the
                    // low nibble. The bits do not overlap, so xor acts as or. For example, "1A"
                    // gives 0x10 xor 0x0A = 0x1A.
                    byte0 = (java.lang.Byte.decode("0x" + String(byteArrayOf(hexBytes[index * 2]), charset("UTF-8"))).toInt() shl 4).toByte()
                    byte1 = java.lang.Byte.decode("0x" + String(byteArrayOf(hexBytes[index * 2 + 1]), charset("UTF-8")))
                    bytes[index] = (byte0.toInt() xor byte1.toInt()).toByte()
                }
            } catch (e: UnsupportedEncodingException) {
                AppLogger.log("HexUtil", "hex string 2 byte array exception : ${e.message}")
                return ByteArray(0)
            } catch (e: NumberFormatException) {
                AppLogger.log("HexUtil", "hex string 2 byte array exception : ${e.message}")
                return ByteArray(0)
            }
            return bytes
        }
    }
}
