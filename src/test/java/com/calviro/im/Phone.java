/*
 * Runs the app inside a Robolectric test the way a user and a device would. boot() clears what an
 * earlier test's app left in JVM-wide registries, starts the server replacement, the app's content
 * providers and its launcher, and every user action below ends in settle(). settle() idles the
 * main looper, prints new toasts, and lets follow() turn each started intent into one of three
 * things: a pushed Screen, a recorded Request to another app, or granted permissions. follow()
 * also hands the results of finished screens back to their callers. The back stack, the pending
 * requests and the background flag are shared by all of these, while lookups read the windows over
 * the top activity from the window manager's root views. Runner turns a process exit into a system
 * property that follow() reads, and Files serves the files that pick() hands in.
 */
package com.calviro.im;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * The phone that the start command and the job tests drive, inside a Robolectric test: it boots the app as a device
 * does (the server replacement first, then the application's content providers and the manifest's launcher), follows
 * every activity the app starts, hands activity results back to their callers, shows the windows of dialogs and
 * pop-ups over the current activity, prints each toast as it shows and records requests to other apps.
 */
public final class Phone {
    /** The content provider's authority of files handed to the app by {@link #pick(File)}. */
    public static final String FILES = "phone.files";
    /**
     * The action of a scanner request; scan() matches it both against the app's own top activity
     * and against pending requests to other apps.
     */
    private static final String SCAN = "com.google.zxing.client.android.SCAN";
    /**
     * Filters that lookup applies on top of the name match: any view, only text fields (used by
     * has and field), or only clickable enabled views (tap's first try).
     */
    private static final Predicate<View> ANY = v -> true;
    private static final Predicate<View> FIELD = v -> v instanceof android.widget.EditText;
    /**
     * BUTTON lets tap prefer a clickable view when a plain text and a button share a name; when
     * none matches, tap falls back to await, which uses ANY.
     */
    private static final Predicate<View> BUTTON = v -> v.isClickable() && v.isEnabled();

    /** An activity on the back stack, with the screen that started it for a result and that request's code. */
    private static final class Screen {
        /**
         * Every lifecycle change in this class goes through this controller, and flag() reads the
         * activity's mResumed and mStopped back to decide which steps are still due.
         */
        final ActivityController<? extends Activity> controller;
        /**
         * Null when the screen was not started for a result, because start() drops the caller for
         * a negative request code; result() then hands nothing back.
         */
        final Screen caller;
        /**
         * Negative when no result is wanted; launch() uses -1.
         */
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Screen caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    /** A request to another app: an intent that no activity of this app answers. */
    public static final class Request {
        /**
         * The intent exactly as the app sent it, chooser included; latest() and describe() look
         * inside a chooser for the intent it wraps.
         */
        public final Intent intent;
        /**
         * The screen that was on top when the request was seen; answer() hands the result to it
         * only while it is still on the stack.
         */
        final Screen caller;
        final int requestCode;

        Request(Intent intent, Screen caller, int requestCode) {
            this.intent = intent;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    /**
     * Where toasts, requests, granted permissions and written screenshots are printed; System.out
     * unless a test passes another stream.
     */
    private final PrintStream out;
    /**
     * The deque's head is the top of the back stack: push, peek and pop work at the head, and
     * iteration runs from the top down.
     */
    private final Deque<Screen> stack = new ArrayDeque<>();
    /** The phone of the test before this one in this JVM (its app's process). */
    private static Phone previous;
    /**
     * Every request to another app, answered or not; requests() returns this list itself, so a
     * caller holding it sees later additions.
     */
    private final List<Request> requests = new ArrayList<>();
    /**
     * Only requests made with a request code of 0 or more and a caller, oldest first; answer()
     * removes one, and back() cancels the last.
     */
    private final List<Request> pending = new ArrayList<>();
    /**
     * Set by home() and cleared by front(), restart() and any activity start; while set, focus()
     * gives no window focus and a finished top does not bring the screen below back to the front.
     */
    private boolean background;
    /**
     * toasts() prints the shadow's shown toasts from this index on and advances it, so each toast
     * is printed once.
     */
    private int toastsSeen;
    /**
     * The text of the last toast printed, which toast() returns.
     */
    private String toast;

    public Phone() {
        this(System.out);
    }

    public Phone(PrintStream out) {
        this.out = out;
    }

    /** Starts the server replacement, the app's process (content providers) and the launcher. */
    public Phone boot() {
        // Each test's app is a new process: the screens the previous test left go with its process, so they no longer
        // hear this one's events through the JVM-wide registries (IM listeners, login-session listeners, routes).
        if (previous != null) {
            // Ending runs the old screens' lifecycle code, which may throw against this test's
            // state; each failure is swallowed so the loop still pops every screen.
            while (!previous.stack.isEmpty()) {
                try {
                    end(previous.stack.pop());
                } catch (RuntimeException ignored) { // a dying process runs no more of that screen's code
                }
            }
        }
        // Set before any step below can fail, so the next boot still ends this phone's screens
        // even if this boot throws.
        previous = this;
        // Nor do the UI kit's event listeners of screens of earlier tests' apps (kept in its JVM-wide registry): an
        // earlier MainActivity would hear this test's login, recreate itself into this app and stay started.
        java.util.Map<?, ? extends List<?>> events = ReflectionHelpers.getStaticField(
                com.tencent.qcloud.tuicore.TUICore.class, "events");
        // Holds the map's monitor while each listener list is pruned; a listener is dropped when
        // one of its instance fields holds an activity of another Application.
        synchronized (events) {
            for (List<?> listeners : events.values()) listeners.removeIf(Phone::ofAnEarlierApp);
        }
        // Nulls the static instance of the connection-status class, as a fresh process would have
        // none.
        ReflectionHelpers.setStaticField(com.tencent.qcloud.tuikit.timcommon.util.WQConnectionStatus.class, "instance", null);
        // FileProvider keeps the folders of an earlier test's app JVM-wide; a new process has read none
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(androidx.core.content.FileProvider.class, "sCache").clear();
        // Started before any of the app's code runs below.
        stubserver.ApiServer.start();
        try {
            // Both steps throw checked exceptions; either failure is rethrown as one
            // IllegalStateException saying the process did not start.
            installSigned();
            startProviders();
        } catch (Exception e) {
            throw new IllegalStateException("the app's process did not start", e);
        }
        // Registers the Files provider under FILES, so the content: Uris that pick() builds
        // resolve to it.
        Robolectric.setupContentProvider(Files.class, FILES);
        // Extension-to-type pairs added to the MimeTypeMap shadow; Files.getType resolves a picked
        // file's type through the same map, so /tmp/a.jpg gives image/jpeg.
        String[][] types = {{"png", "image/png"}, {"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"}, {"gif", "image/gif"},
                {"webp", "image/webp"}, {"bmp", "image/bmp"}, {"pdf", "application/pdf"}, {"txt", "text/plain"},
                {"mp4", "video/mp4"}, {"apk", "application/vnd.android.package-archive"}};
        for (String[] t : types) shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping(t[0], t[1]);
        // the phone has a back camera
        android.hardware.Camera.CameraInfo camera = new android.hardware.Camera.CameraInfo();
        camera.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        // CameraInfo.orientation is the rotation of the camera image in degrees; id 0 is the only
        // camera added.
        camera.orientation = 90;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, camera);
        // the phone is on a Wi-Fi network that reaches the internet
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // One capabilities object, with Wi-Fi transport and the internet and validated
        // capabilities, attached to the active network.
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // launch() ends in settle(), so boot returns with the launcher set up and whatever it
        // started already followed.
        launch();
        return this;
    }

