/*
 * Every method is a static entry point and most are aliases that forward their arguments
 * unchanged, so each kind of dialog is really made in one place and a change there reaches all its
 * aliases. The loading dialogs and the plain two-button dialogs come from DialogToastHelper. The
 * two progress dialogs are built here from LoadingDialog2 and ProgressBarDialog, and the two-line
 * message dialogs from OptionsDialog. Callers pick between create methods, which return the dialog
 * unshown so it can be set up further, and show methods, which build the same dialog and show it.
 */
package com.dalrivio.publik.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.dalrivio.publik.ui.LoadingDialog2;
import com.dalrivio.publik.ui.ProgressBarDialog;

/**
 * The dialogs of the editor screens: the shared loading dialog, two-button alerts, and the
 * progress dialogs of exports and downloads. The loading dialog is DialogToastHelper's, so every
 * dismiss call below closes the one loading dialog whoever opened it.
 */
public class DialogUtils {

    // ---- the shared loading dialog

    public static Dialog showLoading(Context context, int messageResId) {
        // Same target as showLoadingDialog(Context, int) below; both return whatever dialog
        // DialogToastHelper shows for the resource id.
        return DialogToastHelper.showLoadingDialogRes(context, messageResId);
    }

    public static Dialog showLoading(Context context, String message) {
        // The String form goes to the helper's text variant, not its resource one.
        return DialogToastHelper.showLoadingDialog(context, message);
    }

    public static Dialog showLoadingDialog(Context context, int messageResId) {
        // Alias of showLoading(Context, int).
        return DialogToastHelper.showLoadingDialogRes(context, messageResId);
    }

    public static Dialog showLoadingDialog(Context context, int messageResId, boolean cancelable,
                                           DialogInterface.OnCancelListener onCancelListener) {
        // cancelable and onCancelListener are passed to DialogToastHelper unchanged; what they do
        // to the shared dialog is set there.
        return DialogToastHelper.showLoadingDialogResCancelable(context, messageResId, cancelable, onCancelListener);
    }

    /**
     * The loading dialog with a close button that calls the listener.
     */
    public static Dialog showLoadingWithCancel(Context context, int messageResId, View.OnClickListener onClose) {
        // onClose is handed on as is; closing the dialog from it is up to the listener or the
        // helper.
        return DialogToastHelper.showLoadingDialogResClick(context, messageResId, onClose);
    }

    public static void dismissLoading() {
        // All five dismiss methods make this same call. cancelLoading does nothing different from
        // the others in this code, so it is no way to tell a cancel from a normal close.
        DialogToastHelper.dismissDialog();
    }

    public static void dismissLoadingDialog() {
        DialogToastHelper.dismissDialog();
    }

    public static void dismissDialog() {
        DialogToastHelper.dismissDialog();
    }

    public static void cancelLoading() {
        DialogToastHelper.dismissDialog();
    }

    public static void dismiss() {
        DialogToastHelper.dismissDialog();
    }

    // ---- progress dialogs, each one new

    /**
     * An export progress dialog with a cover picture, shown.
     */
    public static LoadingDialog2 showLoadingDialog(Context context, String message, boolean indeterminate,
                                                   boolean cancelable, DialogInterface.OnCancelListener onCancelListener) {
        // Unlike the showLoadingDialog overload that takes a resource id and returns the shared
        // dialog, this one builds a new LoadingDialog2 on each call and never hands it to
        // DialogToastHelper, so the returned reference is the caller's only way to update or close
        // it.
        LoadingDialog2 dialog = new LoadingDialog2(context);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(onCancelListener);
        // Shown last, so the dialog appears with its message, progress mode and cancel rules
        // already set.
        dialog.show();
        return dialog;
    }

    public static LoadingDialog2 showProgressDialog(Context context, String message, boolean indeterminate,
                                                    boolean cancelable, DialogInterface.OnCancelListener onCancelListener) {
        // Alias of the LoadingDialog2 overload; same new dialog on each call.
        return showLoadingDialog(context, message, indeterminate, cancelable, onCancelListener);
    }

