/*
 * Displays an official account's profile page, handles following or unfollowing it, and offers
 * pinning, muting and clearing of its chat. onCreate binds the views and creates the presenter. It
 * reads the account id from the intent, fetches the pin state synchronously through TUICore and
 * the mute option asynchronously from the IM SDK, then asks the presenter to load the account. The
 * presenter reports back through the IOfficialAccountInfoView callbacks, whose view updates are
 * posted to the UI thread. updateUI then fills the header and toggles between owner controls
 * (edit, delete, send notice) and subscriber controls. initViews must run before initData, because
 * initData writes to switches it binds.
 */
package com.tencent.qcloud.tuikit.tuiofficialaccountplugin.minimalistui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMReceiveMessageOptInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.qcloud.tuicore.TUICore
import com.tencent.qcloud.tuicore.TUILogin
import com.tencent.qcloud.tuicore.util.ToastUtil
import com.tencent.qcloud.tuikit.timcommon.component.LineControllerView
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseNewUILightActivity
import com.tencent.qcloud.tuikit.timcommon.component.dialog.TUIKitDialog
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout
import com.tencent.qcloud.tuikit.tuiofficialaccountplugin.R
import com.tencent.qcloud.tuikit.tuiofficialaccountplugin.bean.OfficialAccountInfo
import com.tencent.qcloud.tuikit.tuiofficialaccountplugin.interfaces.IOfficialAccountInfoView
import com.tencent.qcloud.tuikit.tuiofficialaccountplugin.presenter.OfficialAccountInfoPresenter
import com.tencent.qcloud.tuikit.tuiofficialaccountplugin.util.TUIOfficialAccountLog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

/**
 * Implements IOfficialAccountInfoView so the presenter can deliver load results and subscription
 * changes to this screen.
 */
class OfficialAccountInfoActivity : BaseNewUILightActivity(), IOfficialAccountInfoView {

    private lateinit var titleBar: TitleBarLayout
    private lateinit var avatarImage: AppCompatImageView
    private lateinit var nameText: AppCompatTextView
    private lateinit var fansText: AppCompatTextView
    private lateinit var followButton: CardView
    private lateinit var followButtonText: AppCompatTextView
    private lateinit var introductionText: AppCompatTextView
    private lateinit var tagClear: LineControllerView
    private lateinit var tagSetTop: LineControllerView
    private lateinit var tag1: LineControllerView//消息免打扰
    private lateinit var tagSubscriberNum: LineControllerView
    private lateinit var llSubscriberNum: LinearLayout
    private lateinit var llSubscriberAction: LinearLayout
    /**
     * Null until the first updateUI; the edit row and the owner's right-title click read it.
     */
    private var accountInfo: OfficialAccountInfo? = null

    private lateinit var tagEdit: LineControllerView
    private lateinit var tagDelete: LineControllerView
    private lateinit var llOwnerAction: LinearLayout


    /**
     * True only when the loaded account's ownerAccount equals the logged-in user id; recomputed on
     * every load.
     */
    private var isOwner = false
    private lateinit var presenter: OfficialAccountInfoPresenter
    /**
     * Set once in initData from the launching intent; the later !! uses assume it is present.
     */
    private var officialAccountId: String? = null
    /**
     * Stays false unless the conversation service answers with a Bundle.
     */
    private var isTop = false
    /**
     * Scales by thousands or millions with one decimal, e.g. 1500 gives 1500 / 1000.0 = 1.5, so
     * "1.5K", and 2340000 gives "2.3M"; 999 stays "999". The default locale decides the decimal
     * separator.
     */
    private fun formatNumber(count: Long): String {
        return when {
            count >= 1000000 -> String.format("%.1fM", count / 1000000.0)
            count >= 1000 -> String.format("%.1fK", count / 1000.0)
            else -> count.toString()
        }
    }

    private fun formatDate(timestamp: Long): String {
        val date = Date(timestamp * 1000) // 传入的时间戳是秒，转换为毫秒
        // Formats in the device's default time zone, so the same timestamp can print a different
        // day on different devices.
        val formatter =
                SimpleDateFormat("yyyy/M/d", Locale.getDefault()) // 使用 yyyy/M/d 格式，M 表示不带前导零的月份
        return formatter.format(date)
    }

