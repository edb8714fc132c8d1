/*
 * Wraps many listener interfaces in one object that branches on a numeric type and an untyped
 * target set when the object is built. Each callback casts target to the class that its path
 * needs, so the type and target must match how the object is registered; a mismatched pair throws
 * ClassCastException when the callback arrives. The constructors choose the target: type 15 gets a
 * resolver list, type 20 gets a CountDownLatch, and the Context constructor gets a
 * SharedPreferences with type 7. Companion helpers check key lengths and build a WalletScope from
 * the current login.
 */
package app.common2

import app.dispatch.LoginCallback
import app.callbacks.ReturnCallback
import app.ui.dialog.DialogCallback
import app.trade.WalletScope
import app.server.ServerConfigUtils
import app.util2.CommonUtils
import app.ui.layout.ViewUtils
import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import androidx.core.content.ContextCompat
import com.alibaba.fastjson.JSON
import com.chen.apilibrary.bean.BaseResponseData
import com.chen.apilibrary.http.HttpInterface
import com.chen.database.entity.User
import com.calviro.im.bean.ReportReasonBean
import com.calviro.im.bean.UserSettingInfo
import com.calviro.im.login.newui.NewAccountListActivity
import com.calviro.im.login.newui.NewForgetPasswordActivity
import com.calviro.im.login.newui.PrivacySettingActivity
import com.calviro.im.login.serverurl.ServerUrlListActivity
import com.calviro.im.profile.ProfileMinamalistLayout
import com.calviro.im.profile.SelfDetailActivity
import com.calviro.im.profile.SelfDetailMinamalistActivity
import com.calviro.im.profile.newui.NewSelfDetailActivity
import com.calviro.im.profile.newui.ReportChatActivity
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.qcloud.tuicore.TUILogin
import com.tencent.qcloud.tuicore.util.ToastUtil
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.HashSet
import java.util.concurrent.CountDownLatch
import kotlin.coroutines.coroutineContext
import com.google.android.gms.tasks.OnFailureListener as d_2
import com.google.android.gms.tasks.OnCanceledListener as e_2
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Some entry points ignore type and cast target directly: onReturn, switchAccount and
 * refreshServerList. onSuccess, onError, onFailure(Int, String) and onComplete branch on type.
 */
