/*
 * A plain ArrayList of native library names, used for the loader's list.
 */
package app.security.nativeload;

import java.util.ArrayList;

public final class NativeLibList extends ArrayList<String> {
}
