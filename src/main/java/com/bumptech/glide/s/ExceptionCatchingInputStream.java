/*
 * Callers use a wrapper in this order: obtain it around a stream, read or skip through it, check
 * getException, then release it back to the shared queue. Only read and skip catch IOException;
 * available, close, mark, markSupported and reset pass straight to the wrapped stream and can
 * still throw. close does not release the wrapper, so both calls are needed.
 */
package com.bumptech.glide.s;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

import com.bumptech.glide.util.Util;

/**
 * An InputStream that is initialized with an {@link java.io.InputStream} and is returned to the
 * pool when done reading the stream.
 * <p>
 * IOExceptions thrown while reading or skipping are stored instead of thrown and can be fetched
 * with {@link #getException()}.
 * </p>
 */
public class ExceptionCatchingInputStream extends InputStream {
    /**
     * Pool of wrappers shared by all threads; every access to it is synchronized on the queue
     * itself.
     */
    private static final Queue<ExceptionCatchingInputStream> QUEUE = Util.createQueue(0);

    /**
     * The stream that every method delegates to; it is null while the wrapper sits in the pool.
     */
    private InputStream wrapped;
    /**
     * Holds the last IOException caught: a later failure overwrites an earlier one, and successful
     * reads do not clear it.
     */
    private IOException exception;

    /**
     * Package-private, so outside code gets wrappers only through obtain.
     */
    ExceptionCatchingInputStream() {
        // Do nothing
    }

    /**
     * Reuses a pooled wrapper when one is available, otherwise allocates one; either way it wraps
     * the given stream.
     */
    public static ExceptionCatchingInputStream obtain(InputStream other) {
        ExceptionCatchingInputStream result;
        // Only the poll holds the lock; the stream is set outside it, on a wrapper that no other
        // thread holds.
        synchronized (QUEUE) {
            result = QUEUE.poll();
        }
        if (result == null) {
            result = new ExceptionCatchingInputStream();
        }
        result.setInputStream(other);

        return result;
    }

    /**
     * Returns the last IOException from a read or skip, or null if none has occurred since the
     * wrapper was last released.
     */
    public IOException getException() {
        return exception;
    }

    @Override
    public int available() throws IOException {
        return wrapped.available();
    }

    @Override
    public void close() throws IOException {
        wrapped.close();
    }

    /**
     * Clears both fields and returns this wrapper to the pool. After this call every stream method
     * throws NullPointerException until obtain hands the wrapper out again.
     */
    public void release() {
        // The exception is cleared here and not in obtain, so a reused wrapper starts with none.
        exception = null;
        wrapped = null;
        synchronized (QUEUE) {
            QUEUE.offer(this);
        }
    }

    @Override
    public void mark(int readlimit) {
        wrapped.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return wrapped.markSupported();
    }

    void setInputStream(InputStream inputStream) {
        this.wrapped = inputStream;
    }

    /**
     * A failed read returns -1, the same as end of stream, so callers must check getException() to tell the
     * two apart.
     */
    @Override
    public int read() {
        int result = -1;
        try {
            result = wrapped.read();
        } catch (IOException e) {
            this.exception = e;
        }
        return result;
    }

    @Override
    public int read(byte[] buffer) {
        int result = -1;
        try {
            result = wrapped.read(buffer);
        } catch (IOException e) {
            this.exception = e;
        }
        return result;
    }

    @Override
    public int read(byte[] buffer, int offset, int size) {
        // offset and size are passed on unchanged, so the wrapped stream does the range checks.
        int result = -1;
        try {
            result = wrapped.read(buffer, offset, size);
        } catch (IOException e) {
            this.exception = e;
        }
        return result;
    }

    @Override
    public synchronized void reset() throws IOException {
        wrapped.reset();
    }

    /**
     * A failed skip reports 0 bytes skipped and stores the exception.
     */
    @Override
    public long skip(long byteCount) {
        long result = 0;
        try {
            result = wrapped.skip(byteCount);
        } catch (IOException e) {
            exception = e;
        }
        return result;
    }
}
