/*
 * Sets up the app process at startup and handles forced logout. onCreate returns at once in the
 * ":restart" process. Other processes get fastjson safe mode, Hawk storage and Umeng pre-init.
 * Only the main process goes on to register listeners and crash forwarding, run pending
 * chat-storage cleanup, set DNS values, migrate and validate the cached route list, start route
 * fetches, move Glide onto OkHttp and launch background pruning. forceLogout clears the HTTP token
 * and wallet session, then either opens the login page directly or first logs out of TUI through a
 * LogoutCallback.
 */
package com.calviro.im;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import androidx.multidex.MultiDex;

import app.callbacks.LogoutCallback;

import com.alibaba.fastjson.parser.ParserConfig;
import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.chen.apilibrary.bean.ServerUrlBean;
import com.chen.apilibrary.http.OkHttpDns;
import com.chen.apilibrary.http.RouteFailures;
import com.chen.apilibrary.http.SessionExpiry;
import com.chen.database.dao.UserDao;
import com.orhanobut.hawk.Hawk;
import com.calviro.im.bean.UserInfo;
import com.calviro.im.login.newui.NewLoginActivity;
import com.calviro.im.main.MainActivity;
import com.calviro.im.main.MainMinimalistActivity;
import com.calviro.im.storage.RestartActivity;
import com.tencent.imsdk.BuildConfig;
import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.util.NoticeAccounts;
import com.tencent.qcloud.tuikit.timcommon.util.NoticeCardBridge;
import com.tencent.qcloud.tuikit.timcommon.util.TUIUtil;
import com.tencent.qcloud.tuikit.timcommon.util.WQConnectionStatus;
import com.tencent.qcloud.tuikit.tuichat.bean.message.WalletRedPacketStatusCenter;
import com.umeng.commonsdk.UMConfigure;

import app.main.support.TuiNotificationListener;

import app.notice.NoticeCardDelegateImpl;
import app.notice.NoticeHelper;

import app.util2.CommonUtils;

import app.util.DnsConfig;

import app.AppHelper;

import app.route.DemoLog;
import app.route.RouteManager;
import app.route.ServerUrlUtils;

import app.push.ResultDispatcher;

import app.storage.ChatStorageUtils;

import app.network.RedPacketLookupImpl;
import app.network.WalletExtensionProvider;
import app.network.WalletManager;

import app.wallet.handlers.TaskDispatcher;
import app.wallet.handlers.WalletActionRunnable;

import data.UserRepository;

import app.login.ActivityTracker;
import app.login.KickOffListener;

import app.server.ServerConfigUtils;

import app.ui2.SessionRestorer;

import diagnostics.CrashForwardingHandler;
import diagnostics.DiagnosticReports;

import app.verify.VerificationCodeSender;

import app.cache.AccIdCache;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;

public class DemoApplication extends Application {
    /**
     * Set only when onCreate runs in the main process, so it stays null in every other process.
     */
    public static DemoApplication instance;

    public final String accountId = "YOUR_ACCOUNT_ID";
    public final String appKey = "YOUR_APP_KEY";
    public final String secretKey = "YOUR_SECRET_KEY";
    /**
     * Created with this application and added to TUILogin's login listeners in onCreate.
     */
    public final KickOffListener loginListener = new KickOffListener(this);
    public boolean initialized = false;

