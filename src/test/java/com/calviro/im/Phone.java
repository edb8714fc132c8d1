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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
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

/**
 * The phone that the start command and the job tests drive, inside a Robolectric test: it boots the app as a device
 * does (the server replacement first, then the application's content providers and the manifest's launcher), follows
 * every activity the app starts, hands activity results back to their callers, shows the windows of dialogs and
 * pop-ups over the current activity, prints each toast as it shows and records requests to other apps.
 */
public final class Phone {
    /** The content provider's authority of files handed to the app by {@link #pick(File)}. */
    public static final String FILES = "phone.files";
    private static final String SCAN = "com.google.zxing.client.android.SCAN";

    /** An activity on the back stack, with the screen that started it for a result and that request's code. */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Screen caller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Screen caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    /** A request to another app: an intent that no activity of this app answers. */
    public static final class Request {
        public final Intent intent;
        final Screen caller;
        final int requestCode;

        Request(Intent intent, Screen caller, int requestCode) {
            this.intent = intent;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    private final PrintStream out;
    private final Deque<Screen> stack = new ArrayDeque<>();
    private final List<Request> requests = new ArrayList<>();
    private final List<Request> pending = new ArrayList<>();
    private int toastsSeen;
    private String toast;

    public Phone() {
        this(System.out);
    }

    public Phone(PrintStream out) {
        this.out = out;
    }

    /** Starts the server replacement, the app's process (content providers) and the launcher. */
    public Phone boot() {
        stubserver.ApiServer.start();
        try {
            startProviders();
        } catch (Exception e) {
            throw new IllegalStateException("content providers did not start", e);
        }
        Robolectric.setupContentProvider(Files.class, FILES);
        String[][] types = {{"png", "image/png"}, {"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"}, {"gif", "image/gif"},
                {"webp", "image/webp"}, {"bmp", "image/bmp"}, {"pdf", "application/pdf"}, {"txt", "text/plain"},
                {"mp4", "video/mp4"}, {"apk", "application/vnd.android.package-archive"}};
        for (String[] t : types) shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping(t[0], t[1]);
        launch();
        return this;
    }

    /** Creates the manifest's content providers, as a phone does when it starts the app's process. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void startProviders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        android.content.pm.PackageInfo info = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS);
        for (android.content.pm.ProviderInfo provider : info.providers) {
            Robolectric.buildContentProvider((Class) Class.forName(provider.name)).create(provider);
        }
    }

    private void launch() {
        Application app = RuntimeEnvironment.getApplication();
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null, -1);
        settle();
    }

    /** Ends every activity and starts the launcher again in the same process; stored data stays. */
    public Phone restart() {
        while (!stack.isEmpty()) end(stack.pop());
        pending.clear();
        dismissMenu();
        launch();
        return this;
    }

    // ---- what shows

    /** The current activity. */
    public Activity top() {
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
        Activity a = top();
        View decor = a.getWindow().getDecorView();
        List<View> list = new ArrayList<>();
        list.add(decor);
        try {
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            List<View> roots = ReflectionHelpers.getField(global, "mViews");
            for (View root : new ArrayList<>(roots)) {
                if (root != decor && root.isShown() && activityOf(root.getContext()) == a) list.add(root);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    private static Activity activityOf(Context c) {
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    /** The pop-up menu (android.widget.PopupMenu, which Robolectric shows without a window) over the activity. */
    private PopupMenu menu() {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        if (menu == null || stack.isEmpty() || !((ShadowPopupMenu) Shadow.extract(menu)).isShowing()) return null;
        View anchor = ReflectionHelpers.getField(menu, "mAnchor");
        return anchor != null && activityOf(anchor.getContext()) == top() ? menu : null;
    }

    private void dismissMenu() {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        if (menu != null) menu.dismiss();
    }

    /** Lists each visible view of each window: id name, class and text (as the start command's `views`). */
    public String views() {
        StringBuilder sb = new StringBuilder();
        List<View> windows = windows();
        for (int i = 0; i < windows.size(); i++) {
            View root = windows.get(i);
            if (i > 0) sb.append("window: ").append(owner(root)).append('\n');
            list(root, i > 0 ? 1 : 0, sb);
        }
        PopupMenu menu = menu();
        if (menu != null) {
            sb.append("window: popup menu\n");
            Menu items = menu.getMenu();
            for (int i = 0; i < items.size(); i++) {
                if (items.getItem(i).isVisible()) sb.append("  item \"").append(items.getItem(i).getTitle()).append("\"\n");
            }
        }
        return sb.toString();
    }

    private static String owner(View root) {
        Object window = ReflectionHelpers.hasField(root.getClass(), "mWindow") ? ReflectionHelpers.getField(root, "mWindow") : null;
        if (window instanceof android.view.Window && ((android.view.Window) window).getCallback() != null) {
            return "dialog " + ((android.view.Window) window).getCallback().getClass().getName();
        }
        return "popup " + root.getClass().getName();
    }

    private static void list(View v, int depth, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        for (int i = 0; i < depth; i++) sb.append("  ");
        sb.append(idName(v)).append(' ').append(v.getClass().getName());
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            sb.append(" \"").append(t.getText()).append('"');
            if (t.getText().length() == 0 && t.getHint() != null) sb.append(" hint \"").append(t.getHint()).append('"');
        }
        if (v instanceof CompoundButton) sb.append(((CompoundButton) v).isChecked() ? " checked" : " unchecked");
        if (!v.isEnabled()) sb.append(" disabled");
        sb.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) list(g.getChildAt(i), depth + 1, sb);
        }
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID) return "-";
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "#" + Integer.toHexString(v.getId());
        }
    }

