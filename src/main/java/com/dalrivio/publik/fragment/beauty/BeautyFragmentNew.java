/*
 * Runs a two-view beauty adjustment panel. One view has a single degree bar whose meaning follows
 * the selected item (pos 1 to 6); the other has fourteen shape bars that each edit one signed
 * facial value on a BeautyFace. Bar changes go either to the controller's levels or straight into
 * the BeautyFace it returns, followed by a refresh; initFiveSeeds and showFilterDegree push values
 * back from the controller into the bars. The reset button zeroes everything, while the contrast
 * button zeroes it only while held and then restores it.
 */
package com.dalrivio.publik.fragment.beauty;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tradplus.ads.BeautyFace;
import com.dalrivio.publik.R;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.camera.ui.ExtSeekBar3;

/**
 * 美化的调节面板
 */
public class BeautyFragmentNew extends BaseFragment {

    /**
     * Selected degree item: 1 beauty, 2 whitening, 3 ruddy, 4 detail, 5 big eye, 6 face lift, as
     * set by the radioGroup listener. For items 1 to 3 the same number is passed as the index to
     * controller.setLevel and getLevel.
     */
    private int pos = 1;
    /**
     * BeautyFace last fetched from controller.getParams() by initFiveSeeds or showFilterDegree.
     * The shape listeners write into it directly and skip all work while it is null.
     */
    private BeautyFace params;
    /**
     * Recorded by setBeautyMode; which panel is visible is driven by the container visibility set
     * there.
     */
    private boolean beautyMode = false;
    /**
     * Cached degree levels in 0..1. The saved copies hold the
     * values in force when contrast was pressed.
     */
    private float beauty, whitening, ruddy, fine, savedBeauty, savedWhitening, savedRuddy, savedFine;
    /**
     * Supplied through setController. The reset and contrast handlers call it without a null
     * check, so it must be set before those buttons are used.
     */
    private BeautyController controller;
    /**
     * One bar shared by all six degree items. Its progress is re-read from the matching cached
     * value or controller level whenever pos changes.
     */
    private ExtSeekBar3 degreeBar;
    private TextView text, btnReset, btnContrast;
    private RadioButton rbFilterLookup;
    private RadioButton rbFilterConfig;
    private ExtSeekBar3 bar, barw, barh, barforehead, barnosew, barnoseh, barsmile, eyeTilt, eyedistance, eyeSizeW, eyeSizeH,
            mouthUpper, mouthLower, mouthSizeW;
    private float savedBeauty_big_eye, savedBeauty_lift_face;//保存的大眼, 瘦脸程度
    /**
     * Live big-eye and face-lift levels in 0..1, cached from the degree bar at pos 5 and 6 and
     * used to restore the bar when those items are picked again.
     */
    private float beauty_big_eye, beauty_lift_face;
    /**
     * 对比时暂存当前效果
     */
    private final BeautyFace noEfct = new BeautyFace(0, 1, null, null);
    // 切换人脸
    private TextView switch_face;

    /**
     * Takes no arguments; the controller is attached afterwards through setController.
     */
    public static BeautyFragmentNew newInstance() {
        return new BeautyFragmentNew();
    }

    /**
     * Switches between the beauty panel and the five-senses panel by toggling four containers and
     * checking the first button of the chosen group.
     */
    public void setBeautyMode(boolean beautyMode) {
        this.beautyMode = beautyMode;
        if (beautyMode) {

            // 切换人脸
            switch_face.setEnabled(beautyMode ? false : true);

            // The beauty panel shows hsv_beauty and ll_beauty and hides the five-senses pair; the
            // else branch does the opposite, so one pair is visible at a time.
            $(R.id.hsv_beauty).setVisibility(View.VISIBLE);
            $(R.id.ll_five).setVisibility(View.GONE);
            $(R.id.ll_beauty).setVisibility(View.VISIBLE);
            $(R.id.hsv_senses).setVisibility(View.GONE);
            // pos is set at once so that the posted progress update reads the beauty item. The
            // posted check also fires the radioGroup listener, which sets pos to 1 again.
            pos = 1;
            RadioButton rb = $(R.id.btn_beauty);
            // Both posts run after the current call returns, when the view's message queue reaches
            // them. setChecked triggers the radioGroup listener, and setDegreeBarProgress restores
            // the bar from beauty.
            rb.post(() -> rb.setChecked(true));
            degreeBar.post(() -> setDegreeBarProgress());
            text.setText(R.string.camare_fu_beauty);
        } else {
            // 进入五官面板了，如果有大于1张脸，就可以切换脸了
            if (controller != null) {
                // Face switching only turns on with more than one face. With one face or none, the
                // button keeps its previous state, which after beauty mode is disabled.
                if (controller.getFaceCount() > 1) {
                    switch_face.setEnabled(true);
                }
            }

            $(R.id.hsv_beauty).setVisibility(View.GONE);
            $(R.id.ll_five).setVisibility(View.VISIBLE);
            $(R.id.ll_beauty).setVisibility(View.GONE);
            $(R.id.hsv_senses).setVisibility(View.VISIBLE);
            RadioButton bt = $(R.id.btn_beauty_shape);
            // Checking the face-shape button fires the rg_menu listener, which hides every shape
            // bar and shows bar. bar is also made visible directly below, without waiting for the
            // post.
            bt.post(() -> bt.setChecked(true));
            bar.setVisibility(View.VISIBLE);

            text.setText(R.string.fu_five_senses);
        }
    }

