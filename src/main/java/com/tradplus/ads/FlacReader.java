/*
 * Reads a FLAC stream's header blocks and frame sizes for the FlacBaseReader base class.
 * readHeaders is called once per block. The first block always builds streamInfo and the output
 * format, and a later block of type 3 is parsed into a SeekTable. The first block that begins with
 * a frame sync byte ends header reading and hands over the seek table as the seek map. resetState
 * with pendingHeaders clears both fields, so headers are read afresh.
 */
package com.tradplus.ads;

import com.galvezo.Format;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

final class FlacReader extends FlacBaseReader {
    private com.galvezo.util.e streamInfo;
    private FlacReader.SeekTable seekTable;

    // 0x7F followed by "FLAC"
    public static boolean isFlacHeader(com.galvezo.util.k scratch) {
        return scratch.a() >= 5 && scratch.u() == 127 && scratch.w() == 1179402563L;
    }

    private int readBlockSize(com.galvezo.util.k videoSample) {
        // The block size code is the top four bits of byte 2; masking with 255 first stops a
        // negative byte from sign-extending into the shift.
        int blockSizeKey = videoSample.a_4[2] & 255;
        blockSizeKey >>= 4;
        int blockSize;
        switch(blockSizeKey) {
            // Worked values: code 1 gives 192, code 3 gives 576 << 1 = 1152, code 12 gives 256 <<
            // 4 = 4096, and code 0 returns -1.
            case 1:
                return 192;
            case 2:
            case 3:
            case 4:
            case 5:
                blockSize = 576;
                blockSizeKey -= 2;
                return blockSize << blockSizeKey;
            // Codes 6 and 7 take the size from a value read further into the buffer, one form for
            // each code, and return that value plus one.
            case 6:
            case 7:
                videoSample.H(4);
                videoSample.B();
                int blockSizeHeaderSize;
                blockSize = blockSizeKey == 6 ? videoSample.u() : videoSample.A();

                videoSample.G(0);
                blockSizeHeaderSize = blockSize + 1;
                return blockSizeHeaderSize;
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                blockSize = 256;
                blockSizeKey -= 8;
                return blockSize << blockSizeKey;
            default:
                return -1;
        }
    }

    /**
     * A byte of -1 is 0xFF, the first byte of a FLAC frame sync code.
     */
    private static boolean startsWithSyncCode(byte[] data) {
        return data[0] == -1;
    }

    @Override
    protected long getFrameSize(com.galvezo.util.k scratch) {
        // Returns -1 for data that does not begin a frame, otherwise the block size in samples.
        return !startsWithSyncCode(scratch.a_4) ? -1L : (long)this.readBlockSize(scratch);
    }

    @Override
    protected boolean readHeaders(com.galvezo.util.k scratch, long position, FlacBaseReader.OutputHolder outputHolder) throws IOException, InterruptedException {
        byte[] data = scratch.a_4;
        // streamInfo is null only for the first block after construction or a reset, so that block
        // is always treated as the stream info.
        if (this.streamInfo == null) {
            this.streamInfo = new com.galvezo.util.e(data, 17);
            // Copy the data from offset 9 and set byte 4 of the copy to 0x80
            byte[] databuf = Arrays.copyOfRange(data, 9, scratch.d());
            databuf[4] = -128;
            List<byte[]> metadata = Collections.singletonList(databuf);
            outputHolder.format = Format.h(null, "audio/x-flac", null, -1, this.streamInfo.a(), this.streamInfo.f, this.streamInfo.e, metadata, null, 0, null);
        } else {
            // Later blocks are told apart by the low seven bits of their first byte, and 3 marks a
            // seek table.
            int type = data[0] & 127;
            if (type == 3) {
                this.seekTable = this.new SeekTable();
                this.seekTable.parseSeekTable(scratch);
            } else if (startsWithSyncCode(data)) {
                if (this.seekTable != null) {
                    this.seekTable.setFirstFrameOffset(position);
                    outputHolder.seekMap = this.seekTable;
                }
                // Returning false ends header reading at the first frame, and that block's
                // position becomes the base for every seek offset.
                return false;
            }
        }

        return true;
    }

    @Override
    protected void resetState(boolean pendingHeaders) {
        super.resetState(pendingHeaders);
        if (pendingHeaders) {
            this.streamInfo = null;
            this.seekTable = null;
        }

    }

    private class SeekTable implements SeekHandler, SeekMap {
        /**
         * seekSamples and seekOffsets are parallel arrays with one entry per seek point. The
         * offsets are relative to firstFrameOffset, which stays -1 until readHeaders sets it.
         */
        private long[] seekSamples;
        private long[] seekOffsets;
        private long pendingPosition;
        private long firstFrameOffset;

        public SeekTable() {
            this.firstFrameOffset = -1L;
            this.pendingPosition = -1L;
        }

        public void parseSeekTable(com.galvezo.util.k scratch) {
            scratch.H(1);
            // Each FLAC seek point takes 18 bytes, so a 54-byte table yields 3 points; the two
            // 8-byte numbers are kept and the trailing 2 bytes are skipped.
            int length = scratch.x() / 18;
            this.seekSamples = new long[length];
            this.seekOffsets = new long[length];

            for(int index = 0; index < length; ++index) {
                this.seekSamples[index] = scratch.n();
                this.seekOffsets[index] = scratch.n();
                scratch.H(2);
            }

        }

        public void setFirstFrameOffset(long firstFrameOffset) {
            this.firstFrameOffset = firstFrameOffset;
        }

        @Override
        public SeekMap getSeekMap() {
            return this;
        }

        @Override
        public boolean isSeekable() {
            return true;
        }

        @Override
        public long getPositionForTime(long timeUs) {
            long targetSample = FlacReader.this.timeToSample(timeUs);
            int index = com.galvezo.util.t.c(this.seekSamples, targetSample, true, true);
            // The chosen seek point's offset is added to the first frame's position to give an
            // absolute byte position.
            return this.firstFrameOffset + this.seekOffsets[index];
        }

        @Override
        public long getDurationUs() {
            return FlacReader.this.streamInfo.b();
        }

        @Override
        public long seekToTimeUs(long timeUs) {
            long targetSample = FlacReader.this.timeToSample(timeUs);
            int index = com.galvezo.util.t.c(this.seekSamples, targetSample, true, true);
            this.pendingPosition = this.seekSamples[index];
            return targetSample;
        }

        @Override
        public long readPosition(ExtractorInput input) throws IOException, InterruptedException {
            if (this.pendingPosition >= 0L) {
                // A pending sample is returned once as -(sample + 2), which keeps it apart from
                // -1, the value for nothing pending. For example, sample 4096 becomes -4098.
                long position = -(this.pendingPosition + 2L);
                this.pendingPosition = -1L;
                return position;
            } else {
                return -1L;
            }
        }
    }
}
