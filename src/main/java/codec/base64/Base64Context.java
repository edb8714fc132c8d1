/*
 * Mutable state record holding a byte buffer, read and write positions, a line position, a
 * modulus, an end flag and an int bit work area; it has no logic beyond toString.
 */
package codec.base64;

import java.util.Arrays;

public final class Base64Context {

    public int pos;
    public int readPos;
    public int currentLinePos;
    public int modulus;
    public boolean eof;
    public byte[] buffer;
    public int ibitWorkArea;

    @Override
    public String toString() {
        // Fields are listed alphabetically, and lbitWorkArea is printed as a constant 0 because
        // the class has no such field.
        return Base64Context.class.getSimpleName() + "[" +
                "buffer=" + Arrays.toString(this.buffer) + ", " +
                "currentLinePos=" + this.currentLinePos + ", " +
                "eof=" + this.eof + ", " +
                "ibitWorkArea=" + this.ibitWorkArea + ", " +
                "lbitWorkArea=0, " +
                "modulus=" + this.modulus + ", " +
                "pos=" + this.pos + ", " +
                "readPos=" + this.readPos + ']';
    }
}
