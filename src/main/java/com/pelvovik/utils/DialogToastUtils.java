/*
 * Builds and shows the app's dialogs and toasts from static helpers. One shared loading dialog is
 * kept in progressDialog: showLoadingDialog creates it on first use and re-shows it later, and
 * dismissProgress cancels and clears it, both under the class lock. Toasts are built on the main
 * looper under toastLock: makeToast creates a Toast and stores it in toastRef, then showToastView
 * inflates the auto_hide_dialog layout and sets it as that toast's centred view.
 * createThemedDialog, createConfirmDialog and createDubbingDialog return dialogs unshown; the
 * other dialog helpers call show before returning.
 */
package com.pelvovik.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.pelvovik.R;
import com.pelvovik.ui.ExtProgressDialog;
import com.pelvovik.ui.HorizontalProgressDialog;
import com.pelvovik.ui.dialog.DubbingDialog;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.lang.ref.SoftReference;

public class DialogToastUtils {
    /**
     * Held statically between showLoadingDialog and dismissProgress; it keeps its Context
     * reachable until dismissProgress sets it to null.
     */
    @SuppressLint("StaticFieldLeak")
    private static ExtProgressDialog progressDialog;

    /**
     * Posts toast work to the main thread, where the Toast and its inflated view are handled.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The last built toast is held softly, so get() can return null once the Toast is reclaimed;
     * showToastSafe checks for that and builds a new one.
     */
    private static SoftReference<Toast> toastRef = null;
    /**
     * Lock taken by every posted toast block in showToast and showToastSafe.
     */
    private static final Object toastLock = new Object();

    //取消loading
    /** Same as {@link #dismissProgress()}: closes the loading dialog shown by showLoading. */
    public static void dismissLoading() {
        dismissProgress();
    }

    /** Same as {@link #dismissProgress()}. */
    public static void dismissDialog() {
        dismissProgress();
    }