    override fun onSubscriptionFailed(errorCode: Int, errorMessage: String?) {
        TUIOfficialAccountLog.e(TAG, "Subscription operation failed, code:$errorCode, desc:$errorMessage")
    }

    /**
     * runOnUiThread runs the block at once when already on the main thread and posts it otherwise,
     * so the card can be touched safely from any caller.
     */
    override fun onSubscriptionStatusChanged(isSubscribed: Boolean) {
        runOnUiThread { this.updateFollowButton(isSubscribed) }
    }

    companion object {
        private const val TAG = "OfficialAccountInfoActivity"
        private const val EXTRA_OFFICIAL_ACCOUNT_ID = "official_account_id"

        /**
         * Puts the id under EXTRA_OFFICIAL_ACCOUNT_ID; initData reads the "chatId" extra first and
         * falls back to this key.
         */
        fun start(context: Context, officialAccountId: String) {
            val intent = Intent(context, OfficialAccountInfoActivity::class.java)
            intent.putExtra(EXTRA_OFFICIAL_ACCOUNT_ID, officialAccountId)
            context.startActivity(intent)
        }

        /** Shows loaded account info (posted to the UI thread once it has loaded). */
        @JvmStatic
        fun h(activity: OfficialAccountInfoActivity, info: OfficialAccountInfo) {
            activity.updateUI(info)
        }

        // Click handlers that only let the click pass: the clear-history dialog's cancel button
        // (the dialog closes by itself) and the delete row, which has no action.
        @JvmStatic
        fun b(view: View) {
        }

        @JvmStatic
        fun f(view: View) {
        }

        @JvmStatic
        fun m(view: View) {
        }
    }

    /**
     * Order matters: views exist before initData sets their switches, and the presenter exists
     * before loading and click handling use it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_official_account_info)
        initViews()
        initPresenter()
        initData()
        setupListeners()
        loadOfficialAccountInfo()
    }


    private fun initData() {
        // When both extras are set, "chatId" wins; if neither is present, the !! on the next lines
        // throws during creation.
        var chatId = intent.getStringExtra("chatId")
        if (chatId == null) {
            chatId = intent.getStringExtra(EXTRA_OFFICIAL_ACCOUNT_ID)
        }
        officialAccountId = chatId
        isTopConversation(chatId!!)
        // The mute query goes out for a single-element list, which is why its callback reads only
        // the first result.
        getC2CReceiveMessageOpt(arrayListOf(officialAccountId!!))
    }

    private fun initPresenter() {
        presenter = OfficialAccountInfoPresenter()
        presenter.setView(this)
    }

    private fun initViews() {
        titleBar = findViewById(R.id.official_account_title_bar)
        avatarImage = findViewById(R.id.iv_avatar)
        nameText = findViewById(R.id.tv_name)
        fansText = findViewById(R.id.tv_fans)
        followButton = findViewById(R.id.cv_follow)
        followButtonText = findViewById(R.id.tv_follow)
        introductionText = findViewById(R.id.tv_introduction)
        tagClear = findViewById(R.id.Tag_clear)
        tagSetTop = findViewById(R.id.Tag_set_top)
        tag1 = findViewById(R.id.Tag_1)
        tagSubscriberNum = findViewById(R.id.Tag_subscriber_num)
        llSubscriberAction = findViewById(R.id.llSubscriberAction)
        llSubscriberAction = findViewById(R.id.llSubscriberAction)
        llSubscriberNum = findViewById(R.id.llSubscriberNum)

        llOwnerAction = findViewById(R.id.llOwnerAction)
        tagEdit = findViewById(R.id.Tag_edit)
        tagDelete = findViewById(R.id.Tag_delete)

        titleBar.setTitle(
                getString(R.string.official_account_official_channel),
                ITitleBarLayout.Position.MIDDLE
        )
        titleBar.getRightIcon().visibility = View.GONE

        // Confirming only broadcasts "eventSubKeyC2CClearMessage" with the account id as friendId;
        // clearing the messages is left to whatever component listens for that event.
        tagClear.setOnClickListener {
            TUIKitDialog(this).builder()
                    .setCancelable(true)
                    .setCancelOutside(true)
                    .setTitle("确认清除聊天记录？")
                    .setDialogWidth(0.75f)
                    .setPositiveButton("确定") {
                        val param = HashMap<String, Any>()
                        param["friendId"] = officialAccountId!!
                        TUICore.notifyEvent("eventUser", "eventSubKeyC2CClearMessage", param)
                    }
                    .setNegativeButton("取消") {}
                    .show()
        }
        // Each toggle sends the new state straight to the conversation service, with no local
        // bookkeeping in isTop.
        tagSetTop.setCheckListener { _, isChecked ->
            setConversationTop(officialAccountId!!, isChecked)
        }
        tag1.setCheckListener { _, isChecked ->
            setC2CReceiveMessageOpt(arrayListOf(officialAccountId!!), isChecked)
        }
        // Passes accountInfo serialized under "accountInfo"; before the first load completes this
        // is null.
        tagEdit.setOnClickListener {
            Bundle().apply {
                putSerializable("accountInfo", accountInfo)
                startActivity(
                        Intent(
                                this@OfficialAccountInfoActivity,
                                CreateOfficialAccountActivity::class.java
                        ).putExtras(this)
                )
            }
        }
        tagDelete.setOnClickListener {}
    }

    /**
     * callService returns synchronously; only a Bundle result is trusted, and its "isTop" defaults
     * to false, so a missing service leaves the switch unchecked.
     */
    private fun isTopConversation(chatId: String) {
        val param = HashMap<String, Any>()
        param["chatId"] = chatId
        val result = TUICore.callService("TUIConversationService", "isTopConversation", param)
        if (result is Bundle) {
            isTop = result.getBoolean("isTop", false)
        }
        tagSetTop.setChecked(isTop)
    }

