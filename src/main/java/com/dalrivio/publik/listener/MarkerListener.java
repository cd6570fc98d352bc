package com.dalrivio.publik.listener;

/**
 * 操作标记侦听器
 */
public interface MarkerListener {
}
