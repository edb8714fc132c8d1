/*
 * Each read fills the caller's buffer, refills a 16-byte tail array from the underlying stream,
 * and then lets shiftTail move the newest buffer bytes into the tail until it is full. The caller
 * keeps only what was not moved. After end of data, tail and pending hold the withheld bytes for
 * DecryptInputStream.
 */
package crypto.stream;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

// Holds back the last tailSize bytes of the underlying stream so they never reach the reader.
public final class TailBufferInputStream extends FilterInputStream {

    /**
     * Once set, every later read returns -1; pending counts the valid bytes at the front of tail.
     */
    public boolean eof;
    public int pending;
    public final byte[] tail;
    public final int tailSize;

    public TailBufferInputStream(ByteArrayInputStream inputStream) {
        super(inputStream);
        this.tail = new byte[16];
        this.tailSize = 16;
    }

    /**
     * Moves the last bytes of buffer[offset, offset+length) into the front of tail until tail
     * holds tailSize bytes. For example, with length 20 and tailCount 0, room is 16, start is 4,
     * 16 bytes move and pending becomes 16.
     */
    public final int shiftTail(byte[] buffer, int length, int tailCount, int offset) {
        int room = this.tailSize - tailCount;
        int start = Math.max(0, length - room) + offset;
        int moved = Math.min(room, length);
        if (moved > 0) {
            byte[] tailBuffer = this.tail;
            if (tailCount > 0) {
                System.arraycopy(tailBuffer, 0, tailBuffer, moved, tailCount);
            }
            System.arraycopy(buffer, start, tailBuffer, 0, moved);
        }
        this.pending = tailCount + moved;
        // Returns how many bytes at the front of the buffer stay with the caller; in the example
        // above that is 4.
        return (start - offset) + 0;
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public int read() throws IOException {
        byte[] single = new byte[1];
        int read = read(single, 0, 1);
        // The bulk read can return 0 while it still has to hold bytes back, so the single-byte
        // read retries.
        while (read == 0) {
            read = read(single, 0, 1);
        }
        if (read == -1) {
            return -1;
        }
        return single[0] & 255;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int result = 0;
        if (this.eof) {
            return -1;
        }
        if (length == 0) {
            return 0;
        }
        // A pass returns 0 when every fresh byte had to go into the tail, so the loop reads again
        // until data or end arrives.
        while (result == 0) {
            int held = this.pending;
            if (length >= held) {
                // New data is read after a gap the size of pending, so the held tail bytes can be
                // copied in front of it and the byte order is kept.
                int bytesRead = this.in.read(buffer, this.pending + offset, length - held);
                if (bytesRead != -1) {
                    int heldNow = this.pending;
                    if (heldNow > 0) {
                        System.arraycopy(this.tail, 0, buffer, offset, heldNow);
                    }
                    int pending = this.pending;
                    int sourceEnd = pending + bytesRead;
                    int tailRead = this.in.read(this.tail, 0, this.tailSize);
                    if (tailRead == -1) {
                        this.eof = true;
                        tailRead = 0;
                    }
                    // For example, with 16 held, 4 new bytes and end reached, sourceEnd is 20, the
                    // caller keeps 4 bytes and the last 16 return to tail.
                    result = shiftTail(buffer, sourceEnd, tailRead, offset);
                } else {
                    this.eof = true;
                    result = -1;
                }
            } else {
                // More bytes are held than were asked for, so the request is served from the tail,
                // which is then topped up from the stream.
                byte[] tailBuffer = this.tail;
                int leftover = held - length;
                System.arraycopy(tailBuffer, 0, buffer, offset, length);
                System.arraycopy(tailBuffer, length, tailBuffer, 0, leftover);
                int tailRead = this.in.read(tailBuffer, leftover, this.tailSize - leftover);
                if (tailRead != -1) {
                    result = shiftTail(buffer, length, tailRead + leftover, offset);
                } else {
                    // At end of data the tail and buffer are put back as they were, so the
                    // withheld bytes survive for finish.
                    byte[] restoreBuffer = this.tail;
                    System.arraycopy(restoreBuffer, 0, restoreBuffer, length, leftover);
                    System.arraycopy(buffer, offset, this.tail, 0, length);
                    this.eof = true;
                    result = -1;
                }
            }
        }
        return result;
    }
}