    // 会话失效时清空 token 并回到登录页
    public final void forceLogout(int messageResId, String debugLabel) {
        // Returns when no HTTP token is stored; once the token has been blanked below, later
        // expiry signals stop here instead of repeating the toast and navigation.
        if (TextUtils.isEmpty(CommonUtils.getHttpToken())) {
            return;
        }
        DiagnosticReports.logEvent(debugLabel.concat("，退出到登录页"));
        // Uses CommonUtils.fastChatContext, which onCreate assigns, so this must not run before
        // onCreate; commit() writes synchronously, so the cleared token is on disk before the
        // toast and navigation.
        SharedPreferences.Editor editor = CommonUtils.fastChatContext.getSharedPreferences("fastChat", Context.MODE_PRIVATE).edit();
        editor.putString("http_token", "");
        editor.commit();
        WalletManager walletManager = WalletManager.instance;
        if (walletManager != null) {
            walletManager.session.clear();
        }
        SessionRestorer.retryIfPending();
        ToastUtil.toastLongMessage(getString(messageResId));
        // With no TUI login there is no logout callback to wait for, so the login page opens here;
        // otherwise the rest is left to LogoutCallback with code 4 once TUI logout completes.
        if (!TUILogin.isUserLogined()) {
            goToLoginPage();
            return;
        }
        // 已登录 TUI 时先退出，后续在回调中处理
        TUILogin.logout(new LogoutCallback(this, 4));
    }

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Registered in attachBaseContext, before onCreate, and the listener is given the base
        // context rather than the application context.
        TUICore.registerEvent("TUIThemeManager", "onInitLanguage", new TuiNotificationListener(this, base));
    }

    public final void goToLoginPage() {
        DemoLog.logInfo("DemoApplication", "logout");
        UserInfo.getInstance().cleanUserInfo();
        Intent intent = new Intent(this, NewLoginActivity.class);
        // NEW_TASK is required to start an activity from an application context, and CLEAR_TASK
        // drops the existing back stack so Back cannot return to screens from the ended session.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("LOGOUT", true);
        startActivity(intent);
        // Only the main screen of the active UI style is finished: 0 finishes MainActivity, any
        // other value finishes MainMinimalistActivity.
        if (VerificationCodeSender.uiStyle == 0) { // 0 为经典界面
            MainActivity.finishInstance();
        } else {
            MainMinimalistActivity.finishMainActivity();
        }
    }

    @Override
    public final void onCreate() {
        Log.i("DemoApplication", "onCreate");
        super.onCreate();
        String processName = TUIUtil.getProcessName();
        int restartState = RestartActivity.state;
        // In the process whose name is the package name plus ":restart", nothing below runs, so
        // that process gets no SDK, storage or listener setup.
        if (processName != null && processName.equals(getPackageName() + ":restart")) {
            return;
        }
        // Safe mode makes fastjson reject autoType class names found in parsed JSON.
        ParserConfig.getGlobalInstance().setSafeMode(true);
        Hawk.init(this).build();
        // Assigned before the rest of startup so later calls, forceLogout included, can read
        // preferences through it.
        CommonUtils.fastChatContext = getApplicationContext();

        // 友盟预初始化，用户同意隐私政策后才正式初始化
        Context applicationContext = getApplicationContext();
        UMConfigure.setLogEnabled(false);
        UMConfigure.preInit(applicationContext, "YOUR_UMENG_APP_KEY", "official");
        // Full Umeng init happens only after the stored policy_granted flag is true; when the flag
        // is absent it reads as false and only preInit has run.
        if (applicationContext.getSharedPreferences("wq_umeng", Context.MODE_PRIVATE).getBoolean("policy_granted", false)) {
            AppHelper.initUmeng(applicationContext);
        }
        AccIdCache.value = "666888";

        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        String currentProcessName = TUIUtil.getProcessName();
        // Everything below runs only when the process name equals the package name; other
        // processes stop after the shared setup above.
        if (getPackageName().equals(currentProcessName)) {
            instance = this;

            MultiDex.install(this);

            UserInfo.init(this);

            // 诊断日志
            ExecutorService diagnosticsExecutor = DiagnosticReports.executor;
            DiagnosticReports.appContext = getApplicationContext();
            // 未捕获异常先交给转发处理器，再交回原处理器
            Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            // The previous default handler is captured first and passed in, so it stays in the
            // chain; it may be null when none was set.
            Thread.setDefaultUncaughtExceptionHandler(new CrashForwardingHandler(defaultHandler));

            // 执行被推迟的本地聊天记录清理
            HashSet<String> pendingDirs = ChatStorageUtils.getPendingClearKeys(this);
            // clearedCount counts only entries that exist as directories and whose recursive
            // delete reports success; missing, non-directory or non-matching names are skipped.
            if (!pendingDirs.isEmpty()) {
                File filesDir = getFilesDir();
                int clearedCount = 0;
                for (String dirName : pendingDirs) {
                    // Only names matching userDirPattern are deleted, always resolved under
                    // getFilesDir(). Other entries are skipped.
                    if (dirName != null && ChatStorageUtils.userDirPattern.matcher(dirName).matches()) {
                        File dir = new File(filesDir, dirName);
                        if (dir.isDirectory() && ChatStorageUtils.deleteRecursively(dir)) {
                            clearedCount++;
                        }
                    }
                }
                // The pending key is removed whatever the outcome, so an entry that failed to
                // delete is not queued again by this code.
                getSharedPreferences("wq_chat_storage", Context.MODE_PRIVATE).edit().remove("pending_message_store_clear").commit();
                if (clearedCount > 0) {
                    DiagnosticReports.logEvent("已清理本地聊天记录（" + clearedCount + " 个账号）");
                }
            }

            // Runs only when a stored user has auto-login set; a null from isAutoLogin counts as
            // false through Boolean.TRUE.equals.
            if (UserInfo.getInstance() != null && Boolean.TRUE.equals(UserInfo.getInstance().isAutoLogin())) {
                AppHelper.initPolicy(this);
            }

            DiagnosticReports.logEvent("启动 2.21 (2026120106)，Android " + Build.VERSION.RELEASE);
            registerActivityLifecycleCallbacks(new ActivityTracker(this));

            // 初始化网络状态监听
            WQConnectionStatus.get(this);

            TUILogin.addLoginListener(loginListener);

            // 聊天输入栏“更多”扩展只注册一次
            synchronized (WalletExtensionProvider.class) {
                if (!WalletExtensionProvider.registered) {
                    WalletExtensionProvider.registered = true;
                    TUICore.registerExtension("ChatInputMoreExtensionClassicID", new WalletExtensionProvider());
                    TUICore.registerExtension("ChatInputMoreExtensionMinimalistID", new WalletExtensionProvider());
                }
            }

            // 通告消息：本地缓存与 UI 委托
            LruCache noticeCache = NoticeHelper.noticeCache;
            NoticeHelper.prefs = getApplicationContext().getSharedPreferences("wq_notice", Context.MODE_PRIVATE);
            NoticeAccounts.store = new ResultDispatcher(11);
            NoticeCardBridge.delegate = new NoticeCardDelegateImpl();

            // 注入红包状态查询实现
            WalletRedPacketStatusCenter.get().setLookup(new RedPacketLookupImpl());

            SessionExpiry.setListener(new TaskDispatcher(this, 7));

            TUIConfig.setTUIHostType(0);

            try {
                Class<?> buildConfigClass = BuildConfig.class;
                Field flavorField = buildConfigClass.getField("FLAVOR");
                String flavor = (String) flavorField.get(null);
            } catch (NoSuchFieldException | IllegalAccessException | ClassCastException e) {
                // 没有 FLAVOR 时忽略
            }

            // DNS 解析配置
            String accountId = this.accountId;
            String appKey = this.appKey;
            String secretKey = this.secretKey;
            String previousSecretKey = DnsConfig.secretKey;
            try {
                DnsConfig.appContext = getApplicationContext();
                // An empty accountId throws and the catch below swallows it, so only
                // DnsConfig.appContext is updated and the account, app key and secret keep their
                // earlier values.
                if (TextUtils.isEmpty(accountId) || TextUtils.equals(accountId, "")) {
                    throw new IllegalArgumentException("DNSResolver Init accountID"
                            .concat(" can not be empty please fill in the correctnone on the console!"));
                }
                DnsConfig.accountId = accountId;
                if (!TextUtils.isEmpty(appKey) && !TextUtils.equals(appKey, "") && !TextUtils.isEmpty(appKey)) {
                    // The whitespace regex strips every space, tab and newline, so " ab c\n" is
                    // stored as "abc"; empty keys leave the existing DnsConfig value as it was.
                    DnsConfig.appKey = appKey.replaceAll("\\s*", "");
                }
                if (!TextUtils.isEmpty(secretKey) && !TextUtils.equals(secretKey, "") && !TextUtils.isEmpty(secretKey)) {
                    DnsConfig.secretKey = secretKey.replaceAll("\\s*", "");
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
            }

            // 版本化一次性迁移：清理不在默认线路中的缓存线路，并在当前线路已停用时改选默认线路
            Pattern hostPattern = RouteManager.IP_PATTERN;
            // Hawk returns 0 when no version is stored; the block below runs for any version under
            // 4 and ends by storing 4, so later starts skip it.
            int routeCacheVersion = Hawk.get("KEY_ROUTE_CACHE_VERSION", 0);
            if (routeCacheVersion < 4) {
                // Both timestamps are reset to 0 so the last URL-list fetch and the last automatic
                // selection read as never having happened.
                Hawk.put("KEY_GET_URL_LIST_LAST_TIME", 0L);
                Hawk.put("KEY_ROUTE_LAST_AUTO_SELECTION", 0L);
                if (routeCacheVersion < 4) {
                    ArrayList<ServerUrlBean> defaultServers = ServerConfigUtils.getDefaultServerUrls();
                    ArrayList<String> defaultUrls = new ArrayList<>();
                    for (ServerUrlBean server : defaultServers) {
                        defaultUrls.add(server.url);
                    }
                    List<ServerUrlBean> cachedServers = ServerConfigUtils.getServerUrlList();
                    ArrayList<ServerUrlBean> keptServers = new ArrayList<>();
                    if (cachedServers != null) {
                        for (ServerUrlBean server : cachedServers) {
                            // A cached server is kept only if its URL, with trailing slashes
                            // trimmed, equals a default URL; a cached URL ending in "/" still
                            // matches the same default URL written without it.
                            if (server != null && defaultUrls.contains(ServerUrlUtils.trimTrailingSlashes(server.url))) {
                                keptServers.add(server);
                            }
                        }
                    }
                    ArrayList<String> removedServers = new ArrayList<>();
                    for (ServerUrlBean server : cachedServers) {
                        if (server != null && !keptServers.contains(server)) {
                            removedServers.add(server.name + " " + server.url);
                        }
                    }
                    // The cached list is rewritten only when something was dropped, so a cache
                    // holding only default servers is left untouched.
                    if (!removedServers.isEmpty()) {
                        Hawk.put("KEY_CURR_DEFAULT_SERVER_URL_LIST", keptServers);
                        DiagnosticReports.logEvent("升级清理线路：" + TextUtils.join("，", removedServers));
                    }
                    String currentUrl = ServerUrlUtils.trimTrailingSlashes(ServerConfigUtils.getSelectedServerUrl().url);
                    // A selected URL outside the defaults is kept if getAvailableServerUrls still
                    // lists it; only when it is in neither list is a replacement chosen.
                    if (!defaultUrls.contains(currentUrl)) {
                        boolean stillListed = false;
                        for (Object item : ServerConfigUtils.getAvailableServerUrls()) {
                            ServerUrlBean server = (ServerUrlBean) item;
                            if (server != null && TextUtils.equals(ServerUrlUtils.trimTrailingSlashes(server.url), currentUrl)) {
                                stillListed = true;
                                break;
                            }
                        }
                        if (!stillListed) {
                            DiagnosticReports.logEvent(android.support.v4.media.g_2.x("升级清理线路：当前线路 ",
                                    currentUrl, " 已停用，改选 ")
                                    .append(defaultServers.get(0).name).toString());
                            // The replacement starts as the first default server, and if a kept
                            // cached entry has the same trimmed URL that cached object is used
                            // instead, the last match winning; this expects the default list to be
                            // non-empty.
                            ServerUrlBean replacement = defaultServers.get(0);
                            for (ServerUrlBean server : keptServers) {
                                if (TextUtils.equals(ServerUrlUtils.trimTrailingSlashes(server.url), replacement.url)) {
                                    replacement = server;
                                }
                            }
                            ServerConfigUtils.saveSelectedServerUrl(replacement);
                        }
                    }
                }
                // The version is written only after the migration and route cancellation finish,
                // so a start that dies before this line repeats the migration next time.
                RouteManager.cancelCurrent();
                Hawk.put("KEY_ROUTE_CACHE_VERSION", 4);
            }

            // 当前线路地址无效时，改选列表中第一个有效线路，没有则用默认线路
            if (!ServerUrlUtils.isValidHttpUrl(ServerConfigUtils.getSelectedServerUrl().url)) {
                ServerUrlBean validServer = null;
                for (Object item : ServerConfigUtils.getServerUrlList()) {
                    ServerUrlBean server = (ServerUrlBean) item;
                    if (server != null && ServerUrlUtils.isValidHttpUrl(server.url)) {
                        validServer = server;
                        break;
                    }
                }
                ServerConfigUtils.saveSelectedServerUrl(validServer == null ? ServerConfigUtils.getDefaultServerUrl() : validServer);
            }

            RouteFailures.setListener(new ResultDispatcher(17));

            // 诊断日志记录启动时使用的线路
            ServerUrlBean selectedAtStartup = ServerConfigUtils.getSelectedServerUrl();
            DiagnosticReports.logEvent("启动：线路模式 "
                    + (ServerConfigUtils.isGetUrlListByManual() ? "手动" : "自动")
                    + "，当前 " + selectedAtStartup.name + " " + selectedAtStartup.url);

            // Both route calls start only after the selected URL has been settled above.
            RouteManager.requestRoutes(false, null);
            RouteManager.fetchRoutes(true, null);

            // 图片加载改用 OkHttp，并使用自定义 DNS
            OkHttpClient glideClient = new OkHttpClient.Builder()
                    .dns(OkHttpDns.getInstance())
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
            // Replacing the GlideUrl to InputStream loader sends all of Glide's URL image loads
            // through this client, with hosts resolved by OkHttpDns and a 10 second connect and 20
            // second read timeout.
            Glide.get(this).getRegistry().replace(
                    GlideUrl.class, InputStream.class,
                    new OkHttpUrlLoader.Factory(glideClient));

            // 后台清理存储
            new Thread(new WalletActionRunnable(this, 17), "storage-prune").start();

            // The DAO task is handed to the repository's executor instead of running inline in
            // onCreate.
            UserRepository repository = new UserRepository(this);
            Executor dbExecutor = (ExecutorService) repository.executor;
            UserDao userDao = (UserDao) repository.userDao;
            dbExecutor.execute(new WalletActionRunnable(userDao, 16));
        }
    }
}
