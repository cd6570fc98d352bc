/*
 * Turns raw DEFLATE data from a zip entry stream into decompressed bytes. Compressed input is
 * pulled from the wrapped source one buffer at a time, and the inflater's unused input can be
 * pushed back through unreadTo. The nowrap inflater expects no zlib header or trailer.
 */
package com.tradplus.ads;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class InflaterStream extends WrappedInputStream {
    private byte[] singleByte;
    private Inflater inflater;
    private byte[] buffer2;
    private int lastRead;

    public InflaterStream(AbstractZipEntryStream source, int bufferSize) {
        super(source);
        this.singleByte = new byte[1];
        this.inflater = new Inflater(true);
        this.buffer2 = new byte[bufferSize];
    }

    /**
     * Reaching the end of the source here means the compressed data is cut off, so EOFException is
     * thrown. lastRead records the chunk size for unreadTo.
     */
    private void fillInput() throws IOException {
        this.lastRead = super.read(this.buffer2, 0, this.buffer2.length);
        if (this.lastRead == -1) {
            throw new EOFException("Unexpected end of input stream");
        } else {
            this.inflater.setInput(this.buffer2, 0, this.lastRead);
        }
    }

    @Override
    public void close() throws IOException {
        if (this.inflater != null) {
            this.inflater.end();
        }

        super.close();
    }

    @Override
    public void setSource(InputStream inputStream) throws IOException {
        if (this.inflater != null) {
            this.inflater.end();
            this.inflater = null;
        }

        super.setSource(inputStream);
    }

    @Override
    public void unreadTo(PushbackInputStream pushbackStream) throws IOException {
        // The unconsumed bytes are the tail of the last chunk. Example: if lastRead is 512 and 100
        // bytes remain, offset 412 and length 100 are pushed back from the array returned by
        // getBytes.
        int remaining = this.inflater.getRemaining();
        if (remaining > 0) {
            pushbackStream.unread(this.getBytes(), this.lastRead - remaining, remaining);
        }

    }

    @Override
    public int read() throws IOException {
        // Masking with 0xFF maps the signed byte to 0..255, so a data byte can never be mistaken
        // for -1.
        return this.read(this.singleByte) == -1 ? -1 : this.singleByte[0] & 0xFF;
    }

    @Override
    public int read(byte[] b) throws IOException {
        return this.read(b, 0, b.length);
    }

    /**
     * Loops until output is produced. It returns -1 when the stream is finished or needs a
     * dictionary, and refills input only when the inflater asks for it.
     */
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        while (true) {
            try {
                int inflated = this.inflater.inflate(b, off, len);
                if (inflated != 0) {
                    return inflated;
                }

                if (this.inflater.finished() || this.inflater.needsDictionary()) {
                    break;
                }

                if (this.inflater.needsInput()) {
                    this.fillInput();
                }
            } catch (DataFormatException e) {
                throw new IOException(e);
            }
        }

        return -1;
    }
}
