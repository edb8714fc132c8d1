/*
 * Packs many unrelated roles into one class whose behaviour is chosen by the integer kind that
 * each constructor fixes. Each constructor also fills the two untyped slots, first and second, and
 * every method casts those slots back to the types that its kind's constructor stored. The roles
 * include a cross-process file lock, a JSON-persisted installation record, a synchronized linked
 * queue, a Messenger sender, name-based resource lookups, callbacks that update notice, profile,
 * update and wallet screens, small dependency factories, a transport backend registry and an
 * update-dialog presenter. Methods must only be called on an instance built by the matching
 * constructor; any other pairing fails with a ClassCastException or reads the wrong slot.
 */
package app.connection

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.util.Base64
import android.util.Log
import android.util.SparseIntArray
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.room.Room

import app.api.ApiClientBuilder
import app.availability.AvailabilityChecker
import app.backend.BackendContextFactory
import app.callbacks.CountdownTimer
import app.callbacks.AccountAddCallback
import app.clock.WallClock
import app.core.InstanceHolder
import app.core.QueueNode
import app.ui.dialog.UpdateClickListener
import app.ui.dialog.UpdateDialog
import app.factory.InstanceFactory
import kotlinx.coroutines.flow.distinctUntilChanged
import app.installation.InstallationInfo
import app.log.ErrorLogger
import app.messaging.ImmediateExecutor
import app.messaging.MessagingRpc
import app.messaging.ResponseUnwrapper
import app.network.WalletManager
import app.persistence.EventSchema
import app.persistence.EventStoreSettings
import app.persistence.SqlEventStorage
import app.platform.HostApp
import app.provider.ValueProvider
import com.tencent.qcloud.tuikit.tuicontact.newui.util.NewUIContactStartChatUtils
import app.account.AccountTypeResolver
import app.tasks.ResultContinuation
import app.tasks.TaskHandle
import app.timing.TimeSource
import app.trade.ApiException
import app.trade.ApiResponse
import app.trade.JsonHelper
import app.trade.OrderFormatter
import app.trade.WalletClient
import app.ui.layout.ViewUtils
import app.update.AppConfig
import app.update.UpdateTask
import app.connection.UserInfoCallback
import app.util2.CommonUtils
import app.verify.VerificationCodeSender
import app.wallet.handlers.ActivityRunnable
import app.wallet.handlers.ParamBundle
import app.wallet.handlers.WalletCallback
import app.wallet.handlers.WalletDismissListener
import app.wallet.handlers.WalletPayFinisher

import com.alibaba.fastjson.JSON
import com.chen.apilibrary.bean.BaseResponseData
import com.chen.apilibrary.bean.VersionBean
import com.chen.apilibrary.http.HttpInterface
import com.chen.apilibrary.widget.CountdownTextView
import com.chen.database.AppDatabase
import com.chen.database.entity.User
import com.google.android.datatransport.cct.CctBackendFactory
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery
import com.google.android.gms.cloudmessaging.zzd
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.linkoo.chat.R
import com.netease.nis.basesdk.Logger
import com.orhanobut.hawk.Hawk
import com.calviro.im.bean.UserInfo
import com.calviro.im.login.newui.NewLoginActivity
import com.calviro.im.notice.NoticeActivity
import com.calviro.im.profile.SelfDetailActivity
import com.calviro.im.profile.newui.NewEditIdActivity
import com.calviro.im.profile.newui.NewEditNicknameActivity
import com.calviro.im.wallet.ui.WalletPayActivity
import com.calviro.im.wallet.ui.WalletReceivingMethodsActivity
import com.calviro.im.wallet.ui.WalletTradeOrdersActivity
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.qcloud.tuicore.util.ErrorMessageConverter
import com.tencent.qcloud.tuicore.util.ToastUtil
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity
import com.tencent.qcloud.tuikit.timcommon.util.NoticeCardBridge

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.lang.reflect.InvocationTargetException
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.nio.channels.OverlappingFileLockException
import java.util.Arrays
import java.util.Collections
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import org.json.JSONException
import org.json.JSONObject

/**
 * 按 kind 区分用途的多功能回调/持有者，first 与 second 保存各用途的状态。
 */
