/*
 * Lets the user adjust camera beauty effects from two panels: a row of tabs that share one slider
 * for beauty, whitening, ruddy, big eyes and face lift, and a set of centered sliders for face
 * shape and facial features. Beauty, whitening and ruddy are stored in the activity-scoped
 * CameraViewModel. The other values are stored in a BeautyFace object, which is taken from the
 * BeautyCallback when the view is created. Every BeautyFace change goes back to the callback
 * through dispatchParams; some feature sliders also call the callback's AIEffect face adjustment
 * directly. onCreateView must run before onViewCreated, because the root view and view model it
 * sets are used by every initializer.
 */
package com.dalrivio.camera.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.tradplus.ads.BeautyFace;
import com.alvaza.infer.AIEffect;
import com.alvaza.recorder.api.RecorderCore;
import com.dalrivio.camera.R;
import com.dalrivio.camera.base.BaseFragment;
import com.dalrivio.camera.model.BeautyEffectApplier;
import com.pelvovik.ui.ExtSeekBar2;
import com.dalrivio.camera.ui.ExtSeekBar3;
import com.dalrivio.camera.viewmodel.CameraViewModel;

/**
 * The host should call setBeautyCallback before the view is created. Otherwise beautyParams stays
 * the local default, and the feature sliders' direct AIEffect calls have no callback to reach.
 */
public class BeautyFragment extends BaseFragment {

    /**
     * Supplies the starting params, receives each change, provides the AIEffect used by several
     * feature sliders, and is told when the panel is confirmed.
     */
    private BeautyCallback callback;
    /**
     * The working set of face values. onViewCreated replaces it with the callback's own object, so
     * edits then change that shared instance in place.
     */
    private BeautyFace beautyParams = new BeautyFace(0, 1.0F, null, null);
    /**
     * Used only when non-null, after changes from the main bar, the compare press and reset; the
     * feature sliders do not call it.
     */
    private BeautyEffectApplier applier;
    /**
     * Final, so one snapshot instance is reused on every compare press; values are copied into it
     * and back out, never swapped by reference.
     */
    private final BeautyFace savedParams = new BeautyFace(0, 1.0F, null, null);
    /**
     * View-model values captured on the compare press, so release can restore the exact numbers
     * that were showing.
     */
    private float savedBeauty, savedWhitening, savedRuddy;

    /**
     * Switches to the feature panel through setPanelMode(false).
     */
    private RadioButton lookupRadio;

    /**
     * Switches to the tabbed beauty panel through setPanelMode(true).
     */
    private RadioButton configRadio;

    /**
     * Each tab handler selects exactly one of these five. The selected one decides which value the
     * main bar reads and writes.
     */
    private TextView beautyTab;
    private TextView whiteningTab;
    private TextView ruddyTab;
    private TextView bigEyesTab;
    private TextView faceliftTab;

    /**
     * Shared by the five tabs. Progress maps to [0, 1] as progress divided by max.
     */
    private ExtSeekBar2 mainSeekBar;
    /**
     * Mirrors the last mode passed to setPanelMode.
     */
    private boolean isBeautyPanel = false;
    /**
     * Obtained from the activity, so other components using the same activity see and observe the
     * same beauty, whitening and ruddy values.
     */
    private CameraViewModel viewModel;
    /**
     * Centered bars: the middle position stands for zero, and the ends stand for -1 and 1 (see
     * updateBarProgress and the listeners in initSeekBars).
     */
    private ExtSeekBar3 faceShapeBar, chinWidthBar, chinHeightBar, foreheadBar, noseWidthBar, noseHeightBar, smileBar;
    private ExtSeekBar3 eyeTiltBar, eyeDistanceBar, eyeWidthBar, eyeHeightBar;
    private ExtSeekBar3 mouthUpperBar, mouthLowerBar, mouthWidthBar;