    private fun setConversationTop(chatId: String, isSetTop: Boolean) {
        val param = HashMap<String, Any>()
        param["chatId"] = chatId
        param["isSetTop"] = isSetTop
        TUICore.callService("TUIConversationService", "setTopConversation", param)
    }

    private fun setC2CReceiveMessageOpt(userIDList: List<String>, notNotify: Boolean) {
        // 2: receive without notification, 0: receive normally
        val opt = if (notNotify) 2 else 0
        V2TIMManager.getMessageManager()
            .setC2CReceiveMessageOpt(userIDList, opt, object : V2TIMCallback {
                override fun onError(code: Int, desc: String) {
                }

                override fun onSuccess() {
                }
            })
    }

    private fun setupListeners() {
        // The presenter tracks whether the user is subscribed and picks the operation; the
        // button's look changes only when it later calls onSubscriptionStatusChanged.
        followButton.setOnClickListener {
            // A null id makes the click do nothing.
            officialAccountId?.let { accountId ->
                if (presenter.isCurrentlySubscribed()) {
                    presenter.unsubscribeOfficialAccount(accountId)
                } else {
                    presenter.subscribeOfficialAccount(accountId)
                }
            }
        }
    }

    private fun loadOfficialAccountInfo() {
        officialAccountId?.let { presenter.loadOfficialAccountInfo(it) }
    }

    override fun onOfficialAccountInfoLoaded(info: OfficialAccountInfo) {
        // Hands the layout update to the main thread, since updateUI writes to views.
        runOnUiThread { this.updateUI(info) }
    }

    override fun onLoadFailed(errorCode: Int, errorMessage: String?) {
        TUIOfficialAccountLog.e(TAG, "Load official account info failed, code:$errorCode, desc:$errorMessage")
        ToastUtil.toastShortMessage(
                getString(R.string.official_account_load_official_account_info_failed)
        )
    }