    /**
     * Static synchronized, so it shares the class lock with the creation block in
     * showLoadingDialog. A failing cancel is logged, and the field is cleared anyway so the next
     * showLoadingDialog builds a fresh dialog.
     */
    public static synchronized void dismissProgress() {
        if (progressDialog != null) {
            try {
                progressDialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog = null;
        }
    }
    /**
     * 创建主题dialog
     *
     * @param context      上下文
     * @param theme        主题
     */
    public static Dialog createThemedDialog(Context context, int theme) {
        // The dialog is returned without being shown.
        return new RotateToastDialog(context, theme);
    }


    /**
     * 创建确认dialog
     *
     */
    public static Dialog createConfirmDialog(Context context,
                                             String title, String msg,
                                             String positiveText, int positiveColor,
                                             DialogInterface.OnClickListener positiveListener,
                                             String negativeText, int negativeColor,
                                             DialogInterface.OnClickListener negativeListener,
                                             boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // Returned unshown; the texts, button colours and listeners are passed through as given.
        ConfirmDialog ceDialog = new ConfirmDialog(context);
        ceDialog.setTitle(title);
        ceDialog.setMessage(msg);
        ceDialog.setPositiveButton(positiveText, positiveColor, positiveListener);
        ceDialog.setNegativeButton(negativeText, negativeColor, negativeListener);
        ceDialog.setCancelable(cancelable);
        ceDialog.setOnCancelListener(cancelListener);
        return ceDialog;
    }

    /**
     * 外部配音
     */
    public static DubbingDialog createDubbingDialog(Context context,
                                                    DialogInterface.OnClickListener onPositiveListener,
                                                    DialogInterface.OnClickListener onNegativeListener) {
        // Returned unshown, with only its two button listeners set.
        DubbingDialog ceDialog = new DubbingDialog(context);
        ceDialog.setPositiveButton(onPositiveListener);
        ceDialog.setNegativeButton(onNegativeListener);
        return ceDialog;
    }

    /**
     * A missing resource id gives null instead of Resources.NotFoundException, so callers can pick
     * a fallback.
     */
    private static String getStringOrNull(Resources res, int resId) {
        try {
            return res.getString(resId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }


    @SuppressLint("ShowToast")
    private static void makeToast(Context context, String title, String content, int duration) {
        try {
            // The new toast goes into toastRef before showToastView runs. showToastView therefore
            // takes its non-null branch and sets the custom view on this toast instead of calling
            // back into makeToast. The toast is not shown here; callers call show afterwards.
            Toast toast = Toast.makeText(context, content, duration);
            toastRef = new SoftReference<>(toast);
            showToastView(context, title, content, duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void showToastView(Context context, String title, String content, int duration) {
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflate.inflate(R.layout.auto_hide_dialog, null);
        TextView tvContent = view.findViewById(R.id.tvMessage);
        tvContent.setText(content);


        TextView tvTitle = view.findViewById(R.id.tvTitle);
        // An empty or null title hides the title row, leaving only the message.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        // With no stored toast, this defers to makeToast, which builds one and calls back here.
        // Otherwise the view, centred gravity and duration are applied to the stored toast.
        if (toastRef == null) {
            makeToast(context, title, content, duration);
        } else {
            toastRef.get().setView(view);
            toastRef.get().setGravity(Gravity.CENTER, 0, 0);
            toastRef.get().setDuration(duration);
        }
    }


    /**
     * 产生一个AlertDialog，内容，确定，取消均为字符串资源
     *
     * @return 返回AlertDialog
     */
    public static Dialog createAlertDialogRes(Context context, int title, int mess, int okTitle,
                                              DialogInterface.OnClickListener okListener, int cancelTitle,
                                              DialogInterface.OnClickListener cancelListener) {
        // Only a missing title gets a fallback, a single space; missing message or button text
        // stays null and goes to createAlertDialog as is.
        Resources res = context.getResources();
        String sTitle = getStringOrNull(res, title);
        if (sTitle == null) {
            sTitle = " ";
        }
        String sMess = getStringOrNull(res, mess);
        String sOkTitle = getStringOrNull(res, okTitle);
        String sCancelTitle = getStringOrNull(res, cancelTitle);
        return createAlertDialog(context, sTitle, sMess, sOkTitle, okListener, sCancelTitle, cancelListener);
    }


    /**
     * 显示一个提示确定和取消的Dialog
     */
    public static Dialog showAlertDialog(Context context, String mess, String okTitle,
                                         DialogInterface.OnClickListener okListener, String cancelTitle,
                                         DialogInterface.OnClickListener cancelListener) {
        // This dialog has no title and is cancelable; both buttons use sub_menu_bgcolor.
        Dialog ceDialog = createConfirmDialog(context, null, mess, okTitle, R.color.sub_menu_bgcolor
                , okListener, cancelTitle, R.color.sub_menu_bgcolor,
                cancelListener, true, null);
        ceDialog.show();
        return ceDialog;
    }

    public static Dialog createAlertDialog(Context context, String title, String mess, String okTitle,
                                           DialogInterface.OnClickListener okListener, String cancelTitle,
                                           DialogInterface.OnClickListener cancelListener) {

        // title must not be null, since equals is called on it.
        if (title.equals("")) {
            title = "";
        }
        // Unlike showAlertDialog, this dialog is not cancelable. A failing show is logged and the
        // dialog is still returned.
        Dialog ceDialog = createConfirmDialog(context, title, mess, okTitle, R.color.sub_menu_bgcolor
                , okListener, cancelTitle, R.color.sub_menu_bgcolor,
                cancelListener, false, null);
        try {
            ceDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ceDialog;
    }

    /**
     * 显示一个提示的Toast
     */
    public static void showToastRes(Context context, int title, int content, int duration) {
        // A resource id of 0 stands for empty text instead of a lookup; any other id goes through
        // context.getString.
        showToast(context, title == 0 ? "" : context.getString(title), content == 0 ? "" : context.getString(content), duration);
    }

    /**
     * 显示一个提示的Toast
     *
     * @param title    标题
     * @param context  上下文
     * @param content  内容
     * @param duration 显示时间,有Toast.LENGTH_SHORT和Toast.LENGTH_LONG两种
     */
    public static void showToast(Context context, String title, String content, int duration) {
        // The old toast reference is dropped first, so the posted block takes the makeToast path
        // and builds a new Toast.
        // The work hops to a pool thread and is then posted to the main looper; all Toast and view
        // work runs there under toastLock.
        ThreadPoolUtils.executeEx(() -> mainHandler.post(() -> {
            synchronized (toastLock) {
                toastRef = null;
                if (toastRef != null) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH
                            && toastRef.get() != null) {
                        toastRef.get().cancel();
                    }
                    if (toastRef.get() != null) {
                        showToastView(context, title, content, duration);
                    } else {
                        makeToast(context, title, content, duration);
                    }
                } else {
                    makeToast(context, title, content, duration);
                }
                if (toastRef != null && toastRef.get() != null)
                    toastRef.get().show();
            }
        }));
    }

    /**
     * Reuses the stored toast while its soft reference still holds it, giving it a new view; if
     * the reference was cleared or never set, makeToast builds a fresh one. On SDK versions below
     * ICE_CREAM_SANDWICH the old toast is cancelled first. Either way, the stored toast is shown
     * at the end.
     */
    public static void showToastSafe(Context context, String title, String content, int duration) {
        ThreadPoolUtils.executeEx(() -> mainHandler.post(() -> {
            synchronized (toastLock) {
                if (toastRef != null) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH
                            && toastRef.get() != null) {
                        toastRef.get().cancel();
                    }
                    if (toastRef.get() != null) {
                        showToastView(context, title, content, duration);
                    } else {
                        makeToast(context, title, content, duration);
                    }
                } else {
                    makeToast(context, title, content, duration);
                }
                if (toastRef != null && toastRef.get() != null)
                    toastRef.get().show();
            }
        }));
    }


    /**
     * 显示一个水平进度的Dialog
     */
    public static HorizontalProgressDialog showHorizontalProgress(Context context,
                                                                  String mess,
                                                                  boolean isCanceled, boolean isCanceledOnTouchOutside,
                                                                  DialogInterface.OnCancelListener cancelable) {
        // The second parameter goes to setIndeterminate and the third to setCancelable. The dialog
        // is shown and returned, and it is separate from the shared loading dialog.
        HorizontalProgressDialog ceDialog = new HorizontalProgressDialog(context);
        ceDialog.setMessage(mess);
        ceDialog.setIndeterminate(isCanceled);
        ceDialog.setCancelable(isCanceledOnTouchOutside);
        ceDialog.setOnCancelListener(cancelable);
        ceDialog.show();
        return ceDialog;
    }

    /**
     * 显示有ItemView 的Dialog
     */
    public static Dialog showListDialog(Context context, String title,
                                        CharSequence[] items, DialogInterface.OnClickListener listener) {
        // The dialog can be cancelled by back and by a touch outside, and it is shown at once.
        Dialog dialog = new ListViewDialog(context, title, items, listener);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }

    public static ExtProgressDialog showLoadingRes(Context context, @StringRes int message) {
        return showLoading(context, context.getString(message));
    }
    public static ExtProgressDialog showLoadingResCancelable(Context context,int message,boolean canceled, DialogInterface.OnCancelListener cancelListener) {
        // Passes the cancelable flag and listener through; they only apply when no shared loading
        // dialog exists yet.
        return showLoadingDialog(context,context.getString(message),canceled ,cancelListener);
    }

    public static ExtProgressDialog showLoading(Context context, String message) {
        // The listener dismisses only if the cancelled dialog is still the shared one, so a cancel
        // from a dialog already replaced leaves the current one alone.
        return showLoadingDialog(context, message, true, dialog -> {
            if (dialog == progressDialog) {
                dismissProgress();
            }
        });
    }


    /**
     * 显示loading dialog
     */
    public static ExtProgressDialog showLoadingDialog(Context context, String message, boolean canceable, DialogInterface.OnCancelListener cancelListener) {
        // Double-checked creation under the class lock. The message, cancelable flag and cancel
        // listener are set only when the dialog is built, so later calls re-show the existing
        // dialog with its first settings. For example, showLoading(ctx, "A") then showLoading(ctx,
        // "B") still shows "A" until dismissProgress runs.
        if (progressDialog == null) {
            synchronized (DialogToastUtils.class) {
                if (progressDialog == null) {
                    progressDialog = new ExtProgressDialog(context, R.style.vemultitrack_dialogNoDim);
                    progressDialog.setMessage(message);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setCancelable(canceable);
                    progressDialog.setOnCancelListener(cancelListener);
                }
            }
        }
        // A failing show is logged, not thrown, and the dialog is still returned.
        try {
            if (progressDialog != null) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return progressDialog;
    }

    public static ExtProgressDialog createProgressDialog(Context context, String message,
                                                         boolean indeterminate, boolean cancelable,
                                                         DialogInterface.OnCancelListener cancelListener) {
        // Builds a new, independent dialog on each call with the default theme. It is shown and
        // left for the caller to dismiss, since progressDialog never holds it.
        ExtProgressDialog ceDialog = new ExtProgressDialog(context);
        ceDialog.setMessage(message);
        ceDialog.setIndeterminate(indeterminate);
        ceDialog.setCancelable(cancelable);
        ceDialog.setOnCancelListener(cancelListener);
        ceDialog.show();
        return ceDialog;
    }


    public interface Cancelable {

        void cancel();

    }

}
