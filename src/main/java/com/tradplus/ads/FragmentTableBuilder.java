/*
 * Splits chunks of fixed-size samples into fragments of at most 8192 bytes. For each fragment it
 * records the offset, byte size, start time and a flag of 1 in parallel arrays, and tracks the
 * largest size in maximumSize. Time runs on across chunks, so each timestamp equals the number of
 * earlier samples times sampleDurationUs.
 */
package com.tradplus.ads;

/**
 * 片段表
 */
final class FragmentTableBuilder {


    public static final class FragmentTable {


        public final int[] sizes;

 
        public final long[] offsets;

 
        public final int maximumSize;

  
        public final long[] timestampsUs;

  
        public final int[] flags;

        /**
         * 片段表信息
         */
        private FragmentTable(long[] offsets, int[] sizes, int maximumSize,
                              long[] timestampsUs, int[] flags) {
            this.offsets = offsets;
            this.sizes = sizes;
            this.maximumSize = maximumSize;
            this.timestampsUs = timestampsUs;
            this.flags = flags;
        }

    }


    /**
     * 构建片段表
     *
     * @param sampleSize       采样大小
     * @param chunkOffsets     偏移值
     * @param chunkSampleCount 每块的采样数
     * @param sampleDurationUs 时长
     * @return FragmentTable
     */
    public static FragmentTable buildTable(int sampleSize, long[] chunkOffsets,
                                           int[] chunkSampleCount, long sampleDurationUs) {
        // sampleSize must be positive. With 4-byte samples, up to 2048 samples fit in one
        // fragment.
        int maxSampleCount = 8192 / sampleSize;
        // 片段个数
        int length = 0;
        for (int count : chunkSampleCount) {
            // The arrays are sized from the sum of t.d over the chunk counts. The loop below
            // writes one slot per fragment, so both must yield the same count.
            length += com.galvezo.util.t.d(count, maxSampleCount);
        }
        long[] offsets = new long[length];
        int[] sizes = new int[length];
        long[] timestamps = new long[length];
        int[] flags = new int[length];
        // 已处理的采样数
        int sampleIndex = 0;
        // 片段下标
        int index = 0;
        // 最大片段大小
        int maximumSize = 0;
        int remainingSampleCount;
        for (int i = 0; i < chunkSampleCount.length; i++) {
            remainingSampleCount = chunkSampleCount[i];
            long offset = chunkOffsets[i];
            while (remainingSampleCount > 0) {
                // Example with sampleSize 4: a chunk of 5000 samples at offset 1000 becomes 2048,
                // 2048 and 904 samples. These are 8192, 8192 and 3616 bytes, at offsets 1000, 9192
                // and 17384.
                int fragmentSampleCount = Math.min(maxSampleCount, remainingSampleCount);
                offsets[index] = offset;
                sizes[index] = sampleSize * fragmentSampleCount;
                maximumSize = Math.max(maximumSize, sizes[index]);
                timestamps[index] = sampleIndex * sampleDurationUs;
                flags[index] = 1;
                offset += sizes[index];
                sampleIndex += fragmentSampleCount;
                remainingSampleCount -= fragmentSampleCount;
                index++;
            }
        }
        return new FragmentTable(offsets, sizes, maximumSize, timestamps, flags);
    }

}
