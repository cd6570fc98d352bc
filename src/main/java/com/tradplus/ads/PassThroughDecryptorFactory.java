/*
 * Zip entry stream whose decrypter leaves the bytes untouched, so entry data is read as it is
 * stored. The header and password still reach the base class but play no part in creating the
 * decrypter.
 */
package com.tradplus.ads;

import java.io.IOException;

class PassThroughDecryptorFactory extends AbstractZipEntryStream {

    public PassThroughDecryptorFactory(EntryInputStream stream, net.lingala.zip4j.model.j localFileHeader, char[] password, int bufferSize) throws IOException {
        super(stream, localFileHeader, password, bufferSize);
    }

    @Override
    protected Decryptor createDecrypter(net.lingala.zip4j.model.j localFileHeader, char[] password) {
        return new PassThroughDecryptor();
    }

    static class PassThroughDecryptor implements Decryptor {
        @Override
        public int decrypt(byte[] buff, int start, int len) {
            // Reports all len bytes as processed without changing the buffer.
            return len;
        }
    }

}