    /**
     * Looks only at the instance fields declared on the listener's own class and reports whether
     * any holds an activity whose Application is not the current one. An inner or anonymous
     * listener keeps its enclosing activity in a synthetic field, which this loop sees too. A
     * field that can't be read is skipped, so a listener whose fields are all unreadable counts as
     * this app's.
     */
    private static boolean ofAnEarlierApp(Object listener) {
        for (java.lang.reflect.Field f : listener.getClass().getDeclaredFields()) {
            if (java.lang.reflect.Modifier.isStatic(f.getModifiers())) continue;
            Object held;
            try {
                f.setAccessible(true);
                held = f.get(listener);
            } catch (ReflectiveOperationException | RuntimeException e) {
                continue;
            }
            if (held instanceof Activity && ((Activity) held).getApplication() != RuntimeEnvironment.getApplication()) {
                return true;
            }
        }
        return false;
    }

    /** The app as installed from the build's signed package: the package manager holds its signing certificate. */
    static void installSigned() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        java.util.Properties config = new java.util.Properties();
        // If the resource is absent, getResourceAsStream gives null and load throws
        // NullPointerException, which boot reports as a failed process start; the app_certificate
        // property names a file whose bytes become the signature.
        try (java.io.InputStream in = Phone.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        android.content.pm.Signature certificate = new android.content.pm.Signature(
                java.nio.file.Files.readAllBytes(java.nio.file.Path.of(config.getProperty("app_certificate"))));
        // Writes the signing info straight into the shadow package manager's stored PackageInfo,
        // with one signature under the v3 scheme, so a later getPackageInfo that asks for signing
        // info returns this certificate.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signingInfo =
                new android.content.pm.SigningInfo(new android.content.pm.SigningDetails(new android.content.pm.Signature[]
                        {certificate}, android.content.pm.SigningDetails.SignatureSchemeVersion.SIGNING_BLOCK_V3));
    }

    /** Creates the manifest's content providers, as a phone does when it starts the app's process. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void startProviders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // GET_PROVIDERS fills info.providers from the manifest; each provider is loaded by class
        // name and created with its own ProviderInfo, so its authority is registered as it would
        // be on a device.
        android.content.pm.PackageInfo info = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS);
        for (android.content.pm.ProviderInfo provider : info.providers) {
            Robolectric.buildContentProvider((Class) Class.forName(provider.name)).create(provider);
        }
    }

    /**
     * Starts the manifest's launcher intent with no caller and request code -1, so nothing is
     * handed back when it finishes, then settles.
     */
    private void launch() {
        Application app = RuntimeEnvironment.getApplication();
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null, -1);
        settle();
    }

    /** Ends every activity and starts the launcher again in the same process; stored data stays. */
    public Phone restart() {
        while (!stack.isEmpty()) end(stack.pop());
        // The pending requests' callers have all just ended, so no answer could reach them; the
        // background flag goes too, and launch runs as in boot, without resetting the server, the
        // providers or the JVM-wide registries.
        pending.clear();
        background = false;
        launch();
        return this;
    }

    // ---- what shows

    /** The current activity. */
    public Activity top() {
        // Throws rather than returning null, so every caller that reads the current screen fails
        // with a clear message on an empty stack.
        if (stack.isEmpty()) throw new IllegalStateException("no activity");
        return stack.peek().controller.get();
    }

    /** The current activity's class name, or "none". */
    public String name() {
        return stack.isEmpty() ? "none" : top().getClass().getName();
    }

    /** The latest toast's text, or null. */
    public String toast() {
        return toast;
    }

    /** Every request to another app so far, oldest first. */
    public List<Request> requests() {
        return requests;
    }