    /**
     * Runs on every load, including each onResume, so all visibility and listener choices are
     * re-made each time.
     */
    private fun updateUI(info: OfficialAccountInfo) {
        accountInfo = info
        Glide.with(this)
                .load(info.faceUrl)
                .placeholder(R.drawable.official_account_default_avatar)
                .into(avatarImage)
        nameText.text = info.name

        // The fans label is filled with the "channelId" field of the account's custom JSON string,
        // not with a count; the safe calls keep a null parse result from throwing.
        val jsonObject = JSON.parseObject(info.customString)
        println("jsonObject: " + jsonObject?.toJSONString())
        fansText.text = getString(R.string.official_account_channel_fans_count, jsonObject?.getString("channelId"))
        introductionText.text = info.introduction
        tagSubscriberNum.setContent(info.subscriberNum.toString())

        // Ownership is decided only by comparing ownerAccount with TUILogin's current user id.
        isOwner = info.ownerAccount == TUILogin.getUserId()

        // The two branches are exact mirrors, so a screen reused after ownership changes ends with
        // one consistent set of controls.
        if (isOwner) {
            followButton.visibility = View.GONE
            llSubscriberAction.visibility = View.GONE
            llOwnerAction.visibility = View.VISIBLE
            llSubscriberNum.visibility = View.VISIBLE
            titleBar.getRightTitle().text = "发送通知"
            titleBar.getRightTitle().visibility = View.VISIBLE
            // The listener is replaced on every load; accountInfo was assigned at the top of this
            // method, so the !! inside holds.
            titleBar.setOnRightClickListener {
                Bundle().apply {
                    // The send-notice screen receives the account's officialAccount value under
                    // "officialAccountUserId".
                    putSerializable("officialAccountUserId", accountInfo!!.officialAccount)
                    startActivity(
                            Intent(
                                    this@OfficialAccountInfoActivity,
                                    OfficialAccountSendNoticeActivity::class.java
                            ).putExtras(this)
                    )
                }
            }
        } else {
            followButton.visibility = View.VISIBLE
            llSubscriberAction.visibility = View.VISIBLE
            llOwnerAction.visibility = View.GONE
            llSubscriberNum.visibility = View.GONE
            titleBar.getRightTitle().visibility = View.GONE
            // An empty listener replaces any earlier owner handler, so a non-owner's tap does
            // nothing.
            titleBar.setOnRightClickListener {}
        }


    }

    /**
     * Red with "取消关注" means the user is subscribed and a tap unsubscribes; green with the follow
     * string means not subscribed.
     */
    private fun updateFollowButton(isSubscribed: Boolean) {
        if (isSubscribed) {
            followButtonText.text = "取消关注"
            followButton.setCardBackgroundColor(resources.getColor(R.color.official_red))
        } else {
            followButtonText.text = getString(R.string.official_account_follow)
            followButton.setCardBackgroundColor(
                    resources.getColor(R.color.official_green)
            )
        }
    }

    /**
     * onResume also follows onCreate on first display, and it refreshes the page after returning
     * from the edit screen.
     */
    override fun onResume() {
        super.onResume()
        // Reload data when returning to this page
        loadOfficialAccountInfo()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with initPresenter; called after super so the presenter is released when the
        // activity goes away.
        presenter.onDestroy()
    }

    /**
     * Reads the C2C receive option for the given ids and reflects the first one in the mute
     * switch.
     */
    fun getC2CReceiveMessageOpt(userIDList: List<String>) {
        V2TIMManager.getMessageManager()
            .getC2CReceiveMessageOpt(userIDList, object : V2TIMValueCallback<List<V2TIMReceiveMessageOptInfo>> {
                override fun onSuccess(result: List<V2TIMReceiveMessageOptInfo>?) {
                    // A null or empty answer leaves the switch in its layout state.
                    if (result == null || result.isEmpty()) {
                        return
                    }
                    val opt = result[0].getC2CReceiveMessageOpt()
                    // 2: receive without notification
                    tag1.setChecked(opt == 2)
                }

                // Errors are dropped, so the switch simply keeps its current state.
                override fun onError(code: Int, desc: String) {
                }
            })
    }
}
