/*
 * Reassembles length-prefixed blocks that arrive split across payload units and hands each
 * complete block to the sink through onStart. Each block starts with a 3-byte header that gives
 * its length, and bytes collect in scratch until the block is whole. The discarding flag, set by
 * init and reset, drops input until a payload unit start shows where a new block begins.
 */
package com.tradplus.ads;

public final class PacketAssembler implements TrackIdGenerator {
    private final EventHandler sink;
    private final com.galvezo.util.k scratch;
    private boolean discarding;
    private int headerBytesRead;
    private int blockLength;
    private boolean lastBlock;

    public PacketAssembler(EventHandler sink) {
        this.sink = sink;
        this.scratch = new com.galvezo.util.k(32);
    }

    @Override
    public void init(com.galvezo.util.r timestampAdjuster, ExtractorOutput extractorOutput, TrackIdentity idsGenerator) {
        this.sink.onLoad(timestampAdjuster, extractorOutput, idsGenerator);
        this.discarding = true;
    }

    @Override
    public void reset() {
        this.discarding = true;
    }

    @Override
    public void consume(com.galvezo.util.k data, boolean payloadUnitStart) {
        int bytesToRead;
        // On a unit start, the first value read plus data.c() gives where a new block begins. That
        // spot is jumped to only while discarding; otherwise the current block continues first.
        if (payloadUnitStart) {
            bytesToRead = data.u();

            bytesToRead += data.c();
        } else {
            bytesToRead = -1;
        }

        if (this.discarding) {
            if (!payloadUnitStart) {
                return;
            }

            this.discarding = false;
            data.G(bytesToRead);
            this.headerBytesRead = 0;
        }

        while(data.a() > 0) {
            if (this.headerBytesRead < 3) {
                if (this.headerBytesRead == 0) {
                    bytesToRead = data.u();

                    data.G(data.c() - 1);
                    // A first header byte of 255 means no further block in this unit, so input is
                    // dropped until the next unit start.
                    if (bytesToRead == 255) {
                        this.discarding = true;
                        return;
                    }
                }

                bytesToRead = Math.min(data.a(), 3 - this.headerBytesRead);
                data.f(this.scratch.a_4, this.headerBytesRead, bytesToRead);
                this.headerBytesRead += bytesToRead;
                if (this.headerBytesRead == 3) {
                    this.scratch.D(3);
                    this.scratch.H(1);
                    bytesToRead = this.scratch.u();
                    int secondHeaderByte = this.scratch.u();

                    this.lastBlock = (bytesToRead & 128) != 0;
                    // The length is 12 bits taken from the two header values after the first, plus
                    // the 3 header bytes. For example, 0xB0 then 0x0D gives 13 + 3 = 16, and bit 7
                    // of 0xB0 sets lastBlock.
                    this.blockLength = (bytesToRead & 15) << 8 | secondHeaderByte;
                    this.blockLength += 3;
                    if (this.scratch.b() < this.blockLength) {
                        byte[] existingData = this.scratch.a_4;
                        // Growth doubles capacity but never goes past 4098, the largest possible
                        // block (4095 + 3), and only the 3 header bytes are copied over. For
                        // example, 32 bytes with a length of 40 grow to 64.
                        this.scratch.D(Math.min(4098, Math.max(this.blockLength, existingData.length*2)));
                        System.arraycopy(existingData, 0, this.scratch.a_4, 0, 3);
                    }
                }
            } else {
                bytesToRead = Math.min(data.a(), this.blockLength - this.headerBytesRead);
                data.f(this.scratch.a_4, this.headerBytesRead, bytesToRead);
                this.headerBytesRead += bytesToRead;
                if (this.headerBytesRead == this.blockLength) {
                    if (this.lastBlock) {
                        // A last block must give 0 from this check over all its bytes, or it is
                        // dropped; its final 4 bytes are then left out of what the sink sees.
                        if (com.galvezo.util.t.h(this.scratch.a_4, 0, this.blockLength, -1) != 0) {
                            this.discarding = true;
                            return;
                        }

                        this.scratch.D(this.blockLength - 4);
                    } else {
                        this.scratch.D(this.blockLength);
                    }

                    this.sink.onStart(this.scratch);
                    this.headerBytesRead = 0;
                }
            }
        }

    }
}
