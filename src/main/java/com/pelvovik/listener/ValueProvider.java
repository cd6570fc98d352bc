package com.pelvovik.listener;

public interface ValueProvider {
    /**
     * onShowSearch is told when a search starts; getContainerId is the view the results go in.
     */
    void onShowSearch();
    int getContainerId();
}