    /**
     * The view with that id name, else the visible view whose text equals the given text; the topmost window is
     * searched first.
     */
    public View find(String idOrText) {
        View v = lookup(idOrText);
        if (v == null) throw new IllegalArgumentException("no view " + idOrText);
        return v;
    }

    private View lookup(String idOrText) {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View v = search(windows.get(i), idOrText, true);
            if (v != null) return v;
        }
        for (int i = windows.size() - 1; i >= 0; i--) {
            View v = search(windows.get(i), idOrText, false);
            if (v != null) return v;
        }
        return null;
    }

    private static View search(View v, String key, boolean byId) {
        if (!v.isShown()) return null;
        if (byId ? v.getId() != View.NO_ID && key.equals(idName(v))
                : v instanceof TextView && key.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = search(g.getChildAt(i), key, byId);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Idles up to ten seconds until a view with that id name or text shows; returns it. */
    public View await(String idOrText) {
        until(() -> !stack.isEmpty() && lookup(idOrText) != null, 10_000);
        return find(idOrText);
    }

    /** Idles up to ten seconds until an activity of that class is the current one; returns it. */
    public <T extends Activity> T await(Class<T> cls) {
        until(() -> cls.isInstance(stack.isEmpty() ? null : top()), 10_000);
        if (!cls.isInstance(top())) throw new IllegalStateException("at " + name() + ", not " + cls.getName());
        return cls.cast(top());
    }

    private void until(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) idle(50);
    }

    // ---- what the user does

    /** Taps the view (or what takes the touch: its nearest clickable parent, the list row), or a pop-up menu item. */
    public Phone tap(String idOrText) {
        PopupMenu menu = menu();
        MenuItem item = menu == null ? null : item(menu.getMenu(), idOrText);
        if (item != null) {
            PopupMenu.OnMenuItemClickListener l = ((ShadowPopupMenu) Shadow.extract(menu)).getOnMenuItemClickListener();
            menu.dismiss();
            if (l != null) l.onMenuItemClick(item);
        } else {
            View v = find(idOrText);
            View target = v;
            while (!target.isClickable() && !(target.getParent() instanceof AdapterView)
                    && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            if (!target.isClickable() && !(target.getParent() instanceof AdapterView)) target = v;
            if (!target.isEnabled()) throw new IllegalStateException(idOrText + " is disabled");
            if (target.getParent() instanceof AdapterView && !target.isClickable()) {
                AdapterView<?> list = (AdapterView<?>) target.getParent();
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
            } else {
                target.performClick();
            }
        }
        settle();
        return this;
    }

    private static MenuItem item(Menu menu, String idOrText) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && idOrText.contentEquals(String.valueOf(item.getTitle()))) return item;
        }
        return null;
    }

    /** Presses the view long (or its nearest long-clickable parent, the list row). */
    public Phone longPress(String idOrText) {
        View v = find(idOrText);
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

    /** Types the text into the field (replacing what it holds). */
    public Phone type(String idOrText, String text) {
        View v = find(idOrText);
        if (!(v instanceof TextView)) throw new IllegalArgumentException(idOrText + " is not a text field");
        v.requestFocus();
        ((TextView) v).setText(text);
        settle();
        return this;
    }

    /** The back key: closes a dialog or pop-up first, then a pending request to another app, then the activity. */
    public Phone back() {
        List<View> windows = windows();
        if (menu() != null) {
            dismissMenu();
        } else if (windows.size() > 1) {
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
        List<View> windows = windows();
        View root = windows.get(0);
        int w = root.getWidth() > 0 ? root.getWidth() : 1080, h = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View v : windows) {
            int[] at = new int[2];
            v.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            v.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream f = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
        } catch (java.io.IOException e) {
            throw new UncheckedIOException(e);
        }
        out.println("wrote " + file);
        return this;
    }

    /** Answers the pending gallery or file request with that file (a content: Uri that the app can query and read). */
    public Phone pick(File file) {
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
        data.setClipData(android.content.ClipData.newRawUri(file.getName(), uri));
        answer(r, Activity.RESULT_OK, data);
        settle();
        return this;
    }

    /** Answers the QR scan: the app's scanner screen, or a pending request to a scanner app, with that text. */
    public Phone scan(String text) {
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
        String said = stubserver.ApiServer.get().run(line);
        settle();
        return said;
    }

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

    private void answer(Request r, int resultCode, Intent data) {
        pending.remove(r);
        if (!stack.contains(r.caller)) return;
        boolean onTop = stack.peek() == r.caller;
        if (onTop) r.caller.controller.pause().stop().restart();
        deliver(r.caller, r.requestCode, resultCode, data);
        if (onTop) r.caller.controller.resume();
    }

    private static void deliver(Screen to, int requestCode, int resultCode, Intent data) {
        ReflectionHelpers.callInstanceMethod(Activity.class, to.controller.get(), "dispatchActivityResult",
                ClassParameter.from(String.class, null), ClassParameter.from(int.class, requestCode),
                ClassParameter.from(int.class, resultCode), ClassParameter.from(Intent.class, data),
                ClassParameter.from(String.class, "phone"));
    }

    // ---- the device's side

    /** Runs what is due on the main looper, starts what was started, drops what finished, prints new toasts. */
    private void settle() {
        for (int round = 0; round < 100; round++) {
            ShadowLooper.idleMainLooper();
            toasts();
            if (!follow()) return;
        }
    }

    private void toasts() {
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
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null) {
            started.add(0, next);
        }
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the same intents, in the other list
        }
        for (ShadowActivity.IntentForResult s : started) {
            changed = true;
            Screen caller = stack.peek();
            Intent intent = s.intent;
            String cls = ours(intent);
            if (cls == null) {
                Request r = new Request(intent, caller, s.requestCode);
                requests.add(r);
                if (s.requestCode >= 0 && caller != null) pending.add(r);
                out.println("request: " + describe(intent));
                continue;
            }
            intent = new Intent(intent).setClassName(RuntimeEnvironment.getApplication(), cls);
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty()) end(stack.pop());
            } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && holds(cls)) {
                while (!stack.peek().controller.get().getClass().getName().equals(cls)) end(stack.pop());
                Screen existing = stack.peek();
                if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                    existing.controller.newIntent(intent);
                    existing.controller.restart().resume();
                    continue;
                }
                end(stack.pop());
            }
            if (!stack.isEmpty() && !top().isFinishing()) stack.peek().controller.pause().stop();
            start(intent, caller, s.requestCode);
        }
        // drop finished activities below the top
        for (Iterator<Screen> it = stack.iterator(); it.hasNext(); ) {
            Screen screen = it.next();
            if (screen != stack.peek() && (screen.controller.get().isFinishing() || screen.controller.get().isDestroyed())) {
                it.remove();
                end(screen);
                changed = true;
            }
        }
        if (!stack.isEmpty() && (top().isFinishing() || top().isDestroyed())) {
            Screen done = stack.pop();
            Activity a = done.controller.get();
            if (!a.isDestroyed()) done.controller.pause();
            Screen below = stack.peek();
            if (below != null) below.controller.restart();
            if (done.requestCode >= 0 && stack.contains(done.caller)) {
                ShadowActivity shadow = shadowOf(a);
                deliver(done.caller, done.requestCode, shadow.getResultCode(), shadow.getResultIntent());
            }
            if (below != null) below.controller.resume();
            end(done);
            changed = true;
        }
        return changed;
    }

    private boolean holds(String cls) {
        for (Screen s : stack) if (s.controller.get().getClass().getName().equals(cls)) return true;
        return false;
    }

    /** The class of this app's activity that answers the intent, or null when another app would. */
    private static String ours(Intent intent) {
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
                if (!Intent.EXTRA_INTENT.equals(key)) sb.append(' ').append(key).append('=').append(intent.getExtras().get(key));
            }
        }
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, Screen caller, int requestCode) {
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity " + intent.getComponent().getClassName(), e);
        }
        Screen screen = new Screen(Robolectric.buildActivity(cls, intent), requestCode >= 0 ? caller : null, requestCode);
        stack.push(screen);
        screen.controller.setup();
    }

    private static void end(Screen screen) {
        Activity a = screen.controller.get();
        if (a.isDestroyed()) return;
        if (!a.isFinishing()) a.finish();
        screen.controller.pause().stop().destroy();
    }

    /** Serves the files handed to the app by pick: content://phone.files/ABSOLUTE/PATH, as a device's documents do. */
    public static final class Files extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            File file = new File(uri.getPath());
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
            if (file.isFile()) cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.getPath()));
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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
