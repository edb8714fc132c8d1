/*
 * Replaces one framework method that feeds a slice of an APK into a signature digester. It reads
 * the slice with positional reads on the source's file descriptor into a heap buffer, then passes
 * that buffer to the digester's consume method by reflection.
 */
package com.calviro.im;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.EOFException;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * The device's read of a package's signed content while its APK signature is verified: the framework maps the file and
 * wraps the mapping in a buffer class that a JVM doesn't let it build, so the phone hands the digester the same bytes
 * read from the file. The signature check itself stays the framework's.
 */
@Implements(className = "android.util.apk.MemoryMappedFileDataSource", isInAndroidSdk = false)
public class ShadowMappedApk {
    @RealObject
    private Object real;

    @Implementation
    protected void feedIntoDataDigester(@ClassName("android.util.apk.DataDigester") Object digester, long offset, int size)
            throws Exception {
        FileDescriptor fd = ReflectionHelpers.getField(real, "mFd");
        // The source's own start in the file plus the requested offset: a source at 4096 asked for
        // offset 100 reads from byte 4196.
        long start = ReflectionHelpers.<Long>getField(real, "mFilePosition") + offset;
        ByteBuffer buffer = ByteBuffer.allocate(size);
        FileChannel file = new FileInputStream(fd).getChannel(); // the verifier closes the file
        while (buffer.hasRemaining()) {
            // A positional read may return fewer bytes than asked, so the loop resumes at start
            // plus the bytes already read. End of file before size bytes ends the call with
            // EOFException.
            if (file.read(buffer, start + buffer.position()) < 0) throw new EOFException();
        }
        buffer.flip();
        Method consume = Class.forName("android.util.apk.DataDigester", false, real.getClass().getClassLoader())
                .getMethod("consume", ByteBuffer.class);
        consume.setAccessible(true);
        consume.invoke(digester, buffer);
    }
}
