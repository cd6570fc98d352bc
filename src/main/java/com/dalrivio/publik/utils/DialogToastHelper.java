/*
 * Static helpers that build and show dialogs and centred toasts. The loading-dialog methods share
 * one CircleProgressDialog kept in a static field: the first call creates and configures it, later
 * calls only show it again, and dismissDialog cancels it and clears the field so the next call
 * builds a new one. Every other dialog method creates a fresh dialog on each call and leaves
 * dismissal to the caller. Toasts go through showToast, which posts to the main thread and reuses
 * a softly referenced Toast whose view is replaced with a newly inflated layout each time.
 */
package com.dalrivio.publik.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.publik.R;
import com.dalrivio.publik.ui.CircleProgressDialog;
import com.dalrivio.publik.ui.HorizontalProgressDialog;

import java.lang.ref.SoftReference;

/**
 * 各种Dialog和Toast
 *
 */
public class DialogToastHelper {
    /**
     * Shared loading dialog: set by the first loading call and cleared only by dismissDialog, so
     * at most one is tracked at a time.
     */
    private static CircleProgressDialog dialog;
    /**
     * 主线程的handler
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * When a loading dialog already exists, msg, cancelable and the listener are ignored and the
     * existing dialog is shown again with its first settings. Exceptions from show are printed and
     * swallowed, and the dialog is returned either way.
     */
    public static CircleProgressDialog showLoadingDialogCancelable(Context context, String msg, boolean cancelable,
                                                                   DialogInterface.OnCancelListener mOnCancelListener) {
        if (dialog == null) {
            dialog = new CircleProgressDialog(context, R.style.dialogNoDim);
            dialog.setMessage(msg);
            dialog.setIndeterminate(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(cancelable);
            dialog.setOnCancelListener(mOnCancelListener);
            // Close-hidden flag is true here; showLoadingDialogWithClick sets it false and passes
            // a close listener instead of a cancel listener.
            dialog.setCloseHidden(true);
        }
        try {
            if (dialog != null) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * 显示加载dialog
     *
     * @param context 上下文
     * @param msg     消息
     * @return 返回Dialog
     */
    public static CircleProgressDialog showLoadingDialog(Context context, String msg) {
        // Always cancelable; the default listener releases the shared slot when the user cancels.
        return showLoadingDialogCancelable(context, msg, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The parameter shadows the field, hence the qualified name. Only cancelling the
                // dialog currently held clears the field, so cancelling an older dialog cannot
                // drop a newer one.
                if (dialog == DialogToastHelper.dialog) {
                    dismissDialog();
                }
            }
        });
    }

    public static CircleProgressDialog showLoadingDialogRes(Context context, int msgResId) {
        // context.getString throws for an id that does not exist, unlike getStringOrNull used by
        // the two-button variant.
        return showLoadingDialog(context, context.getString(msgResId));
    }

    /**
     * Cancelable is fixed to true; the click listener becomes the dialog's close listener.
     */
    public static CircleProgressDialog showLoadingDialogResClick(Context context, int msgResId, View.OnClickListener onClickListener) {
        return showLoadingDialogWithClick(context, context.getString(msgResId), true, onClickListener);
    }

    /**
     * Same reuse rule as showLoadingDialogCancelable: an existing dialog keeps its first message
     * and close listener.
     */
    public static CircleProgressDialog showLoadingDialogWithClick(Context context, String msg,
                                                                  boolean cancelable, View.OnClickListener onClickListener) {
        if (dialog == null) {
            dialog = new CircleProgressDialog(context, R.style.dialogNoDim);
            dialog.setMessage(msg);
            dialog.setIndeterminate(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(cancelable);
            dialog.setOnCloseListener(onClickListener);
            dialog.setCloseHidden(false);
        }

        try {
            if (dialog != null) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    public static CircleProgressDialog showLoadingDialogResCancelable(Context context, int msgResId, boolean cancelable,
                                                                      DialogInterface.OnCancelListener mOnCancelListener) {
        return showLoadingDialogCancelable(context, context.getString(msgResId), cancelable, mOnCancelListener);
    }

    /**
     * Synchronized on the class. Exceptions from cancel are ignored and the field is cleared
     * regardless, so the next loading call always creates a fresh dialog.
     */
    public static synchronized void dismissDialog() {
        if (dialog != null) {
            try {
                dialog.cancel();
            } catch (Exception ignored) {
            }
            dialog = null;
        }
    }


    /**
     * Creates a new horizontal progress dialog on every call and does not track it; the caller
     * keeps the returned dialog to dismiss it. processDialog sets indeterminate mode.
     */
    public static HorizontalProgressDialog showMessageDialog(Context context, String title, boolean processDialog,
                                                             boolean cancelable, DialogInterface.OnCancelListener mOnCancelListener) {
        HorizontalProgressDialog dialog = new HorizontalProgressDialog(context);
        dialog.setMessage(title);
        dialog.setIndeterminate(processDialog);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(mOnCancelListener);
        dialog.show();
        return dialog;
    }

    /**
     * Close-hidden flag true and no close listener; otherwise the same as showConfigurableDialog.
     */
    public static CircleProgressDialog showDefaultDialog(Context context, String title, boolean processDialog,
                                                         boolean cancelable, DialogInterface.OnCancelListener mOnCancelListener) {
        return showConfigurableDialog(context, title, processDialog, cancelable, mOnCancelListener, true, null);
    }

    /**
     * Uses neither the dialogNoDim style nor the shared field, and show is not wrapped in a try.
     */
    public static CircleProgressDialog showConfigurableDialog(Context context, String title, boolean isProcess,
                                                              boolean cancelable, DialogInterface.OnCancelListener mOnCancelListener, boolean isCloseHidden, View.OnClickListener onClickListener) {
        CircleProgressDialog dialog = new CircleProgressDialog(context);
        dialog.setMessage(title);
        dialog.setIndeterminate(isProcess);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(mOnCancelListener);
        dialog.setCloseHidden(isCloseHidden);
        dialog.setOnCloseListener(onClickListener);
        dialog.show();
        return dialog;
    }

    /**
     * Each id goes through getStringOrNull, so an id that cannot be resolved yields null text
     * instead of an exception.
     */
    public static Dialog showTwoButtonDialogRes(Context context, int messageResId, int positiveButtonResId,
                                                DialogInterface.OnClickListener onPositiveButtonClickListener,
                                                int negativeButtonResId, DialogInterface.OnClickListener onNegativeButtonClickListener) {
        Resources res = context.getResources();
        return showTwoButtonDialog(context, getStringOrNull(res, messageResId), getStringOrNull(res, positiveButtonResId),
                onPositiveButtonClickListener, getStringOrNull(res, negativeButtonResId),
                onNegativeButtonClickListener);
    }

    /**
     * No title (null), cancelable, no cancel listener; show is called without a try, unlike the
     * titled variants.
     */
    public static Dialog showTwoButtonDialog(Context context, String message,
                                             String positiveButton, DialogInterface.OnClickListener onPositiveButtonClickListener,
                                             String negativeButton, DialogInterface.OnClickListener onNegativeButtonClickListener) {

        Dialog dialog = buildTwoButtonDialog(context, null, message,
                positiveButton, onPositiveButtonClickListener,
                negativeButton, onNegativeButtonClickListener,
                true, null);
        dialog.show();
        return dialog;
    }

    public static Dialog showTwoButtonDialogTitled(Context context, String dialogtitle, String title,
                                                   String positiveButton, DialogInterface.OnClickListener onPositiveButtonClickListener,
                                                   String negativeButton, DialogInterface.OnClickListener onNegativeButtonClickListener) {

        // dialogtitle must be non-null because equals is called on it.
        Dialog dialog = buildTwoButtonDialog(context, dialogtitle.equals("") ? "" : dialogtitle, title,
                positiveButton, onPositiveButtonClickListener,
                negativeButton, onNegativeButtonClickListener,
                true, null);

        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    public static Dialog showTitledDialog(Context context, String title, CharSequence message,
                                          String positiveButton, DialogInterface.OnClickListener onPositiveButtonClickListener,
                                          String negativeButton, DialogInterface.OnClickListener onNegativeButtonClickListener,
                                          int negativeColor) {

        // title must be non-null for the same reason; negativeColor reaches only the negative
        // button.
        Dialog dialog = buildDialog(context, title.equals("") ? "" : title, message,
                positiveButton, onPositiveButtonClickListener,
                negativeButton, onNegativeButtonClickListener,
                true, null, negativeColor);

        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * Returns the dialog unshown so callers can adjust it first; negativeColor is applied to the
     * negative button alone.
     */
    public static Dialog buildDialog(Context context, String title, CharSequence message,
                                     String positiveButton, DialogInterface.OnClickListener onPositiveButtonClickListener,
                                     String negativeButton, DialogInterface.OnClickListener onNegativeButtonClickListener,
                                     boolean cancelable, DialogInterface.OnCancelListener OnCancelListener, int negativeColor) {
        ButtonDialog buttonDialog = new ButtonDialog(context);
        buttonDialog.setTitleText(title);
        buttonDialog.setMessageText(message);
        buttonDialog.setPositiveButton(positiveButton, onPositiveButtonClickListener);
        buttonDialog.setNegativeButtonWithColor(negativeButton, onNegativeButtonClickListener, negativeColor);
        buttonDialog.setCancelable(cancelable);
        buttonDialog.setOnCancelListener(OnCancelListener);
        return buttonDialog;
    }

    /**
     * Builds a Toast with msg2 as its text, caches it through toastRef, then hands over to
     * showAutoHideToast, which replaces that default view with the custom layout. Exceptions are
     * printed, leaving toastRef unchanged if makeText failed.
     */
    private static void createToast(final Context context, String msg, String msg2, int duration) {
        try {
            Toast toast = Toast.makeText(context, msg2, duration);
            toastRef = new SoftReference<>(toast);
            showAutoHideToast(context, msg, msg2, duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Soft reference, so the cached Toast may be reclaimed under memory pressure; showToast then
     * sees a null get() and builds a new one.
     */
    private static SoftReference<Toast> toastRef = null;
    /**
     * Guards the check, create and show sequence in showToast.
     */
    private static final Object toastLock = new Object();
    private static SoftReference<Toast> secondaryToastRef = null;
    private static Object secondaryLock = new Object();

    /**
     * A resource id of 0 maps to an empty string: an empty msg hides the title view and an empty
     * msg2 shows a blank message.
     */
    public static void showToastRes(Context context, int msgResId, int msg2ResId, int duration) {
        showToast(context,
                msgResId == 0 ? "" : context.getString(msgResId),
                msg2ResId == 0 ? "" : context.getString(msg2ResId), duration);
    }

    /**
     * Can be called from any thread. The pool task only posts back to the main looper, so all
     * Toast creation and display happens on the main thread.
     */
    public static void showToast(final Context context, final String msg, final String msg2, final int duration) {
        ThreadPoolUtils.executeEx(new Runnable() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A missing reference and a reclaimed Toast both lead to createToast; a
                        // live one just gets a new view.
                        synchronized (toastLock) {
                            if (toastRef != null) {
                                if (toastRef.get() != null) {//复用
                                    showAutoHideToast(context, msg, msg2, duration);
                                } else {//创建
                                    createToast(context, msg, msg2, duration);
                                }
                            } else {//创建
                                createToast(context, msg, msg2, duration);
                            }
                            // createToast swallows its exceptions, so the cache is checked again
                            // before show.
                            if (toastRef != null && toastRef.get() != null) {//有可能创建失败
                                toastRef.get().show();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Inflates a fresh layout on every call: msg2 goes into the message view and msg into the
     * title, which is hidden when msg is empty.
     */
    private static void showAutoHideToast(final Context context, String msg, String msg2, final int duration) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.vepub_auto_hide_dialog, null);
        TextView tv = view.findViewById(R.id.tvMessage);
        tv.setText(msg2);
        TextView title = view.findViewById(R.id.tvTitle);
        if (!TextUtils.isEmpty(msg)) {
            title.setText(msg);
        } else {
            title.setVisibility(View.GONE);
        }
        // When nothing is cached, createToast stores a Toast before calling back here, so the
        // second pass takes the else branch and the recursion stops after one round.
        if (toastRef == null) {
            createToast(context, msg, msg2, duration);
        } else {
            // The Toast is centred with no offset and takes the caller's duration each time.
            toastRef.get().setView(view);
            toastRef.get().setGravity(Gravity.CENTER, 0, 0);
            toastRef.get().setDuration(duration);
        }
    }

    /**
     * Same as buildDialog but with the default negative button colour; returned unshown.
     */
    public static Dialog buildTwoButtonDialog(Context context, String title, String message,
                                              String positiveButton, DialogInterface.OnClickListener onPositiveButtonClickListener,
                                              String negativeButton, DialogInterface.OnClickListener onNegativeButtonClickListener,
                                              boolean cancelable, DialogInterface.OnCancelListener OnCancelListener) {
        ButtonDialog buttonDialog = new ButtonDialog(context);
        buttonDialog.setTitleText(title);
        buttonDialog.setMessageText(message);
        buttonDialog.setPositiveButton(positiveButton, onPositiveButtonClickListener);
        buttonDialog.setNegativeButton(negativeButton, onNegativeButtonClickListener);
        buttonDialog.setCancelable(cancelable);
        buttonDialog.setOnCancelListener(OnCancelListener);
        return buttonDialog;
    }

    /**
     * 列表选择对话框
     *
     * @param context
     * @param title
     * @param items
     * @param listener
     */
    public static Dialog showListDialog(final Context context, final String title,
                                        final CharSequence[] items, DialogInterface.OnClickListener listener) {
        // Back press and touches outside both cancel the list.
        ListDialog listDialog = new ListDialog(context, title, items, listener);
        listDialog.setCancelable(true);
        listDialog.setCanceledOnTouchOutside(true);
        listDialog.show();
        return listDialog;
    }

    /**
     * 列表选择对话框, 带回调
     *
     * @param context
     * @param title
     * @param items
     * @param listener
     * @param callback
     * @return
     */
    public static Dialog showListDialogWithCallback(final Context context,
                                                    final String title, final CharSequence[] items,
                                                    DialogInterface.OnClickListener listener,
                                                    ItemSelectedCallback callback) {
        // Same as showListDialog, plus the callback handed to ListDialog.
        ListDialog listDialog = new ListDialog(context, title, items, listener);
        listDialog.setItemSelectedCallback(callback);
        listDialog.setCancelable(true);
        listDialog.setCanceledOnTouchOutside(true);
        listDialog.show();
        return listDialog;
    }

    /**
     * 获取res id对应的string，若id不存在则返回null
     *
     * @param res
     * @param id
     * @return
     */
    private static String getStringOrNull(Resources res, int id) {
        // Resources.getString throws NotFoundException for unknown ids; here that becomes null.
        try {
            return res.getString(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    public interface ItemSelectedCallback {
        public void onItemSelected();
    }

    public static Dialog buildOptionsDialog(Context context, String title, String message,
                                            String message2, String positiveButton, DialogInterface.OnClickListener onPositiveButtonClickListener,
                                            String negativeButton, DialogInterface.OnClickListener onNegativeButtonClickListener,
                                            boolean cancelable, DialogInterface.OnCancelListener OnCancelListener, int negativeColor) {
        OptionsDialog buttonDialog = new OptionsDialog(context);
        buttonDialog.setTitleText(title);
        // negativeColor is passed with the messages rather than to the negative button.
        buttonDialog.setMessages(message, message2, negativeColor);
        buttonDialog.setPositiveButton(positiveButton, onPositiveButtonClickListener);
        buttonDialog.setNegativeButton(negativeButton, onNegativeButtonClickListener);
        buttonDialog.setCancelable(cancelable);
        buttonDialog.setOnCancelListener(OnCancelListener);
        return buttonDialog;
    }

    /**
     * Differs from buildOptionsDialog only by enabling the alternate style; it also returns the
     * dialog without calling show.
     */
    public static Dialog showOptionsDialog(Context context, String title, String message,
                                           String message2, String positiveButton, DialogInterface.OnClickListener onPositiveButtonClickListener,
                                           String negativeButton, DialogInterface.OnClickListener onNegativeButtonClickListener,
                                           boolean cancelable, DialogInterface.OnCancelListener OnCancelListener, int negativeColor) {
        OptionsDialog buttonDialog = new OptionsDialog(context);
        buttonDialog.setTitleText(title);
        buttonDialog.setMessages(message, message2, negativeColor);
        buttonDialog.setPositiveButton(positiveButton, onPositiveButtonClickListener);
        buttonDialog.setNegativeButton(negativeButton, onNegativeButtonClickListener);
        buttonDialog.setCancelable(cancelable);
        buttonDialog.setOnCancelListener(OnCancelListener);
        buttonDialog.setAlternateStyle(true);
        return buttonDialog;
    }

}
