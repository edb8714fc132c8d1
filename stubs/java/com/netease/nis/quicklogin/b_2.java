// Stand-in for the one-tap login SDK's key store (com.netease.nis.quicklogin, obfuscated name b): the fields that
// its users read and write.
package com.netease.nis.quicklogin;

public class b_2 {
    /** Key size kind: 1 for 16 bytes, 2 for 32 bytes. */
    public int a;
    /** Whether the key has been loaded. */
    public boolean b;
    /** The preferences that keep the key. */
    public Object c;
    /** The random source for a new key. */
    public Object d;
    /** The loaded key. */
    public Object e;
}
