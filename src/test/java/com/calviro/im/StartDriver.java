/*
 * Runs StartDriver through JUnit so that Robolectric's runner sets up the phone. It then reads
 * standard input line by line, splits each line into a verb and the rest, and calls the matching
 * Phone method. After every command, whether it succeeded or failed, the phone idles and the
 * current activity's name is printed. Errors are printed rather than thrown, so the loop lasts
 * until quit or the end of input.
 */
package com.calviro.im;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;

/**
 * Starts the program as a phone does (the server replacement, the application, then the manifest's launcher) and
 * drives it from lines on standard input (the README's "Starting the program" lists them). build/start.sh runs it.
 */
@RunWith(Phone.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartDriver {
    private static final String HELP = "commands: views, tap ID|TEXT, long ID|TEXT, type ID TEXT, keys TEXT, "
            + "scroll ID|TEXT, back, wait MS, shot FILE.png, pick FILE, scan TEXT, home, front, notifications, "
            + "notification N, network on|off, restart, server ..., quit";

    public static void main(String[] args) {
        // Going through JUnitCore applies Phone.Runner and the native graphics mode; calling
        // drive() directly would not.
        Result result = JUnitCore.runClasses(StartDriver.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** `type ID|TEXT TEXT`: the field is named by the longest leading words that name a view (a hint has spaces). */
    private static void type(Phone phone, String rest) {
        String[] words = rest.split(" ");
        // Tries the longest prefix first and keeps at least one word as text. For example, "Search
        // here hello" first tries the field "Search here" with the text "hello", then "Search"
        // with "here hello".
        for (int n = words.length - 1; n > 0; n--) {
            String field = String.join(" ", java.util.Arrays.copyOfRange(words, 0, n));
            if (phone.has(field, true)) {
                phone.type(field, String.join(" ", java.util.Arrays.copyOfRange(words, n, words.length)));
                return;
            }
        }
        // When no prefix names a view, the whole rest is used as the field with empty text.
        phone.type(rest, "");
    }

    @Test
    public void drive() throws Exception {
        PrintStream out = System.out;
        Phone phone = new Phone(out).boot();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        out.println("activity: " + phone.name());
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;
            // Splits only at the first run of whitespace, so the rest keeps its inner spaces for
            // texts and view names.
            String[] p = line.split("\\s+", 2);
            String rest = p.length > 1 ? p[1] : "";
            try {
                switch (p[0]) {
                    case "views": out.print(phone.views()); break;
                    case "tap": phone.tap(rest); break;
                    case "long": phone.longPress(rest); break;
                    case "type": type(phone, rest); break;
                    case "keys": phone.keys(rest); break;
                    case "scroll": phone.scroll(rest); break;
                    case "back": phone.back(); break;
                    case "home": phone.home(); break;
                    case "front": phone.front(); break;
                    case "notifications": out.print(phone.notifications()); break;
                    case "notification": phone.notification(Integer.parseInt(rest)); break;
                    case "wait": phone.idle(Long.parseLong(rest)); break;
                    case "shot": phone.shot(rest); break;
                    case "pick": phone.pick(new File(rest)); break;
                    case "scan": phone.scan(rest); break;
                    case "restart": phone.restart(); break;
                    case "network": phone.network("on".equals(rest)); break;
                    case "server": out.println(phone.server(rest.isEmpty() ? "help" : rest)); break;
                    case "quit": return;
                    default: out.println(HELP);
                }
            } catch (RuntimeException e) {
                // Walks to the root of the cause chain, so a wrapped failure also shows its
                // innermost cause.
                Throwable cause = e;
                while (cause.getCause() != null) cause = cause.getCause();
                out.println("error: " + e + (cause != e ? " (cause: " + cause + ")" : ""));
            }
            try {
                // Runs after every command, before the activity is named. Its own errors are
                // printed separately, so the activity line still follows.
                phone.idle(0);
            } catch (RuntimeException e) {
                out.println("error: " + e);
            }
            out.println("activity: " + phone.name());
        }
    }
}