    /** The root views of the windows that show: the activity's, then each dialog or pop-up over it, topmost last. */
    public List<View> windows() {
        // Reads the window manager's root views from the mViews list of the hidden
        // WindowManagerGlobal singleton, copied before the loop. A root is kept when it shows and
        // belongs either to the top activity (through its window's context, or through the root's
        // own context for a pop-up without a window) or to no activity at all. The list order is
        // the manager's order, which the callers treat as bottom to top.
        Activity a = top();
        View decor = a.getWindow().getDecorView();
        List<View> list = new ArrayList<>();
        list.add(decor);
        try {
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            List<View> roots = ReflectionHelpers.getField(global, "mViews");
            for (View root : new ArrayList<>(roots)) {
                if (root == decor || !root.isShown()) continue;
                android.view.Window window = windowOf(root);
                Activity owner = activityOf(window != null ? window.getContext() : root.getContext());
                if (owner != null && owner.getWindow() == window) continue; // another activity's own window
                // A root owned by no activity, such as a window made with the Application's
                // context, still counts as a window over the current screen.
                if (owner == a || owner == null) list.add(root);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    /**
     * Unwraps ContextWrapper layers, such as a dialog's themed context around its activity, until
     * an Activity appears; reaching a context that is not a wrapper ends the walk with null.
     */
    private static Activity activityOf(Context c) {
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    /** Lists each visible view of each window: id name, class and text (as the start command's `views`). */
    public String views() {
        // front() runs first, so a screen left by home() is resumed before it is listed.
        front();
        StringBuilder sb = new StringBuilder();
        List<View> windows = windows();
        for (int i = 0; i < windows.size(); i++) {
            View root = windows.get(i);
            // Each window after the activity's own gets a header line naming its owner, and its
            // views are indented one level deeper.
            if (i > 0) sb.append("window: ").append(owner(root)).append('\n');
            list(root, i > 0 ? 1 : 0, sb);
        }
        return sb.toString();
    }

    /** The window (of an activity or a dialog) whose decor view this root is, or null (a pop-up). */
    private static android.view.Window windowOf(View root) {
        // Activity and dialog decor views keep their Window in an mWindow field; hasField guards
        // the roots that lack it, whose getField would throw, so null marks a pop-up.
        Object window = ReflectionHelpers.hasField(root.getClass(), "mWindow") ? ReflectionHelpers.getField(root, "mWindow") : null;
        return window instanceof android.view.Window ? (android.view.Window) window : null;
    }

    /**
     * Names a window for listings and errors: a pop-up by its root's class, a dialog by the class
     * of its window callback. When the callback has a getWrapped() method, the wrapped object's
     * class names the dialog instead.
     */
    private static String owner(View root) {
        android.view.Window window = windowOf(root);
        Object callback = window == null ? null : window.getCallback();
        if (callback == null) return "popup " + root.getClass().getName();
        try {
            callback = callback.getClass().getMethod("getWrapped").invoke(callback);
        } catch (ReflectiveOperationException ignored) {
            // not a wrapper
        }
        return "dialog " + callback.getClass().getName();
    }

    /**
     * Prints one line per visible view, indented two spaces per depth level: id name, class,
     * quoted text, the hint when the text is empty, description, and checked, selected and
     * disabled marks. A view that is not VISIBLE is left out together with all its children. For
     * example, an empty EditText with id name and hint Your name prints: name
     * android.widget.EditText "" hint "Your name".
     */
    private static void list(View v, int depth, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        for (int i = 0; i < depth; i++) sb.append("  ");
        sb.append(idName(v)).append(' ').append(v.getClass().getName());
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            sb.append(" \"").append(t.getText()).append('"');
            if (t.getText().length() == 0 && t.getHint() != null) sb.append(" hint \"").append(t.getHint()).append('"');
        }
        if (v.getContentDescription() != null) sb.append(" desc \"").append(v.getContentDescription()).append('"');
        Boolean checked = checked(v);
        if (checked != null) sb.append(checked ? " checked" : " unchecked");
        if (v.isSelected()) sb.append(" selected");
        if (!v.isEnabled()) sb.append(" disabled");
        sb.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) list(g.getChildAt(i), depth + 1, sb);
        }
    }

    /** A check box's or switch's state (any view with a public isChecked()), or null. */
    private static Boolean checked(View v) {
        if (v instanceof CompoundButton) return ((CompoundButton) v).isChecked();
        try {
            if (Boolean.FALSE.equals(v.getClass().getMethod("isCheckable").invoke(v))) return null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            // no isCheckable: a plain switch view
        }
        try {
            Object state = v.getClass().getMethod("isChecked").invoke(v);
            return state instanceof Boolean ? (Boolean) state : null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID) return "-";
        // An id whose top byte is zero is not a resource id, e.g. a View.generateViewId() value:
        // 42 prints as #2a. A resource id such as 0x7f0a0012 carries a package byte and goes to
        // getResourceEntryName.
        if ((v.getId() & 0xff000000) == 0) return "#" + Integer.toHexString(v.getId()); // made in code, no resource
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "#" + Integer.toHexString(v.getId());
        }
    }

    /**
     * The view named so: by its id name, else its text, else the hint of an empty field, else its content description,
     * else its text's first line;
     * views within the screen before the others, the topmost window first. OUTER/INNER names INNER under OUTER (or
     * under OUTER's nearest parent that holds one).
     */
    public View find(String idOrText) {
        // Looks once, without waiting, and accepts any kind of view; await() retries the same
        // lookup for up to ten seconds.
        View v = lookup(idOrText, ANY);
        if (v == null) throw new IllegalArgumentException("no view " + idOrText);
        return v;
    }

    /** Whether a view (or, with fields, a text field) with that id name, text, hint or description shows. */
    public boolean has(String idOrText, boolean fields) {
        // With fields, the name goes through field(), so naming a container that holds exactly one
        // text field also counts.
        front();
        return fields ? field(idOrText) != null : lookup(idOrText, ANY) != null;
    }

    /**
     * The whole name is tried first, so an id or text that contains a slash still matches
     * directly. Only when that fails, and the slash is not the first character, is the name split
     * at its first slash. OUTER is looked up as any view, then INNER is searched under it and,
     * failing that, under each of its ancestors in turn. For example, Inbox/Open searches for Open
     * under the view Inbox, then under that view's row.
     */
    private View lookup(String idOrText, Predicate<View> fields) {
        View v = lookup(windows(), idOrText, fields);
        int slash = idOrText.indexOf('/');
        if (v == null && slash > 0) {
            // OUTER/INNER: INNER under the view named OUTER, or under its nearest parent that holds one (a row's text)
            View scope = lookup(windows(), idOrText.substring(0, slash), ANY);
            while (v == null && scope != null) {
                v = lookup(java.util.Collections.singletonList(scope), idOrText.substring(slash + 1), fields);
                // INNER shows under this scope but isn't a button: tap() then takes its clickable parent (a list row)
                if (v == null && lookup(java.util.Collections.singletonList(scope), idOrText.substring(slash + 1), ANY) != null) break;
                // The walk stops at the root, whose parent is not a View.
                scope = scope.getParent() instanceof View ? (View) scope.getParent() : null;
            }
        }
        return v;
    }

    /**
     * Order of preference: views on screen before off-screen ones, then the kind of match (id,
     * text, hint, description, first line), then windows from the topmost down, then depth-first
     * tree order. So an id match in the activity beats a text match in a dialog over it, and a
     * text match partly on screen beats an id match that is off screen.
     */
    private static View lookup(List<View> roots, String key, Predicate<View> fields) {
        for (boolean onScreen : new boolean[] {true, false}) {
            for (int by = 0; by < 5; by++) {
                for (int i = roots.size() - 1; i >= 0; i--) {
                    View v = search(roots.get(i), key, by, fields, onScreen);
                    if (v != null) return v;
                }
            }
        }
        return null;
    }