    /**
     * Wires the two panel radio buttons, the feature menu group and the compare button. It uses
     * views from mRoot, so it runs only after onCreateView.
     */
    private void initView() {
        lookupRadio = (RadioButton) $(R.id.rbFilterLookup);
        lookupRadio.setOnClickListener(this::onLookupClicked);
        configRadio = (RadioButton) $(R.id.rbFilterConfig);
        configRadio.setOnClickListener(this::onConfigClicked);

        RadioGroup menu = (RadioGroup) $(R.id.rg_menu);

        // A check change in the menu picks which single feature bar is visible.
        menu.setOnCheckedChangeListener(this::onMenuChecked);
        // Uses a touch listener rather than a click listener, so press and release can be handled
        // as separate events for hold-to-compare.
        findView(R.id.btnContrast).setOnTouchListener(this::onContrastTouch);
    }

    /**
     * Forwards the id of the checked radio button. showBar hides every bar and then shows the one
     * that matches.
     */
    private void onMenuChecked(RadioGroup group, int checkedId) {
        showBar(checkedId);
    }

    // Hold to compare: clear all effects while pressed, restore them on release
    private boolean onContrastTouch(View view, MotionEvent event) {
        // The snapshot must be taken before the resets, because they change beautyParams in place;
        // otherwise release would restore the cleared values.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            savedParams.copyValuesFrom(beautyParams);
            // getValue returns a boxed Float, which is unboxed here into the float field.
            savedBeauty = viewModel.getBeauty().getValue();
            savedWhitening = viewModel.getWhitening().getValue();
            savedRuddy = viewModel.getRuddy().getValue();

            // Clears both groups of face values, then pushes the empty state to the applier, the
            // view model and the callback, so the preview shows no effects while pressed.
            beautyParams.resetFaceAdjustment();
            beautyParams.resetFiveSenses();
            if (applier != null) applier.applyParams(beautyParams);
            postFaceValues(0, 0, 0);
            dispatchParams();
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {

            // CANCEL is handled like UP, so a gesture taken over by a parent view still restores
            // the effects.
            beautyParams.copyValuesFrom(savedParams);
            postFaceValues(savedBeauty, savedWhitening, savedRuddy);
            if (applier != null) applier.applyParams(beautyParams);
            dispatchParams();
        }
        // Returning true consumes ACTION_DOWN, which is what lets this view keep receiving the UP
        // or CANCEL for the same gesture.
        return true;
    }


