package nativelib;

public abstract class AlipdnsLoader {

    public static final int loadFlag;

    static {
        // Stays 0 whether or not the library loaded, so it cannot signal a load failure.
        loadFlag = 0;
        try {
            System.loadLibrary("alipdns");
        } catch (Throwable th2) {
            // A missing native library is ignored
        }
    }
}
