package com.pelvovik.listener;

public interface ActionListener {
    /**
     * Three separate actions: confirm, reset and dismiss.
     */
    void onConfirm();

    void onReset();

    void onDismiss();
}