open class TaskCallback(@JvmField val target: Any, @JvmField val type: Int) : ReturnCallback,
    HttpInterface, DialogCallback, V2TIMValueCallback<Any>, Flow<Any?>, e_2, d_2,
    com.google.android.gms.tasks.OnSuccessListener<Any?> {
    /**
     * Builds target from type through initialTarget. For example, type 20 gets a new
     * CountDownLatch(1), so one call to onSuccess, onFailure or onCanceled releases a waiting
     * thread.
     */
    constructor(type: Int) : this(initialTarget(type), type)

    constructor(context: Context) : this(context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE), 7) {
        val firebase = ContextCompat.getNoBackupFilesDir(context)
        val prefsFile = File(firebase, "com.google.android.gms.appid-no-backup")
        // The no-backup directory is left out of Android backup. A missing marker file next to
        // non-empty preferences therefore means the preferences came back from a restore.
        if (!prefsFile.exists()) {
            try {
                // createNewFile returns false if the file already exists, and then the restore
                // check is skipped.
                if (prefsFile.createNewFile()) {
                    val shouldClear = synchronized(this) {
                        (target as SharedPreferences).all.isEmpty()
                    }
                    if (!shouldClear) {
                        Log.i("FirebaseMessaging", "App restored, clearing state")
                        // commit writes synchronously, so the cleared state is on disk before the
                        // constructor returns.
                        synchronized(this) {
                            (target as SharedPreferences).edit().clear().commit()
                        }
                    }
                }
            } catch (e: IOException) {
                // If the marker cannot be created, the error is only logged and the preferences
                // are left alone. The check runs again on the next construction because the file
                // is still missing.
                if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
                    Log.d("FirebaseMessaging", "Error creating file in no backup dir: " + e.message)
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun checkLength(bytes: ByteArray, expectedLength: Int, name: String) {
            // Throws IllegalStateException with this message. For example, a 20-byte Key where 16
            // is expected gives "Key should be 16 bytes long but is 20".
            check(bytes.size == expectedLength) { name + " should be " + expectedLength + " bytes long but is " + bytes.size }
        }

        @JvmStatic
        fun currentUserInfo(): WalletScope? {
            val token = CommonUtils.getHttpToken()
            // A null or empty token gives null instead of a WalletScope without a token.
            if (TextUtils.isEmpty(token)) return null
            val accountId = ServerConfigUtils.getCurrentServerUrl()
            return WalletScope(
                accountId,
                TUILogin.getLoginUser(),
                CommonUtils.getFastChatString("KEY_CUSTOM_USER_ID"),
                token,
            )
        }

        /**
         * Any other type, including zero or a negative value, gets an empty HashSet.
         */
        private fun initialTarget(type: Int): Any = when (type) {
            // resolveAddress walks this list in order, so the HTTP DNS resolver is asked before
            // the local one.
            15 -> arrayListOf(app.dns.HttpDnsResolver.getInstance(), app.dns.LocalDnsResolver())
            20 -> CountDownLatch(1)
            else -> HashSet<Any>()
        }

        @Volatile
        @JvmField
        var instance: TaskCallback? = null
    }

    // Loads the stored cipher key, generating and persisting a new one on first use.
    fun getCipherKey(): ByteArray {
        // The keyStore monitor guards the one-time load, so two threads cannot both generate and
        // store different keys.
        val keyStore = target as com.netease.nis.quicklogin.b_2
        val key: ByteArray
        synchronized(keyStore) {
            // Once keyStore.b is set, later calls skip loading and return the cached keyStore.e.
            if (!keyStore.b) {
                // Any keyStore.a other than 1 or 2 throws. The check below expects the mode's length.
                val keyLength = when (keyStore.a) {
                    1 -> 16
                    2 -> 32
                    else -> throw NullPointerException()
                }
                // A missing "cipher_key" entry leads to a new key; an existing entry is decoded
                // from Base64.
                val string = (keyStore.c as SharedPreferences).getString("cipher_key", null)
                val storedKey = if (string == null) {
                    val newKey = ByteArray(keyLength)
                    (keyStore.d as java.security.SecureRandom).nextBytes(newKey)
                    val editor = (keyStore.c as SharedPreferences).edit()
                    editor.putString("cipher_key", Base64.encodeToString(newKey, Base64.DEFAULT))
                    // commit writes the new key before it is returned for use.
                    editor.commit()
                    newKey
                } else {
                    Base64.decode(string, Base64.DEFAULT)
                }
                keyStore.e = storedKey
            }
            keyStore.b = true
            key = keyStore.e as ByteArray
        }
        // The length is checked outside the lock, against the mode. For example, a stored 32-byte
        // key read while keyStore.a is 1 fails here. Any keyStore.a other than 1 expects 32 bytes
        // at this point.
        checkLength(key, if (keyStore.a == 1) 16 else 32, "Key")
        return key
    }

    override fun onReturn(result: Any?) {
        (target as NewForgetPasswordActivity).apply {
            // A null result sets serviceId to null. The hint is updated afterwards so it shows the
            // new value.
            serviceId = result as String?
            updateServiceIdHint()
        }
    }

    override fun onSuccess(result: Any?) {
        when (type) {
            // Types 10 to 12 read the first element without checking the size, so an empty list
            // throws IndexOutOfBoundsException. Type 13 skips a null or empty list.
            10 -> ProfileMinamalistLayout.populateUserInfo(target as ProfileMinamalistLayout, (result as List<*>)[0] as V2TIMUserFullInfo)
            11 -> SelfDetailActivity.populateUserInfo(target as SelfDetailActivity, (result as List<*>)[0] as V2TIMUserFullInfo)
            12 -> SelfDetailMinamalistActivity.populateUserInfo(target as SelfDetailMinamalistActivity, (result as List<*>)[0] as V2TIMUserFullInfo)
            13 -> {
                (result as List<*>?)?.takeUnless { it.isEmpty() }?.let {
                    NewSelfDetailActivity.populateUserInfo(target as NewSelfDetailActivity, (it[0] as V2TIMUserFullInfo))
                }
            }

            else -> (target as CountDownLatch).countDown()
        }
    }

    override fun onError(errorCode: Int, errorMessage: String?) {
        when (type) {
            // Types 10 to 12 stay silent on error. Every other type shows a short toast with the
            // message.
            10 -> {}
            11 -> {}
            12 -> {}
            else -> ToastUtil.toastShortMessage("加载失败: $errorMessage")
        }
    }

    fun switchAccount(user: User?) {
        (target as NewAccountListActivity).apply {
            ViewUtils.showProgressDialog(this, "切换中", false)
            // The switch starts only when none is active and the activity is still alive. Setting
            // isActive below makes later calls skip the switch until something resets it.
            if (!this.isActive && !this.isFinishing && !this.isDestroyed) {
                val imAppId = user!!.imAppId
                val imId = user.imId
                // Copies the login fields into a new User, so the logout callback gets its own
                // copy and not the caller's object.
                val newUser = User().apply {
                    this.imAppId = imAppId
                    this.imId = imId
                    this.imUserSig = user.imUserSig
                    this.httpToken = user.httpToken
                    this.userId = user.userId
                    this.serviceId = user.serviceId
                    this.loginName = user.loginName
                    this.loginPassword = user.loginPassword
                    this.loginType = user.loginType
                    this.userPhone = user.userPhone
                    this.userEmail = user.userEmail
                }
                this.isActive = true
                // generation is raised and the new value is captured. This switch's LoginCallback
                // is built with its own generation number.
                this.generation = this.generation + 1
                val currentGeneration = this.generation
                this.requestCode = imAppId
                this.requestTag = imId
                // Logs out of the IM SDK first. The LoginCallback is given the new User, both ids
                // and the generation.
                TUILogin.logout(LoginCallback(this, currentGeneration, imAppId, imId, this, newUser, 1))
            }
        }
    }

    /**
     * Cancelling releases the latch the same way success or failure does, so a thread waiting on a
     * cancelled task is not left blocked.
     */
    override fun onCanceled() {
        (target as CountDownLatch).countDown()
    }

    override fun onComplete() {
        when (type) {
            else -> {}
        }
    }

    override fun onFailure(e: Exception) {
        (target as CountDownLatch).countDown()
    }


    override fun onFailure(errorCode: Int, errorMessage: String?) {
        when (type) {
            // Type 4 shows the server's message unchanged; other types add a load-failure prefix
            // in front of it.
            4 -> {
                ToastUtil.toastShortMessage(errorMessage)
            }

            else -> {
                ToastUtil.toastShortMessage("获取原因失败: $errorMessage")
            }
        }
    }

    override fun onSuccess(code: Int, data: BaseResponseData) {
        when (type) {
            4 -> {
                (target as PrivacySettingActivity).apply {
                    // data.data is written to a JSON string and parsed as UserSettingInfo. If the
                    // parse result is null, every switch is left unchanged.
                    JSON.parseObject(JSON.toJSONString(data.data), UserSettingInfo::class.java)
                        ?.let { userSettingInfo ->
                            this.accountSearchRow.setSwitchCheckedSilently(!TextUtils.isEmpty(userSettingInfo.appSearch) && userSettingInfo.appSearch == "1")
                            // Each switch is on only for the exact string "1". Null, empty, "0" or
                            // any other value turns it off.
                            this.phoneSearchRow.setSwitchCheckedSilently(!TextUtils.isEmpty(userSettingInfo.phoneSearch) && userSettingInfo.phoneSearch == "1")
                            this.bindDeviceRow.setSwitchCheckedSilently(!TextUtils.isEmpty(userSettingInfo.deviceStatus) && userSettingInfo.deviceStatus == "1")
                            this.qrcodeSearchRow.setSwitchCheckedSilently(!TextUtils.isEmpty(userSettingInfo.qrSearch) && userSettingInfo.qrSearch == "1")
                            this.cardSearchRow.setSwitchCheckedSilently(!TextUtils.isEmpty(userSettingInfo.cardSearch) && userSettingInfo.cardSearch == "1")
                            this.onlyCodeLoginRow.setSwitchCheckedSilently(!TextUtils.isEmpty(userSettingInfo.codeLogin) && userSettingInfo.codeLogin == "1")
                        }
                }
            }

            else -> if (data.data != null) {
                // Other types parse the data as a list of ReportReasonBean and replace the
                // adapter's whole list. If data.data is null, the current list stays.
                val reasons = JSON.parseArray(JSON.toJSONString(data.data), ReportReasonBean::class.java)
                val adapter = (target as ReportChatActivity).reasonAdapter
                adapter.dataList = reasons
                adapter.notifyDataSetChanged()
            }
        }
    }

    // Asks each configured resolver in turn; any failure yields null.
    fun resolveAddress(
        host: String?,
        queryType: String?,
    ): app.dns.DnsAnswer? {
        try {
            // target must be the resolver list from type 15. Resolvers are tried in list order,
            // and the first usable answer is returned.
            for (resolver in target as ArrayList<app.resolver.DnsResolver>) {

                // The account check runs on each pass, but an empty account throws on the first
                // one. The catch below turns that into a null result.
                if (app.common.DnsUtils.isNonEmpty(app.util.DnsConfig.accountId)) {
                    val dnsAnswer: app.dns.DnsAnswer?
                    if (!app.util3.isNetworkAvailable()) {
                        // With no network, the no-network counter for this stats key, host and
                        // query type goes up. The method then returns without asking the remaining
                        // resolvers.
                        app.util.DnsConfig.getCounters(app.util.DnsConfig.statsKey, host, queryType).noNetworkCount.incrementAndGet()
                        return null
                    }
                    if (!app.common.DnsUtils.isNonEmpty(host)) return null
                    dnsAnswer = resolver.resolve(host, queryType)
                    if (dnsAnswer != null) {
                        dnsAnswer.statsKey = app.util.DnsConfig.statsKey
                        // A negative answer is returned at once, without asking later resolvers.
                        if (dnsAnswer.negative) {
                            return dnsAnswer
                        }
                        val dataList = dnsAnswer.records
                        // A positive answer with no records falls through to the next resolver.
                        // For example, if the HTTP resolver returns an empty list, the local
                        // resolver is asked.
                        if (dataList != null && dataList.isNotEmpty()) {
                            return dnsAnswer
                        }
                    }

                } else {
                    throw RuntimeException("DNSResolver Init accountID can not be empty please initalize the SDK before using it!!")
                }
            }
        } catch (error: Throwable) {
            // errors are swallowed and reported as no answer
        }
        return null
    }

    override suspend fun collect(collector: FlowCollector<Any?>) {
        // flow {} runs the block with a safe collector and releases it even when the block
        // throws or is cancelled.
        flow<Any?> { (target as suspend FlowCollector<Any?>.() -> Unit).invoke(this) }.collect(collector)
    }

    override fun refreshServerList() {
        (target as ServerUrlListActivity).apply {
            // Reloads the activity's URL list whatever the type is.
            loadUrlList()
        }
    }
}
