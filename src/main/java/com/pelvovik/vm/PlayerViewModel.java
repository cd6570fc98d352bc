/*
 * Fans player events out to registered listeners held in a SparseArray keyed by each listener's
 * hashCode. Position updates reach every listener, while completion, play-state and prepared
 * events reach only those that are also PlayerListener. Each notify method walks the array in
 * ascending key order, not in the order listeners were added.
 */
package com.pelvovik.vm;

import android.util.SparseArray;

import androidx.lifecycle.ViewModel;

import com.pelvovik.listener.PlayerListener;
import com.pelvovik.listener.PositionListener;

/**
 * 播放器ViewModel
 */
public class PlayerViewModel extends ViewModel {
    /**
     * Keyed by hashCode, so a second listener with the same hash code replaces the first. Removal
     * needs the same object that was added, or one with an equal hash.
     */
    private SparseArray<PositionListener> listeners = new SparseArray<>();

    /**
     * 播放完成
     */
    public void notifyCompletion() {
        if (listeners == null) {
            return;
        }
        for (int i = 0; i < listeners.size(); i++) {
            PositionListener positionListener = listeners.valueAt(i);
            if (positionListener instanceof PlayerListener) {
                ((PlayerListener) positionListener).onCompletion();
            }
        }
    }

    /**
     * 播放状态
     *
     * @param isPlaying true 播放
     */
    public void notifyPlayStatus(boolean isPlaying) {
        if (listeners == null) {
            return;
        }
        for (int i = 0; i < listeners.size(); i++) {
            PositionListener positionListener = listeners.valueAt(i);
            if (positionListener instanceof PlayerListener) {
                ((PlayerListener) positionListener).onPlayingChanged(isPlaying);
            }
        }
    }

    /**
     * 播放当前时间
     *
     * @param current 播放点
     */
    public void notifyPosition(int current) {
        if (listeners == null) {
            return;
        }
        for (int i = 0; i < listeners.size(); i++) {
            listeners.valueAt(i).onGetPosition(current);
        }
    }

    /**
     * 准备完成
     */
    public void notifyPrepared() {
        if (listeners == null) {
            return;
        }
        for (int i = 0; i < listeners.size(); i++) {
            PositionListener positionListener = listeners.valueAt(i);
            if (positionListener instanceof PlayerListener) {
                ((PlayerListener) positionListener).onPrepared();
            }
        }
    }


    /**
     * 添加监听
     */

    public void addListener(PositionListener listener) {
        if (listeners == null) {
            return;
        }
        // append is fast when the key exceeds every existing key and otherwise falls back to an
        // ordinary keyed insert, so insertion order is not kept.
        listeners.append(listener.hashCode(), listener);
    }


    /**
     * 移除监听
     */

    public void removeListener(PositionListener listener) {
        if (listeners != null) {
            listeners.remove(listener.hashCode());
        }
    }
}