    public static LoadingDialog2 showExportDialog(Context context, String message, boolean indeterminate,
                                                  boolean cancelable, DialogInterface.OnCancelListener onCancelListener) {
        // Another alias of that overload, for exports.
        return showLoadingDialog(context, message, indeterminate, cancelable, onCancelListener);
    }

    /**
     * A round progress dialog, shown; its close button calls onClose unless closeHidden.
     */
    public static ProgressBarDialog showProgressDialog(Context context, String message, boolean indeterminate,
                                                       boolean cancelable, DialogInterface.OnCancelListener onCancelListener,
                                                       boolean closeHidden, View.OnClickListener onClose) {
        // A new dialog on each call, set up fully and then shown, like the LoadingDialog2 one
        // above; it is returned so the caller can drive its progress.
        ProgressBarDialog dialog = new ProgressBarDialog(context);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(onCancelListener);
        dialog.setCloseHidden(closeHidden);
        dialog.setOnCloseListener(onClose);
        dialog.show();
        return dialog;
    }

    // ---- two-button dialogs; the create* ones are returned unshown

    public static Dialog createAlertDialog(Context context, String title, String message,
                                           String button1, DialogInterface.OnClickListener listener1,
                                           String button2, DialogInterface.OnClickListener listener2,
                                           boolean cancelable, DialogInterface.OnCancelListener onCancelListener) {
        // All nine arguments go to DialogToastHelper as they are; the dialog comes back unshown.
        return DialogToastHelper.buildTwoButtonDialog(context, title, message, button1, listener1, button2, listener2,
                cancelable, onCancelListener);
    }

    public static Dialog createAlertDialog(Context context, String title, String message,
                                           String button1, DialogInterface.OnClickListener listener1,
                                           String button2, DialogInterface.OnClickListener listener2) {
        // Defaults: cancelable true and no cancel listener.
        return createAlertDialog(context, title, message, button1, listener1, button2, listener2, true, null);
    }

    public static Dialog createConfirmDialog(Context context, String title, String message,
                                             String button1, DialogInterface.OnClickListener listener1,
                                             String button2, DialogInterface.OnClickListener listener2,
                                             boolean cancelable, DialogInterface.OnCancelListener onCancelListener) {
        // Alias of the full createAlertDialog.
        return createAlertDialog(context, title, message, button1, listener1, button2, listener2, cancelable, onCancelListener);
    }

    public static Dialog createConfirmDialog(Context context, String title, String message,
                                             String button1, DialogInterface.OnClickListener listener1,
                                             String button2, DialogInterface.OnClickListener listener2) {
        // Goes straight to createAlertDialog with the same defaults as the short
        // createAlertDialog.
        return createAlertDialog(context, title, message, button1, listener1, button2, listener2, true, null);
    }

    public static Dialog createDialog(Context context, String title, String message,
                                      String button1, DialogInterface.OnClickListener listener1,
                                      String button2, DialogInterface.OnClickListener listener2,
                                      boolean cancelable, DialogInterface.OnCancelListener onCancelListener) {
        // Alias of the full createAlertDialog.
        return createAlertDialog(context, title, message, button1, listener1, button2, listener2, cancelable, onCancelListener);
    }

    /**
     * A dialog with two lines of message aligned by messageGravity (e.g. Gravity.CENTER).
     */
    public static Dialog createDialog(Context context, String title, String message, String message2,
                                      String button1, DialogInterface.OnClickListener listener1,
                                      String button2, DialogInterface.OnClickListener listener2,
                                      boolean cancelable, DialogInterface.OnCancelListener onCancelListener,
                                      int messageGravity) {
        // Built here with OptionsDialog instead of through DialogToastHelper, and returned unshown
        // like the other create methods.
        OptionsDialog dialog = new OptionsDialog(context);
        dialog.setTitleText(title);
        dialog.setMessages(message, message2, 0);
        dialog.setMessageGravity(messageGravity);
        // button1 becomes the positive button and button2 the negative one.
        dialog.setPositiveButton(button1, listener1);
        dialog.setNegativeButton(button2, listener2);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(onCancelListener);
        return dialog;
    }

