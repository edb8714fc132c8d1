package com.calviro.im;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Starts the program as a phone does (the application, then the manifest's launcher) and drives it from lines on
 * standard input: views, tap ID, type ID TEXT, back, wait MS, shot FILE.png, quit. build/start.sh runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartDriver {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final PrintStream out = System.out;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartDriver.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Creates the manifest's content providers, as a phone does when it starts the app's process. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void startProviders() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.content.pm.PackageInfo info = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS);
        for (android.content.pm.ProviderInfo provider : info.providers) {
            Robolectric.buildContentProvider((Class) Class.forName(provider.name)).create(provider);
        }
    }

    @Test
    public void drive() throws Exception {
        stubserver.ApiServer server = stubserver.ApiServer.start();
        startProviders();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        start(launch);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        out.println("activity: " + name());
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;
            String[] p = line.split("\\s+", 3);
            try {
                switch (p[0]) {
                    case "views": views(top().getWindow().getDecorView(), 0); break;
                    case "tap": find(p[1]).performClick(); break;
                    case "type": ((TextView) find(p[1])).setText(p.length > 2 ? p[2] : ""); break;
                    case "back": top().onBackPressed(); break;
                    case "wait": idle(Long.parseLong(p[1])); break;
                    case "shot": shot(p[1]); break;
                    case "server": out.println(server.run(p.length > 1 ? line.substring(6).trim() : "help")); break;
                    case "quit": return;
                    default: out.println("commands: views, tap ID, type ID TEXT, back, wait MS, shot FILE.png, quit");
                }
            } catch (RuntimeException e) {
                out.println("error: " + e);
            }
            idle(0);
            follow();
            out.println("activity: " + name());
        }
    }

    private void start(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        stack.push(Robolectric.buildActivity(cls, intent).setup());
        idle(0);
        follow();
    }

    /** Starts each activity that the top one started, and drops finished ones, as a device would. */
    private void follow() {
        while (!stack.isEmpty()) {
            Activity top = top();
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                try {
                    if (!top.isFinishing()) stack.peek().pause().stop();
                    start(next);
                } catch (ClassNotFoundException e) {
                    out.println("error: no activity " + next.getComponent().getClassName());
                }
                continue;
            }
            if (top.isFinishing() || top.isDestroyed()) {
                stack.pop().pause().stop().destroy();
                if (!stack.isEmpty()) stack.peek().restart().start().resume();
                continue;
            }
            return;
        }
    }

    private Activity top() {
        if (stack.isEmpty()) throw new IllegalStateException("no activity");
        return stack.peek().get();
    }

    private String name() {
        return stack.isEmpty() ? "none" : top().getClass().getName();
    }

    private static void idle(long ms) {
        long step = 10;
        for (long t = 0; t < ms; t += step) {
            ShadowLooper.idleMainLooper(step, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(1);
            } catch (InterruptedException ignored) {
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private View find(String idName) {
        Activity a = top();
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        View v = id == 0 ? null : a.getWindow().getDecorView().findViewById(id);
        if (v == null) throw new IllegalArgumentException("no view " + idName);
        return v;
    }

    private void views(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "-";
        if (v.getId() != View.NO_ID) {
            try {
                id = v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                id = "#" + Integer.toHexString(v.getId());
            }
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < depth; i++) sb.append("  ");
        sb.append(id).append(' ').append(v.getClass().getName());
        if (v instanceof TextView) sb.append(" \"").append(((TextView) v).getText()).append('"');
        out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) views(g.getChildAt(i), depth + 1);
        }
    }

    private void shot(String file) throws Exception {
        View root = top().getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 1080, h = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream f = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        out.println("wrote " + file);
    }
}
