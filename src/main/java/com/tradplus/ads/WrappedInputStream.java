/*
 * An abstract InputStream that forwards reads, close and reconfiguration to an
 * AbstractZipEntryStream, leaving subclasses to override only what they change.
 */
package com.tradplus.ads;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

abstract class WrappedInputStream extends InputStream {
    /**
     * A one-byte scratch array for read(), reused on every call.
     */
    protected byte buffer[] = new byte[1];
    private AbstractZipEntryStream source;

    public WrappedInputStream(AbstractZipEntryStream source) {
        this.source = source;
    }

    @Override
    public void close() throws IOException {
        source.close();
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    public void unreadTo(PushbackInputStream dest) throws IOException {}

    public void setSource(InputStream is) throws IOException {
        source.configure(is);
    }

    protected byte[] getBytes() {
        return source.getBuffer();
    }

    @Override
    public int read() throws IOException {
        // Goes through read(byte[]), so an override of the array reads also serves single-byte
        // reads; the byte is masked to 0..255 so it cannot be mistaken for -1 at end of stream.
        int readCount = read(buffer);
        if (readCount == -1) return -1;
        return (int) buffer[0] & 0xff;
    }

    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return source.read(b, off, len);
    }
}
