/*
 * Maps MPEG transport stream type codes to PesReader or SectionReader instances that wrap the
 * matching elementary-stream reader. Bits of flags turn some types off or tune H264Reader. The
 * H.264 and H.265 readers receive a SeiReader whose caption formats come from
 * parseCaptionDescriptors, falling back to the formats held in descriptors. No readers are created
 * up front, since createInitialPayloadReaders returns an empty SparseArray.
 */
package com.tradplus.ads;

import android.util.SparseArray;

import com.galvezo.Format;
import com.galvezo.util.ParsableByteArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 创建PES流的SectionReader、es、metadata等的工厂
 */
public final class CaptionPayloadReaderFactory implements  TrackIdGenerator.Factory {

    private final int flags;
    private final List<Format> descriptors;

    public CaptionPayloadReaderFactory() {
        this(0, Collections.emptyList());
    }

    public CaptionPayloadReaderFactory(int flags, List<Format> descriptors) {
        this.flags = flags;
        // 构建字幕流的格式信息
        if (isFlagSet(32) || !descriptors.isEmpty()) {
            this.descriptors = descriptors;
        } else {
            // Without flag 32 and with an empty list, captions default to a single CEA-608 format,
            // so a stream with no caption descriptor still gets a 608 track.
            this.descriptors = Collections.singletonList(
                    Format.n(null, "application/cea-608", null, -1, 0, null, null));
        }
    }

    @Override
    public SparseArray<TrackIdGenerator> createInitialPayloadReaders() {
        return new SparseArray<>();
    }


    @Override
    public TrackIdGenerator createPayloadReader(int streamType, TrackIdGenerator.Info idInfo) {
        // Unknown codes return null. Flag 2 drops type 15, flag 4 drops type 27 and flag 16 drops
        // type 134, while flags 1 and 8 are passed to H264Reader. Example: flags 6 disables only
        // types 15 and 27.
        switch (streamType) {
            case 2:
                return new PesReader(new H262Reader());
            case 3:
            case 4:
                return new PesReader(new MpegAudioReader(idInfo.language));
            case 15:
                return isFlagSet(2) ? null : new PesReader(new AdtsReader(false, idInfo.language));
            case 21:
                return new PesReader(new Id3Reader());
            case 27:
                return isFlagSet(4) ? null
                        : new PesReader(
                        new H264Reader(parseCaptionDescriptors(idInfo), isFlagSet(1), isFlagSet(8)));
            case 36:
                return new PesReader(new H265Reader(parseCaptionDescriptors(idInfo)));
            case 129:
            case 135:
                return new PesReader(new Ac3Reader(idInfo.language));
            case 130:
            case 138:
                return new PesReader(new DtsReader(idInfo.language));
            case 134:
                return isFlagSet(16) ? null : new SectionReader(new SpliceInfoReader());
            default:
                return null;
        }
    }

    /** Parses the caption service descriptors into the formats of the SEI reader. */
    private SeiReader parseCaptionDescriptors(TrackIdGenerator.Info idInfo) {
        if (isFlagSet(32)) { // flag 32: use the configured caption formats as they are
            return new SeiReader(descriptors);
        }
        ParsableByteArray descriptorBytes = new ParsableByteArray(idInfo.descriptorBytes);
        // Starts from the configured list. Each descriptor tagged 0x86 replaces it with a fresh
        // list, so with several such descriptors only the last counts, and with none the
        // configured list is used.
        List<Format> descriptors = this.descriptors;
        while (descriptorBytes.a() > 0) {
            int descriptorTag = descriptorBytes.u();
            int descriptorLength = descriptorBytes.u();
            int positionOfNextDescriptor = descriptorBytes.c() + descriptorLength;
            if (descriptorTag == 0x86) { // caption_service_descriptor
                descriptors = new ArrayList<>();
                // Masking with ~0xE0 clears bits 5 to 7 of the count byte, leaving the service
                // count in the low five bits; 0xE3 gives 3 services.
                int numberOfServices = descriptorBytes.u() & ~0xE0;
                for (int i = 0; i < numberOfServices; i++) {
                    String language = descriptorBytes.r(3);
                    int captionTypeByte = descriptorBytes.u();
                    // Bit 7 selects CEA-708 with its channel taken from the low six bits;
                    // otherwise the format is CEA-608 on channel 1. Example: 0x85 gives CEA-708 on
                    // channel 5.
                    boolean isDigital = (captionTypeByte & (1 << 7)) != 0;
                    String mimeType;
                    int accessibilityChannel;
                    if (isDigital) {
                        mimeType = "application/cea-708";
                        accessibilityChannel = captionTypeByte & 0x3F;
                    } else {
                        mimeType = "application/cea-608";
                        accessibilityChannel = 1;
                    }
                    descriptors.add(
                            Format.l(/* id= */ null, mimeType, null, -1,  0, language, accessibilityChannel, /* drmInitData= */ null));
                    descriptorBytes.H(2); // skip 2 bytes
                }
            }
            descriptorBytes.G(positionOfNextDescriptor);
        }
        return new SeiReader(descriptors);
    }

    private boolean isFlagSet(int flag) {
        return (flags & flag) != 0;
    }
}