    /**
     * Searches by id name (0), text (1), the hint of an empty field (2), the content description (3) or the first line
     * of the text (4, a row whose text has several lines); onScreen: only
     * views that show some part within the screen (the page that a pager shows, the rows a list shows).
     */
    private static View search(View v, String key, int by, Predicate<View> fields, boolean onScreen) {
        // A hidden view cuts off its whole subtree. In the on-screen pass, a view with no visible
        // rectangle does too, so a pager's other pages and a list's off-screen rows wait for the
        // second pass.
        if (!v.isShown() || onScreen && !v.getGlobalVisibleRect(new android.graphics.Rect())) return null;
        TextView t = v instanceof TextView ? (TextView) v : null;
        // fields only limits which views may be returned, and children of a view that fails it are
        // still searched. Kind 4 compares the key with the text before the first newline, so a row
        // reading Inbox, a newline and 3 new matches the key Inbox; kind 1 needs the whole text.
        if (fields.test(v) && (by == 0 ? v.getId() != View.NO_ID && key.equals(idName(v))
                : by == 1 ? t != null && key.contentEquals(t.getText())
                : by == 2 ? t != null && t.getText().length() == 0 && t.getHint() != null && key.contentEquals(t.getHint())
                : by == 3 ? v.getContentDescription() != null && key.contentEquals(v.getContentDescription())
                : t != null && key.equals(t.getText().toString().split("\n", 2)[0]))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = search(g.getChildAt(i), key, by, fields, onScreen);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Idles up to ten seconds until a view with that id name or text shows; returns it. */
    public View await(String idOrText) {
        // The stack check keeps the wait going while no activity is up, since windows() throws on
        // an empty stack; if time runs out, find() throws naming the view.
        until(() -> !stack.isEmpty() && lookup(idOrText, ANY) != null, 10_000);
        return find(idOrText);
    }

    /** Idles up to ten seconds until an activity of that class is the current one; returns it. */
    public <T extends Activity> T await(Class<T> cls) {
        // Checks the class on each round; after the timeout a second check turns a mismatch into a
        // message naming the actual screen, and top() itself throws when the stack is empty.
        until(() -> cls.isInstance(stack.isEmpty() ? null : top()), 10_000);
        if (!cls.isInstance(top())) throw new IllegalStateException("at " + name() + ", not " + cls.getName());
        return cls.cast(top());
    }

    /**
     * The limit is wall-clock time, and each round runs idle(50), which moves the looper on by 50
     * ms; the condition is tested before the first idle, so one that already holds returns at
     * once.
     */
    private void until(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) idle(50);
    }

    // ---- what the user does

    /** Taps the view (or what takes the touch: its nearest clickable parent, the list row). */
    public Phone tap(String idOrText) {
        front();
        // The first try looks only among clickable, enabled views.
        View v = lookup(idOrText, BUTTON);
        // a finger touches what shows: a text on screen (in a row) before a button off screen (another page); a list
        // that is being filled again shows its row once its answer comes
        boolean off = v != null && !v.getGlobalVisibleRect(new android.graphics.Rect());
        // With no clickable match, or with one that is off screen, waits for any view of that
        // name. For example, a Send button on another pager page loses to a plain Send text on
        // screen, whose clickable parent is then tapped.
        View any = v == null || off ? await(idOrText) : v;
        // Keeps the clickable match unless it was off screen while the awaited view is on screen;
        // touchable() then throws if a modal window covers the chosen view's window.
        v = touchable(v != null && !(off && any.getGlobalVisibleRect(new android.graphics.Rect())) ? v : any);
        View target = v;
        // Climbs to the nearest clickable ancestor, but stops at a list item (a child of an
        // AdapterView), which is then clicked through its list.
        while (!target.isClickable() && !(target.getParent() instanceof AdapterView)
                && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        // With no clickable view up the chain and no list, the found view itself gets
        // performClick.
        if (!target.isClickable() && !(target.getParent() instanceof AdapterView)) target = v;
        // The enabled check is made on the view that takes the touch, so tapping a disabled button
        // throws instead of doing nothing.
        if (!target.isEnabled()) throw new IllegalStateException(idOrText + " is disabled");
        // A list row that is not clickable goes through performItemClick with its position and
        // item id, which is what the list's item listener receives.
        if (target.getParent() instanceof AdapterView && !target.isClickable()) {
            AdapterView<?> list = (AdapterView<?>) target.getParent();
            int position = list.getPositionForView(target);
            list.performItemClick(target, position, list.getItemIdAtPosition(position));
        } else {
            // Takes focus first, as a touch gives focus to views that accept it in touch mode.
            if (target.isFocusableInTouchMode()) target.requestFocus();
            target.setPressed(true); // a finger holds it down while the click runs
            target.performClick();
            target.setPressed(false);
        }
        settle();
        return this;
    }

    /** Scrolls the named scroll view or list (or the nearest one holding the named view) to its end, as swipes do. */
    public Phone scroll(String idOrText) {
        // Climbs from the named view to the first ancestor that can scroll either way; if none
        // can, the call only settles.
        front();
        View v = find(idOrText);
        while (v != null && !(v.canScrollVertically(1) || v.canScrollVertically(-1))) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v == null) {
            // all of it shows already: nothing moves
        } else if (v instanceof androidx.recyclerview.widget.RecyclerView
                && ((androidx.recyclerview.widget.RecyclerView) v).getAdapter() != null) {
            androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) v;
            // a list stacked from its end (a chat's messages, newest last) is swiped towards its start
            if (list.getLayoutManager() instanceof androidx.recyclerview.widget.LinearLayoutManager
                    && ((androidx.recyclerview.widget.LinearLayoutManager) list.getLayoutManager()).getStackFromEnd()) {
                // One scroll of a million pixels stands for as many swipes as it takes to reach
                // the list's start.
                list.scrollBy(0, -1_000_000);
            } else {
                // Otherwise the last adapter position is brought into view.
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            }
        } else if (v instanceof android.widget.AbsListView) {
            ((android.widget.AbsListView) v).setSelection(((android.widget.AbsListView) v).getCount() - 1);
        } else {
            // Any other scrolling view is moved down by a million pixels, standing for repeated
            // swipes.
            v.scrollBy(0, 1_000_000);
        }
        settle();
        return this;
    }

    /** The view, when no modal window (a dialog, a focusable pop-up) over its own takes the touch instead. */
    private View touchable(View v) {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i > 0 && windows.get(i) != v.getRootView(); i--) {
            android.view.ViewGroup.LayoutParams lp = windows.get(i).getLayoutParams();
            int flags = lp instanceof android.view.WindowManager.LayoutParams
                    ? ((android.view.WindowManager.LayoutParams) lp).flags : 0;
            int passing = android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            if ((flags & passing) == 0) {
                throw new IllegalStateException("covered by the window " + owner(windows.get(i)));
            }
        }
        return v;
    }