    /**
     * Converts the cached beauty fraction to bar units, truncating: 0.456 on a max of 100 gives
     * 45. Because setProgress is not a user change, the degree listener ignores it and nothing is
     * written back.
     */
    private void setDegreeBarProgress() {
        //恢复滤镜程度
        degreeBar.setProgress((int) (beauty * degreeBar.getMax()));
    }

    /**
     * Null-safe wrapper around controller.refresh(), called after each change to params or levels
     * so the effect is redrawn.
     */
    private void refreshEffect() {
        if (controller != null) {
            controller.refresh();
        }
    }

    /**
     * Wires the mode buttons, reset, contrast, face switching and the shape menu, then opens the
     * panel in beauty mode.
     */
    private void initView() {
        rbFilterLookup = $(R.id.rbFilterLookup);
        // rbFilterLookup opens the five-senses panel and rbFilterConfig opens the beauty panel.
        rbFilterLookup.setOnClickListener(v -> setBeautyMode(false));

        rbFilterConfig = $(R.id.rbFilterConfig);
        rbFilterConfig.setOnClickListener(v -> setBeautyMode(true));


        $(R.id.ivSure).setOnClickListener(v -> {
        });
        $(R.id.ivCancel).setOnClickListener(v -> {
        });

        text = $(R.id.tvBottomTitle);
        text.setText(R.string.camare_fu_beauty);


        btnReset = $(R.id.btnReset);
        btnContrast = $(R.id.btnContrast);
        // Both buttons start disabled. onStartTrackingTouch on any bar enables them, so they only
        // become active after the user drags a bar.
        btnReset.setEnabled(false);//重设按钮
        btnContrast.setEnabled(false);//对比按钮
        // Reset returns every value to neutral and disables both buttons again until the next
        // drag.
        btnReset.setOnClickListener(v -> {
            btnReset.setEnabled(false);
            btnContrast.setEnabled(false);
            // resetFaceAdjustment() and resetFiveSenses() are called on either side of
            // initFiveSeeds(). That method reassigns params from controller.getParams(), so the
            // second null check may see a different object than this one.
            if (params != null) {
                params.resetFaceAdjustment();
            }
            initFiveSeeds();
            if (params != null) {
                params.resetFiveSenses();
            }
            // The second pass redraws the bars after the five-senses values are cleared. With
            // params null, both passes set every shape bar to 50.
            initFiveSeeds();
            //所有程度恢复默认
            beauty = 0;
            savedBeauty = 0;
            whitening = 0;
            savedWhitening = 0;
            ruddy = 0;
            savedRuddy = 0;
            fine = 0;
            savedFine = 0;
            beauty_big_eye = 0;
            savedBeauty_big_eye = 0;
            beauty_lift_face = 0;
            savedBeauty_lift_face = 0;

            // Only indexes 1 to 3 are zeroed on the controller here. These calls dereference
            // controller without a check.
            controller.setLevel(0, 1);
            controller.setLevel(0, 2);
            controller.setLevel(0, 3);
            //初始化程度
            showFilterDegree();
            refreshEffect();
        });

        /**
         * 对比视频。
         * ，去掉美颜效果
         * */
        btnContrast.setOnTouchListener((view, motionEvent) -> {
            // ACTION_DOWN snapshots the current look and clears it, and ACTION_UP or ACTION_CANCEL
            // restores the snapshot. The bare image therefore shows only while the button is held.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                //暂时去掉美颜效果。
                {
                    //将之前的效果暂存

                    noEfct.copyValuesFrom(params);

                    // The cached levels are copied aside so that the release branch can hand them
                    // back to the controller.
                    savedBeauty = beauty;
                    savedWhitening = whitening;
                    savedRuddy = ruddy;
                    savedFine = fine;

                    // 清零
                    controller.setLevel(0, 1);
                    controller.setLevel(0, 2);
                    controller.setLevel(0, 3);

                    if (params != null) {
                        // 清零
                        params.resetFaceAdjustment();
                        params.resetFiveSenses();
                    }
                    // refreshAll re-reads params and levels, so the bars show the cleared values
                    // while the button is pressed.
                    refreshAll();
                }
                refreshEffect();
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                    || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                {
                    //恢复之前保存的效果
                    if (params != null) {
                        // Restores params from the snapshot taken on press. The saved levels are
                        // then handed back to the controller for indexes 1 to 3.
                        params.copyValuesFrom(noEfct);
                    }

                    controller.setLevel(savedBeauty, 1);
                    controller.setLevel(savedWhitening, 2);
                    controller.setLevel(savedRuddy, 3);

                    // With the values restored, refreshAll moves the bars back to where they were
                    // before the press.
                    refreshAll();
                }
                refreshEffect();
            }
            // Returning true consumes every event, which keeps the later ACTION_UP or
            // ACTION_CANCEL of the same gesture coming to this listener.
            return true;
        });

