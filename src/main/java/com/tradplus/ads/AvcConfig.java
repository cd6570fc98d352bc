package com.tradplus.ads;

import com.galvezo.ParserException;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of parsing an avcC box. The NAL units hold every SPS and then every PPS. Width, height
 * and ratio come from the first SPS when there is one.
 */
public final class AvcConfig {

    // H.264-AVC
    public final List<byte[]> initializationData;
    /** The length in bytes of the NALUnitLength field in each sample. */
    public final int nalUnitLengthFieldLength;

    public final int width;
    public final int height;
    public final float pixelWidthHeightRatio;

    private AvcConfig(
            List<byte[]> initializationData,
            int nalUnitLengthFieldLength,
            int width,
            int height,
            float pixelWidthHeightRatio) {
        this.initializationData = initializationData;
        this.nalUnitLengthFieldLength = nalUnitLengthFieldLength;
        this.width = width;
        this.height = height;
        this.pixelWidthHeightRatio = pixelWidthHeightRatio;
    }

    /**
     * Parses the avcC atom, of the following form:
     *
     * <pre>{@code
     * unsigned int(8) configurationVersion = 1;
     * unsigned int(8) AVCProfileIndication;
     * unsigned int(8) profile_compatibility;
     * unsigned int(8) AVCLevelIndication;
     * bit(6) reserved = ‘111111’b;
     * unsigned int(2) lengthSizeMinusOne;
     * bit(3) reserved = ‘111’b;
     * unsigned int(5) numSequenceParameterSets;
     * for (i=0; i< numOfSequenceParameterSets; i++) {
     *   unsigned int(16) sequenceParameterSetLength;
     *   bit(8*sequenceParameterSetLength) sequenceParameterSetNALUnit;
     * }
     * unsigned int(8) numberOfPictureParameterSets;
     * for (i=0; i< numberOfPictureParameterSets; i++) {
     *   unsigned int(16) pictureParameterSetLength;
     *   bit(8*pictureParameterSetLength) pictureParameterSetNALUnit;
     * }
     * }</pre>
     */
    public static AvcConfig parse(com.galvezo.util.k data) throws ParserException {
        try {
            data.H(4); // Skip everything before the length field (configuration version, profile,
            // profile compatibility, level)
            int nalUnitLengthFieldLength = (data.u() & 0x3) + 1;
            // This exception is not caught below, so it reaches callers as IllegalStateException
            // rather than ParserException.
            if (nalUnitLengthFieldLength == 3) {
                throw new IllegalStateException();
            }

            // Sequence parameter sets are added before picture parameter sets, so index 0 is the
            // first SPS whenever the count is above zero.
            List<byte[]> initializationData = new ArrayList<>();
            // Only the low five bits hold the count. For example, 0xE1 gives 1.
            int numSequenceParameterSets = data.u() & 0x1F;
            for (int i = 0; i < numSequenceParameterSets; i++) {
                initializationData.add(readNalUnit(data));
            }
            int numPictureParameterSets = data.u();
            for (int i = 0; i < numPictureParameterSets; i++) {
                initializationData.add(readNalUnit(data));
            }

            // With no SPS, these stay at -1, -1 and 1.
            int width = -1;
            int height = -1;
            float pixelWidthAspectRatio = 1;
            if (numSequenceParameterSets > 0) {
                byte[] sps = initializationData.get(0);
                com.galvezo.util.i.b spsData = com.galvezo.util.i.i(initializationData.get(0),
                        nalUnitLengthFieldLength, sps.length);
                width = spsData.b;
                height = spsData.c;
                pixelWidthAspectRatio = spsData.d;
            }

            return new AvcConfig(
                    initializationData, nalUnitLengthFieldLength, width, height, pixelWidthAspectRatio);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new ParserException("Error parsing AVC config", e);
        }
    }

    /**
     * Each unit is a 16-bit length followed by that many bytes, as in the layout above.
     */
    private static byte[] readNalUnit(com.galvezo.util.k data) {
        int length = data.A();
        int offset = data.c();
        data.H(length);
        return com.galvezo.util.c.b(data.a_4,
                offset,
                length);
    }
}
