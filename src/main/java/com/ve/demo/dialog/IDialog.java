/*
 * Declares two no-argument void callbacks, one for each dialog outcome.
 */
package com.ve.demo.dialog;

public interface IDialog {
    void onDialogSure();
    void onDialogCancel();
}
