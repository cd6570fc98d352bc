/*
 * A dialog shown during a media scan: a spinning icon, a text line with the path being scanned,
 * and one button. Scan progress arrives through the SelectionListener methods, which post messages
 * to a Handler so the views are changed on that Handler's thread. When the count arrives, the
 * animation stops, the result text is shown, the button label turns from cancel to confirm, and
 * the dialog becomes cancelable. On click, the button's current label decides whether the listener
 * gets onCancel or onConfirm, and the dialog is dismissed either way.
 */
package com.dalrivio.publik.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrivio.publik.R;
import com.dalrivio.publik.model.SelectionListener;

public class ScanMediaDialog extends Dialog implements SelectionListener {
    private Context context;
    private TextView cancelButton;
    private TextView mediaPathText;
    private ImageView finishIcon;
    private Animation scanAnimation;
    private ScanDialogListener listener;
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The label is the only state here. Before the scan ends it reads cancel; after
                // onScanFinished it reads sure, so onConfirm is called.
                if (cancelButton.getText().equals(getContext().getString(R.string.cancel))) {
                    listener.onCancel();
                } else {
                    listener.onConfirm();
                }
            }
            dismiss();
        }
    };
    /**
     * The no-argument Handler binds to the looper of the thread that builds the dialog. what 0
     * carries a path string, and what 1 carries the boxed count.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                mediaPathText.setText(msg.obj.toString());
            } else if (msg.what == 1) {
                onScanFinished((int) msg.obj);
            }
        }
    };
    private boolean scanVideo = false;

    public ScanMediaDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = LayoutInflater.from(context).inflate(R.layout.vepub_ve_scan_media_dialog, null);
        setContentView(contentView);
        // Back and outside taps cannot close the dialog while the scan runs. onScanFinished makes
        // it cancelable again.
        setCancelable(false);
        initViews();
    }

    public void initViews() {

        finishIcon = findViewById(R.id.iv_finishScan);
        // context must be an Activity for the cast in startScanAnimation, and finishIcon must
        // already be found here.
        startScanAnimation();
        mediaPathText = findViewById(R.id.tv_mediaPathName);
        cancelButton = findViewById(R.id.tv_cancelScan);
        cancelButton.setOnClickListener(cancelClickListener);
    }

    /**
     * Runs on the handler's thread. The animation is stopped first so the finish image does not
     * keep spinning.
     */
    public void onScanFinished(int videoCount) {
        if (scanAnimation != null) {
            scanAnimation.cancel();
            finishIcon.clearAnimation();
        }
        finishIcon.setImageResource(R.drawable.vepub_finish_scan);
        String endMessage = "";
        if (videoCount > 0) {
            // scanVideo picks video or music wording. A count of 0 uses the _0 strings, which have
            // no number.
            if (this.scanVideo) {
                endMessage = getContext().getString(R.string.scan_video_file_end_num, videoCount);
            } else {
                endMessage = getContext().getString(R.string.scan_music_file_end_num, videoCount);
            }
        } else {
            if (this.scanVideo) {
                endMessage = getContext().getString(R.string.scan_video_file_end_num_0);
            } else {
                endMessage = getContext().getString(R.string.scan_music_file_end_num_0);
            }
        }
        mediaPathText.setText(endMessage);
        // This label change is what makes the click listener call onConfirm rather than onCancel.
        cancelButton.setText(R.string.sure);
        setCancelable(true);
    }

    public void startScanAnimation() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                scanAnimation = AnimationUtils.loadAnimation(context, R.anim.scan_media);
                LinearInterpolator interpolator = new LinearInterpolator();
                scanAnimation.setInterpolator(interpolator);
                finishIcon.startAnimation(scanAnimation);
            }
        });

    }

    @Override
    public void dismiss() {
        // Stops the spin before closing so the animation does not outlive the dialog.
        if (scanAnimation != null) {
            scanAnimation.cancel();
            finishIcon.clearAnimation();
        }
        super.dismiss();
    }

    @Override
    public void onPathSelected(String name) {
        Message msg = handler.obtainMessage();
        msg.obj = name;
        msg.what = 0;
        // Drops path updates not yet handled, so a fast scan shows only the newest path.
        handler.removeMessages(0);
        handler.sendMessage(msg);
    }

    @Override
    public void onIndexSelected(int videoCount) {
        Message msg = handler.obtainMessage();
        msg.obj = videoCount;
        msg.what = 1;
        // Queued path updates (what 0) are dropped before the result message is sent.
        handler.removeMessages(0);
        handler.sendMessage(msg);
    }

    public void setListener(ScanDialogListener listener) {
        this.listener = listener;
    }

    public interface ScanDialogListener {
        void onCancel();

        void onConfirm();
    }
}
