/*
 * Shows a non-cancellable dialog with a spinning image while media is scanned, then a result line
 * and a confirm button. A scanner reports through the StringIntCallback methods, which may run on
 * any thread; they post messages to a Handler created with the dialog, and it updates the views on
 * that thread. The views are looked up in onCreate, so reports should only arrive after the dialog
 * is shown. The button's label decides whether a tap reports cancel or confirm to the
 * ScanCallback.
 */
package com.pelvovik.utils;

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

import com.pelvovik.R;
import com.pelvovik.listener.StringIntCallback;

public class ScanMediaDialog extends Dialog implements StringIntCallback {
    private Context context;
    private ScanCallback callback;
    private TextView pathText;//开始扫描的路径以及扫描后本地找到的视频数量
    private TextView cancelText;//取消或完成的按钮
    private Animation scanAnimation = null;//扫描动画
    private ImageView finishImage;//扫描结束后的结束图片

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (callback != null) {
                // The label is still the cancel string until showFinishState swaps it to the sure
                // string, so before the scan ends a tap cancels and afterwards it confirms; either
                // way the dialog is dismissed.
                if (cancelText.getText().equals(getContext().getString(R.string.cancel))) {
                    callback.cancel();
                } else {
                    callback.onConfirm();
                }
            }
            dismiss();
        }
    };

    public ScanMediaDialog(Context context) {
        super(context, R.style.vemultitrack_dialog);
        this.context = context;
    }

    /**
     * Created with no Looper argument, so it is bound to the thread that constructs the dialog,
     * which must have a Looper.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    pathText.setText(msg.obj.toString());
                    break;
                case 1:
                    showFinishState((int) msg.obj);
                    break;
            }
        }
    };

    @Override
    public void onString(String filePath) {//开始扫描的路径
        Message message = handler.obtainMessage();
        message.obj = filePath;
        message.what = 0;
        // Pending path updates are dropped so only the newest path waits in the queue.
        handler.removeMessages(0);
        handler.sendMessage(message);
    }

    @Override
    public void onInt(int fileNum) {//扫描后本地找到的视频数量
        Message message = handler.obtainMessage();
        message.obj = fileNum;
        message.what = 1;
        // Also drops queued path updates, so stale paths are not shown before the result.
        handler.removeMessages(0);
        handler.sendMessage(message);
    }

    public void showFinishState(int fileNum) {//扫描结束后状态显示
        if (scanAnimation != null) {//清除扫描图的动画
            scanAnimation.cancel();
            finishImage.clearAnimation();
        }
        finishImage.setImageResource(R.drawable.finish_scan);//将扫描图片置为结束图片

        String resultStr;//扫描结束的文字显示
        // A positive count uses the strings that take the number as a format argument; zero or a
        // negative count uses the plain variants, and videoMode chooses between video and music
        // wording.
        if (fileNum > 0) {
            if (videoMode) {
                resultStr = getContext().getString(R.string.scan_video_file_end_num, fileNum);
            } else {
                resultStr = getContext().getString(R.string.scan_music_file_end_num, fileNum);
            }
        } else {
            if (videoMode) {
                resultStr = getContext().getString(R.string.scan_video_file_end_num_0);
            } else {
                resultStr = getContext().getString(R.string.scan_music_file_end_num_0);
            }
        }
        pathText.setText(resultStr);
        cancelText.setText(R.string.sure);//取消按钮的文字变为完成按钮
        // Only now can back dismiss the dialog; onCreate made it non-cancellable for the scan.
        setCancelable(true);//设置按一次退出
    }

    @Override
    public void dismiss() {

        if (scanAnimation != null) {//dismiss时也要清除一下动画
            scanAnimation.cancel();
            finishImage.clearAnimation();
        }

        super.dismiss();
    }

    public void initViews() {
        finishImage = findViewById(R.id.iv_finishScan);//扫描结束图

        startScanAnimation();

        pathText = findViewById(R.id.tv_mediaPathName);//扫描路径名称以及结束后的媒体数量
        cancelText = findViewById(R.id.tv_cancelScan);//取消以及扫描结束后的完成按钮
        cancelText.setOnClickListener(cancelClickListener);
    }

    public void startScanAnimation() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                scanAnimation = AnimationUtils.loadAnimation(context, R.anim.scan_media);
                LinearInterpolator linearInterpolator = new LinearInterpolator();
                scanAnimation.setInterpolator(linearInterpolator);
                finishImage.startAnimation(scanAnimation);
            }
        });

    }

    public void setScanCallback(ScanCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.veuisdk_scan_media_dialog, null);
        setContentView(v);
        setCancelable(false);
        initViews();
    }

    private boolean videoMode = false;

    public interface ScanCallback {
        void onConfirm();

        void cancel();
    }
}