    /** Presses the view long (or its nearest long-clickable parent, the list row). */
    public Phone longPress(String idOrText) {
        // Climbs to the nearest long-clickable ancestor, stopping at a list row. A row that is not
        // long-clickable calls the list's item long-click listener directly, and nothing happens
        // when the list has none. With neither a long-clickable ancestor nor a list, the found
        // view's own performLongClick runs.
        front();
        View v = touchable(find(idOrText));
        View target = v;
        while (!target.isLongClickable() && !(target.getParent() instanceof AdapterView)
                && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        if (target.getParent() instanceof AdapterView && !target.isLongClickable()) {
            AdapterView<?> list = (AdapterView<?>) target.getParent();
            int position = list.getPositionForView(target);
            if (list.getOnItemLongClickListener() != null) {
                list.getOnItemLongClickListener().onItemLongClick(list, target, position, list.getItemIdAtPosition(position));
            }
        } else {
            (target.isLongClickable() ? target : v).performLongClick();
        }
        settle();
        return this;
    }

    /** Puts the text into the text field (EditText) with that id name, text, hint or description. */
    public Phone type(String idOrText, String text) {
        front();
        // field() picks the EditText and touchable() throws if a modal window covers it; setText
        // then replaces the whole content at once, unlike keys().
        View v = field(idOrText);
        if (v == null) throw new IllegalArgumentException("no text field " + idOrText);
        touchable(v);
        v.requestFocus();
        ((TextView) v).setText(text);
        settle();
        return this;
    }

    /** The text field named so, else the only one inside the view named so, else the only one of that view's window. */
    private View field(String idOrText) {
        View v = lookup(idOrText, FIELD);
        View named = v == null ? lookup(idOrText, ANY) : null;
        for (View scope = named; scope != null && v == null; scope = scope == scope.getRootView() ? null : scope.getRootView()) {
            List<View> fields = new ArrayList<>();
            fields(scope, fields);
            if (fields.size() == 1) v = fields.get(0);
        }
        return v;
    }

    /** Types on the keyboard, key by key, into the focused field of the topmost window (else its only field). */
    public Phone keys(String text) {
        front();
        TextView field = null;
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0 && field == null; i--) {
            View focus = windows.get(i).findFocus();
            if (focus instanceof android.widget.EditText) {
                field = (TextView) focus;
            } else {
                List<View> fields = new ArrayList<>();
                fields(windows.get(i), fields);
                if (fields.size() == 1) field = (TextView) fields.get(0);
            }
        }
        if (field == null) throw new IllegalStateException("no focused field");
        for (char c : text.toCharArray()) {
            // Appends to the field's Editable when it has one, else uses TextView.append.
            if (field.getEditableText() != null) field.getEditableText().append(c);
            else field.append(String.valueOf(c));
            ShadowLooper.idleMainLooper();
        }
        settle();
        return this;
    }