class TaskDispatcher : UserInfoCallback, HttpInterface, V2TIMCallback, InstanceFactory, Flow<Any?>,
    WalletCallback, ResultContinuation {

    // Singleton instance for application context access
    companion object {
        @Volatile
        @JvmField
        var instance: TaskDispatcher? = null

        /**
         * Creates the singleton lazily on first call. A null context leaves both slots null, so
         * getAnimId and getDrawableResId return 0 and getDrawable returns null. If construction
         * throws, the message is logged, instance stays null and the next call tries again.
         */
        @JvmStatic
        fun getInstance(context: Context?): TaskDispatcher? {
            if (instance == null) {
                try {
                    val dispatcher = TaskDispatcher(24)
                    dispatcher.first = null
                    if (context != null) {
                        // The singleton keeps the application context rather than the caller's
                        // context, so this long-lived object holds no reference to a short-lived
                        // activity.
                        dispatcher.first = context.applicationContext
                    }

                    if (context != null) {
                        dispatcher.second = context.resources
                    }
                    LayoutInflater.from(context)
                    instance = dispatcher
                } catch (e: Exception) {
                    Logger.e(e.message)
                }
            }
            return instance
        }

        /**
         * Opens generatefid.lock in the app's files directory and blocks in lock() until this
         * process holds an exclusive lock that other processes also respect. On success it returns
         * a kind-15 holder that releaseLock later frees. On any caught failure it releases
         * whatever was obtained and returns null, and the caller then holds no lock.
         */
        @JvmStatic
        fun acquireFileLock(context: Context): TaskDispatcher? {
            var channel: FileChannel? = null
            var lock: FileLock? = null
            return try {
                val file = File(context.filesDir, "generatefid.lock")
                channel = RandomAccessFile(file, "rw").channel
                // lock() waits for other processes. It throws OverlappingFileLockException if this
                // JVM already holds an overlapping lock on the same file, for example after a
                // second call without releaseLock.
                lock = channel.lock()
                // The channel goes in first and the lock in second, which is the order releaseLock
                // casts them back in.
                TaskDispatcher(channel, lock, 15)
            } catch (e: IOException) {
                Log.e("CrossProcessLock", "encountered error while creating and acquiring the lock, ignoring", e)
                // 发生异常时尝试释放资源
                lock?.let {
                    try {
                        it.release()
                    } catch (ioe: IOException) {
                        // 忽略释放错误
                    }
                }
                channel?.let {
                    try {
                        it.close()
                    } catch (ioe: IOException) {
                        // 忽略关闭错误
                    }
                }
                // A partly acquired lock or an opened channel has been closed above, so returning
                // null leaves nothing held.
                null
            } catch (e: OverlappingFileLockException) {
                Log.e("CrossProcessLock", "encountered error while creating and acquiring the lock, ignoring", e)
                lock?.let {
                    try {
                        it.release()
                    } catch (ioe: IOException) {
                        // 忽略释放错误
                    }
                }
                channel?.let {
                    try {
                        it.close()
                    } catch (ioe: IOException) {
                        // 忽略关闭错误
                    }
                }
                // Same cleanup as the IOException branch, for the case where this JVM already
                // holds the lock.
                null
            } catch (e: Error) {
                // Catching Error as well means even a VM error during acquisition ends in cleanup
                // and a null result instead of propagating.
                Log.e("CrossProcessLock", "encountered error while creating and acquiring the lock, ignoring", e)
                lock?.let {
                    try {
                        it.release()
                    } catch (ioe: IOException) {
                        // 忽略释放错误
                    }
                }
                channel?.let {
                    try {
                        it.close()
                    } catch (ioe: IOException) {
                        // 忽略关闭错误
                    }
                }
                // Same null contract as the other failure branches.
                null
            }
        }

        /**
         * 检查 JSON 对象中的数组字段是否包含指定的字符串值
         */
        @JvmStatic
        fun jsonArrayContains(
            jsonObject: JsonObject?,
            fieldName: String,
            targetValue: String,
        ): Boolean {
            // A null object, a missing field or a non-array field all return false. Example: for
            // {"tags": ["a", 5, {"x":1}]} with target "5", the number 5 and the object are
            // skipped, so the result is false.
            val jsonElement: JsonElement? = jsonObject?.get(fieldName)
            if (jsonElement == null || !jsonElement.isJsonArray) {
                return false
            }

            val jsonArray = jsonElement.asJsonArray
            for (element in jsonArray) {
                if (!element.isJsonPrimitive) continue
                val primitive = element.asJsonPrimitive
                // Gson's asString would turn the number 5 into "5", so without this check a
                // numeric element could match a string target.
                if (!primitive.isString) continue
                if (targetValue == element.asString) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        @Throws(ApiException::class)
        fun extractData(response: ApiResponse): JsonObject {
            // Never returns null. A missing body becomes ApiException.badResponse carrying the
            // response's requestId, so the failure can be matched to its request.
            return response.body
                ?: throw ApiException.badResponse(
                    "wallet response missing data",
                    response.requestId,
                )
        }
    }

    /**
     * Set once by the constructor. Every overridden callback switches on it, and the values used
     * here include 0, 2, 5, 7, 9, 11, 12, 13, 14, 15, 17, 18, 19, 20, 24, 25, 26 and 28.
     */
    @JvmField
    val kind: Int

    /**
     * Its meaning depends on kind: for example the parameter list for 0, the FileChannel for 15,
     * the Context for 24, the cached installation File for 17 and the queue head in the queue
     * methods.
     */
    @JvmField
    var first: Any? = null

    /**
     * Its meaning depends on kind: for example the owner for 0, the FileLock for 15, the Resources
     * for 24, the HostApp for 17, the wallet activity for 19 and 20, and the queue tail in the
     * queue methods.
     */
    @JvmField
    var second: Any? = null

    /**
     * Leaves both slots null. This is the empty state that pollQueue and enqueue expect, and it is
     * the starting point that getInstance fills for kind 24.
     */
    constructor(kind: Int) {
        this.kind = kind
    }

    /**
     * Unlike the next constructor, the callback goes into second and the other value into first.
     */
    constructor(callback: KeyEvent.Callback?, first: Any?, kind: Int) {
        this.kind = kind
        this.second = callback
        this.first = first
    }

    constructor(first: Any?, second: Any?, kind: Int) {
        this.kind = kind
        this.first = first
        this.second = second
    }

    /**
     * For kind 11 the Context is kept in first. For any other kind, first holds the Resources and
     * second holds the package name that owns the Play services string resource; getStringResource
     * later uses that name as the package to search.
     */
    constructor(context: Context, kind: Int) {
        this.kind = kind
        when (kind) {
            11 -> {
                this.second = null
                this.first = context
            }
            else -> {
                // Throws on a null context before any resource access happens.
                com.google.android.gms.common.internal.Preconditions.checkNotNull(context)
                val resources: Resources = context.resources
                this.first = resources
                this.second = resources.getResourcePackageName(
                    com.google.android.gms.common.R.string.common_google_play_services_unknown_issue
                )
            }
        }
    }

    /**
     * Always kind 26. Exactly one slot ends up non-null: a Messenger in first for the IMessenger
     * descriptor, or a zzd wrapper in second for IMessengerCompat. Any other descriptor is logged
     * and raises RemoteException. sendMessage relies on this one-of-two layout.
     */
    @Throws(RemoteException::class)
    constructor(binder: IBinder) {
        this.kind = 26
        val interfaceDescriptor: String? = binder.interfaceDescriptor
        if ("android.os.IMessenger" == interfaceDescriptor) {
            this.first = Messenger(binder)
            this.second = null
        } else {
            if ("com.google.android.gms.iid.IMessengerCompat" != interfaceDescriptor) {
                // A null descriptor becomes the text "null" here; only an empty descriptor logs
                // the bare prefix.
                val descriptor: String = interfaceDescriptor.toString()
                Log.w(
                    "MessengerIpcClient",
                    if (descriptor.length != 0) "Invalid interface descriptor: ".plus(descriptor) else "Invalid interface descriptor: "
                )
                throw RemoteException()
            }
            this.second = zzd(binder)
            this.first = null
        }
    }

    constructor(clientBuilder: ApiClientBuilder, clientKey: WallClock) {
        // first holds the client builder and second holds the fixed API name
        // "ClientTelemetry.API".
        this.kind = 28
        this.second = "ClientTelemetry.API"
        this.first = clientBuilder
    }

    /**
     * Kind 0 collects "key=value" strings through addParam. toString then prints them after the
     * owner's class name.
     */
    constructor(owner: Any?) {
        this.kind = 0
        this.second = owner
        this.first = ArrayList<String>()
    }

    /**
     * Kind 2 pairs an empty SparseIntArray in first with the shared AvailabilityChecker in second.
     */
    constructor() {
        this.kind = 2
        val checker = AvailabilityChecker.INSTANCE
        this.first = SparseIntArray()
        this.second = checker
    }

    /**
     * Stores the client's generation as it was at construction, so a later identity comparison
     * with currentGeneration shows whether a newer request has replaced this one.
     */
    constructor(client: WalletClient) {
        this.kind = 18
        this.first = client
        this.second = client.currentGeneration()
    }

    /**
     * Kind 25 holds a single-thread executor in second and the user DAO in first. saveUser submits
     * its database work to that executor, so the writes run one at a time, in submission order,
     * off the caller's thread.
     */
    constructor(wrapper: ContextWrapper) {
        this.kind = 25
        this.second = Executors.newSingleThreadExecutor()
        if (AppDatabase.instance == null) {
            val databaseClass = AppDatabase::class.java
            // Checking again inside the class lock means that two threads constructing at once
            // still build only one Room database.
            synchronized(databaseClass) {
                if (AppDatabase.instance == null) {
                    AppDatabase.instance = Room.databaseBuilder(
                        wrapper.applicationContext,
                        databaseClass,
                        "app_database"
                    ).addMigrations(AppDatabase.baseMigration).addMigrations(AppDatabase.followUpMigration).build()
                }
            }
        }
        // The Room instance is set at this point, either by an earlier caller or by the block
        // above.
        this.first = AppDatabase.instance.userDao()
    }

    /**
     * first stays null here; getInstallationFile fills it on first use.
     */
    constructor(app: HostApp) {
        this.kind = 17
        this.second = app
    }

    /**
     * second starts null and later caches the UpdateDialog that showUpgradeIfNeeded creates.
     */
    constructor(activity: BaseLightActivity) {
        this.kind = 14
        this.first = activity
    }

    /**
     * first must be a Flow and second an (old, new) -> Boolean equivalence. For example, with a
     * case-insensitive comparison, the upstream values "a", "A", "b" reach the collector as "a",
     * "b". Each collect call subscribes to the upstream flow anew.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) {
        // Values equivalent to the one before, by the function in second, are skipped.
        @Suppress("UNCHECKED_CAST")
        (this.first as Flow<Any?>).distinctUntilChanged(this.second as (Any?, Any?) -> Boolean).collect(collector)
    }

    /**
     * Kind 0 prints the owner's simple class name followed by the parameters in braces. For
     * example, owner class Foo with parameters ["a=1", "b=null"] gives "Foo{a=1, b=null}". Every
     * other kind uses Object.toString. A kind-0 instance with a null owner throws at the !! below.
     */
    override fun toString(): String {
        when (this.kind) {
            0 -> {
                val stringBuilder = StringBuilder(100)
                stringBuilder.append(second!!.javaClass.simpleName)
                stringBuilder.append('{')
                val params = first as ArrayList<*>
                val size = params.size
                for (i in 0 until size) {
                    stringBuilder.append(params[i] as String)
                    // A comma goes only between items, so the last parameter has no trailing
                    // separator.
                    if (i < size - 1) {
                        stringBuilder.append(", ")
                    }
                }
                stringBuilder.append('}')
                return stringBuilder.toString()
            }
            else -> {
                return super.toString()
            }
        }
    }

    /**
     * Reads the whole installation file in 16 KB chunks and parses it as JSON. A missing file or
     * malformed JSON is treated as an empty object, so every field falls back to its default: null
     * strings and zero numbers. The stored Status index is then mapped through
     * AccountTypeResolver.valuesOf(5).
     */
    fun loadInstallation(): InstallationInfo {
        val byteArrayOutputStream = ByteArrayOutputStream()
        val buffer = ByteArray(16384)
        val jSONObject: JSONObject = try {
            FileInputStream(this.getInstallationFile()).use { fileInputStream ->
                while (true) {
                    val readLength: Int = fileInputStream.read(buffer, 0, 16384)
                    if (readLength < 0) {
                        break
                    }
                    byteArrayOutputStream.write(buffer, 0, readLength)
                }
                JSONObject(byteArrayOutputStream.toString())
            }
        } catch (e: IOException) {
            JSONObject()
        } catch (e2: JSONException) {
            JSONObject()
        }

        // optString with a null fallback keeps absent tokens null instead of turning them into an
        // empty string.
        val fid: String? = jSONObject.optString("Fid", null)
        val statusIndex: Int = jSONObject.optInt("Status", 0)
        val authToken: String? = jSONObject.optString("AuthToken", null)
        val refreshToken: String? = jSONObject.optString("RefreshToken", null)
        val tokenCreationEpochInSecs: Long = jSONObject.optLong("TokenCreationEpochInSecs", 0L)
        val expiresInSecs: Long = jSONObject.optLong("ExpiresInSecs", 0L)
        val fisError: String? = jSONObject.optString("FisError", null)
        // The stored index must lie within the array that valuesOf returns, or an
        // ArrayIndexOutOfBoundsException escapes. The value it selects must be nonzero, or the
        // next check throws.
        val status: Int = AccountTypeResolver.valuesOf(5)[statusIndex]
        if (status == 0) {
            throw NullPointerException("Null registrationStatus")
        }
        val missing = if (status == 0) " registrationStatus" else ""
        if (missing.isNotEmpty()) {
            throw IllegalStateException("Missing required properties:".plus(missing))
        }
        // The arguments are positional, and expiresInSecs comes before tokenCreationEpochInSecs
        // here, so this order has to follow InstallationInfo's parameter order.
        return InstallationInfo(
            fid,
            status,
            authToken,
            refreshToken,
            expiresInSecs,
            tokenCreationEpochInSecs,
            fisError
        )
    }

    /**
     * Builds the path once and caches it in first, using a second null check under this object's
     * lock so that concurrent first calls agree on the path. For example, persistenceKey "abc"
     * gives PersistedInstallation.abc.json in the app's files directory. loadInstallation and
     * saveInstallation both go through this method, so they always use the same file.
     */
    fun getInstallationFile(): File {
        if ((this.first as File?) == null) {
            synchronized(this) {
                if ((this.first as File?) == null) {
                    val app = this.second as HostApp
                    app.checkActive()
                    val filesDir: File = app.context.filesDir
                    val fileName = "PersistedInstallation." + (this.second as HostApp).persistenceKey() + ".json"
                    this.first = File(filesDir, fileName)
                }
            }
        }
        return this.first as File
    }

    /**
     * Serialises the record, writes it to a temporary file and renames that file over the
     * persisted one, so the target is replaced in one step rather than truncated and rewritten.
     * JSON and IO failures, including a failed rename, are swallowed: the caller gets no signal
     * and the previous file stays in place.
     */
    fun saveInstallation(installation: InstallationInfo) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("Fid", installation.fid)
            // ordinalOf has to be the inverse of the valuesOf lookup in loadInstallation, or a
            // saved status reads back as a different one.
            jsonObject.put("Status", AccountTypeResolver.ordinalOf(installation.status))
            jsonObject.put("AuthToken", installation.authToken)
            jsonObject.put("RefreshToken", installation.refreshToken)
            jsonObject.put("TokenCreationEpochInSecs", installation.tokenCreationEpochInSecs)
            jsonObject.put("ExpiresInSecs", installation.expiresInSecs)
            jsonObject.put("FisError", installation.fisError)
            val app = this.second as HostApp
            app.checkActive()
            // The temporary file is created in the same directory as the target, because renameTo
            // can fail when the two paths are on different filesystems.
            val file: File = File.createTempFile("PersistedInstallation", "tmp", app.context.filesDir)
            val fileOutputStream = FileOutputStream(file)
            fileOutputStream.write(jsonObject.toString().toByteArray(Charsets.UTF_8))
            fileOutputStream.close()
            if (!file.renameTo(getInstallationFile())) {
                throw IOException("unable to rename the tmpfile to PersistedInstallation")
            }
        } catch (unused: JSONException) {
        } catch (unused2: IOException) {
        }
    }

    /**
     * For example, addParam(3, "count") appends "count=3", and a null value produces "key=null".
     */
    fun addParam(value: Any?, key: String) {
        @Suppress("UNCHECKED_CAST")
        (this.first as ArrayList<String>).add("$key=$value")
    }

    /** 取出队首节点，队列变空时同时清空队尾 */
    @Synchronized
    fun pollQueue(): QueueNode? {
        // Head lives in first and tail in second, and the two are either both null or both set.
        // Example: for queue A→B, the first poll returns A and first becomes B while second stays
        // B; the next poll returns B, first becomes null and second is cleared. An empty queue
        // returns null at once instead of waiting.
        val head: QueueNode? = this.first as QueueNode?
        if (head != null) {
            this.first = head.next
            if (this.first == null) {
                this.second = null
            }
        }
        return head
    }

    /** 将节点追加到队尾并唤醒等待的线程 */
    @Synchronized
    fun enqueue(node: QueueNode) {
        // Both queue methods synchronize on this object, so threads woken by the notifyAll below
        // must wait() on this same instance.
        val tail: QueueNode? = this.second as QueueNode?
        if (tail != null) {
            tail.next = node
            this.second = node
        } else {
            // A null tail with a non-null head breaks the both-or-neither rule and is reported
            // instead of silently dropping the existing chain.
            if ((this.first as QueueNode?) != null) {
                throw IllegalStateException("Head present, but no tail")
            }
            // A single node is both the head and the tail.
            this.second = node
            this.first = node
        }

        (this as java.lang.Object).notifyAll()
    }

    /**
     * The lock belongs to the channel, so it is released while the channel is still open and the
     * channel is closed afterwards. IO errors are logged and not rethrown.
     */
    fun releaseLock() {
        try {
            (this.second as FileLock).release()
            (this.first as FileChannel).close()
        } catch (e: IOException) {
            Log.e("CrossProcessLock", "encountered error while releasing, ignoring", e)
        }
    }

    @Throws(RemoteException::class)
    fun sendMessage(what: Int, data: Bundle?, respondTo: Messenger?) {
        // Message.obtain takes a message from the platform pool. arg1 is always set to 1, and
        // replyTo tells the receiver where to send its reply.
        val obtain: Message = Message.obtain()
        obtain.what = what
        obtain.arg1 = 1
        obtain.setData(data)
        obtain.replyTo = respondTo
        // Uses the Messenger when the binder constructor stored one; otherwise the message goes
        // through the zzd wrapper in second.
        val messenger = this.first as Messenger?
        if (messenger != null) {
            messenger.send(obtain)
        } else {
            (this.second as zzd).zzb(obtain)
        }
    }

    /**
     * Needs the Resources and package-name layout from the Context constructor. getIdentifier
     * returns 0 when that package has no string with the given name, and that case yields null
     * rather than a NotFoundException.
     */
    fun getStringResource(name: String?): String? {
        val resources = this.first as Resources
        val identifier: Int = resources.getIdentifier(name, "string", this.second as String?)
        return if (identifier == 0) null else resources.getString(identifier)
    }

    /**
     * Searches the app's own package. It returns 0 for a null name, for null Resources (as in a
     * singleton built with a null context) or when no match exists; 0 is never a valid resource
     * id.
     */
    fun getAnimId(resourceName: String?): Int {
        val resources: Resources? = this.second as Resources?
        return if (resources == null || resourceName == null) 0 else resources.getIdentifier(
            resourceName,
            "anim",
            (this.first as Context).packageName
        )
    }

    /**
     * Returns null when the Resources or the name are missing or no drawable matches. The
     * single-argument getDrawable applies no theme.
     */
    fun getDrawable(name: String?): Drawable? {
        val resources: Resources? = this.second as Resources?
        if (resources != null && name != null) {
            val identifier: Int = resources.getIdentifier(name, "drawable", (this.first as Context).packageName)
            if (identifier == 0) {
                return null
            }
            return resources.getDrawable(identifier)
        }
        return null
    }

    /**
     * Same lookup as getAnimId but for drawables, with the same 0 fallbacks.
     */
    fun getDrawableResId(name: String?): Int {
        val resources: Resources? = this.second as Resources?
        return if (resources == null || name == null) 0 else resources.getIdentifier(
            name,
            "drawable",
            (this.first as Context).packageName
        )
    }

    /** 通知页面仍在前台且当前请求未被替换 */
    fun isCurrentRequest(): Boolean {
        // Kind 5 layout: the NoticeActivity is in first and a generation snapshot in second. The
        // === check compares identity, so any newer generation object counts as a replacement even
        // if it is equal in value.
        val noticeActivity = this.first as NoticeActivity
        return noticeActivity.isPageActive() && noticeActivity.hasWindowFocus() &&
            this.second === WalletManager.getInstance().apiClient.currentGeneration()
    }

    override fun onFailure(code: Int, message: String?) {
        // Kind 5 handles the notice lookup, 13 the update check, 7 and 9 the id edits, and the
        // default case the verification-code request.
        when (this.kind) {
            5 -> {
                val noticeActivity: NoticeActivity = this.first as NoticeActivity
                // The in-flight flag is cleared before the currency check, so a later request can
                // start even when this result is ignored.
                noticeActivity.lpRequestInFlight = false
                if (isCurrentRequest()) {
                    noticeActivity.showDefaultNotice()
                }
                return
            }
            13 -> {
                val activity = this.first as Activity
                // The update callback is skipped once the activity is finishing or destroyed, so
                // no UI work targets a dead screen. The null bean with false reports a failed
                // check.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    (this.second as UpdateTask).onChecked(null, false)
                }
                return
            }
            9 -> {
                ToastUtil.toastShortMessage(message)
                return
            }
            7 -> {
                ToastUtil.toastShortMessage(message)
                return
            }
            else -> {
                // In the default layout the Activity is in first, and it is the one the message
                // toast is shown against.
                VerificationCodeSender.toast(this.first as Activity?, message)
                return
            }
        }
    }

    override fun onComplete() {
        // Kinds 7, 5 and 13 leave the progress dialog alone; kind 9 and every other kind dismiss
        // it when the request finishes.
        when (this.kind) {
            9 -> {
                ViewUtils.dismissProgressDialog()
            }
            7, 5, 13 -> {
            }
            else -> {
                ViewUtils.dismissProgressDialog()
            }
        }
    }

    override fun onError(i: Int, str: String?) {
        // Same for every kind: this is the IM failure counterpart of the no-argument onSuccess,
        // and it shows the IM error converted to readable text.
        ToastUtil.toastShortMessage("修改失败: " + ErrorMessageConverter.convertIMError(i, str))
    }

    override fun onError2(bVar: ApiException) {
        // Kind 19 asks the payer to reconfirm, with a WalletPayFinisher built with 1 as the dialog
        // action. Kind 20 shows a toast and reloads. Every other kind shows the same reconfirm
        // dialog on the trade orders screen with an ActivityRunnable built with 1.
        when (this.kind) {
            19 -> {
                ViewUtils.showConfirmDialog(
                    this.second as WalletPayActivity, "需要重新确认", OrderFormatter.describeError(
                        bVar
                    ) + "\n请重新获取报价并确认。", null, WalletPayFinisher(this, 1)
                )
            }
            20 -> {
                val walletReceivingMethodsActivity: WalletReceivingMethodsActivity =
                    this.second as WalletReceivingMethodsActivity
                // Clearing pendingRequest lets the screen start a fresh request.
                walletReceivingMethodsActivity.pendingRequest = null
                // The conditions are checked in order, and the first match wins. For example, an
                // error that is both a network error and VERSION_CONFLICT gets the
                // network-interruption text, and an error matching none of them gets the
                // authorization-expired text.
                val message = (if (bVar.hasErrorCode(
                        "QUOTE_EXPIRED"
                    )
                ) "查看已过期"
                else if (bVar.isNetworkError()) "网络中断，未取到资料"
                else if (bVar.hasErrorCode(
                        "VERSION_CONFLICT"
                    )
                ) "收款方式已更新"
                else if (bVar.isStale()) "收款方式已更新"
                else "授权已失效") + "，请重新查看"
                ToastUtil.toastShortMessage(message)
                // Reloads after the toast so the screen stops showing data the server has
                // rejected.
                walletReceivingMethodsActivity.refreshData()
            }
            else -> {
                ViewUtils.showConfirmDialog(
                    this.second as WalletTradeOrdersActivity, "需要重新确认", OrderFormatter.describeError(
                        bVar
                    ) + "\n请重新获取报价并确认。", null, ActivityRunnable(this, 1)
                )
            }
        }
    }

    override fun onFinish() {
        // Only kind 20 needs to release its pendingRequest when the call ends; the other kinds do
        // nothing here.
        when (this.kind) {
            20 -> {
                (this.second as WalletReceivingMethodsActivity).pendingRequest = null
            }
            else -> {
            }
        }
    }

    override fun onStart() {
        // Kinds 19 and the default show a "result being confirmed" dialog that warns against
        // paying or releasing twice; their action objects are built with 0 here and with 1 in
        // onError2. Kind 20 only clears pendingRequest.
        when (this.kind) {
            19 -> {
                ViewUtils.showConfirmDialog(
                    this.second as WalletPayActivity,
                    "结果确认中",
                    "结果确认中：网络中断，暂未收到服务器结果。请勿重复付款，稍后在钱包首页或记录中查看结果。",
                    null,
                    WalletPayFinisher(
                        this,
                        0
                    )
                )
            }
            20 -> {
                (this.second as WalletReceivingMethodsActivity).pendingRequest = null
            }
            else -> {
                ViewUtils.showConfirmDialog(
                    this.second as WalletTradeOrdersActivity,
                    "结果确认中",
                    "结果确认中：网络中断，暂未收到服务器结果。请勿重复放币，稍后在订单中查看结果。",
                    null,
                    ActivityRunnable(
                        this,
                        0
                    )
                )
            }
        }
    }

    override fun onSuccess() {
        // first holds the new nickname and second the edit screen. The cached UserInfo is updated
        // before the screen finishes, so screens that read it afterwards see the new name.
        UserInfo.getInstance().setName(this.first as String?)
        ToastUtil.toastShortMessage("修改成功")
        (this.second as NewEditNicknameActivity).finish()
    }

    override fun onSuccess(code: Int, baseResponseData: BaseResponseData?) {
        // Kind 5 resolves the support account, 7 and 9 store an edited custom id, 13 handles the
        // version check, and the default case starts the resend countdown.
        when (this.kind) {
            5 -> {
                val noticeActivity: NoticeActivity = this.first as NoticeActivity
                // As in onFailure, the flag is cleared whether or not the result is still wanted.
                noticeActivity.lpRequestInFlight = false
                if (isCurrentRequest()) {
                    // A null response body throws at the !! here.
                    val jsonData = baseResponseData!!.data
                    if (jsonData is Map<*, *>) {
                        val map = jsonData
                        val account: Any? = map["account"]
                        // Boolean.TRUE matches only a real boolean. For example, {"configured":
                        // "true", "account": "x"} has a string value and falls through to the
                        // default notice, as does an account that fails validId.
                        if (java.lang.Boolean.TRUE == map["configured"] && account is String) {
                            if (NoticeCardBridge.validId(account)) {
                                NewUIContactStartChatUtils.startChatActivity(account, 1, "官方客服", null)
                                return
                            }
                        }
                    }
                    noticeActivity.showDefaultNotice()
                }
                return
            }
            7 -> {
                // Kind 7: second is the profile screen and first the new custom id.
                val selfDetailActivity = this.second as SelfDetailActivity
                val appContext = CommonUtils.fastChatContext
                val sharedPreferences2 = appContext.getSharedPreferences("fastChat", Context.MODE_PRIVATE)
                val edit2 = sharedPreferences2.edit()
                edit2.putString("KEY_CUSTOM_USER_ID", this.first as String?)
                // commit writes synchronously, so the read just below already sees the new id.
                edit2.commit()
                // An empty stored id leaves the screen's current id and row text unchanged.
                if (!TextUtils.isEmpty(CommonUtils.getFastChatString("KEY_CUSTOM_USER_ID"))) {
                    val str = String(CommonUtils.getFastChatString("KEY_CUSTOM_USER_ID")!!.toCharArray())
                    selfDetailActivity.customUserId = str
                    selfDetailActivity.idItem.setContent(str)
                }
                val timManager = V2TIMManager.getInstance()
                val timLoginUser = V2TIMManager.getInstance().loginUser
                // Asks the IM SDK for the logged-in user's profile, with c_2(this, 11) receiving
                // the result.
                timManager.getUsersInfo(
                    Arrays.asList(timLoginUser),
                    android.support.v4.media.c_2(this, 11)
                )
                return
            }
            9 -> {
                // Kind 9 stores the id in the same "fastChat" preferences and key as kind 7, then
                // closes the edit screen.
                val appContext = CommonUtils.fastChatContext
                val sharedPreferences = appContext.getSharedPreferences("fastChat", Context.MODE_PRIVATE)
                val edit = sharedPreferences.edit()
                edit.putString("KEY_CUSTOM_USER_ID", this.first as String?)
                edit.commit()
                ToastUtil.toastShortMessage("修改成功")
                (this.second as NewEditIdActivity).finish()
                return
            }
            13 -> {
                val activity = this.first as Activity
                var bean: VersionBean? = null
                try {
                    // A null body throws here, but the catch below absorbs it, leaving bean null.
                    val fastObject = baseResponseData!!.data
                    if (fastObject != null) {
                        // Serialising the parsed data and parsing it again turns whatever
                        // structure the response holds into a VersionBean.
                        bean = JSON.parseObject(
                            JSON.toJSONString(fastObject),
                            VersionBean::class.java
                        )
                    }
                } catch (e: Exception) {
                    val className = e.javaClass.simpleName
                    // A parse failure is logged with only the exception's class name, and bean
                    // stays null.
                    ErrorLogger.warn("\u68c0\u67e5\u66f4\u65b0\uff1a\u65e0\u6cd5\u89e3\u6790\u7248\u672c\u4fe1\u606f $className")
                }
                // The check time is saved even when parsing failed or the data was absent, using
                // an empty VersionBean in that case.
                val checkedBean = bean ?: VersionBean()
                checkedBean.setLastCheckTime(System.currentTimeMillis())
                Hawk.put("last_check_version", JSON.toJSONString(checkedBean))
                if (!activity.isFinishing && !activity.isDestroyed) {
                    (this.second as UpdateTask).onChecked(bean, true)
                }
                return
            }
            else -> {
                // Default layout: first is the Activity for the toast and second is an optional
                // countdown view.
                VerificationCodeSender.toast(this.first as Activity?, "验证码已发送")
                val countdownView = this.second as CountdownTextView?
                if (countdownView != null && !countdownView.counting) {
                    countdownView.counting = true
                    countdownView.isEnabled = false
                    // The view stays disabled while the timer counts down from totalMillis in
                    // steps of intervalMillis; the timer is stored on the view.
                    countdownView.timer = CountdownTimer(
                        countdownView,
                        countdownView.totalMillis,
                        countdownView.intervalMillis
                    ).start()
                }
                return
            }
        }
    }

    override fun onSuccess2(obj: JsonObject?) {
        when (this.kind) {
            19 -> {
                (this.second as WalletPayActivity).onPaymentResult(obj ?: JsonObject(), (this.first as ParamBundle).token)
                return
            }
            20 -> {
                // Kind 20: second is the receiving-methods screen and first the method type. The
                // detail dialog is built only if the screen is still alive.
                val walletReceivingMethodsActivity: WalletReceivingMethodsActivity =
                    this.second as WalletReceivingMethodsActivity
                var byteArray: ByteArray? = null
                // Cleared before the liveness check, so a screen that is no longer alive can still
                // issue new requests.
                walletReceivingMethodsActivity.pendingRequest = null
                val methodType: String? = this.first as String?
                if (walletReceivingMethodsActivity.isAlive()) {
                    walletReceivingMethodsActivity.releaseResources()
                    val container: LinearLayout = ViewUtils.createVerticalLayout(walletReceivingMethodsActivity)
                    container.setPadding(
                        ViewUtils.dpToPx(walletReceivingMethodsActivity, 8.0f),
                        ViewUtils.dpToPx(walletReceivingMethodsActivity, 4.0f),
                        ViewUtils.dpToPx(walletReceivingMethodsActivity, 8.0f),
                        0
                    )
                    var str: String? = JsonHelper.getString(obj, "holderName")
                    var branch = ""
                    // Treating a missing holderName as empty lets one isEmpty test below handle
                    // both the absent and the blank case.
                    if (str == null) {
                        str = ""
                    }
                    val arrayList = ArrayList<View>()
                    // A null or unknown method type goes to the else branch, which shows a payee
                    // and a QR code.
                    if ("BANK_CARD" == methodType) {
                        arrayList.add(
                            ViewUtils.createKeyValueRow(
                                walletReceivingMethodsActivity,
                                "持卡人",
                                if (str.isEmpty()) "—" else str,
                                0,
                                false
                            )
                        )
                        // Only a missing account number shows "—"; an empty string is displayed as
                        // it is.
                        val str3: String? = JsonHelper.getString(obj, "accountNumber")
                        arrayList.add(
                            ViewUtils.createKeyValueRow(
                                walletReceivingMethodsActivity,
                                "银行卡号",
                                str3 ?: "—",
                                0,
                                false
                            )
                        )
                        val str5: String? = JsonHelper.getString(obj, "bankName")
                        arrayList.add(
                            ViewUtils.createKeyValueRow(
                                walletReceivingMethodsActivity,
                                "开户银行",
                                str5 ?: "—",
                                0,
                                false
                            )
                        )
                        // A missing or empty branchName shows "未填写" instead.
                        val h2: String? = JsonHelper.getString(obj, "branchName")
                        if (h2 != null) {
                            branch = h2
                        }
                        arrayList.add(
                            ViewUtils.createKeyValueRow(
                                walletReceivingMethodsActivity,
                                "开户支行",
                                if (branch.isEmpty()) "未填写" else branch,
                                0,
                                false
                            )
                        )
                        container.addView(
                            ViewUtils.createDividedList(
                                walletReceivingMethodsActivity,
                                16,
                                arrayList
                            )
                        )
                    } else {
                        arrayList.add(
                            ViewUtils.createKeyValueRow(
                                walletReceivingMethodsActivity,
                                "收款人",
                                if (str.isEmpty()) "待补收款人姓名" else str,
                                0,
                                false
                            )
                        )
                        container.addView(
                            ViewUtils.createDividedList(
                                walletReceivingMethodsActivity,
                                16,
                                arrayList
                            )
                        )
                        val qrImage: JsonObject? = JsonHelper.getJsonObject(obj, "qrImage")
                        val base64: String? = JsonHelper.getString(qrImage, "base64")
                        val contentType: String? = JsonHelper.getString(qrImage, "contentType")
                        var decodeByteArray: Bitmap? = null
                        // A missing contentType defaults to image/png, so only an explicit
                        // non-image type such as "application/pdf" skips decoding and shows the
                        // error hint.
                        if (base64 != null && (contentType ?: "image/png").startsWith("image/")) {
                            try {
                                // Malformed input throws
                                // IllegalArgumentException and leads to the "收款码图片无法显示" message
                                // instead of an image.
                                val decode: ByteArray = Base64.decode(base64, Base64.DEFAULT)
                                byteArray = decode
                                // BitmapFactory returns null for bytes that are valid Base64 but
                                // not a decodable image, and that also leads to the hint.
                                decodeByteArray =
                                    BitmapFactory.decodeByteArray(decode, 0, decode.size)
                            } catch (unused: IllegalArgumentException) {
                                decodeByteArray = null
                            } finally {
                                // 解码后清除二维码原始数据
                                if (byteArray != null) {
                                    // byteArray is set only after Base64 decoding succeeds, so
                                    // malformed input leaves nothing to clear.
                                    Arrays.fill(byteArray, 0.toByte())
                                }
                            }
                        }
                        // The bitmap, or null when decoding failed, is stored on the screen, and
                        // the ImageView below reads it from there.
                        walletReceivingMethodsActivity.qrBitmap = decodeByteArray
                        if (decodeByteArray != null) {
                            val imageView = ImageView(walletReceivingMethodsActivity)
                            imageView.setAdjustViewBounds(true)
                            imageView.setImageBitmap(walletReceivingMethodsActivity.qrBitmap)
                            // The QR code is 220dp wide and wraps its height; adjustViewBounds
                            // keeps the image's aspect ratio.
                            val layoutParams: LinearLayout.LayoutParams =
                                LinearLayout.LayoutParams(
                                    ViewUtils.dpToPx(
                                        walletReceivingMethodsActivity,
                                        220.0f
                                    ), LinearLayout.LayoutParams.WRAP_CONTENT
                                )
                            layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                            layoutParams.topMargin = ViewUtils.dpToPx(
                                walletReceivingMethodsActivity,
                                14.0f
                            )
                            container.addView(imageView, layoutParams)
                        } else {
                            container.addView(
                                walletReceivingMethodsActivity.createHintView(
                                    ContextCompat.getColor(
                                        walletReceivingMethodsActivity,
                                        R.color.wallet_error
                                    ),
                                    "收款码图片无法显示"
                                )
                            )
                        }
                    }
                    // The positive button has no listener of its own, so pressing it simply
                    // dismisses the dialog.
                    walletReceivingMethodsActivity.dialog = AlertDialog.Builder(
                        walletReceivingMethodsActivity
                    ).setTitle(
                        WalletReceivingMethodsActivity.getTypeLabel(methodType).plus("完整资料")
                    ).setView(container).setPositiveButton(
                        "完成",
                        null
                    ).create()
                    walletReceivingMethodsActivity.dialog.setOnDismissListener(
                        WalletDismissListener(
                            walletReceivingMethodsActivity,
                            3
                        )
                    )
                    // FLAG_SECURE keeps the dialog's contents out of screenshots and non-secure
                    // displays while card numbers or QR codes are shown.
                    if (walletReceivingMethodsActivity.dialog.window != null) {
                        walletReceivingMethodsActivity.dialog.window
                            ?.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
                    }
                    walletReceivingMethodsActivity.dialog.show()
                }
                return
            }
            else -> {
                val walletTradeOrdersActivity: WalletTradeOrdersActivity =
                    this.second as WalletTradeOrdersActivity
                // Default layout: first holds the order event and second the trade orders screen;
                // the toast describes the RELEASE event, and the screen then reloads.
                val message = OrderFormatter.describeEvent(this.first as JsonObject, "RELEASE")
                ToastUtil.toastShortMessage(message)
                walletTradeOrdersActivity.refreshData()
                return
            }
        }
    }

    /**
     * first holds the RPC and second the original request Bundle.
     */
    override fun mapTaskResult(obj: TaskHandle): Any? {
        val rpc: MessagingRpc = this.first as MessagingRpc
        val request: Bundle = this.second as Bundle

        // A failed task is returned unchanged, so its failure reaches the caller as it is.
        if (!obj.succeeded()) {
            return obj
        }

        val result = obj.result() as Bundle?

        return if (result != null && result.containsKey("google.messenger")) {
            rpc.sendRequest(request).chain(ImmediateExecutor.INSTANCE, ResponseUnwrapper.INSTANCE)
        } else {
            obj
        }
    }

    override fun saveUser(user: User?) {
        // second is the login screen and first the user to save.
        val loginActivity: NewLoginActivity = this.second as NewLoginActivity
        val b1 = this.first as User
        // When a stored user was found, its id is copied into the new record so the write targets
        // that existing row; e_2 is built with 13 here and with 12 when no user was found.
        if (user != null) {
            b1.id = user.id
            val store = loginActivity.taskDispatcher
            val callback = AccountAddCallback(this, 0)
            (store.second as ExecutorService).execute(androidx.room.e_2(store, b1, callback, 13))
            return
        }
        val store = loginActivity.taskDispatcher
        val callback = AccountAddCallback(this, 1)
        (store.second as ExecutorService).execute(androidx.room.e_2(store, b1, callback, 12))
    }

    override fun get(): Any? {
        // Builds a new object on every call and caches nothing. Kind 12 builds a
        // BackendContextFactory; every other kind builds a SqlEventStorage.
        when (this.kind) {
            12 -> {
                // The Context comes from the holder in first, and the TimeSource from the provider
                // in second.
                val context = (this.first as InstanceHolder).instance as Context
                val timeSource = (this.second as android.support.v4.media.c_2).get() as TimeSource
                return BackendContextFactory(context, timeSource)
            }
            else -> {
                val wallClock = WallClock()
                val uptimeClock = UptimeClock()
                // The schema comes from first's provider, while second's provider is passed on to
                // the storage itself.
                val schemaValue: Any? = (this.first as ValueProvider).get()
                val packageNameProvider = this.second as ValueProvider
                val schema = schemaValue as EventSchema
                val settings = EventStoreSettings.DEFAULT
                return SqlEventStorage(wallClock, uptimeClock, settings, schema, packageNameProvider)
            }
        }
    }

    /**
     * 按名称查找传输后端；首次调用时从 TransportBackendDiscovery 的 meta-data
     * （"backend:" 前缀的键）中解析名称到类名的映射。
     */
    fun getBackend(name: String): CctBackendFactory? {
        // The name-to-class map is built once and cached in second. An empty map, produced when
        // the metadata cannot be read, is cached too, so later calls do not look again.
        if ((this.second as Map<*, *>?) == null) {
            val context = this.first as Context
            var bundle: Bundle?
            try {
                val packageManager: PackageManager? = context.packageManager
                if (packageManager == null) {
                    Log.w("BackendRegistry", "Context has no PackageManager.")
                    bundle = null
                } else {
                    // Without GET_META_DATA, serviceInfo.metaData comes
                    // back null and no backends are found.
                    val serviceInfo: ServiceInfo? = packageManager.getServiceInfo(
                        ComponentName(context, TransportBackendDiscovery::class.java), PackageManager.GET_META_DATA
                    )
                    if (serviceInfo != null) {
                        bundle = serviceInfo.metaData
                    } else {
                        Log.w("BackendRegistry", "TransportBackendDiscovery has no service info.")
                        bundle = null
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
                Log.w("BackendRegistry", "Application info not found.")
                bundle = null
            }
            val map: Map<String, String>
            if (bundle == null) {
                Log.w("BackendRegistry", "Could not retrieve metadata, returning empty list of transport backends.")
                map = Collections.emptyMap()
            } else {
                val backends = HashMap<String, String>()
                // Example: metadata key "backend:pkg.MyFactory" with value "cct, cct2" maps both
                // "cct" and "cct2" to pkg.MyFactory.
                for (key in bundle.keySet()) {
                    val value: Any? = bundle.get(key)
                    // Values that are not strings, and keys without the prefix, are ignored.
                    if (value is String && key.startsWith("backend:")) {
                        val names = value.split(",")
                        for (entry in names) {
                            val trimmed = entry.trim()
                            // Blank entries, such as the empty piece after a trailing comma, are
                            // skipped. If two keys list the same name, the one iterated later
                            // wins, and Bundle key order is not defined.
                            if (trimmed.isNotEmpty()) {
                                // substring(8) removes the 8-character "backend:" prefix, leaving
                                // the class name.
                                backends[trimmed] = key.substring(8)
                            }
                        }
                    }
                }
                map = backends
            }
            this.second = map
        }
        val className = (this.second as Map<*, *>)[name] as String?
        if (className == null) {
            return null
        }
        try {
            // Builds a new instance on every lookup through the no-argument constructor; the named
            // class must be a subclass of CctBackendFactory.
            return Class.forName(className).asSubclass(CctBackendFactory::class.java)
                .getDeclaredConstructor().newInstance()
        } catch (e: ClassNotFoundException) {
            Log.w("BackendRegistry", "Class $className is not found.", e)
        } catch (e: IllegalAccessException) {
            Log.w("BackendRegistry", "Could not instantiate $className.", e)
        } catch (e: InstantiationException) {
            Log.w("BackendRegistry", "Could not instantiate $className.", e)
        } catch (e: NoSuchMethodException) {
            Log.w("BackendRegistry", "Could not instantiate ".plus(className), e)
        } catch (e: InvocationTargetException) {
            Log.w("BackendRegistry", "Could not instantiate ".plus(className), e)
        }
        // Any instantiation failure has been logged above and is reported as null, the same result
        // as an unknown name.
        return null
    }

    fun showUpgradeIfNeeded(bean: VersionBean?) {
        // first is the host activity and second caches the UpdateDialog from an earlier call.
        val activity = this.first as BaseLightActivity
        val updateState = AppConfig.value
        // All four must hold. versionCode must be strictly greater than the constant, so a bean
        // whose code equals it shows nothing, and a blank downloadUrl also shows nothing.
        if (bean != null && bean.versionCode > 2026120106 && !TextUtils.isEmpty(bean.downloadUrl) &&
            !activity.isFinishing && !activity.isDestroyed
        ) {
            val current: Dialog? = this.second as UpdateDialog?
            if (current == null || !current.isShowing) {
                val dialog = UpdateDialog(activity)
                // Storing the dialog before setting it up makes later calls see it through the
                // check above.
                this.second = dialog
                val trimmed = bean.downloadUrl.trim()
                val url = if (!trimmed.startsWith("http://") && !trimmed.startsWith("https://")) "https://".plus(trimmed) else trimmed
                val forceUpdate = bean.forceUpdate()
                val updateContent = bean.updateContent
                val view = LayoutInflater.from(dialog.context).inflate(R.layout.dialog_upgrade_layout, null, false)
                dialog.titleText = view.findViewById<TextView>(R.id.description)
                dialog.progressLayout = view.findViewById<LinearLayout>(R.id.progress_layout)
                dialog.progressBar = view.findViewById(R.id.progress_bar)
                dialog.progressText = view.findViewById<TextView>(R.id.progress_txt)
                dialog.actionLayout = view.findViewById<LinearLayout>(R.id.content_layout)
                view.findViewById<TextView>(androidx.media.R.id.title)!!.text = "更新"
                dialog.iconView = view.findViewById<ImageView>(R.id.close)
                dialog.actionText = view.findViewById<TextView>(R.id.btn_upload)
                dialog.iconView.setOnClickListener(UpdateClickListener(dialog, 0))
                dialog.actionText.setOnClickListener(UpdateClickListener(dialog, 1))
                dialog.addContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                dialog.setCanceledOnTouchOutside(false)
                // Touches outside the dialog never cancel it, and a forced update also blocks
                // Back.
                dialog.setCancelable(!forceUpdate)
                dialog.titleText.text = updateContent
                // Long release notes scroll inside the description view.
                dialog.titleText.movementMethod = ScrollingMovementMethod.getInstance()
                dialog.apkUrl = url
                dialog.forceUpdate = forceUpdate
                dialog.apkPath = null
                dialog.showInstallState()
                val shownDialog = this.second as UpdateDialog
                val host: Activity = shownDialog.activity
                // The dialog is shown only if its activity is still alive.
                if (!host.isFinishing && !host.isDestroyed) {
                    shownDialog.show()
                }
            }
        }
    }
}