    public static Dialog createMessageDialog(Context context, String title, String message, String message2,
                                             String button1, DialogInterface.OnClickListener listener1,
                                             String button2, DialogInterface.OnClickListener listener2,
                                             boolean cancelable, DialogInterface.OnCancelListener onCancelListener,
                                             int messageGravity) {
        // Alias of the two-line createDialog.
        return createDialog(context, title, message, message2, button1, listener1, button2, listener2, cancelable,
                onCancelListener, messageGravity);
    }

    public static Dialog createTipDialog(Context context, String title, String message, String message2,
                                         String button1, DialogInterface.OnClickListener listener1,
                                         String button2, DialogInterface.OnClickListener listener2,
                                         boolean cancelable, DialogInterface.OnCancelListener onCancelListener,
                                         int messageGravity) {
        // Another alias of the two-line createDialog.
        return createDialog(context, title, message, message2, button1, listener1, button2, listener2, cancelable,
                onCancelListener, messageGravity);
    }

    // ---- two-button dialogs, shown

    public static Dialog showAlertDialog(Context context, String title, String message,
                                         String button1, DialogInterface.OnClickListener listener1,
                                         String button2, DialogInterface.OnClickListener listener2,
                                         boolean cancelable, DialogInterface.OnCancelListener onCancelListener) {
        // Built by createAlertDialog and then shown, so a show and a create call with the same
        // arguments give the same dialog, differing only in whether it is on screen.
        Dialog dialog = createAlertDialog(context, title, message, button1, listener1, button2, listener2, cancelable,
                onCancelListener);
        dialog.show();
        return dialog;
    }

    public static Dialog showAlertDialog(Context context, String title, String message,
                                         String button1, DialogInterface.OnClickListener listener1,
                                         String button2, DialogInterface.OnClickListener listener2) {
        // Defaults: cancelable true and no cancel listener.
        return showAlertDialog(context, title, message, button1, listener1, button2, listener2, true, null);
    }

    public static Dialog showAlertDialog(Context context, int messageResId, int button1ResId,
                                         DialogInterface.OnClickListener listener1, int button2ResId,
                                         DialogInterface.OnClickListener listener2) {
        // The resource-id form goes directly to DialogToastHelper. It takes no title and no cancel
        // settings, so how it cancels is decided by the helper.
        return DialogToastHelper.showTwoButtonDialogRes(context, messageResId, button1ResId, listener1, button2ResId,
                listener2);
    }

    public static Dialog showConfirmDialog(Context context, String title, String message,
                                           String button1, DialogInterface.OnClickListener listener1,
                                           String button2, DialogInterface.OnClickListener listener2,
                                           boolean cancelable, DialogInterface.OnCancelListener onCancelListener) {
        // Alias of the full showAlertDialog.
        return showAlertDialog(context, title, message, button1, listener1, button2, listener2, cancelable, onCancelListener);
    }

    public static Dialog showDialog(Context context, String title, String message,
                                    String button1, DialogInterface.OnClickListener listener1,
                                    String button2, DialogInterface.OnClickListener listener2,
                                    boolean cancelable, DialogInterface.OnCancelListener onCancelListener) {
        // Alias of the full showAlertDialog.
        return showAlertDialog(context, title, message, button1, listener1, button2, listener2, cancelable, onCancelListener);
    }

    public static Dialog showErrorDialog(Context context, String title, String message,
                                         String button1, DialogInterface.OnClickListener listener1,
                                         String button2, DialogInterface.OnClickListener listener2) {
        // Same dialog as the short showAlertDialog; nothing here styles it as an error.
        return showAlertDialog(context, title, message, button1, listener1, button2, listener2);
    }

    // ---- toasts

    public static void showToast(Context context, int messageResId) {
        // Title id 0, so only the message is shown, and short duration.
        DialogToastHelper.showToastRes(context, 0, messageResId, Toast.LENGTH_SHORT);
    }

    /**
     * @param titleResId   0 for none
     * @param messageResId 0 for none
     * @param duration     Toast.LENGTH_SHORT or LENGTH_LONG
     */
    public static void showMessage(Context context, int titleResId, int messageResId, int duration) {
        // All four arguments go to the helper as they are.
        DialogToastHelper.showToastRes(context, titleResId, messageResId, duration);
    }
}
