/*
 * Reports a selection change as an int type plus two boolean flags, enable and fromFile.
 */
package com.dalrivio.publik.listener;

/**
 * 选择改变侦听器
 */
public interface SelectionListener {
    void onSelectionChanged(int type, boolean enable, boolean fromFile);

}
