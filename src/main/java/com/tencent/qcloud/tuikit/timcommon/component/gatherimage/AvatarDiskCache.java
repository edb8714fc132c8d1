/*
 * Keeps one generated group avatar per conversation on disk, keyed by a 64-character lowercase hex
 * signature. persist has a caller-supplied Writer fill a .tmp file, renames it to the
 * signature-named file, and then commits the signature to the .key file the same way. getFile
 * gives the path for a signature, and readSignature reads back the committed one. Failures return
 * null instead of throwing.
 */
package com.tencent.qcloud.tuikit.timcommon.component.gatherimage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Persistent generated-avatar cache with an atomic, single-slot signature guard.
 *
 * <p>Cache files are written to a temporary file first. Only after the image is
 * published under a signature-named file is its signature published as the current
 * valid signature. The superseded image is deleted only after that point.</p>
 */
final class AvatarDiskCache {

    public interface Writer {
        void write(File destination) throws IOException;
    }

    private final File directory;
    private final String prefix;
    private final File signatureFile;

    public AvatarDiskCache(File directory, String conversationId) {
        this.directory = directory;
        // For conversation c1 the files are group_avatar_c1.key and group_avatar_c1_ followed by
        // the signature, each with a .tmp sibling while it is being written.
        this.prefix = "group_avatar_" + conversationId;
        this.signatureFile = new File(directory, prefix + ".key");
    }

    private String readSignature() {
        try (FileInputStream in = new FileInputStream(signatureFile)) {
            byte[] bytes = new byte[64];
            int position = 0;
            // Loops because read may return fewer bytes than requested; a file shorter than 64
            // bytes reaches end of stream and is rejected.
            while (position < bytes.length) {
                int read = in.read(bytes, position, bytes.length - position);
                if (read == -1) {
                    return null;
                }
                position += read;
            }
            // Any 65th byte also rejects the file, so only exactly 64 lowercase hex characters
            // count as a signature.
            if (in.read() != -1) {
                return null;
            }
            String signature = new String(bytes, StandardCharsets.US_ASCII);
            return signature.matches("[0-9a-f]{64}") ? signature : null;
        } catch (IOException e) {
            return null;
        }
    }

    private boolean writeSignature(String signature) {
        File temporary = new File(signatureFile.getPath() + ".tmp");
        try {
            try (FileOutputStream out = new FileOutputStream(temporary)) {
                out.write(signature.getBytes(StandardCharsets.US_ASCII));
            }
            // The finally block removes the temporary file if the write or rename failed; after a
            // successful rename that path no longer exists.
            return temporary.renameTo(signatureFile);
        } catch (IOException e) {
            return false;
        } finally {
            temporary.delete();
        }
    }

    public File getFile(String signature) {
        return new File(directory, prefix + "_" + signature);
    }

    public File persist(String signature, Writer writer) {
        return persist(signature, false, writer);
    }

    /**
     * Persist an image and commit the validity guard.
     *
     * @param force rewrite the image even if the guard already matches.
     */
    public File persist(String signature, boolean force, Writer writer) {
        File finalFile = getFile(signature);
        File temporary = new File(finalFile.getPath() + ".tmp");
        String previous = readSignature();

        // Skips the writer when the committed signature already names a non-empty image.
        if (!force && signature.equals(previous) && finalFile.isFile() && finalFile.length() > 0) {
            return finalFile;
        }

        try {
            writer.write(temporary);
            // A missing or zero-length output counts as a failed write and is not renamed into
            // place.
            if (!temporary.isFile() || temporary.length() <= 0
                    || !temporary.renameTo(finalFile)) {
                throw new IOException("Unable to commit complete avatar image");
            }
            if (!writeSignature(signature)) {
                // If the signature equals the committed one, the final file is the image the guard
                // already points to, so it is kept; otherwise the uncommitted image is removed.
                if (!signature.equals(previous)) {
                    finalFile.delete();
                }
                return null;
            }
            // The old image is deleted only once the new signature is on disk, so the committed
            // guard keeps naming an existing file.
            if (previous != null && !previous.equals(signature)) {
                getFile(previous).delete();
            }
            return finalFile;
        } catch (IOException e) {
            if (!signature.equals(previous)) {
                finalFile.delete();
            }
            return null;
        } finally {
            temporary.delete();
        }
    }
}
