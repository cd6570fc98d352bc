/*
 * Reads one zip entry's data from an EntryDataStream and decrypts it in place with a decryptor
 * that each subclass builds in createDecryptor. Every read overload ends in read(byte[], int,
 * int), which reads through CharEncoding.readFully, keeps a raw copy for deflated entries and then
 * decrypts.
 */
package com.tradplus.ads;

import java.io.IOException;
import java.io.InputStream;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.enums.CompressionMethod;

abstract class AbstractZipEntryStream<T extends Decryptor> extends InputStream {
    private EntryDataStream inputStream;
    private net.lingala.zip4j.model.j header;
    private T decryptor;
    private byte[] lastReadBuffer;
    private byte[] singleByte = new byte[1];

    public AbstractZipEntryStream(EntryDataStream inputStream, net.lingala.zip4j.model.j header, char[] password, int bufferSize) throws IOException {
        this.inputStream = inputStream;
        // createDecryptor runs before header is assigned, so an implementation must use its header
        // parameter rather than getHeader().
        this.decryptor = this.createDecryptor(header, password);
        this.header = header;
        // Deflated entries keep a copy of the last read data
        if (CharEncoding.getCompressionMethod(header).equals(CompressionMethod.DEFLATE)) {
            this.lastReadBuffer = new byte[bufferSize];
        }

    }

    protected abstract T createDecryptor(net.lingala.zip4j.model.j header, char[] password) throws IOException, ZipException;

    private void cacheData(byte[] data, int length) {
        if (this.lastReadBuffer != null) {
            System.arraycopy(data, 0, this.lastReadBuffer, 0, length);
        }

    }

    protected void onEntryEnd(InputStream stream) throws IOException {
    }

    public void close() throws IOException {
        this.inputStream.close();
    }

    public T getDecryptor() {
        return this.decryptor;
    }

    public byte[] getLastReadBuffer() {
        return this.lastReadBuffer;
    }

    public net.lingala.zip4j.model.j getHeader() {
        return this.header;
    }

    /**
     * Goes straight to the underlying stream's readRaw, with no caching or decryption.
     */
    protected int readRaw(byte[] data) throws IOException {
        return this.inputStream.readRaw(data);
    }

    public int read() throws IOException {
        // Masking with 255 turns byte 0xFF into 255, so -1 still means only end of stream.
        return this.read(this.singleByte) == -1 ? -1 : this.singleByte[0] & 255;
    }

    public int read(byte[] data) throws IOException {
        return this.read(data, 0, data.length);
    }

    public int read(byte[] data, int offset, int length) throws IOException {
        int readCount = CharEncoding.readFully(this.inputStream, data, offset, length);
        if (readCount > 0) {
            // The copy is taken before decrypt runs, so lastReadBuffer holds the bytes as read,
            // not the decrypted ones.
            this.cacheData(data, readCount);
            this.decryptor.decrypt(data, offset, readCount);
        }

        return readCount;
    }
}