        // 切换人脸
        switch_face = $(R.id.switch_face);
        // Calls controller.reset(), the call the interface marks as switching faces. This button
        // is enabled only with more than one face, on the big-eye and face-lift items or in the
        // five-senses panel.
        switch_face.setOnClickListener(v -> {
            if (controller != null) controller.reset();
        });

        // Must follow the switch_face assignment above, because setBeautyMode dereferences
        // switch_face.
        setBeautyMode(true);
        RadioGroup rg_menu = $(R.id.rg_menu);
        // All shape bars are hidden first, then the one matching the checked button is shown, so
        // at most one is visible. A checked id with no branch leaves every bar hidden.
        rg_menu.setOnCheckedChangeListener((group, checkedId) -> {
            bar.setVisibility(View.GONE);
            barw.setVisibility(View.GONE);
            barh.setVisibility(View.GONE);
            barforehead.setVisibility(View.GONE);
            barnosew.setVisibility(View.GONE);
            barnoseh.setVisibility(View.GONE);
            barsmile.setVisibility(View.GONE);
            eyeTilt.setVisibility(View.GONE);
            eyedistance.setVisibility(View.GONE);
            eyeSizeW.setVisibility(View.GONE);
            eyeSizeH.setVisibility(View.GONE);
            mouthUpper.setVisibility(View.GONE);
            mouthLower.setVisibility(View.GONE);
            mouthSizeW.setVisibility(View.GONE);
            if (R.id.btn_beauty_shape == checkedId) {
                bar.setVisibility(View.VISIBLE);
            } else if (R.id.btn_beauty_chin_width == checkedId) {
                barw.setVisibility(View.VISIBLE);
            } else if (R.id.btn_beauty_chin_height == checkedId) {
                barh.setVisibility(View.VISIBLE);
            } else if (R.id.btn_beauty_nose_width == checkedId) {
                barnosew.setVisibility(View.VISIBLE);
            } else if (R.id.btn_beauty_nose_height == checkedId) {
                barnoseh.setVisibility(View.VISIBLE);
            } else if (R.id.btn_beauty_smile == checkedId) {
                barsmile.setVisibility(View.VISIBLE);
            } else if (R.id.btn_beauty_eye_tilt == checkedId) {
                eyeTilt.setVisibility(View.VISIBLE);
            } else if (R.id.btn_beauty_eye_distance == checkedId) {
                eyedistance.setVisibility(View.VISIBLE);
            } else if (R.id.btn_beauty_eye_width == checkedId) {
                eyeSizeW.setVisibility(View.VISIBLE);
            } else if (R.id.btn_beauty_eye_height == checkedId) {
                eyeSizeH.setVisibility(View.VISIBLE);
            } else if (R.id.btn_beauty_mouth_upper == checkedId) {
                mouthUpper.setVisibility(View.VISIBLE);
            } else if (R.id.btn_beauty_mouth_lower == checkedId) {
                mouthLower.setVisibility(View.VISIBLE);
            } else if (R.id.btn_beauty_mouth_width == checkedId) {
                mouthSizeW.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Looks up the fourteen shape bars and gives each the same listener pattern, which maps
     * progress to a signed value in -1..1 around the bar's midpoint.
     */
    private void initShapeBars() {
        bar = $(R.id.bar_face_shape);
        barw = $(R.id.bar_chin_w);
        barh = $(R.id.bar_chin_h);
        barforehead = $(R.id.bar_forehead);
        barnosew = $(R.id.bar_nose_w);
        barnoseh = $(R.id.bar_nose_h);
        barsmile = $(R.id.bar_smile);
        eyeTilt = $(R.id.eye_tilt);
        eyedistance = $(R.id.eye_distance);
        eyeSizeW = $(R.id.eye_size_w);
        eyeSizeH = $(R.id.eye_size_h);
        mouthUpper = $(R.id.mouth_upper);
        mouthLower = $(R.id.mouth_lower);
        mouthSizeW = $(R.id.mouth_width);
        // Every bar gets setLeftValue(0.5F). The listeners likewise treat half of getMax() as the
        // zero point.
        bar.setLeftValue(0.5F);
        barw.setLeftValue(0.5F);
        barh.setLeftValue(0.5F);
        barforehead.setLeftValue(0.5F);
        barnosew.setLeftValue(0.5F);
        barnoseh.setLeftValue(0.5F);

        barsmile.setLeftValue(0.5F);
        eyeTilt.setLeftValue(0.5F);
        eyedistance.setLeftValue(0.5F);
        eyeSizeW.setLeftValue(0.5F);
        eyeSizeH.setLeftValue(0.5F);
        mouthUpper.setLeftValue(0.5F);
        mouthLower.setLeftValue(0.5F);
        mouthSizeW.setLeftValue(0.5F);


        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only user drags are applied, so setProgress calls made by initFiveSeeds never
                // write back into params. With max 100, left is 50: progress 75 gives (75-50)/50 =
                // 0.5, progress 20 gives (20-50)/50 = -0.6, and 50 gives 0.
                if (b && BeautyFragmentNew.this.params != null) {
                    float left = seekBar.getMax() * 0.5F;
                    float v;
                    // Since left is exactly half of max, both branches divide by the same amount.
                    // A value of i equal to left falls into the else branch and gives 0.
                    if (i > left) {
                        v = (i - left) / (seekBar.getMax() - left);
                    } else {
                        v = (i - left) / left;
                    }
                    BeautyFragmentNew.this.params.setFaceLift(v);
                    BeautyFragmentNew.this.refreshEffect();
                }
            }

            // Any touch on a bar enables reset and contrast, even if the value does not end up
            // changing.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                btnReset.setEnabled(true);
                btnContrast.setEnabled(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        barw.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Same mapping as the face-shape bar, written to chin width: max 100 and progress
                // 90 give (90-50)/50 = 0.8.
                if (b && BeautyFragmentNew.this.params != null) {
                    float left = seekBar.getMax() * 0.5F;
                    float v;
                    if (i > left) {
                        v = (i - left) / (seekBar.getMax() - left);
                    } else {
                        v = (i - left) / left;
                    }
                    BeautyFragmentNew.this.params.setChinWidth(v);
                    BeautyFragmentNew.this.refreshEffect();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                btnReset.setEnabled(true);
                btnContrast.setEnabled(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        barh.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // For chin height, progress 10 of 100 gives (10-50)/50 = -0.8.
                if (b && BeautyFragmentNew.this.params != null) {
                    float left = seekBar.getMax() * 0.5F;
                    float v;
                    if (i > left) {
                        v = (i - left) / (seekBar.getMax() - left);
                    } else {
                        v = (i - left) / left;
                    }

                    BeautyFragmentNew.this.params.setChinHeight(v);
                    BeautyFragmentNew.this.refreshEffect();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                btnReset.setEnabled(true);
                btnContrast.setEnabled(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        barforehead.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Forehead uses the same signed mapping. Progress 0 gives -1, the lowest value any
                // of these bars can send.
                if (b && BeautyFragmentNew.this.params != null) {
                    float left = seekBar.getMax() * 0.5F;
                    float v;
                    if (i > left) {
                        v = (i - left) / (seekBar.getMax() - left);
                    } else {
                        v = (i - left) / left;
                    }
                    BeautyFragmentNew.this.params.setForehead(v);
                    BeautyFragmentNew.this.refreshEffect();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                btnReset.setEnabled(true);
                btnContrast.setEnabled(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        barnosew.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress 60 of 100 gives 0.2 for nose width, and refreshEffect redraws on each
                // step of the drag, not only when it ends.
                if (b && BeautyFragmentNew.this.params != null) {
                    float left = seekBar.getMax() * 0.5F;
                    float v;
                    if (i > left) {
                        v = (i - left) / (seekBar.getMax() - left);
                    } else {
                        v = (i - left) / left;
                    }
                    BeautyFragmentNew.this.params.setNoseWidth(v);
                    BeautyFragmentNew.this.refreshEffect();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                btnReset.setEnabled(true);
                btnContrast.setEnabled(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        barnoseh.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // For nose height, progress 35 of 100 gives (35-50)/50 = -0.3.
                if (b && BeautyFragmentNew.this.params != null) {
                    float left = seekBar.getMax() * 0.5F;
                    float v;
                    if (i > left) {
                        v = (i - left) / (seekBar.getMax() - left);
                    } else {
                        v = (i - left) / left;
                    }
                    BeautyFragmentNew.this.params.setNoseHeight(v);
                    BeautyFragmentNew.this.refreshEffect();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                btnReset.setEnabled(true);
                btnContrast.setEnabled(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        barsmile.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // For smile, progress 100 of 100 gives 1, the highest value these bars send.
                if (b && BeautyFragmentNew.this.params != null) {
                    float left = seekBar.getMax() * 0.5F;
                    float v;
                    if (i > left) {
                        v = (i - left) / (seekBar.getMax() - left);
                    } else {
                        v = (i - left) / left;
                    }
                    BeautyFragmentNew.this.params.setSmile(v);
                    BeautyFragmentNew.this.refreshEffect();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                btnReset.setEnabled(true);
                btnContrast.setEnabled(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        eyeTilt.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // For eye tilt, progress 45 of 100 gives -0.1. Nothing is written while params is
                // still null.
                if (b && BeautyFragmentNew.this.params != null) {
                    float left = seekBar.getMax() * 0.5F;
                    float v;
                    if (i > left) {
                        v = (i - left) / (seekBar.getMax() - left);
                    } else {
                        v = (i - left) / left;
                    }
                    BeautyFragmentNew.this.params.setEyeTilt(v);
                    BeautyFragmentNew.this.refreshEffect();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                btnReset.setEnabled(true);
                btnContrast.setEnabled(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        eyedistance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // For eye distance, progress 70 of 100 gives 0.4.
                if (b && BeautyFragmentNew.this.params != null) {
                    float left = seekBar.getMax() * 0.5F;
                    float v;
                    if (i > left) {
                        v = (i - left) / (seekBar.getMax() - left);
                    } else {
                        v = (i - left) / left;
                    }
                    BeautyFragmentNew.this.params.setEyeDistance(v);
                    BeautyFragmentNew.this.refreshEffect();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                btnReset.setEnabled(true);
                btnContrast.setEnabled(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        eyeSizeW.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // For eye width, progress 25 of 100 gives -0.5.
                if (b && BeautyFragmentNew.this.params != null) {
                    float left = seekBar.getMax() * 0.5F;
                    float v;
                    if (i > left) {
                        v = (i - left) / (seekBar.getMax() - left);
                    } else {
                        v = (i - left) / left;
                    }
                    BeautyFragmentNew.this.params.setEyeWidth(v);
                    BeautyFragmentNew.this.refreshEffect();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                btnReset.setEnabled(true);
                btnContrast.setEnabled(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        eyeSizeH.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // For eye height, progress 55 of 100 gives 0.1.
                if (b && BeautyFragmentNew.this.params != null) {
                    float left = seekBar.getMax() * 0.5F;
                    float v;
                    if (i > left) {
                        v = (i - left) / (seekBar.getMax() - left);
                    } else {
                        v = (i - left) / left;
                    }
                    BeautyFragmentNew.this.params.setEyeHeight(v);
                    BeautyFragmentNew.this.refreshEffect();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                btnReset.setEnabled(true);
                btnContrast.setEnabled(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mouthUpper.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // For the upper mouth, progress 80 of 100 gives 0.6.
                if (b && BeautyFragmentNew.this.params != null) {
                    float left = seekBar.getMax() * 0.5F;
                    float v;
                    if (i > left) {
                        v = (i - left) / (seekBar.getMax() - left);
                    } else {
                        v = (i - left) / left;
                    }
                    BeautyFragmentNew.this.params.setMouthUpper(v);
                    BeautyFragmentNew.this.refreshEffect();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                btnReset.setEnabled(true);
                btnContrast.setEnabled(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mouthLower.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // For the lower mouth, progress 40 of 100 gives -0.2.
                if (b && BeautyFragmentNew.this.params != null) {
                    float left = seekBar.getMax() * 0.5F;
                    float v;
                    if (i > left) {
                        v = (i - left) / (seekBar.getMax() - left);
                    } else {
                        v = (i - left) / left;
                    }
                    BeautyFragmentNew.this.params.setMouthLower(v);
                    BeautyFragmentNew.this.refreshEffect();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                btnReset.setEnabled(true);
                btnContrast.setEnabled(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mouthSizeW.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // For mouth width, progress 95 of 100 gives 0.9, followed by an immediate redraw.
                if (b && BeautyFragmentNew.this.params != null) {
                    float left = seekBar.getMax() * 0.5F;
                    float v;
                    if (i > left) {
                        v = (i - left) / (seekBar.getMax() - left);
                    } else {
                        v = (i - left) / left;
                    }
                    BeautyFragmentNew.this.params.setMouthWidth(v);
                    BeautyFragmentNew.this.refreshEffect();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                btnReset.setEnabled(true);
                btnContrast.setEnabled(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Builds the degree bar and the item selector. Selecting an item sets pos, restores the bar
     * from the cached fraction and decides whether face switching is allowed.
     */
    private void initDegreeBar() {
        degreeBar = $(R.id.sb_degree);
        RadioGroup rg_switch = $(R.id.radioGroup);
        rg_switch.setOnCheckedChangeListener((group, checkedId) -> {
            // Items 1 to 4 disable face switching; items 5 and 6 enable it only when there is more
            // than one face.
            if (R.id.btn_beauty == checkedId) {
                pos = 1;
                switch_face.setEnabled(false);
                // A cached 0.35 on a max of 100 gives progress 35. This programmatic setProgress
                // is ignored by the listener below.
                degreeBar.setProgress((int) (beauty * degreeBar.getMax()));
                degreeBar.setVisibility(View.VISIBLE);
            } else if (R.id.btn_whitening == checkedId) {
                pos = 2;
                switch_face.setEnabled(false);
                degreeBar.setProgress((int) (whitening * degreeBar.getMax()));
                degreeBar.setVisibility(View.VISIBLE);
            } else if (R.id.btn_ruddy == checkedId) {
                pos = 3;
                switch_face.setEnabled(false);
                degreeBar.setProgress((int) (ruddy * degreeBar.getMax()));
                degreeBar.setVisibility(View.VISIBLE);
            } else if (R.id.btn_detail == checkedId) {
                switch_face.setEnabled(false);
                pos = 4;
                degreeBar.setProgress((int) (fine * degreeBar.getMax()));
                degreeBar.setVisibility(View.VISIBLE);
            } else if (R.id.btn_big_eye == checkedId) {
                // The face count is re-read on every selection, so a change in face count is
                // picked up the next time the item is chosen.
                if (controller != null) {
                    if (controller.getFaceCount() > 1) {
                        switch_face.setEnabled(true);
                    }
                }
                pos = 5;
                degreeBar.setProgress((int) (beauty_big_eye * degreeBar.getMax()));
                degreeBar.setVisibility(View.VISIBLE);
            } else if (R.id.btn_face_lift == checkedId) {
                if (controller != null) {
                    if (controller.getFaceCount() > 1) {
                        switch_face.setEnabled(true);
                    }
                }
                pos = 6;
                degreeBar.setProgress((int) (beauty_lift_face * degreeBar.getMax()));
                degreeBar.setVisibility(View.VISIBLE);
            }
        });
        degreeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Requires a user change, a non-null params and a controller. per is progress
                // divided by max as a float, so 30 of 100 gives 0.3.
                if (b && BeautyFragmentNew.this.params != null && controller != null) {
                    float per = progress / (seekBar.getMax() + 0f);
                    // Levels 1 to 3 go to the controller by index, while big eye and face lift go
                    // into params. The cached field for the item is updated after that.
                    if (pos == 1 || pos == 2 || pos == 3) {
                        controller.setLevel(per, pos);
                    } else if (pos == 5) {
                        BeautyFragmentNew.this.params.setBigEyes(per);
                    } else if (pos == 6) {
                        BeautyFragmentNew.this.params.setFaceLiftLevel(per);
                    }
                    if (pos == 1) {
                        beauty = per;
                    } else if (pos == 2) {
                        whitening = per;
                    } else if (pos == 3) {
                        ruddy = per;
                    } else if (pos == 4) {
                        // fine is stored like the others, e.g. 80 of 100 is stored as
                        // 0.8.
                        fine = per;
                    } else if (pos == 5) {
                        beauty_big_eye = per;
                    } else if (pos == 6) {
                        beauty_lift_face = per;
                    }

                    // A single refresh after both the write and the cache update redraws the
                    // effect.
                    controller.refresh();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                btnReset.setEnabled(true);
                btnContrast.setEnabled(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * 完成ui初始化
     */
    public void initViews() {
        // Order matters: initView calls setBeautyMode(true), which uses degreeBar from
        // initDegreeBar and bar from initShapeBars.
        initShapeBars();
        initDegreeBar();
        initView();
    }

    /**
     * Syncs both panels from the controller's current state. The contrast handler calls it on both
     * press and release.
     */
    public void refreshAll() {
        initFiveSeeds();
        showFilterDegree();
    }

    /**
     * 初始化五官
     */
    public void initFiveSeeds() {
        // Without a controller nothing happens. params is fetched even when the bars are not built
        // yet, and barh stands in for all fourteen bars because initShapeBars assigns them
        // together.
        if (controller == null) return;
        params = controller.getParams();
        if (barh == null) return;

        // With no BeautyFace, every bar is set to 50, which is the neutral value under the
        // listeners' mapping when max is 100.
        if (params == null) {
            bar.setProgress(50);
            barw.setProgress(50);
            barh.setProgress(50);
            barforehead.setProgress(50);
            barnosew.setProgress(50);
            barnoseh.setProgress(50);
            barsmile.setProgress(50);
            eyeTilt.setProgress(50);
            eyedistance.setProgress(50);
            eyeSizeW.setProgress(50);
            eyeSizeH.setProgress(50);
            mouthUpper.setProgress(50);
            mouthLower.setProgress(50);
            mouthSizeW.setProgress(50);
        } else {
            // Inverts the listener mapping with 50 as the midpoint: positive values scale over
            // max-50, negative ones over 50. On a max of 100, 0.5 gives 75 and -0.6 gives 20,
            // matching the forward traces. Results are truncated, so 0.333 gives 66.
            if (this.params.getFaceLift() >= 0) {
                bar.setProgress((int) (50 + this.params.getFaceLift() * (bar.getMax() - 50)));
            } else {
                bar.setProgress((int) (50 + this.params.getFaceLift() * 50));
            }
            if (this.params.getChinWidth() >= 0) {
                barw.setProgress((int) (50 + this.params.getChinWidth() * (barw.getMax() - 50)));
            } else {
                barw.setProgress((int) (50 + this.params.getChinWidth() * 50));
            }
            if (this.params.getChinHeight() >= 0) {
                barh.setProgress((int) (50 + this.params.getChinHeight() * (barh.getMax() - 50)));
            } else {
                barh.setProgress((int) (50 + this.params.getChinHeight() * 50));
            }
            if (this.params.getForehead() >= 0) {
                barforehead.setProgress((int) (50 + this.params.getForehead() * (barforehead.getMax() - 50)));
            } else {
                barforehead.setProgress((int) (50 + this.params.getForehead() * 50));
            }
            // Each setProgress here is programmatic, so the shape listeners skip it and params is
            // not rewritten by this refresh.
            if (this.params.getNoseWidth() >= 0) {
                barnosew.setProgress((int) (50 + this.params.getNoseWidth() * (barnosew.getMax() - 50)));
            } else {
                barnosew.setProgress((int) (50 + this.params.getNoseWidth() * 50));
            }
            if (this.params.getNoseHeight() >= 0) {
                barnoseh.setProgress((int) (50 + this.params.getNoseHeight() * (barnoseh.getMax() - 50)));
            } else {
                barnoseh.setProgress((int) (50 + this.params.getNoseHeight() * 50));
            }
            if (this.params.getSmile() >= 0) {
                barsmile.setProgress((int) (50 + this.params.getSmile() * (barsmile.getMax() - 50)));
            } else {
                barsmile.setProgress((int) (50 + this.params.getSmile() * 50));
            }
            if (this.params.getEyeTilt() >= 0) {
                eyeTilt.setProgress((int) (50 + this.params.getEyeTilt() * (eyeTilt.getMax() - 50)));
            } else {
                eyeTilt.setProgress((int) (50 + this.params.getEyeTilt() * 50));
            }
            if (this.params.getEyeDistance() >= 0) {
                eyedistance.setProgress((int) (50 + this.params.getEyeDistance() * (eyedistance.getMax() - 50)));
            } else {
                eyedistance.setProgress((int) (50 + this.params.getEyeDistance() * 50));
            }
            if (this.params.getEyeWidth() >= 0) {
                eyeSizeW.setProgress((int) (50 + this.params.getEyeWidth() * (eyeSizeW.getMax() - 50)));
            } else {
                eyeSizeW.setProgress((int) (50 + this.params.getEyeWidth() * 50));
            }
            if (this.params.getEyeHeight() >= 0) {
                eyeSizeH.setProgress((int) (50 + this.params.getEyeHeight() * (eyeSizeH.getMax() - 50)));
            } else {
                eyeSizeH.setProgress((int) (50 + this.params.getEyeHeight() * 50));
            }
            if (this.params.getMouthUpper() >= 0) {
                mouthUpper.setProgress((int) (50 + this.params.getMouthUpper() * (mouthUpper.getMax() - 50)));
            } else {
                mouthUpper.setProgress((int) (50 + this.params.getMouthUpper() * 50));
            }
            if (this.params.getMouthLower() >= 0) {
                mouthLower.setProgress((int) (50 + this.params.getMouthLower() * (mouthLower.getMax() - 50)));
            } else {
                mouthLower.setProgress((int) (50 + this.params.getMouthLower() * 50));
            }
            if (this.params.getMouthWidth() >= 0) {
                mouthSizeW.setProgress((int) (50 + this.params.getMouthWidth() * (mouthSizeW.getMax() - 50)));
            } else {
                mouthSizeW.setProgress((int) (50 + this.params.getMouthWidth() * 50));
            }
        }

    }

    /**
     * 初始化美颜组件
     */
    public void showFilterDegree() {
        // Shows the current degree for whichever item pos names. It returns early without a
        // controller, and it refreshes params even when degreeBar is not built.
        if (controller == null) return;

        params = controller.getParams();
        if (degreeBar == null) return;
        if (params == null) {
            degreeBar.setProgress(0);
        } else {
            // Items 1 to 4 are read from the controller by index, not from the cached fields, so
            // after reset or contrast the bar follows what the controller reports: a level of 0.6
            // on a max of 100 gives 60.
            if (pos == 1) {
                degreeBar.setProgress((int) (controller.getLevel(pos) * degreeBar.getMax()));
            }
            if (pos == 2) {
                degreeBar.setProgress((int) (controller.getLevel(pos) * degreeBar.getMax()));
            }
            if (pos == 3) {
                degreeBar.setProgress((int) (controller.getLevel(pos) * degreeBar.getMax()));
            }
            if (pos == 4) {
                degreeBar.setProgress((int) (controller.getLevel(pos) * degreeBar.getMax()));
            }
            // Big eye and face lift are read from params, because the degree listener writes those
            // two items there.
            if (pos == 5) {
                degreeBar.setProgress((int) (params.getBigEyes() * degreeBar.getMax()));
            } else if (pos == 6) {
                degreeBar.setProgress((int) (params.getFaceLiftLevel() * degreeBar.getMax()));
            }

        }
    }

    /**
     * Must be called before the reset and contrast buttons are used. Until then, initFiveSeeds,
     * showFilterDegree and refreshEffect do nothing.
     */
    public void setController(BeautyController beautyController) {
        this.controller = beautyController;
    }

    /**
     * Inflates the panel and wires every control. Nothing on this path needs the controller, so
     * setController may be called before or after.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // rootView is assigned before initViews() runs.
        rootView = inflater.inflate(R.layout.vepub_fragment_beauty_new, container, false);
        initViews();

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * 滤镜的控制器接口
     */
    public interface BeautyController {
        /**
         * 获取滤镜系数
         */
        float getLevel(int index);

        /**
         * 设置滤镜的程度（0~1）的值
         *
         * @param f     滤镜程度（0~1）
         * @param index 某组滤镜
         */
        void setLevel(float f, int index);

        /**
         * 刷新效果
         */
        void refresh();

        /**
         * 返回滤镜信息
         */
        BeautyFace getParams();

        // 人脸数量
        int getFaceCount();

        /**
         * Called only from the switch_face click. That click handler itself does not re-read
         * params or refresh the bars.
         */
        void reset();// 切换人脸
    }
}
