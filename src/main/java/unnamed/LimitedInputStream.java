/*
 * Caps how many bytes can be consumed from a wrapped stream. position counts bytes read or
 * skipped, and reads, skips and available are all clamped to limit minus position; once position
 * reaches limit the stream reports end of data. bytesSinceMark lets reset move position back by
 * what was consumed after mark, so the cap stays right across mark and reset.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class LimitedInputStream extends InputStream {

    private final InputStream wrapped;
    private long limit = 0;
    private long position = 0;
    private long bytesSinceMark = 0;
    /**
     * Starts at -1, so reset fails until mark has been called on a stream that supports marking.
     */
    private long readLimit = -1;

    public LimitedInputStream(InputStream is, long limit) {
        wrapped = is;
        this.limit = limit;
    }

    private long remaining() {
        return limit - position;
    }

    @Override
    public int read() throws IOException {
        if (position >= limit) {
            return -1;
        }
        int i = wrapped.read();
        if (i != -1) {
            position++;
            bytesSinceMark++;
        }
        return i;
    }

    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (position >= limit) {
            return -1;
        }
        // Example: limit 10, position 8 and len 5 give len 2. The cast is exact because remaining
        // is then below an int len.
        if (len > remaining()) {
            len = (int) remaining();
        }
        int count = wrapped.read(b, off, len);
        position += count;
        bytesSinceMark += count;
        return count;
    }

    @Override
    public long skip(long n) throws IOException {
        if (position >= limit) {
            return 0;
        }
        if (n > remaining()) {
            n = remaining();
        }
        long skipped = wrapped.skip(n);
        position += skipped;
        bytesSinceMark += skipped;
        return skipped;
    }

    @Override
    public int available() throws IOException {
        int wrappedAvail = wrapped.available();
        return wrappedAvail > remaining() ? (int) remaining() : wrappedAvail;
    }

    @Override
    public void close() throws IOException {
        wrapped.close();
    }

    @Override
    public void mark(int readLimit) {
        if (wrapped.markSupported()) {
            this.readLimit = readLimit;
            bytesSinceMark = 0;
            wrapped.mark(readLimit);
        }
    }

    @Override
    public synchronized void reset() throws IOException {
        if (wrapped.markSupported() && bytesSinceMark <= readLimit) {
            // Moving position back by the bytes consumed since mark makes those bytes count
            // against the limit again when they are reread.
            position -= bytesSinceMark;
            wrapped.reset();
            bytesSinceMark = 0;
        } else {
            throw new IOException("Mark not set or invalidated");
        }
    }

    @Override
    public boolean markSupported() {
        return wrapped.markSupported();
    }

}
