package com.dalrivio.publik.data.listener;

/**
 * Told when a list being loaded changed (an item's file arrived), so its view redraws.
 */
public interface DownloadCallback {
    void onRefresh();
}
