/*
 * Wraps a long array. n replaces it with a new one only when it is shorter than asked, dropping
 * the old contents; o reports its current capacity.
 */
package com.tradplus.ads;

public class LongArrayHolder extends deepboof.d<LongArrayHolder> {
    public long[] values = new long[0];

    @Override
    public Object j() { return values; }

    @Override
    protected void n(int length) {
        if (values.length < length)
            values = new long[length];
    }

    @Override
    protected int o() {
        return values.length;
    }
}