    /**
     * Collects EditTexts in depth-first order, skipping hidden views together with their subtrees;
     * callers use the result only when it holds exactly one field.
     */
    private static void fields(View v, List<View> found) {
        if (!v.isShown()) return;
        if (v instanceof android.widget.EditText) found.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) fields(((ViewGroup) v).getChildAt(i), found);
        }
    }

    /** The home key: the app goes to the background (the current activity paused and stopped, nothing finished). */
    public Phone home() {
        // Only the first home() after the app was in front pauses and stops the top screen; a
        // repeat does nothing, and with an empty stack background stays false.
        if (!background && !stack.isEmpty()) {
            toBack(stack.peek());
            background = true;
        }
        settle();
        return this;
    }

    /** Brings the app back to the front (as its icon does) when it is in the background. */
    public Phone front() {
        // Every action on the screen calls this first, so a test that pressed home and then taps
        // finds the app resumed; background is cleared even with an empty stack, so a later start
        // counts as in front.
        if (background && !stack.isEmpty()) {
            background = false;
            toFront(stack.peek());
            settle();
        }
        background = false;
        return this;
    }

    /** The phone's network goes away (airplane mode) or comes back: the app's network callbacks and the IM service hear it. */
    public Phone network(boolean on) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Uses the first network (the Wi-Fi one from boot) for the callbacks.
        // setDefaultNetworkActive changes the shadow's state, while each registered callback is
        // called directly with onAvailable or onLost.
        android.net.Network net = cm.getAllNetworks()[0];
        shadowOf(cm).setDefaultNetworkActive(on);
        for (android.net.ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) {
            if (on) cb.onAvailable(net); else cb.onLost(net);
        }
        // IMServer is told the new state too, and settling afterwards runs the reactions queued on
        // the main looper.
        com.tencent.imsdk.v2.IMServer.get().networkChanged(on);
        settle();
        return this;
    }

    /** The notifications that the app posted and that show, as "N: title | text" lines. */
    public String notifications() {
        // Lines are numbered by position in the active-notifications array, the same index that
        // notification(n) takes; a missing title or text prints as null.
        StringBuilder sb = new StringBuilder();
        android.service.notification.StatusBarNotification[] shown = notificationManager().getActiveNotifications();
        for (int i = 0; i < shown.length; i++) {
            android.os.Bundle extras = shown[i].getNotification().extras;
            sb.append(i).append(": ").append(extras.getCharSequence(android.app.Notification.EXTRA_TITLE))
                    .append(" | ").append(extras.getCharSequence(android.app.Notification.EXTRA_TEXT)).append('\n');
        }
        return sb.toString();
    }

    /** Taps notification N: sends its content intent, clears it if it cancels itself, brings the app to the front. */
    public Phone notification(int n) {
        android.service.notification.StatusBarNotification[] shown = notificationManager().getActiveNotifications();
        if (n < 0 || n >= shown.length) throw new IllegalArgumentException("no notification " + n);
        android.app.Notification notification = shown[n].getNotification();
        // An auto-cancel notification is cancelled by its tag and id before its intent is sent.
        if ((notification.flags & android.app.Notification.FLAG_AUTO_CANCEL) != 0) {
            notificationManager().cancel(shown[n].getTag(), shown[n].getId());
        }
        if (notification.contentIntent != null) {
            try {
                // An activity started by the intent is picked up by settle(); front() then resumes
                // the app if home() had sent it back, and a cancelled PendingIntent is rethrown
                // unchecked.
                notification.contentIntent.send();
            } catch (android.app.PendingIntent.CanceledException e) {
                throw new IllegalStateException(e);
            }
        }
        settle();
        front();
        return this;
    }

    private static android.app.NotificationManager notificationManager() {
        return (android.app.NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The back key: closes a dialog or pop-up first, then a pending request to another app, then the activity. */
    public Phone back() {
        // The topmost dialog or pop-up gets a BACK down and up key event. With only the activity's
        // window, the newest pending request is answered with RESULT_CANCELED, as if the other app
        // had been left. Otherwise the activity's onBackPressed runs, and follow() drops the
        // activity if it finished.
        front();
        List<View> windows = windows();
        if (windows.size() > 1) {
            View root = windows.get(windows.size() - 1);
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (!pending.isEmpty()) {
            answer(pending.get(pending.size() - 1), Activity.RESULT_CANCELED, null);
        } else {
            top().onBackPressed();
        }
        settle();
        return this;
    }

    /** Runs the main looper for that many milliseconds (the app's clock and background work go on). */
    public Phone idle(long ms) {
        // Advances the main looper in 10 ms steps, sleeping 1 ms of real time per step so that
        // work on other threads can post back. idle(50) runs five steps; a length that is not a
        // multiple of 10 rounds up, so idle(15) runs two steps, 20 ms.
        long step = 10;
        for (long t = 0; t < ms; t += step) {
            ShadowLooper.idleMainLooper(step, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(1);
            } catch (InterruptedException ignored) {
            }
        }
        settle();
        return this;
    }

    /** Writes the current screen (the activity and the windows over it) as a PNG. */
    public Phone shot(String file) {
        // Draws each window's root into one bitmap the size of the activity's decor view
        // (1080×1920 when it has not been laid out), bottom to top. A window that dims behind
        // first darkens everything drawn so far: dimAmount 0.5 gives black with alpha 127. Its
        // position comes from Gravity.apply, with its gravity and x/y offsets inside the full
        // screen rectangle, while the decor stays at 0,0.
        front();
        List<View> windows = windows();
        View root = windows.get(0);
        int w = root.getWidth() > 0 ? root.getWidth() : 1080, h = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View v : windows) {
            android.graphics.Rect at = new android.graphics.Rect();
            if (v != root && v.getLayoutParams() instanceof android.view.WindowManager.LayoutParams) {
                android.view.WindowManager.LayoutParams p = (android.view.WindowManager.LayoutParams) v.getLayoutParams();
                if ((p.flags & android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    canvas.drawColor(android.graphics.Color.argb((int) (p.dimAmount * 255), 0, 0, 0));
                }
                android.view.Gravity.apply(p.gravity, v.getWidth(), v.getHeight(), new android.graphics.Rect(0, 0, w, h),
                        p.x, p.y, at);
            }
            canvas.save();
            canvas.translate(at.left, at.top);
            v.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream f = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality argument.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
        } catch (java.io.IOException e) {
            throw new UncheckedIOException(e);
        }
        out.println("wrote " + file);
        return this;
    }

    /** Answers the pending gallery or file request with that file (a content: Uri that the app can query and read). */
    public Phone pick(File file) {
        front();
        if (!file.isFile()) throw new IllegalArgumentException("no file " + file);
        Request r = latest(Intent.ACTION_GET_CONTENT, Intent.ACTION_PICK, Intent.ACTION_OPEN_DOCUMENT);
        if (r == null) throw new IllegalStateException("no gallery or file request");
        Uri uri = new Uri.Builder().scheme("content").authority(FILES).path(file.getAbsolutePath()).build();
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new UncheckedIOException(e);
            }
        });
        Intent data = new Intent().setData(uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The Uri also goes into ClipData, where results with several items are carried.
        data.setClipData(android.content.ClipData.newRawUri(file.getName(), uri));
        answer(r, Activity.RESULT_OK, data);
        settle();
        return this;
    }

    /** Answers the QR scan: the app's scanner screen, or a pending request to a scanner app, with that text. */
    public Phone scan(String text) {
        // If the app's own top screen was started with the scanner action, it finishes with
        // RESULT_OK and follow() hands the text to its caller. Otherwise the newest pending
        // scanner request is answered with the same extras: SCAN_RESULT holding the text and
        // SCAN_RESULT_FORMAT set to QR_CODE.
        front();
        Intent data = new Intent().putExtra("SCAN_RESULT", text).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        if (!stack.isEmpty() && SCAN.equals(top().getIntent().getAction())) {
            top().setResult(Activity.RESULT_OK, data);
            top().finish();
        } else {
            Request r = latest(SCAN);
            if (r == null) throw new IllegalStateException("no QR scan showing");
            answer(r, Activity.RESULT_OK, data);
        }
        settle();
        return this;
    }

    /** Carries out a `server ...` line (without the word server) on the server replacement. */
    public String server(String line) {
        // Settles before returning, so the app's reactions on the main looper have run by the time
        // the test reads the reply.
        String said = stubserver.ApiServer.get().run(line);
        settle();
        return said;
    }

    /**
     * Scans the pending requests newest first and returns null when none matches. A chooser is
     * matched by the intent it wraps, but the chooser's own Request is returned, so answer()
     * removes the right entry.
     */
    private Request latest(String... actions) {
        for (int i = pending.size() - 1; i >= 0; i--) {
            Intent intent = pending.get(i).intent;
            if (Intent.ACTION_CHOOSER.equals(intent.getAction())) intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            for (String action : actions) {
                if (intent != null && action.equals(intent.getAction())) return pending.get(i);
            }
        }
        return null;
    }

    /**
     * Removes the request even when its caller is gone, so back() does not meet it again. A caller
     * still on top is stopped and restarted before the result and resumed after it, the device
     * order onRestart/onStart, onActivityResult, onResume. A caller below the top gets the result
     * with no lifecycle change.
     */
    private void answer(Request r, int resultCode, Intent data) {
        pending.remove(r);
        if (!stack.contains(r.caller)) return;
        boolean onTop = stack.peek() == r.caller;
        if (onTop) {
            toBack(r.caller);
            r.caller.controller.restart();
        }
        deliver(r.caller, r.requestCode, resultCode, data);
        if (onTop) toFront(r.caller);
    }

    /** The user allows what the app asks for: the permissions are granted and the result handed back. */
    private void permit(Screen caller, int requestCode, Intent request) {
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        if (names == null) names = new String[0];
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        out.println("permission granted: " + String.join(", ", names));
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]);
        deliver(caller, "@android:requestPermissions:", requestCode, Activity.RESULT_OK, data);
    }

    private static void deliver(Screen to, int requestCode, int resultCode, Intent data) {
        deliver(to, null, requestCode, resultCode, data);
    }

    /**
     * Calls Activity's hidden dispatchActivityResult by reflection, the entry the system uses; who
     * null means the activity itself, and the last argument is the reason string.
     */
    private static void deliver(Screen to, String who, int requestCode, int resultCode, Intent data) {
        ReflectionHelpers.callInstanceMethod(Activity.class, to.controller.get(), "dispatchActivityResult",
                ClassParameter.from(String.class, who), ClassParameter.from(int.class, requestCode),
                ClassParameter.from(int.class, resultCode), ClassParameter.from(Intent.class, data),
                ClassParameter.from(String.class, "phone"));
    }

    // ---- the device's side

    /** Runs what is due on the main looper, starts what was started, drops what finished, prints new toasts. */
    private void settle() {
        // Each round runs everything due on the looper, prints toasts, follows starts and
        // finishes, and then updates window focus. Because && short-circuits, focus() is skipped
        // in a round where follow() changed something and runs in the next. Settling stops at the
        // first round with no change, or silently after 100 rounds.
        for (int round = 0; round < 100; round++) {
            ShadowLooper.idleMainLooper();
            toasts();
            if (!follow() && !focus()) return;
        }
    }

    /** The current activity has the window focus while it shows in front with no dialog over it; the others don't. */
    private boolean focus() {
        // Only the top screen can have focus, and only while it is resumed, not finishing and not
        // in the background. Every window over it must also carry WindowManager params with
        // FLAG_NOT_FOCUSABLE, so a dialog takes the focus away. Each screen whose focus differs,
        // destroyed ones aside, is told through windowFocusChanged, and any change makes settle()
        // run another round.
        boolean changed = false;
        for (Screen screen : stack) {
            Activity a = screen.controller.get();
            boolean focused = screen == stack.peek() && !background && flag(a, "mResumed") && !a.isFinishing();
            if (focused) {
                List<View> windows = windows();
                for (View w : windows.subList(1, windows.size())) {
                    android.view.ViewGroup.LayoutParams lp = w.getLayoutParams();
                    if (!(lp instanceof android.view.WindowManager.LayoutParams) || (((android.view.WindowManager.LayoutParams) lp).flags
                            & android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                        focused = false;
                    }
                }
            }
            if (a.hasWindowFocus() != focused && !a.isDestroyed()) {
                screen.controller.windowFocusChanged(focused);
                changed = true;
            }
        }
        return changed;
    }

    private void toasts() {
        // The toast shadow's text field is read first. A toast with a custom view and no text is
        // described by its TextViews' texts joined by spaces, so a view with Saved and Undo gives
        // Saved Undo.
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        while (toastsSeen < shown.size()) {
            Toast t = shown.get(toastsSeen++);
            String text = ReflectionHelpers.getField(Shadow.extract(t), "text");
            if (text == null && t.getView() != null) {
                StringBuilder sb = new StringBuilder();
                texts(t.getView(), sb);
                text = sb.toString().trim();
            }
            toast = text;
            out.println("toast: " + text);
        }
    }

    /**
     * Depth-first, each text followed by one space; toasts() trims the last one.
     */
    private static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append(' ');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** Starts each activity the app started and drops finished ones, as a device would; says whether it did any. */
    private boolean follow() {
        boolean changed = false;
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        // Each intent is inserted at the front, so this list holds them in the reverse of the
        // order the shadow hands them out.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null) {
            started.add(0, next);
        }
        // Drains the plain started-activity list too, so none of its entries stay queued.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the same intents, in the other list
        }
        for (ShadowActivity.IntentForResult s : started) {
            changed = true;
            // The caller is the top at the moment each intent is handled, so intents later in this
            // batch have the screen pushed by an earlier one as their caller.
            Screen caller = stack.peek();
            Intent intent = s.intent;
            // A permission request never becomes a screen: permit() answers it at once. With no
            // screen on the stack it is handled like any other intent.
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()) && caller != null) {
                permit(caller, s.requestCode, intent);
                continue;
            }
            String cls = ours(intent);
            // An intent that no activity of this app answers is logged and kept; only one with a
            // request code of 0 or more and a caller can later be answered by pick, scan or back.
            if (cls == null) {
                Request r = new Request(intent, caller, s.requestCode);
                requests.add(r);
                if (s.requestCode >= 0 && caller != null) pending.add(r);
                out.println("request: " + describe(intent));
                continue;
            }
            // The copy names the resolved class explicitly, so start() can load it from the
            // component.
            intent = new Intent(intent).setClassName(RuntimeEnvironment.getApplication(), cls);
            // CLEAR_TASK ends every screen. If a process exit was recorded, the property is
            // cleared and Application.onCreate runs again before the new task's first screen, as
            // in a restarted process.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty()) end(stack.pop());
                if (System.clearProperty(Runner.EXITED) != null) RuntimeEnvironment.getApplication().onCreate(); // process again
            } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && holds(cls)) {
                while (!stack.peek().controller.get().getClass().getName().equals(cls)) end(stack.pop());
                Screen existing = stack.peek();
                if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                    existing.controller.newIntent(intent);
                    toFront(existing);
                    continue;
                }
                end(stack.pop());
            }
            // The old top is paused and stopped before the new screen is set up, unless it is
            // finishing; a finishing top is left to the drop steps below.
            if (!stack.isEmpty() && !top().isFinishing()) toBack(stack.peek());
            background = false;
            // The new screen goes through create, start, resume and becomes visible at once.
            start(intent, caller, s.requestCode);
        }
        // drop finished activities below the top
        for (Iterator<Screen> it = stack.iterator(); it.hasNext(); ) {
            Screen screen = it.next();
            if (screen != stack.peek() && (screen.controller.get().isFinishing() || screen.controller.get().isDestroyed())) {
                it.remove();
                result(screen);
                end(screen);
                changed = true;
            }
        }
        // A finished top is paused if it is still resumed. The screen below is restarted, receives
        // the result and then resumes, the order a device uses. In the background the screen below
        // stays stopped, though the result still arrives.
        if (!stack.isEmpty() && (top().isFinishing() || top().isDestroyed())) {
            Screen done = stack.pop();
            if (flag(done.controller.get(), "mResumed")) done.controller.pause();
            Screen below = stack.peek();
            if (below != null && !background && flag(below.controller.get(), "mStopped")) below.controller.restart();
            result(done);
            if (below != null && !background) toFront(below);
            end(done);
            changed = true;
        }
        return changed;
    }

    /** A finished activity started for a result hands it to its caller. */
    private void result(Screen done) {
        // Only a screen started for a result, whose caller is still on the stack, hands anything
        // back; the code and data are what the activity set with setResult, read through its
        // shadow.
        if (done.requestCode >= 0 && stack.contains(done.caller)) {
            ShadowActivity shadow = shadowOf(done.controller.get());
            deliver(done.caller, done.requestCode, shadow.getResultCode(), shadow.getResultIntent());
        }
    }

    private static boolean flag(Activity a, String field) {
        // Reads a private boolean field of Activity by name; mResumed and mStopped are its record
        // of where the lifecycle stands.
        return ReflectionHelpers.<Boolean>getField(a, field);
    }

    /** Pauses and stops the activity, as far as it is not yet. */
    private static void toBack(Screen s) {
        // Each step runs only when it is still due, so calling this on a screen that is already
        // stopped does nothing.
        if (flag(s.controller.get(), "mResumed")) s.controller.pause();
        if (!flag(s.controller.get(), "mStopped")) s.controller.stop();
    }

    /** Restarts and resumes the activity, as far as it is not yet. */
    private static void toFront(Screen s) {
        // restart runs only for a stopped screen; one that is only paused goes straight to resume.
        if (flag(s.controller.get(), "mStopped")) s.controller.restart();
        if (!flag(s.controller.get(), "mResumed")) s.controller.resume();
    }

    private boolean holds(String cls) {
        for (Screen s : stack) if (s.controller.get().getClass().getName().equals(cls)) return true;
        return false;
    }

    /** The class of this app's activity that answers the intent, or null when another app would. */
    private static String ours(Intent intent) {
        // An explicit intent is this app's only when its class loads and its package is the app's
        // package; a class that doesn't load marks another app. Without a component, the package
        // manager resolves the intent, and only an activity of the app's package counts.
        Application app = RuntimeEnvironment.getApplication();
        if (intent.getComponent() != null) {
            String cls = intent.getComponent().getClassName();
            try {
                Class.forName(cls);
                return app.getPackageName().equals(intent.getComponent().getPackageName()) ? cls : null;
            } catch (ClassNotFoundException e) {
                return null;
            }
        }
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        return info != null && info.activityInfo != null && app.getPackageName().equals(info.activityInfo.packageName)
                ? info.activityInfo.name : null;
    }

    private static String describe(Intent intent) {
        StringBuilder sb = new StringBuilder(String.valueOf(intent.getAction()));
        if (Intent.ACTION_CHOOSER.equals(intent.getAction()) && intent.getParcelableExtra(Intent.EXTRA_INTENT) != null) {
            sb.append(" of ").append(describe(intent.getParcelableExtra(Intent.EXTRA_INTENT)));
        }
        if (intent.getData() != null) sb.append(' ').append(intent.getData());
        if (intent.getType() != null) sb.append(" type ").append(intent.getType());
        if (intent.getComponent() != null) sb.append(" to ").append(intent.getComponent().flattenToShortString());
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);
                if (value instanceof Object[]) value = java.util.Arrays.toString((Object[]) value);
                if (!Intent.EXTRA_INTENT.equals(key)) sb.append(' ').append(key).append('=').append(value);
            }
        }
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, Screen caller, int requestCode) {
        Class<? extends Activity> cls;
        try {
            // Loads the class from the intent's explicit component, set by launch and by follow; a
            // missing class throws with its name.
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity " + intent.getComponent().getClassName(), e);
        }
        // The caller is kept only for a request code of 0 or more. The screen is pushed before
        // setup, so it is already on top while its own creation runs and stays on the stack if
        // setup throws.
        Screen screen = new Screen(Robolectric.buildActivity(cls, intent), requestCode >= 0 ? caller : null, requestCode);
        stack.push(screen);
        screen.controller.setup();
    }

    /**
     * A destroyed screen is skipped, so ending it a second time does nothing. Otherwise it
     * finishes if needed, is paused and stopped as far as still due, then destroyed.
     */
    private static void end(Screen screen) {
        Activity a = screen.controller.get();
        if (a.isDestroyed()) return;
        if (!a.isFinishing()) a.finish();
        toBack(screen);
        screen.controller.destroy();
    }

    /**
     * The test runner for the start command and for tests whose jobs end the app's process (System.exit or
     * Runtime.exit in the classes below): the exit returns instead of ending the JVM, and the phone goes on with what the
     * app started before it (its launcher, with FLAG_ACTIVITY_CLEAR_TASK), as a phone starts the app's process again.
     */
    public static final class Runner extends org.robolectric.RobolectricTestRunner {
        /**
         * A JVM system property: Exit sets it when the app calls an exit, and follow() clears it
         * on the next CLEAR_TASK start, when it runs Application.onCreate again.
         */
        static final String EXITED = "phone.process.exited";
        /**
         * Exit calls are routed to the interceptor only in instrumented classes, so these classes
         * that call exit are added to the instrumented set.
         */
        private static final String[] EXITING = {"app.callbacks.SettingsClickListener", "app.dispatch.RestartAppRunnable",
                "com.calviro.im.storage.RestartActivity"};

        public Runner(Class<?> testClass) throws org.junit.runners.model.InitializationError {
            super(testClass);
        }

        @Override
        protected org.robolectric.internal.bytecode.InstrumentationConfiguration createClassLoaderConfig(
                org.junit.runners.model.FrameworkMethod method) {
            // Extends the default configuration for each test method: System.exit and Runtime.exit
            // become intercepted calls, and the exiting classes are instrumented.
            org.robolectric.internal.bytecode.InstrumentationConfiguration.Builder config =
                    new org.robolectric.internal.bytecode.InstrumentationConfiguration.Builder(
                            super.createClassLoaderConfig(method));
            config.addInterceptedMethod(new org.robolectric.internal.bytecode.MethodRef(System.class, "exit"));
            config.addInterceptedMethod(new org.robolectric.internal.bytecode.MethodRef(Runtime.class, "exit"));
            for (String cls : EXITING) config.addInstrumentedClass(cls);
            return config.build();
        }

        /** An exit marks the process ended: the phone starts it again (the Application's onCreate) before it follows on. */
        @Override
        protected java.util.Collection<org.robolectric.internal.bytecode.Interceptor> findInterceptors() {
            // Appends Exit to the default interceptors, so the intercepted exit calls reach it.
            java.util.List<org.robolectric.internal.bytecode.Interceptor> all = new ArrayList<>(super.findInterceptors());
            all.add(new Exit());
            return all;
        }

        /** Made again inside each sandbox (public, no arguments). */
        public static final class Exit extends org.robolectric.internal.bytecode.Interceptor {
            /**
             * One interceptor serves both exit methods.
             */
            public Exit() {
                super(new org.robolectric.internal.bytecode.MethodRef(System.class, "exit"),
                        new org.robolectric.internal.bytecode.MethodRef(Runtime.class, "exit"));
            }

            @Override
            public org.robolectric.util.Function<Object, Object> handle(org.robolectric.internal.bytecode.MethodSignature s) {
                // Setting the property is the only effect, and the lambda returns null in every
                // case, so the app's code after the exit call keeps running.
                return (cls, self, args) -> System.setProperty(EXITED, "true") == null ? null : null;
            }

            @Override
            public java.lang.invoke.MethodHandle getMethodHandle(String name, java.lang.invoke.MethodType type)
                    throws NoSuchMethodException, IllegalAccessException {
                // Binds both arguments of System.setProperty(EXITED, "true") and casts its String
                // result away to void. It then drops all the parameters of the given call type, so
                // one handle fits any exit signature.
                return java.lang.invoke.MethodHandles.dropArguments(java.lang.invoke.MethodHandles.insertArguments(
                        java.lang.invoke.MethodHandles.lookup().findStatic(System.class, "setProperty",
                                java.lang.invoke.MethodType.methodType(String.class, String.class, String.class)), 0,
                        EXITED, "true").asType(java.lang.invoke.MethodType.methodType(void.class)), 0, type.parameterList());
            }
        }
    }

    /** Serves the files handed to the app by pick: content://phone.files/ABSOLUTE/PATH, as a device's documents do. */
    public static final class Files extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Nothing to set up; returning true reports that the provider loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The Uri path is the file's absolute path, as pick() builds it.
            File file = new File(uri.getPath());
            // Without a projection it answers four common columns; a projection column it doesn't
            // know gets null.
            String[] columns = projection != null ? projection
                    : new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, "_data", "mime_type"};
            MatrixCursor cursor = new MatrixCursor(columns);
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                switch (columns[i]) {
                    case OpenableColumns.DISPLAY_NAME: row[i] = file.getName(); break;
                    case OpenableColumns.SIZE: row[i] = file.length(); break;
                    case "_data": row[i] = file.getAbsolutePath(); break;
                    case "mime_type": row[i] = getType(uri); break;
                    default: row[i] = null;
                }
            }
            // A missing file gives a cursor with the columns and no rows.
            if (file.isFile()) cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The type comes from the path's extension through the mappings added in boot, so
            // /tmp/a.pdf gives application/pdf; an unmapped extension gives null.
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.getPath()));
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the file read-only whatever mode is asked for; a missing file throws
            // FileNotFoundException.
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // insert, delete and update change nothing: this provider only serves reads.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