    /**
     * Binds the five tabs, the main bar and the reset button, then starts on the beauty tab. Reads
     * the view model, so viewModel must already be set.
     */
    private void initTabs() {
        beautyTab = (TextView) findView(R.id.btn_beauty);
        whiteningTab = (TextView) findView(R.id.btn_whitening);
        ruddyTab = (TextView) findView(R.id.btn_ruddy);
        bigEyesTab = (TextView) findView(R.id.btn_bigeyes);
        faceliftTab = (TextView) findView(R.id.btn_facelift);
        mainSeekBar = (ExtSeekBar2) findView(R.id.sb_beauty);

        beautyTab.setOnClickListener(this::onBeautyClicked);
        whiteningTab.setOnClickListener(this::onWhiteningClicked);
        ruddyTab.setOnClickListener(this::onRuddyClicked);
        bigEyesTab.setOnClickListener(this::onBigEyesClicked);
        faceliftTab.setOnClickListener(this::onFaceliftClicked);
        findView(R.id.btnReset).setOnClickListener(this::onResetClicked);

        mainSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser guard keeps programmatic setProgress calls from tab switches, init
                // and reset from writing a value back into the model.
                if (fromUser) {
                    // Adding 0.f forces float division. For example, progress 35 with max 100
                    // gives 0.35.
                    float value = progress / (seekBar.getMax() + 0.f);
                    Log.e(TAG, "onProgressChanged: "+value );
                    // Only the first selected tab in this order is used. Big eyes and face lift
                    // write to beautyParams and are dispatched; the other three only post to the
                    // view model.
                    if (bigEyesTab.isSelected()) {
                        beautyParams.setBigEyes(value);
                        if (applier != null) applier.applyParams(beautyParams);
                        dispatchParams();
                    } else if (faceliftTab.isSelected()) {
                        beautyParams.setFaceLiftLevel(value);
                        if (applier != null) applier.applyParams(beautyParams);
                        dispatchParams();
                    } else if (beautyTab.isSelected()) {
                        // postValue hands the value to the main thread asynchronously, and
                        // observers of the view model receive it. These three values are not
                        // passed to the callback.
                        viewModel.getBeauty().postValue(value);
                    } else if (whiteningTab.isSelected()) {
                        viewModel.getWhitening().postValue(value);
                    } else if (ruddyTab.isSelected()) {
                        viewModel.getRuddy().postValue(value);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Start state: beauty is the only selected tab, so the first drag of the main bar edits
        // beauty.
        beautyTab.setSelected(true);
        whiteningTab.setSelected(false);
        ruddyTab.setSelected(false);
        faceliftTab.setSelected(false);
        bigEyesTab.setSelected(false);
        // The cast truncates. For example, a stored beauty of 0.6 with max 100 gives progress 60,
        // and 0.357 gives 35.
        mainSeekBar.setProgress((int) (viewModel.getBeauty().getValue() * mainSeekBar.getMax()));
    }


    /**
     * Loads the bar from getFaceLiftLevel. This is separate from getFaceLift, which the face-shape
     * bar edits.
     */
    private void onFaceliftClicked(View view) {
        beautyTab.setSelected(false);
        whiteningTab.setSelected(false);
        ruddyTab.setSelected(false);
        faceliftTab.setSelected(true);
        bigEyesTab.setSelected(false);
        mainSeekBar.setProgress((int) (beautyParams.getFaceLiftLevel() * mainSeekBar.getMax()));
    }

    /**
     * Puts the main bar at 0, runs the same two resets as the compare press, passes null to both
     * RecorderCore face adjustment calls, and zeroes the three view-model values. It then
     * dispatches and redraws the shape bars from beautyParams.
     */
    private void onResetClicked(View v) {
        // setProgress here comes from code, so the main bar listener skips it and no value is
        // written from the bar itself, whatever tab is selected.
        mainSeekBar.setProgress(0);
        beautyParams.resetFaceAdjustment();
        beautyParams.resetFiveSenses();
        RecorderCore.enableFaceAdjustment(null);
        RecorderCore.enableFaceAdjustmentExtra(null);
        if (applier != null) applier.applyParams(beautyParams);
        postFaceValues(0, 0, 0);
        dispatchParams();
        updateBarProgress();
    }

    // Maps values in [-1, 1] onto bar progress, with 0 at the middle of the bar
    private void updateBarProgress() {
        // Skips the work until initSeekBars has bound the bars; chinHeightBar is the one checked
        // for all of them.
        if (chinHeightBar != null && beautyParams != null) {
            // The midpoint comes from faceShapeBar's max and is used for every bar. With max 100,
            // mid is 50.
            float mid = faceShapeBar.getMax() * 0.5f;
            // Positive values scale across the upper half (max - mid) and negative values across
            // the lower half (mid). With max 100, 0.4 gives 70, -0.4 gives 30, 1 gives 100 and -1
            // gives 0.
            if(beautyParams.getFaceLift()>=0){
                float h = mid + (beautyParams.getFaceLift() * (faceShapeBar.getMax() - mid));
                faceShapeBar.setProgress((int) h);
            }else{
                float h = mid + (beautyParams.getFaceLift() * mid);
                faceShapeBar.setProgress((int) h);
            }

            // Same two-branch mapping for chin width; each of the following blocks repeats it for
            // one bar.
            if(beautyParams.getChinWidth()>=0){
                float h = mid + (beautyParams.getChinWidth() * (chinWidthBar.getMax() - mid));
                chinWidthBar.setProgress((int) h);
            }else{
                float h = mid + (beautyParams.getChinWidth() * mid);
                chinWidthBar.setProgress((int) h);
            }

            if(beautyParams.getChinHeight()>=0){
                float h = mid + (beautyParams.getChinHeight() * (chinHeightBar.getMax() - mid));
                chinHeightBar.setProgress((int) h);
            }else{
                float h = mid + (beautyParams.getChinHeight() * mid);
                chinHeightBar.setProgress((int) h);
            }


            if(beautyParams.getForehead()>=0){
                float h = mid + (beautyParams.getForehead() * (foreheadBar.getMax() - mid));
                foreheadBar.setProgress((int) h);
            }else{
                float h = mid + (beautyParams.getForehead() * mid);
                foreheadBar.setProgress((int) h);
            }

            if(beautyParams.getNoseWidth()>=0){
                float h = mid + (beautyParams.getNoseWidth() * (noseWidthBar.getMax() - mid));
                noseWidthBar.setProgress((int) h);
            }else{
                float h = mid + (beautyParams.getNoseWidth() * mid);
                noseWidthBar.setProgress((int) h);
            }

            if(beautyParams.getNoseHeight()>=0){
                float h = mid + (beautyParams.getNoseHeight() * (noseHeightBar.getMax() - mid));
                noseHeightBar.setProgress((int) h);
            }else{
                float h = mid + (beautyParams.getNoseHeight() * mid);
                noseHeightBar.setProgress((int) h);
            }

            if(beautyParams.getSmile()>=0){
                float h = mid + (beautyParams.getSmile() * (smileBar.getMax() - mid));
                smileBar.setProgress((int) h);
            }else{
                float h = mid + (beautyParams.getSmile() * mid);
                smileBar.setProgress((int) h);
            }

            if(beautyParams.getEyeTilt()>=0){
                float h = mid + (beautyParams.getEyeTilt() * (eyeTiltBar.getMax() - mid));
                eyeTiltBar.setProgress((int) h);
            }else{
                float h = mid + (beautyParams.getEyeTilt() * mid);
                eyeTiltBar.setProgress((int) h);
            }

            if(beautyParams.getEyeDistance()>=0){
                float h = mid + (beautyParams.getEyeDistance() * (eyeDistanceBar.getMax() - mid));
                eyeDistanceBar.setProgress((int) h);
            }else{
                float h = mid + (beautyParams.getEyeDistance() * mid);
                eyeDistanceBar.setProgress((int) h);
            }

            if(beautyParams.getEyeWidth()>=0){
                float h = mid + (beautyParams.getEyeWidth() * (eyeWidthBar.getMax() - mid));
                eyeWidthBar.setProgress((int) h);
            }else{
                float h = mid + (beautyParams.getEyeWidth() * mid);
                eyeWidthBar.setProgress((int) h);
            }

            if(beautyParams.getEyeHeight()>=0){
                float h = mid + (beautyParams.getEyeHeight() * (eyeHeightBar.getMax() - mid));
                eyeHeightBar.setProgress((int) h);
            }else{
                float h = mid + (beautyParams.getEyeHeight() * mid);
                eyeHeightBar.setProgress((int) h);
            }

            if(beautyParams.getMouthUpper()>=0){
                float h = mid + (beautyParams.getMouthUpper() * (mouthUpperBar.getMax() - mid));
                mouthUpperBar.setProgress((int) h);
            }else{
                float h = mid + (beautyParams.getMouthUpper() * mid);
                mouthUpperBar.setProgress((int) h);
            }

            if(beautyParams.getMouthLower()>=0){
                float h = mid + (beautyParams.getMouthLower() * (mouthLowerBar.getMax() - mid));
                mouthLowerBar.setProgress((int) h);
            }else{
                float h = mid + (beautyParams.getMouthLower() * mid);
                mouthLowerBar.setProgress((int) h);
            }

            // The casts truncate, so a round trip can drift. For example, 0.33 gives 66.5, stored
            // as 66, which the listener reads back as (66 - 50) / 50 = 0.32.
            if(beautyParams.getMouthWidth()>=0){
                float h = mid + (beautyParams.getMouthWidth() * (mouthWidthBar.getMax() - mid));
                mouthWidthBar.setProgress((int) h);
            }else{
                float h = mid + (beautyParams.getMouthWidth() * mid);
                mouthWidthBar.setProgress((int) h);
            }
        }
    }

    /**
     * Selects the beauty tab and loads the bar from the view model. That setProgress fires the
     * listener with fromUser false, so nothing is written back.
     */
    private void onBeautyClicked(View view) {
        beautyTab.setSelected(true);
        whiteningTab.setSelected(false);
        ruddyTab.setSelected(false);
        faceliftTab.setSelected(false);
        bigEyesTab.setSelected(false);
        mainSeekBar.setProgress((int) (viewModel.getBeauty().getValue() * mainSeekBar.getMax()));
    }

    /**
     * Same as the beauty tab, but for whitening, read from the view model.
     */
    private void onWhiteningClicked(View view) {
        beautyTab.setSelected(false);
        whiteningTab.setSelected(true);
        ruddyTab.setSelected(false);
        faceliftTab.setSelected(false);
        bigEyesTab.setSelected(false);
        mainSeekBar.setProgress((int) (viewModel.getWhitening().getValue() * mainSeekBar.getMax()));
    }

    /**
     * Same pattern for ruddy, read from the view model.
     */
    private void onRuddyClicked(View view) {
        beautyTab.setSelected(false);
        whiteningTab.setSelected(false);
        ruddyTab.setSelected(true);
        faceliftTab.setSelected(false);
        bigEyesTab.setSelected(false);
        mainSeekBar.setProgress((int) (viewModel.getRuddy().getValue() * mainSeekBar.getMax()));
    }

    /**
     * Loads the bar from beautyParams rather than the view model, because big eyes is kept in
     * BeautyFace.
     */
    private void onBigEyesClicked(View view) {
        beautyTab.setSelected(false);
        whiteningTab.setSelected(false);
        ruddyTab.setSelected(false);
        faceliftTab.setSelected(false);
        bigEyesTab.setSelected(true);
        mainSeekBar.setProgress((int) (beautyParams.getBigEyes() * mainSeekBar.getMax()));
    }


    /**
     * The lookup button shows the feature panel.
     */
    private void onLookupClicked(View v) {
        setPanelMode(false);
    }

    /**
     * The config button shows the tabbed beauty panel.
     */
    private void onConfigClicked(View v) {
        setPanelMode(true);
    }

    /**
     * Shows one panel pair and hides the other. Because it touches faceShapeBar, it depends on
     * initSeekBars having run, which happens before any click can arrive.
     */
    private void setPanelMode(boolean isBeautyPanel) {
        this.isBeautyPanel = isBeautyPanel;
        if (isBeautyPanel) {
            $(R.id.hsv_beauty).setVisibility(View.VISIBLE);
            $(R.id.ll_beauty).setVisibility(View.VISIBLE);

            $(R.id.ll_five).setVisibility(View.GONE);
            $(R.id.hsv_senses).setVisibility(View.GONE);
        } else {
            $(R.id.hsv_beauty).setVisibility(View.GONE);
            $(R.id.ll_beauty).setVisibility(View.GONE);

            $(R.id.hsv_senses).setVisibility(View.VISIBLE);
            $(R.id.ll_five).setVisibility(View.VISIBLE);
            // Checking the face-shape button fires the menu group's listener, which calls showBar.
            // The check is posted so it runs after the current click has been handled.
            RadioButton rb = (RadioButton) $(R.id.btn_beauty_shape);
            rb.post(() -> rb.setChecked(true));
            // If the shape button is already checked, setChecked fires no change event, so the
            // face-shape bar is also made visible directly.
            faceShapeBar.setVisibility(View.VISIBLE);

        }
    }


    /**
     * While visible, back confirms through the callback and returns 1 instead of passing the event
     * to the base class.
     */
    @Override
    public int onBackPressed() {
        if (isVisible()) {
            confirmBeauty();
            return 1;
        }
        return super.onBackPressed();
    }

    /**
     * Back and the close button both end here, so the host decides in onSure what confirming
     * means.
     */
    private void confirmBeauty() {
        callback.onSure();
    }

    private void onCloseClicked(View view) {
        confirmBeauty();
    }

    /**
     * Must be called before onViewCreated for beautyParams to come from the host; it also supplies
     * the AIEffect used by the feature listeners.
     */
    public void setBeautyCallback(BeautyCallback callback) {
        this.callback = callback;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // mRoot is the root that findView searches, so it has to be set before any initializer
        // runs.
        mRoot = inflater.inflate(R.layout.vecamera_fragment_beauty_layout, container, false);
        // Scoped to the activity rather than the fragment, so the view model outlives this
        // fragment and is shared with other components of that activity.
        viewModel = new ViewModelProvider(getActivity()).get(CameraViewModel.class);
        return mRoot;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The order matters. Params are taken first, because initSeekBars ends with
        // updateBarProgress, which reads beautyParams. initTabs reads the view model set in
        // onCreateView.
        super.onViewCreated(view, savedInstanceState);

        if (callback != null) {
            // Replaces the default object with the host's own, so later setter calls change the
            // host's instance, and dispatchParams passes that same reference back.
            beautyParams = callback.getParams();
        }
        initView();
        initTabs();
        initSeekBars();
        findView(R.id.btnBeautyClose).setOnClickListener(this::onCloseClicked);
    }

    /**
     * Binds all fourteen feature bars, gives each a listener that maps progress to a value in [-1,
     * 1], and finally moves the bars to match beautyParams.
     */
    private void initSeekBars() {
        faceShapeBar = (ExtSeekBar3) $(R.id.bar_face_shape);

        chinWidthBar = (ExtSeekBar3) $(R.id.bar_chin_w);
        chinHeightBar = (ExtSeekBar3) $(R.id.bar_chin_h);
        foreheadBar = (ExtSeekBar3) $(R.id.bar_forehead);
        noseWidthBar = (ExtSeekBar3) $(R.id.bar_nose_w);
        noseHeightBar = (ExtSeekBar3) $(R.id.bar_nose_h);
        smileBar = (ExtSeekBar3) $(R.id.bar_smile);
        eyeTiltBar = (ExtSeekBar3) $(R.id.eye_tilt);
        eyeDistanceBar = (ExtSeekBar3) $(R.id.eye_distance);
        eyeWidthBar = (ExtSeekBar3) $(R.id.eye_size_w);
        eyeHeightBar = (ExtSeekBar3) $(R.id.eye_size_h);
        mouthUpperBar = (ExtSeekBar3) $(R.id.mouth_upper);
        mouthLowerBar = (ExtSeekBar3) $(R.id.mouth_lower);
        mouthWidthBar = (ExtSeekBar3) $(R.id.mouth_width);
        faceShapeBar.setLeftValue(0.5f);
        chinWidthBar.setLeftValue(0.5f);
        chinHeightBar.setLeftValue(0.5f);
        foreheadBar.setLeftValue(0.5f);
        noseWidthBar.setLeftValue(0.5f);
        noseHeightBar.setLeftValue(0.5f);
        smileBar.setLeftValue(0.5f);
        eyeTiltBar.setLeftValue(0.5f);
        eyeDistanceBar.setLeftValue(0.5f);
        eyeWidthBar.setLeftValue(0.5f);
        eyeHeightBar.setLeftValue(0.5f);
        mouthUpperBar.setLeftValue(0.5f);
        mouthLowerBar.setLeftValue(0.5f);
        mouthWidthBar.setLeftValue(0.5F);


        // With def = max / 2, progress above def scales by the upper half and the rest by the
        // lower half. For example, with max 100, progress 75 gives 0.5, 20 gives -0.6 and 50 gives
        // 0.
        faceShapeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && beautyParams!=null) {
                    float def = seekBar.getMax()*0.5f;
                    float value;
                    if(progress>def){
                        value =  (progress - def) / (seekBar.getMax()-def);
                    }else{
                        value =  (progress - def) / (def);
                    }
                   // Face shape also goes straight to the AIEffect face adjustment before being
                   // stored and dispatched; this needs a callback to be set.
                   callback.getAIEffect().getFaceAdjustment().adjustThinFace(value);
                    beautyParams.setFaceLift(value);
                    dispatchParams();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Same mapping; chin width also goes directly to adjustTriangular.
        chinWidthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && beautyParams!=null) {
                    float def = seekBar.getMax()*0.5f;
                    float value;
                    if(progress>def){
                        value =  (progress - def) / (seekBar.getMax()-def);
                    }else{
                        value =  (progress - def) / (def);
                    }
                   callback.getAIEffect().getFaceAdjustment().adjustTriangular(value);
                    beautyParams.setChinWidth(value);
                    dispatchParams();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Chin height is only stored and dispatched, with no direct AIEffect call.
        chinHeightBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && beautyParams!=null) {
                    float def = seekBar.getMax()*0.5f;
                    float value;
                    if(progress>def){
                        value =  (progress - def) / (seekBar.getMax()-def);
                    }else{
                        value =  (progress - def) / (def);
                    }
                    beautyParams.setChinHeight(value);
                    dispatchParams();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Forehead is only stored and dispatched, like chin height.
        foreheadBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && beautyParams!=null) {
                    float def = seekBar.getMax()*0.5f;
                    float value;
                    if(progress>def){
                        value =  (progress - def) / (seekBar.getMax()-def);
                    }else{
                        value =  (progress - def) / (def);
                    }
                    beautyParams.setForehead(value);
                    dispatchParams();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Nose width also goes directly to adjustNoseWidth.
        noseWidthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && beautyParams!=null) {
                    float def = seekBar.getMax()*0.5f;
                    float value;
                    if(progress>def){
                        value =  (progress - def) / (seekBar.getMax()-def);
                    }else{
                        value =  (progress - def) / (def);
                    }
                   callback.getAIEffect().getFaceAdjustment().adjustNoseWidth(value);
                    beautyParams.setNoseWidth(value);
                    dispatchParams();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Nose height also goes directly to adjustNoseHeight.
        noseHeightBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && beautyParams!=null) {
                    float def = seekBar.getMax()*0.5f;
                    float value;
                    if(progress>def){
                        value =  (progress - def) / (seekBar.getMax()-def);
                    }else{
                        value =  (progress - def) / (def);
                    }
                   callback.getAIEffect().getFaceAdjustment().adjustNoseHeight(value);
                    beautyParams.setNoseHeight(value);
                    dispatchParams();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Smile is only stored and dispatched.
        smileBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && beautyParams!=null) {
                    float def = seekBar.getMax()*0.5f;
                    float value;
                    if(progress>def){
                        value =  (progress - def) / (seekBar.getMax()-def);
                    }else{
                        value =  (progress - def) / (def);
                    }
                    beautyParams.setSmile(value);
                    dispatchParams();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Eye tilt is only stored and dispatched.
        eyeTiltBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && beautyParams!=null) {
                    float def = seekBar.getMax()*0.5f;
                    float value;
                    if(progress>def){
                        value =  (progress - def) / (seekBar.getMax()-def);
                    }else{
                        value =  (progress - def) / (def);
                    }
                    beautyParams.setEyeTilt(value);
                    dispatchParams();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Eye distance also goes directly to adjustEyeDistance.
        eyeDistanceBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && beautyParams!=null) {
                    float def = seekBar.getMax()*0.5f;
                    float value;
                    if(progress>def){
                        value =  (progress - def) / (seekBar.getMax()-def);
                    }else{
                        value =  (progress - def) / (def);
                    }
                   callback.getAIEffect().getFaceAdjustment().adjustEyeDistance(value);
                    beautyParams.setEyeDistance(value);
                    dispatchParams();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Eye width goes to adjustEyeSize and is stored as eye width.
        eyeWidthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && beautyParams!=null) {
                    float def = seekBar.getMax()*0.5f;
                    float value;
                    if(progress>def){
                        value =  (progress - def) / (seekBar.getMax()-def);
                    }else{
                        value =  (progress - def) / (def);
                    }
                   callback.getAIEffect().getFaceAdjustment().adjustEyeSize(value);
                    beautyParams.setEyeWidth(value);
                    dispatchParams();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Eye height also goes directly to adjustEyeHeight.
        eyeHeightBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && beautyParams!=null) {
                    float def = seekBar.getMax()*0.5f;
                    float value;
                    if(progress>def){
                        value =  (progress - def) / (seekBar.getMax()-def);
                    }else{
                        value =  (progress - def) / (def);
                    }
                   callback.getAIEffect().getFaceAdjustment().adjustEyeHeight(value);
                    beautyParams.setEyeHeight(value);
                    dispatchParams();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Upper mouth is only stored and dispatched.
        mouthUpperBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && beautyParams!=null) {
                    float def = seekBar.getMax()*0.5f;
                    float value;
                    if(progress>def){
                        value =  (progress - def) / (seekBar.getMax()-def);
                    }else{
                        value =  (progress - def) / (def);
                    }
                    beautyParams.setMouthUpper(value);
                    dispatchParams();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Lower mouth is only stored and dispatched.
        mouthLowerBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && beautyParams!=null) {
                    float def = seekBar.getMax()*0.5f;
                    float value;
                    if(progress>def){
                        value =  (progress - def) / (seekBar.getMax()-def);
                    }else{
                        value =  (progress - def) / (def);
                    }
                    beautyParams.setMouthLower(value);
                    dispatchParams();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Mouth width is only stored and dispatched.
        mouthWidthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && beautyParams!=null) {
                    float def = seekBar.getMax()*0.5f;
                    float value;
                    if(progress>def){
                        value =  (progress - def) / (seekBar.getMax()-def);
                    }else{
                        value =  (progress - def) / (def);
                    }
                    beautyParams.setMouthWidth(value);
                    dispatchParams();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Runs after the listeners are attached. Its setProgress calls come from code, so fromUser
        // is false and the listeners do not write the values back.
        updateBarProgress();
    }

    /**
     * Passes the same beautyParams reference on every change; without a callback, the change stays
     * local.
     */
    private void dispatchParams() {
        if(callback!=null){
            callback.updateParams(beautyParams);
        }
    }

    /**
     * Searches only under mRoot, so it returns views only after onCreateView has run.
     */
    private View findView(int id) {
        return mRoot.findViewById(id);
    }

    /**
     * Arguments are beauty, whitening and ruddy, in that order. Compare and reset use this to
     * clear or restore all three together.
     */
    private void postFaceValues(float b, float w, float r) {
        viewModel.getBeauty().postValue(b);
        viewModel.getWhitening().postValue(w);
        viewModel.getRuddy().postValue(r);
    }

    /**
     * Hides all fourteen bars and then shows the one matching the checked id. An id with no branch
     * here leaves every bar hidden.
     */
    private void showBar(int checkId) {
        faceShapeBar.setVisibility(View.GONE);
        chinWidthBar.setVisibility(View.GONE);
        chinHeightBar.setVisibility(View.GONE);
        foreheadBar.setVisibility(View.GONE);
        noseWidthBar.setVisibility(View.GONE);
        noseHeightBar.setVisibility(View.GONE);
        smileBar.setVisibility(View.GONE);
        eyeTiltBar.setVisibility(View.GONE);
        eyeDistanceBar.setVisibility(View.GONE);
        eyeWidthBar.setVisibility(View.GONE);
        eyeHeightBar.setVisibility(View.GONE);
        mouthUpperBar.setVisibility(View.GONE);
        mouthLowerBar.setVisibility(View.GONE);
        mouthWidthBar.setVisibility(View.GONE);
        if (checkId == R.id.btn_beauty_shape) {
            faceShapeBar.setVisibility(View.VISIBLE);
        } else if (checkId == R.id.btn_beauty_chin_width) {
            chinWidthBar.setVisibility(View.VISIBLE);
        } else if (checkId == R.id.btn_beauty_chin_height) {
            chinHeightBar.setVisibility(View.VISIBLE);
        } else if (checkId == R.id.btn_beauty_nose_width) {
            noseWidthBar.setVisibility(View.VISIBLE);
        } else if (checkId == R.id.btn_beauty_nose_height) {
            noseHeightBar.setVisibility(View.VISIBLE);
        } else if (checkId == R.id.btn_beauty_smile) {
            smileBar.setVisibility(View.VISIBLE);
        } else if (checkId == R.id.btn_beauty_eye_tilt) {
            eyeTiltBar.setVisibility(View.VISIBLE);
        } else if (checkId == R.id.btn_beauty_eye_distance) {
            eyeDistanceBar.setVisibility(View.VISIBLE);
        } else if (checkId == R.id.btn_beauty_eye_width) {
            eyeWidthBar.setVisibility(View.VISIBLE);
        } else if (checkId == R.id.btn_beauty_eye_height) {
            eyeHeightBar.setVisibility(View.VISIBLE);
        } else if (checkId == R.id.btn_beauty_mouth_upper) {
            mouthUpperBar.setVisibility(View.VISIBLE);
        } else if (checkId == R.id.btn_beauty_mouth_lower) {
            mouthLowerBar.setVisibility(View.VISIBLE);
        } else if (checkId == R.id.btn_beauty_mouth_width) {
            mouthWidthBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Contract with the host: getParams once when the view is created, updateParams after each
     * BeautyFace change, getAIEffect from several feature sliders, and onSure on back or close.
     */
    public interface BeautyCallback {

        BeautyFace getParams();

        void updateParams(BeautyFace params);

        AIEffect getAIEffect();

        void onSure();
    }
}
