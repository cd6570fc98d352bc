package com.dalrivio.publik.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dalrivio.publik.R;

/**
 * Export progress over a picture of the video being made: a HorizontalProgressDialog that also
 * shows a cover.
 */
public class LoadingDialog2 extends HorizontalProgressDialog {

    /**
     * Told when the cancel button (or back) is pressed; the dialog stays open.
     */
    public interface OnCancelClickListener extends CancelListener {
    }

    private Bitmap cover;
    private ImageView coverView;

    public LoadingDialog2(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        coverView = findViewById(R.id.ivCover);
        setCover(cover);
    }

    public void setCover(Bitmap bitmap) {
        cover = bitmap;
        if (coverView != null) {
            coverView.setImageBitmap(bitmap);
            coverView.setVisibility(bitmap == null ? View.GONE : View.VISIBLE);
        }
    }

    public void setThumbnail(Bitmap bitmap) {
        setCover(bitmap);
    }

    public void setBackgroundImage(Bitmap bitmap) {
        setCover(bitmap);
    }

    public void setMaxProgress(int max) {
        setMax(max);
    }

    public void setCurrentProgress(int progress) {
        setProgress(progress);
    }

    public void setOnCancelClickListener(OnCancelClickListener listener) {
        setCancelListener(listener);
    }

    public void setCancelAction(OnCancelClickListener listener) {
        setCancelListener(listener);
    }
}
