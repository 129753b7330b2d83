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
 * with {@link #a()}.
 * </p>
 */
public class d_2 extends InputStream {
    /**
     * Pool of wrappers shared by all threads; every access to it is synchronized on the queue
     * itself.
     */
    private static final Queue<d_2> d = Util.createQueue(0);

    private InputStream b;
    private IOException c;

    d_2() {
        // Do nothing
    }

    /**
     * Reuses a pooled wrapper when one is available, otherwise allocates one; either way it wraps
     * the given stream.
     */
    public static d_2 h(InputStream other) {
        d_2 result;
        synchronized (d) {
            result = d.poll();
        }
        if (result == null) {
            result = new d_2();
        }
        result.n(other);

        return result;
    }

    /**
     * Returns the last IOException from a read or skip, or null if none has occurred since the
     * wrapper was last released.
     */
    public IOException a() {
        return c;
    }

    @Override
    public int available() throws IOException {
        return b.available();
    }

    @Override
    public void close() throws IOException {
        b.close();
    }

    /**
     * Clears both fields and returns this wrapper to the pool. After this call every stream method
     * throws NullPointerException until h hands the wrapper out again.
     */
    public void i() {
        c = null;
        b = null;
        synchronized (d) {
            d.offer(this);
        }
    }

    @Override
    public void mark(int readlimit) {
        b.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return b.markSupported();
    }

    void n(InputStream inputStream) {
        this.b = inputStream;
    }

    /**
     * A failed read returns -1, the same as end of stream, so callers must check a() to tell the
     * two apart.
     */
    @Override
    public int read() {
        int result = -1;
        try {
            result = b.read();
        } catch (IOException e) {
            this.c = e;
        }
        return result;
    }

    @Override
    public int read(byte[] buffer) {
        int result = -1;
        try {
            result = b.read(buffer);
        } catch (IOException e) {
            this.c = e;
        }
        return result;
    }

    @Override
    public int read(byte[] buffer, int offset, int size) {
        int result = -1;
        try {
            result = b.read(buffer, offset, size);
        } catch (IOException e) {
            this.c = e;
        }
        return result;
    }

    @Override
    public synchronized void reset() throws IOException {
        b.reset();
    }

    /**
     * A failed skip reports 0 bytes skipped and stores the exception.
     */
    @Override
    public long skip(long byteCount) {
        long result = 0;
        try {
            result = b.skip(byteCount);
        } catch (IOException e) {
            c = e;
        }
        return result;
    }
}
