// Stand-in for the MNN kit (com.alibaba.android.mnnkit, not served): runs without a model and finds nothing.
package com.alibaba.android.mnnkit.entity;

public enum MNNFlipType {
    FLIP_NONE, FLIP_X, FLIP_Y, FLIP_XY
}
