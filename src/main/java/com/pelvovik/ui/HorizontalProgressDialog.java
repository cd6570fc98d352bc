/*
 * Shows a full-screen, transparent-window progress dialog with a cover image, a percentage label
 * and a cancel icon. The maximum, message and indeterminate flag are kept in fields until onCreate
 * inflates the views and applies them. setProgress and setBitmap write straight to views assigned
 * in onCreate, so they need the dialog to have been created. Both the cancel icon and the back key
 * go to the optional cancel listener.
 */
package com.pelvovik.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvovik.R;

import java.math.BigDecimal;

public class HorizontalProgressDialog extends Dialog {

    private ImageView cancelView;
    private int max = 100;
    private String message;
    private boolean indeterminate;
    private int progress = 0;
    private TextView progressText;
    private ExportImageView coverImage;
    private Bitmap bitmap;

    public HorizontalProgressDialog(Context context){
        super(context, R.style.vemultitrack_dialog);
    }

    public int getMax() {
        return max;
    }

    /**
     * Does nothing before onCreate, because cancelView is assigned there. Hiding the icon does not
     * stop the back key from reaching the listener.
     */
    public void hideCancel(){
        if (cancelView!=null){
            cancelView.setVisibility(View.GONE);
        }
    }

    /**
     * When a listener is set, the back key does not dismiss the dialog; the listener decides what
     * happens. Without a listener, the default handling runs.
     */
    public void onBackPressed(){
        if(cancelListener != null){
            cancelListener.onCancel();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater
                .from(getContext());
        View view = inflater.inflate(R.layout.veuisdk_horizontal_progress_dialog, null);
        coverImage = view.findViewById(R.id.iv_cover);
        progressText = view.findViewById(R.id.tvExportProgress);
        cancelView = view.findViewById(R.id.ivCancelExport);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null){
                    cancelListener.onCancel();
                }
            }
        });
        setMessage(message);
        setContentView(view);
        setIndeterminate(indeterminate);
        // When indeterminate, the stored progress is not applied and the label keeps whatever text
        // the layout defines.
        if (!indeterminate) {
            setProgress(progress);
        }
        // The content is set before super.onCreate. The window settings that follow make the
        // transparent window fill the screen with its content centered.
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null){
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Only the first bitmap is kept, and later calls are ignored even with a different image. It
     * relies on coverImage, which is assigned in onCreate.
     */
    public void setBitmap(Bitmap bitmap) {
        if (this.bitmap == null){
            this.bitmap = bitmap;
            coverImage.setImageBitmap(bitmap);
            coverImage.invalidate();
        }
    }

    public void setIndeterminate(boolean indeterminate){
        this.indeterminate = indeterminate;
    }

    /**
     * Re-applies the current progress against the new maximum once the views exist.
     */
    public void setMax(int max){
        this.max = max;
        if (progressText != null) {
            setProgress(progress);
        }
    }

    public void setMessage(String message){
        this.message = message;
    }

    /**
     * Shared by the cancel icon and the back key. When null, the back key falls through to the
     * default handling.
     */
    private onCancelClickListener cancelListener = null;

    public void setOnCancelClickListener(onCancelClickListener listener){
        cancelListener = listener;
    }

    public void setProgress(int progress) {
        // Clamps to the range 0 to max. For example, with max 200, a progress of 50 gives 25.0 and
        // shows "25%", while 250 is clamped to 200 and shows "100%".
        this.progress = Math.max(0, Math.min(max, progress));

        double percent = (double)this.progress/max*100;
        BigDecimal bd = new BigDecimal(percent);
        // BigDecimal.intValue truncates, so 33.7 shows "33%", matching the int cast passed to the
        // cover image.
        progressText.setText(bd.intValue()+"%");
        coverImage.setProgress((int) (percent));
    }

    public interface onCancelClickListener{
        void onCancel();
    }
}
