/*
 * Places an inflated watermark view inside a RelativeLayout when the export configuration holds a
 * watermark path, and positions it by gravity and offsets. Tapping the view or its close button
 * opens a removal dialog. Members get a confirm dialog; others get a membership dialog that can
 * route to the membership screen. Removal takes the view out of the layout and clears the
 * configured path. updateLayout and setHidden do nothing once the view is null or was never
 * created.
 */
package com.dalrivio.publik.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.publik.R;
import com.synerel.AppConfig;
import com.synerel.interfaces.RoutePath;
import com.synerel.utils.SysVipDialog;

public class WatermarkHandler {

    private String logTag = "WatermarkHandler";

    private View watermarkView;
    private Activity activity;
    private RelativeLayout parentLayout;
    private int watermarkWidth;
    private int watermarkHeight;
    private RelativeLayout containerLayout;
    private WatermarkHost host;

    /**
     * With an empty watermark path nothing is inflated, and watermarkView, activity and
     * parentLayout stay null; host and containerLayout are always stored.
     */
    public WatermarkHandler(Activity activity,
                            RelativeLayout containerLayout,
                            WatermarkHost host)
    {
        this.host = host;
        this.containerLayout = containerLayout;
        String watermarkPath = BaseSdkEntry.getSdkService().getExportConfig().getWatermarkPath();
        if(!TextUtils.isEmpty(watermarkPath)) {
            this.activity = activity;
            parentLayout = containerLayout;
            // Inflated with a null parent so that the layout params given to addView decide its
            // size; it stays INVISIBLE until updateLayout sets a visibility.
            watermarkView = LayoutInflater.from(activity).inflate(R.layout.watermark_layout, null);
            watermarkView.setVisibility(View.INVISIBLE);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            containerLayout.addView(watermarkView, layoutParams);
            watermarkView.findViewById(R.id.ivWatermarkClose).setOnClickListener(this::onCloseClick);
            watermarkView.findViewById(R.id.watermarkLayout).setOnClickListener(this::onLayoutClick);
            // Posted so the size is read after layout, since getWidth and getHeight return 0
            // before that.
            watermarkView.post(this::measureWatermark);
        }
    }


    private void onCloseClick(View v){
        showRemoveDialog();
    }

    private void onLayoutClick(View v){
        showRemoveDialog();
    }

    private void measureWatermark(){
        watermarkWidth = watermarkView.getWidth();
        watermarkHeight = watermarkView.getHeight();
    }


    /**
     * Membership is checked when the dialog opens and again in the positive listener, so a user
     * who became a member in the meantime removes the watermark instead of being routed away.
     */
    private void showRemoveDialog(){
        if(AppConfig.isVip()){
            DialogUtils.showAlertDialog(activity, R.string.alert_remove_watermark, R.string.del, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    removeWatermark();
                }
            }, R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }else{
            Activity context = activity;
            DialogInterface.OnClickListener goVipListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    if(AppConfig.isVip()){
                        removeWatermark();
                    }else{
                        // Opens the membership route from the activity for a result, with request
                        // code 1011.
                        ARouter.getInstance().build(RoutePath.getVipPath()).navigation(activity, 1011);
                    }
                }
            };

            DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                }
            };

            int height=0;
            // Without a host, the dialog receives height 0.
            if(host!=null)height=host.getWaterParentHeight();
            SysVipDialog.createAlertDialog(context,goVipListener,cancelListener, true,null,height);

        }
    }

    /**
     * Clearing the path on the shared export configuration means any handler built later inflates
     * no watermark.
     */
    public void removeWatermark(){
        parentLayout.removeView(watermarkView);
        BaseSdkEntry.getSdkService().getExportConfig().setWatermarkPath(null);
        watermarkView = null;
    }

    /**
     * The visibility is applied inside the posted runnable, together with the new layout params,
     * once the container has its current size.
     */
    public void updateLayout(final int visibility)
    {
        if(watermarkView==null)
        {
            return;
        }
         watermarkView.post(new Runnable() {
             @Override
             public void run() {
                 ExportConfiguration exportConfig = BaseSdkEntry.getSdkService().getExportConfig();
                 int containerWidth = containerLayout.getWidth();
                 int containerHeight = containerLayout.getHeight();

                 Rect containerRect = new Rect(0, 0, containerWidth, containerHeight);

                 int waterMarkGravity = exportConfig.mWatermarkGravity;
                 Rect watermarkRect = new Rect();
                 // A zero size means measureWatermark has not run yet or the view was not laid
                 // out, so the size is read again here.
                 if (watermarkWidth == 0 || watermarkHeight == 0) {
                     //必须先获取水印的宽 和高哦
                     watermarkWidth = watermarkView.getWidth();
                     watermarkHeight = watermarkView.getHeight();
                 }
                 // Gravity.apply fits a watermarkWidth by watermarkHeight box into the container
                 // using the configured gravity, then shifts it by xAdj and yAdj; gravity TOP|LEFT
                 // with a 100 by 40 mark and offsets 10 and 20 gives the rect from 10,20 to
                 // 110,60.
                 Gravity.apply(
                         waterMarkGravity,
                         watermarkWidth,
                         watermarkHeight,
                         containerRect,
                         exportConfig.xAdj,
                         exportConfig.yAdj,
                         watermarkRect
                 );

                 RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                         watermarkRect.width(),
                         watermarkRect.height()
                 );
                 // The new params carry no alignment rules, so RelativeLayout applies these
                 // margins from its top-left corner.
                 layoutParams.leftMargin = watermarkRect.left;
                 layoutParams.topMargin = watermarkRect.top;

                 watermarkView.setVisibility(visibility);
                 watermarkView.setLayoutParams(layoutParams);
             }
         });

    }



    /**
     * true hides the view with GONE, so it gives up its space; false shows it.
     */
    public void setHidden(boolean isInvisible)
    {
        if(watermarkView!=null)
        {
            watermarkView.setVisibility(isInvisible?View.GONE:View.VISIBLE);
        }
    }


    /**
     * Supplies the height passed to the membership dialog.
     */
    public interface WatermarkHost
    {
        int getWaterParentHeight();

    }
}
