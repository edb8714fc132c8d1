/*
 * Selects log files from a directory listing by type. Types 0, 1 and unknown take names ending
 * ".xlog", type 2 takes the "crash-" prefix, and type 3 takes the diagnostics prefix.
 */
package app.storage;

import java.io.File;
import java.io.FilenameFilter;

public final class LogFileFilter implements FilenameFilter {
    public final int type;

    public LogFileFilter(int type) {
        this.type = type;
    }

    @Override
    public final boolean accept(File dir, String name) {
        switch (type) {
            case 0: return name.endsWith(".xlog");
            case 1: return name.endsWith(".xlog");
            case 2: return name.startsWith("crash-");
            case 3: return name.startsWith("acme-diagnostics-");
            default: return name.endsWith(".xlog");
        }
    }
}
