package com.alvaza.models;

/**
 * How a frame is mirrored. The last value flips both axes.
 */
public enum FlipType {

    FLIP_TYPE_NONE,       		// 不翻转
	FLIP_TYPE_HORIZONTAL, 	    // 水平翻转
	FLIP_TYPE_VERTICAL,   		// 垂直翻转
	FLIP_TYPE_VERTICAL_HORIZONTAL // 水平垂直翻转
    ;
	


}
