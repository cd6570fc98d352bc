package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.model.BeautyFaceInfo;
import com.dalrivio.camera.ui.ExtSeekBar3;
import com.tradplus.ads.MediaBeautyHelper;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;

/**
 * onAttach assigns editListener before onCreateView runs, as the fragment lifecycle orders them;
 * initView already depends on it to read the editor step and the current scene.
 */
public class BeautyFragment extends BaseFragment {
    /**
     * Host activity seen through the EditorHost interface; it provides the param handler (getStep,
     * saveStep, commitEditor), the current scene, onVideoPause and exitEdit.
     */
    private EditorHost editListener;
    /**
     * Phone-only shared slider whose meaning follows adjustMode; it is assigned only in
     * initBeautySeekBar, so it stays null on pads, and resetView uses that null to do nothing
     * there.
     */
    private ExtSeekBar3 mainSeekBar;
    /**
     * Pad-only skin sliders, each holding its value as progress divided by max, so the stored
     * value lies in [0, 1].
     */
    private ExtSeekBar3 degreeBar;
    private ExtSeekBar3 whiteningBar;
    private ExtSeekBar3 ruddyBar;
    private ExtSeekBar3 bigEyeBar;
    private ExtSeekBar3 faceLiftBar;
    /**
     * Reset and contrast start disabled; refreshPreview enables both on every render, and
     * onResetClick disables them again once the values are back to neutral.
     */
    private TextView resetButton;
    private TextView contrastButton;
    private TextView title;
    private ScrollView scrollView;
    /**
     * Current face-shape values. Every loadBeautyValues call creates a new instance, and releasing
     * the contrast button swaps the reference for contrastInfo. Face slider listeners ignore drags
     * while it is null.
     */
    private BeautyFaceInfo faceInfo;
    /**
     * Copy of faceInfo taken when the contrast button goes down, put back in place on release.
     */
    private BeautyFaceInfo contrastInfo;
    /**
     * Working skin values handed to MediaBeautyHelper.apply; beauty, whitening, ruddy, big eye and
     * face lift are stored in [0, 1].
     */
    private float beautyValue = 0.0f;
    private float whiteningValue = 0.0f;
    private float ruddyValue = 0.0f;
    private float bigEyeValue = 0.0f;
    private float faceLiftValue = 0.0f;
    /**
     * Snapshot filled by saveValues on contrast press and read back on release, so the zeroed
     * preview can be undone.
     */
    private float tempBeauty = 0.0f;
    private float tempWhitening = 0.0f;
    private float tempRuddy = 0.0f;
    private float tempDetail = 0.0f;
    private float tempBigEye = 0.0f;
    private float tempFaceLift = 0.0f;
    private MediaObject media;
    private Scene scene;
    /**
     * Phone main slider mode: 1 beauty, 2 whitening, 3 ruddy, 4 detail, 5 big eye, 6 face lift;
     * any other value makes the slider change nothing.
     */
    private int adjustMode = 1;
    /**
     * Set by every slider's onStartTrackingTouch and by reset; cleared by resetView and when the
     * fragment is shown again. While true, loadBeautyValues skips saveStep, confirm skips
     * commitEditor, and the phone back button rolls the values back.
     */
    private boolean userAdjusted = false;
    /**
     * Values as loaded by loadBeautyValues, restored by the phone back button when the user
     * touched a slider.
     */
    private float savedBeauty, savedWhitening, savedRuddy, savedDetail, savedBigEye, savedFaceLift;
    /**
     * Copy of faceInfo as loaded, the face-shape half of the back-button rollback.
     */
    private BeautyFaceInfo initialInfo;
    /**
     * Chosen in onCreateView from the UI config before initView, since the layout choice and most
     * view-setup branches read it.
     */
    private boolean isPad = false;
    /**
     * When true, initView opens the phone skin menu with the main slider; when false, the
     * face-shape menu.
     */
    private boolean showBeautyMenu;
    /**
     * Detail strength in [-0.5, 0.5]; only the phone main slider in mode 4 changes it, by
     * subtracting 0.5 from the [0, 1] progress fraction.
     */
    private float detailValue;


    /**
     * Confirm handler: calls commitEditor only when no slider was touched in this session, then
     * always leaves the editor through exitEdit(false).
     */
    private void onSureClick(View view) {
        if (!userAdjusted) {
            editListener.getParamHandler().commitEditor();
        }
        editListener.exitEdit(false);
    }

    /**
     * Re-renders the preview from the current values and enables reset and contrast, since the
     * values may now differ from neutral. Every slider listener, reset and the contrast gesture
     * end here.
     */
    private void refreshPreview() {
        contrastButton.setEnabled(true);
        resetButton.setEnabled(true);
        // Step 5 targets the media given to setMedia; if that is null nothing is applied, though
        // the buttons are still enabled.
        if (editListener.getParamHandler().getStep() == 5) {
            if (media != null) {
                applyBeauty(media);
            }
        } else {
            // The scene is fetched lazily and cached; resetView clears it so the next call picks
            // up the current scene.
            if (scene == null) {
                scene = editListener.getCurrentScene();
            }
            // Only the scene's first media receives the effect; get(0) throws
            // IndexOutOfBoundsException if the scene holds no media.
            applyBeauty(scene.getAllMedia().get(0));
        }
    }

    /**
     * Reacts to a checked menu id. Phones hide every face slider and show the one for the id; pads
     * keep all sliders visible and scroll to the cached top of the id's section instead.
     */
    private void showMenuItem(int id) {
        // All fourteen bars are hidden first, so exactly one ends up visible, or none for an id
        // with no match.
        if (!isPad) {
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
            // For example, checking btn_beauty_nose_width leaves only noseWidthBar visible.
            if (id == R.id.btn_beauty_shape) {
                faceShapeBar.setVisibility(View.VISIBLE);
            } else if (id == R.id.btn_beauty_chin_width) {
                chinWidthBar.setVisibility(View.VISIBLE);
            } else if (id == R.id.btn_beauty_chin_height) {
                chinHeightBar.setVisibility(View.VISIBLE);
            } else if (id == R.id.btn_beauty_nose_width) {
                noseWidthBar.setVisibility(View.VISIBLE);
            } else if (id == R.id.btn_beauty_nose_height) {
                noseHeightBar.setVisibility(View.VISIBLE);
            } else if (id == R.id.btn_beauty_smile) {
                smileBar.setVisibility(View.VISIBLE);
            } else if (id == R.id.btn_beauty_eye_tilt) {
                eyeTiltBar.setVisibility(View.VISIBLE);
            } else if (id == R.id.btn_beauty_eye_distance) {
                eyeDistanceBar.setVisibility(View.VISIBLE);
            } else if (id == R.id.btn_beauty_eye_width) {
                eyeWidthBar.setVisibility(View.VISIBLE);
            } else if (id == R.id.btn_beauty_eye_height) {
                eyeHeightBar.setVisibility(View.VISIBLE);
            } else if (id == R.id.btn_beauty_mouth_upper) {
                mouthUpperBar.setVisibility(View.VISIBLE);
            } else if (id == R.id.btn_beauty_mouth_lower) {
                mouthLowerBar.setVisibility(View.VISIBLE);
            } else if (id == R.id.btn_beauty_mouth_width) {
                mouthWidthBar.setVisibility(View.VISIBLE);
            }
        } else {
            // The offsets come from cacheScrollOffsets; until that has run they are all 0, and
            // every branch scrolls to the top.
            if (id == R.id.btn_other) {
                scrollView.scrollTo(0, degreeTop);
            } else if (id == R.id.btn_face_shape) {
                scrollView.scrollTo(0, faceShapeTop);
            } else if (id == R.id.btn_chin) {
                scrollView.scrollTo(0, chinTop);
            } else if (id == R.id.btn_forehead) {
                scrollView.scrollTo(0, foreheadTop);
            } else if (id == R.id.btn_nose) {
                scrollView.scrollTo(0, noseTop);
            } else if (id == R.id.btn_smile) {
                scrollView.scrollTo(0, smileTop);
            } else if (id == R.id.btn_eye) {
                scrollView.scrollTo(0, eyeTop);
            } else if (id == R.id.btn_mouth) {
                scrollView.scrollTo(0, mouthTop);
            }
        }
    }

    /**
     * Loads a stored [0, 1] value into the phone main slider; e.g. 0.35 on a slider with max 100
     * sets progress 35, truncated by the int cast.
     */
    private void showAdjustProgress(float value) {
        mainSeekBar.setProgress((int) (value * mainSeekBar.getMax()));
        mainSeekBar.setVisibility(View.VISIBLE);
    }

    /**
     * Zeroes the six skin values only; callers reset faceInfo themselves where the face shape must
     * also go back to neutral.
     */
    private void resetValues() {
        beautyValue = 0f;
        detailValue = 0f;
        whiteningValue = 0f;
        ruddyValue = 0f;
        bigEyeValue = 0f;
        faceLiftValue = 0f;
    }

    /**
     * Maps face values in [-1, 1] onto the bars, with 50 as the centre.
     */
    private void syncSeekBars() {
        // Does nothing until the face bars exist (chinHeightBar is bound in initFaceSeekBars) and
        // a faceInfo has been loaded.
        if (chinHeightBar == null || faceInfo == null)
            return;
        // The centre is the fixed progress 50 rather than max / 2. With max 100, 0.4 gives 0.4 *
        // 50 + 50 = 70 and -1 gives 0, matching the listeners' inverse mapping; with max 200, 0.4
        // gives 0.4 * 150 + 50 = 110.
        if (faceInfo.getFaceLift() >= 0) {
            faceShapeBar.setProgress((int) (faceInfo.getFaceLift() * (faceShapeBar.getMax() - 50) + 50));
        } else {
            // Negative values always scale by 50, so -0.4 lands on 30 whatever the bar's max.
            faceShapeBar.setProgress((int) (faceInfo.getFaceLift() * 50 + 50));
        }
        if (faceInfo.getChinWidth() >= 0) {
            chinWidthBar.setProgress((int) (faceInfo.getChinWidth() * (chinWidthBar.getMax() - 50) + 50));
        } else {
            chinWidthBar.setProgress((int) (faceInfo.getChinWidth() * 50 + 50));
        }

        if (faceInfo.getChinHeight() >= 0) {
            chinHeightBar.setProgress((int) (faceInfo.getChinHeight() * (chinHeightBar.getMax() - 50) + 50));
        } else {
            chinHeightBar.setProgress((int) (faceInfo.getChinHeight() * 50 + 50));
        }

        if (faceInfo.getForehead() >= 0) {
            foreheadBar.setProgress((int) (faceInfo.getForehead() * (foreheadBar.getMax() - 50) + 50));
        } else {
            foreheadBar.setProgress((int) (faceInfo.getForehead() * 50 + 50));
        }

        if (faceInfo.getNoseWidth() >= 0) {
            noseWidthBar.setProgress((int) (faceInfo.getNoseWidth() * (noseWidthBar.getMax() - 50) + 50));
        } else {
            noseWidthBar.setProgress((int) (faceInfo.getNoseWidth() * 50 + 50));
        }

        if (faceInfo.getNoseHeight() >= 0) {
            noseHeightBar.setProgress((int) (faceInfo.getNoseHeight() * (noseHeightBar.getMax() - 50) + 50));
        } else {
            noseHeightBar.setProgress((int) (faceInfo.getNoseHeight() * 50 + 50));
        }
        if (faceInfo.getSmile() >= 0) {
            smileBar.setProgress((int) (faceInfo.getSmile() * (smileBar.getMax() - 50) + 50));
        } else {
            smileBar.setProgress((int) (faceInfo.getSmile() * 50 + 50));
        }
        if (faceInfo.getEyeTilt() >= 0) {
            eyeTiltBar.setProgress((int) (faceInfo.getEyeTilt() * (eyeTiltBar.getMax() - 50) + 50));
        } else {
            eyeTiltBar.setProgress((int) (faceInfo.getEyeTilt() * 50 + 50));
        }
        if (faceInfo.getEyeDistance() >= 0) {
            eyeDistanceBar.setProgress((int) (faceInfo.getEyeDistance() * (eyeDistanceBar.getMax() - 50) + 50));
        } else {
            eyeDistanceBar.setProgress((int) (faceInfo.getEyeDistance() * 50 + 50));
        }
        if (faceInfo.getEyeWidth() >= 0) {
            eyeWidthBar.setProgress((int) (faceInfo.getEyeWidth() * (eyeWidthBar.getMax() - 50) + 50));
        } else {
            eyeWidthBar.setProgress((int) (faceInfo.getEyeWidth() * 50 + 50));
        }
        if (faceInfo.getEyeHeight() >= 0) {
            eyeHeightBar.setProgress((int) (faceInfo.getEyeHeight() * (eyeHeightBar.getMax() - 50) + 50));
        } else {
            eyeHeightBar.setProgress((int) (faceInfo.getEyeHeight() * 50 + 50));
        }
        if (faceInfo.getMouthUpper() >= 0) {
            mouthUpperBar.setProgress((int) (faceInfo.getMouthUpper() * (mouthUpperBar.getMax() - 50) + 50));
        } else {
            mouthUpperBar.setProgress((int) (faceInfo.getMouthUpper() * 50 + 50));
        }
        if (faceInfo.getMouthLower() >= 0) {
            mouthLowerBar.setProgress((int) (faceInfo.getMouthLower() * (mouthLowerBar.getMax() - 50) + 50));
        } else {
            mouthLowerBar.setProgress((int) (faceInfo.getMouthLower() * 50 + 50));
        }
        if (faceInfo.getMouthWidth() >= 0) {
            mouthWidthBar.setProgress((int) (faceInfo.getMouthWidth() * (mouthWidthBar.getMax() - 50) + 50));
        } else {
            mouthWidthBar.setProgress((int) (faceInfo.getMouthWidth() * 50 + 50));
        }

        // Pads also refresh the numeric labels and skin sliders. Phones put the main slider to 0,
        // which loadBeautyValues then overwrites with the active mode's value.
        if (isPad) {
            updateLabels();
        } else {
            mainSeekBar.setProgress(0);
        }
    }

    /**
     * Pad only: writes every face value and skin value into its label through formatValue and
     * moves the five skin sliders, e.g. beautyValue 0.6 with max 100 sets progress 60. It reads
     * faceInfo without a null check, so it must run after loadBeautyValues has created one.
     */
    private void updateLabels() {
        faceShapeLabel.setText(formatValue(faceInfo.getFaceLift()));
        chinWidthLabel.setText(formatValue(faceInfo.getChinWidth()));
        chinHeightLabel.setText(formatValue(faceInfo.getChinHeight()));
        foreheadLabel.setText(formatValue(faceInfo.getForehead()));
        noseWidthLabel.setText(formatValue(faceInfo.getNoseWidth()));
        noseHeightLabel.setText(formatValue(faceInfo.getNoseHeight()));
        smileLabel.setText(formatValue(faceInfo.getSmile()));
        eyeTiltLabel.setText(formatValue(faceInfo.getEyeTilt()));
        eyeDistanceLabel.setText(formatValue(faceInfo.getEyeDistance()));
        eyeWidthLabel.setText(formatValue(faceInfo.getEyeWidth()));
        eyeHeightLabel.setText(formatValue(faceInfo.getEyeHeight()));
        mouthUpperLabel.setText(formatValue(faceInfo.getMouthUpper()));
        mouthLowerLabel.setText(formatValue(faceInfo.getMouthLower()));
        mouthWidthLabel.setText(formatValue(faceInfo.getMouthWidth()));

        degreeBar.setProgress((int) (beautyValue * degreeBar.getMax()));
        degreeLabel.setText(formatValue(beautyValue));
        whiteningBar.setProgress((int) (whiteningValue * whiteningBar.getMax()));
        whiteningLabel.setText(formatValue(whiteningValue));
        ruddyBar.setProgress((int) (ruddyValue * ruddyBar.getMax()));
        ruddyLabel.setText(formatValue(ruddyValue));
        bigEyeBar.setProgress((int) (bigEyeValue * bigEyeBar.getMax()));
        bigEyeLabel.setText(formatValue(bigEyeValue));
        faceLiftBar.setProgress((int) (faceLiftValue * faceLiftBar.getMax()));
        faceLiftLabel.setText(formatValue(faceLiftValue));
    }

    /**
     * Shows near-zero values as "0": 0.004 and -0.009 both print "0", while 0.25 prints "0.25" via
     * Float.toString.
     */
    private String formatValue(float value) {
        if (Math.abs(value) < 0.01) {
            return "0";
        }
        return Float.toString(value);
    }

    /**
     * Single point where values reach the rendering helper; all seven skin and shape inputs are
     * passed on each call, not just the one that changed.
     */
    private void applyBeauty(MediaObject object) {
        MediaBeautyHelper.apply(object, bigEyeValue, faceLiftValue, faceInfo, beautyValue, whiteningValue, ruddyValue, detailValue);
    }

    /**
     * Copies the six skin values into the temp fields so onContrastTouch can restore them after
     * zeroing.
     */
    private void saveValues() {
        tempBeauty = beautyValue;
        tempWhitening = whiteningValue;
        tempRuddy = ruddyValue;
        tempDetail = detailValue;
        tempBigEye = bigEyeValue;
        tempFaceLift = faceLiftValue;
    }

    /**
     * Pad section radios, checked by onScrollChanged to follow the scroll position.
     */
    private RadioButton faceShapeRadio;
    private RadioButton chinRadio;
    private RadioButton foreheadRadio;
    private RadioButton noseRadio;
    private RadioButton smileRadio;
    private RadioButton eyeRadio;
    private RadioButton mouthRadio;
    private RadioButton otherRadio;
    /**
     * Pad section tops as returned by getTop, filled by cacheScrollOffsets after layout. They are
     * used both to scroll to a section and to pick the radio from the scroll position.
     */
    private int faceShapeTop;
    private int chinTop;
    private int foreheadTop;
    private int noseTop;
    private int smileTop;
    private int eyeTop;
    private int mouthTop;
    private int degreeTop;
    /**
     * Face-shape sliders, one per BeautyFaceInfo field, set up on both layouts; progress is mapped
     * to [-1, 1] around the bar's middle.
     */
    private ExtSeekBar3 faceShapeBar;
    private ExtSeekBar3 chinWidthBar;
    private ExtSeekBar3 chinHeightBar;
    private ExtSeekBar3 foreheadBar;
    private ExtSeekBar3 noseWidthBar;
    private ExtSeekBar3 noseHeightBar;
    private ExtSeekBar3 smileBar;
    private ExtSeekBar3 eyeTiltBar;
    private ExtSeekBar3 eyeDistanceBar;
    private ExtSeekBar3 eyeWidthBar;
    private ExtSeekBar3 eyeHeightBar;
    private ExtSeekBar3 mouthUpperBar;
    private ExtSeekBar3 mouthLowerBar;
    private ExtSeekBar3 mouthWidthBar;
    /**
     * Value labels are assigned only in initPadViews, and every write to them is guarded by isPad,
     * so phone paths never touch them.
     */
    private TextView degreeLabel;
    private TextView whiteningLabel;
    private TextView ruddyLabel;
    private TextView bigEyeLabel;
    private TextView faceLiftLabel;
    private TextView faceShapeLabel;
    private TextView chinWidthLabel;
    private TextView chinHeightLabel;
    private TextView foreheadLabel;
    private TextView noseWidthLabel;
    private TextView noseHeightLabel;
    private TextView smileLabel;
    private TextView eyeTiltLabel;
    private TextView eyeDistanceLabel;
    private TextView eyeWidthLabel;
    private TextView eyeHeightLabel;
    private TextView mouthUpperLabel;
    private TextView mouthLowerLabel;
    private TextView mouthWidthLabel;

    /**
     * Binds reset, contrast and the fourteen face sliders with their listeners. initView calls it
     * first on both layouts because refreshPreview and syncSeekBars need these fields.
     */
    private void initFaceSeekBars() {
        if (isPad) {
            resetButton = $(R.id.btnRest);
            contrastButton = $(R.id.btnContrast);
        } else {
            // On phones the btnApplyAll view is reused as the reset button, made visible and given
            // the reset icon and text.
            resetButton = $(R.id.btnApplyAll);
            resetButton.setVisibility(View.VISIBLE);
            Drawable top = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_phone_reset, null);
            if (top != null) {
                // setCompoundDrawables draws a drawable only within bounds already set on it, so
                // the icon's bounds are set to its minimum size first. A missing drawable passes
                // null, and the button then shows text only.
                top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
            }
            resetButton.setCompoundDrawables(top, null, null, null);
            resetButton.setText(getResources().getString(R.string.reset));
            contrastButton = $(R.id.btnContrast);
        }
        // Both stay disabled until the first refreshPreview, so reset and compare are unavailable
        // while the values are as loaded.
        contrastButton.setEnabled(false);
        resetButton.setEnabled(false);
        resetButton.setOnClickListener(v -> onResetClick(v));
        // A touch listener rather than a click listener, because the comparison lasts only while
        // the finger is down.
        contrastButton.setOnTouchListener((v, event) -> onContrastTouch(v, event));
        faceShapeBar = $(R.id.bar_face_shape);
        chinWidthBar = $(R.id.bar_chin_w);
        chinHeightBar = $(R.id.bar_chin_h);
        foreheadBar = $(R.id.bar_forehead);
        noseWidthBar = $(R.id.bar_nose_w);
        noseHeightBar = $(R.id.bar_nose_h);
        smileBar = $(R.id.bar_smile);
        eyeTiltBar = $(R.id.eye_tilt);
        eyeDistanceBar = $(R.id.eye_distance);
        eyeWidthBar = $(R.id.eye_size_w);
        eyeHeightBar = $(R.id.eye_size_h);
        mouthUpperBar = $(R.id.mouth_upper);
        mouthLowerBar = $(R.id.mouth_lower);
        mouthWidthBar = $(R.id.mouth_width);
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
        mouthWidthBar.setLeftValue(0.5f);
        // Each face bar maps its progress onto [-1, 1] around the middle of the bar.
        faceShapeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags count: syncSeekBars moves these bars with fromUser false, so
                // loading values never writes back into faceInfo or re-renders.
                if (fromUser && faceInfo != null) {
                    editListener.onVideoPause();
                    // With max 100 the middle is 50: progress 75 gives 25 / 50 = 0.5, and progress
                    // 20 gives -30 / 50 = -0.6. Both ends reach exactly 1 and -1 for any positive
                    // max.
                    float middle = seekBar.getMax() * 0.5f;
                    float value;
                    if (progress > middle) {
                        value = (progress - middle) / (seekBar.getMax() - middle);
                    } else {
                        // Progress equal to the middle takes this branch and yields 0.
                        value = (progress - middle) / middle;
                    }
                    // Drag-time labels use Float.toString, so a value such as 0.004 reads "0.004"
                    // here but "0" after updateLabels.
                    if (isPad) {
                        faceShapeLabel.setText(Float.toString(value));
                    }
                    // The face-shape bar writes the face-lift field of faceInfo, which
                    // loadBeautyValues fills from the extra config's face width; it is separate
                    // from faceLiftValue.
                    faceInfo.setFaceLift(value);
                    refreshPreview();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Marks the session as touched before any progress change, so even a drag that
                // ends where it began counts as an adjustment.
                userAdjusted = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Chin width uses the face-shape mapping; e.g. max 100 and progress 90 give 40 / 50 = 0.8.
        chinWidthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && faceInfo != null) {
                    editListener.onVideoPause();
                    float middle = seekBar.getMax() * 0.5f;
                    float value;
                    if (progress > middle) {
                        value = (progress - middle) / (seekBar.getMax() - middle);
                    } else {
                        value = (progress - middle) / middle;
                    }
                    if (isPad) {
                        chinWidthLabel.setText(Float.toString(value));
                    }
                    faceInfo.setChinWidth(value);
                    refreshPreview();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                userAdjusted = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Chin height: progress 10 of 100 gives (10 - 50) / 50 = -0.8.
        chinHeightBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && faceInfo != null) {
                    editListener.onVideoPause();
                    float middle = seekBar.getMax() * 0.5f;
                    float value;
                    if (progress > middle) {
                        value = (progress - middle) / (seekBar.getMax() - middle);
                    } else {
                        value = (progress - middle) / middle;
                    }
                    if (isPad) {
                        chinHeightLabel.setText(Float.toString(value));
                    }
                    faceInfo.setChinHeight(value);
                    refreshPreview();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                userAdjusted = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Forehead: progress 100 of 100 gives the upper limit 1.
        foreheadBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && faceInfo != null) {
                    editListener.onVideoPause();
                    float middle = seekBar.getMax() * 0.5f;
                    float value;
                    if (progress > middle) {
                        value = (progress - middle) / (seekBar.getMax() - middle);
                    } else {
                        value = (progress - middle) / middle;
                    }
                    if (isPad) {
                        foreheadLabel.setText(Float.toString(value));
                    }
                    faceInfo.setForehead(value);
                    refreshPreview();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                userAdjusted = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Nose width: progress 60 of 100 gives 10 / 50 = 0.2.
        noseWidthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean keycode) {
                if (keycode && faceInfo != null) {
                    editListener.onVideoPause();
                    float value = seekBar.getMax() * 0.5f;
                    float result;
                    if (progress > value) {
                        result = (progress - value) / (seekBar.getMax() - value);
                    } else {
                        result = (progress - value) / value;
                    }
                    if (isPad) {
                        noseWidthLabel.setText(Float.toString(result));
                    }
                    faceInfo.setNoseWidth(result);
                    refreshPreview();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                userAdjusted = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Nose height: progress 35 of 100 gives -15 / 50 = -0.3.
        noseHeightBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && faceInfo != null) {
                    editListener.onVideoPause();
                    float value = seekBar.getMax() * 0.5f;
                    float result;
                    if (progress > value) {
                        result = (progress - value) / (seekBar.getMax() - value);
                    } else {
                        result = (progress - value) / value;
                    }
                    if (isPad) {
                        noseHeightLabel.setText(Float.toString(result));
                    }
                    faceInfo.setNoseHeight(result);
                    refreshPreview();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                userAdjusted = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Smile: progress 55 of 100 gives 5 / 50 = 0.1.
        smileBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && faceInfo != null) {
                    editListener.onVideoPause();
                    float mid = seekBar.getMax() * 0.5f;
                    float result;
                    if (progress > mid) {
                        result = (progress - mid) / (seekBar.getMax() - mid);
                    } else {
                        result = (progress - mid) / mid;
                    }
                    if (isPad) {
                        smileLabel.setText(Float.toString(result));
                    }
                    faceInfo.setSmile(result);
                    refreshPreview();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                userAdjusted = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Eye tilt: with an odd max such as 101 the middle is 50.5, so progress 50 gives -0.5 /
        // 50.5, about -0.0099, which the pad label shows unformatted.
        eyeTiltBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && faceInfo != null) {
                    editListener.onVideoPause();
                    float mid = seekBar.getMax() * 0.5f;
                    float result;
                    if (progress > mid) {
                        result = (progress - mid) / (seekBar.getMax() - mid);
                    } else {
                        result = (progress - mid) / mid;
                    }
                    if (isPad) {
                        eyeTiltLabel.setText(Float.toString(result));
                    }
                    faceInfo.setEyeTilt(result);
                    refreshPreview();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                userAdjusted = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Eye distance: progress 0 gives -50 / 50 = -1, the lower limit.
        eyeDistanceBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && faceInfo != null) {
                    editListener.onVideoPause();
                    float mid = seekBar.getMax() * 0.5f;
                    float result;
                    if (progress > mid) {
                        result = (progress - mid) / (seekBar.getMax() - mid);
                    } else {
                        result = (progress - mid) / mid;
                    }
                    if (isPad) {
                        eyeDistanceLabel.setText(Float.toString(result));
                    }
                    faceInfo.setEyeDistance(result);
                    refreshPreview();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                userAdjusted = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Eye width: progress 70 of 100 gives 20 / 50 = 0.4.
        eyeWidthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && faceInfo != null) {
                    editListener.onVideoPause();
                    float mid = seekBar.getMax() * 0.5f;
                    float result;
                    if (progress > mid) {
                        result = (progress - mid) / (seekBar.getMax() - mid);
                    } else {
                        result = (progress - mid) / mid;
                    }
                    if (isPad) {
                        eyeWidthLabel.setText(Float.toString(result));
                    }
                    faceInfo.setEyeWidth(result);
                    refreshPreview();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                userAdjusted = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Eye height: progress 45 of 100 gives -5 / 50 = -0.1.
        eyeHeightBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                if (fromUser && faceInfo != null) {
                    editListener.onVideoPause();
                    float mid = seekBar.getMax() * 0.5f;
                    float result;
                    if (value > mid) {
                        result = (value - mid) / (seekBar.getMax() - mid);
                    } else {
                        result = (value - mid) / mid;
                    }
                    if (isPad) {
                        eyeHeightLabel.setText(Float.toString(result));
                    }
                    faceInfo.setEyeHeight(result);
                    refreshPreview();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                userAdjusted = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Upper lip: progress 80 of 100 gives 0.6; loadBeautyValues fills this field from the
        // extra config's lip-upper value.
        mouthUpperBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                if (fromUser && faceInfo != null) {
                    editListener.onVideoPause();
                    float mid = seekBar.getMax() * 0.5f;
                    float result;
                    if (value > mid) {
                        result = (value - mid) / (seekBar.getMax() - mid);
                    } else {
                        result = (value - mid) / mid;
                    }
                    if (isPad) {
                        mouthUpperLabel.setText(Float.toString(result));
                    }
                    faceInfo.setMouthUpper(result);
                    refreshPreview();
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                userAdjusted = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Lower lip: progress 25 of 100 gives -25 / 50 = -0.5.
        mouthLowerBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                if (fromUser && faceInfo != null) {
                    editListener.onVideoPause();
                    float mid = seekBar.getMax() * 0.5f;
                    float result;
                    if (value > mid) {
                        result = (value - mid) / (seekBar.getMax() - mid);
                    } else {
                        result = (value - mid) / mid;
                    }
                    if (isPad) {
                        mouthLowerLabel.setText(Float.toString(result));
                    }
                    faceInfo.setMouthLower(result);
                    refreshPreview();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                userAdjusted = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Mouth width: progress 65 of 100 gives 15 / 50 = 0.3.
        mouthWidthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                if (fromUser && faceInfo != null) {
                    editListener.onVideoPause();
                    float mid = seekBar.getMax() * 0.5f;
                    float result;
                    if (value > mid) {
                        result = (value - mid) / (seekBar.getMax() - mid);
                    } else {
                        result = (value - mid) / mid;
                    }
                    if (isPad) {
                        mouthWidthLabel.setText(Float.toString(result));
                    }
                    faceInfo.setMouthWidth(result);
                    refreshPreview();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                userAdjusted = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Pad-only setup: the labels, the five skin sliders, scroll-driven radio tracking and the
     * deferred capture of section offsets.
     */
    private void initPadViews() {
        scrollView = $(R.id.scrollView);
        faceShapeLabel = $(R.id.tv_face_shape);
        chinWidthLabel = $(R.id.tv_chin_w);
        chinHeightLabel = $(R.id.tv_chin_h);
        foreheadLabel = $(R.id.tv_forehead);
        noseWidthLabel = $(R.id.tv_nose_w);
        noseHeightLabel = $(R.id.tv_nose_h);
        smileLabel = $(R.id.tv_smile);
        eyeTiltLabel = $(R.id.tv_tilt);
        eyeDistanceLabel = $(R.id.tv_distance);
        eyeWidthLabel = $(R.id.tv_size_w);
        eyeHeightLabel = $(R.id.tv_size_h);
        mouthUpperLabel = $(R.id.tv_upper);
        mouthLowerLabel = $(R.id.tv_lower);
        mouthWidthLabel = $(R.id.tv_width);
        degreeLabel = $(R.id.tv_degree);
        whiteningLabel = $(R.id.tv_whitening);
        ruddyLabel = $(R.id.tv_ruddy);
        bigEyeLabel = $(R.id.tv_bigeye);
        faceLiftLabel = $(R.id.tv_facelift);
        // View.setOnScrollChangeListener exists only from API 23, so on older devices the radios
        // do not follow scrolling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> onScrollChanged(v, scrollX, scrollY, oldScrollX, oldScrollY));
        }
        // In the pad layout sb_degree is the beauty slider; the phone layout uses the same id for
        // mainSeekBar.
        degreeBar = $(R.id.sb_degree);
        degreeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                if (fromUser) {
                    editListener.onVideoPause();
                    // Adding 0f forces float division: progress 37 of 100 gives 0.37 instead of
                    // the integer 0.
                    beautyValue = value / (seekBar.getMax() + 0f);
                    degreeLabel.setText(Float.toString(beautyValue));
                    refreshPreview();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                userAdjusted = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        whiteningBar = $(R.id.sb_whitening);
        whiteningBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                if (fromUser) {
                    editListener.onVideoPause();
                    // Whitening: progress 100 of 100 gives 1.0, the top of the [0, 1] range.
                    whiteningValue = value / (seekBar.getMax() + 0f);
                    whiteningLabel.setText(Float.toString(whiteningValue));
                    refreshPreview();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                userAdjusted = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        ruddyBar = $(R.id.sb_ruddy);
        ruddyBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                if (fromUser) {
                    editListener.onVideoPause();
                    // Ruddy: progress 5 of 100 gives 0.05, which formatValue also keeps because it
                    // is not below 0.01.
                    ruddyValue = value / (seekBar.getMax() + 0f);
                    ruddyLabel.setText(Float.toString(ruddyValue));
                    refreshPreview();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                userAdjusted = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        bigEyeBar = $(R.id.sb_bigeye);
        bigEyeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                if (fromUser) {
                    editListener.onVideoPause();
                    // Big eye: progress 0 gives 0, so the value passed for big eye becomes 0.
                    bigEyeValue = value / (seekBar.getMax() + 0f);
                    bigEyeLabel.setText(Float.toString(bigEyeValue));
                    refreshPreview();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                userAdjusted = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        faceLiftBar = $(R.id.sb_facelift);
        faceLiftBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                if (fromUser) {
                    editListener.onVideoPause();
                    // Face lift as a [0, 1] strength, stored apart from the face-lift field of
                    // faceInfo that the face-shape bar drives.
                    faceLiftValue = value / (seekBar.getMax() + 0f);
                    faceLiftLabel.setText(Float.toString(faceLiftValue));
                    refreshPreview();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                userAdjusted = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        View v = $(R.id.ll_face_shape);
        // getTop is only meaningful after layout, so the offsets are read in a posted runnable;
        // until it runs every offset is 0.
        v.post(() -> cacheScrollOffsets());
        faceShapeRadio = $(R.id.btn_face_shape);
        chinRadio = $(R.id.btn_chin);
        foreheadRadio = $(R.id.btn_forehead);
        noseRadio = $(R.id.btn_nose);
        smileRadio = $(R.id.btn_smile);
        eyeRadio = $(R.id.btn_eye);
        mouthRadio = $(R.id.btn_mouth);
        otherRadio = $(R.id.btn_other);
    }

    /**
     * Loads the starting values from a media's filters, refreshes the sliders and takes the
     * rollback snapshot. Called from initView, resetView and onHiddenChanged; a null media returns
     * at once and leaves every value as it was.
     */
    private void loadBeautyValues(MediaObject object) {
        if (object == null)
            return;
        // The editor step is recorded only for an untouched session, so a reload after a drag
        // skips saveStep. In step 5 it also needs a non-null media.
        if (!userAdjusted) {
            if (editListener.getParamHandler().getStep() == 5) {
                if (media != null) {
                    editListener.getParamHandler().saveStep(getString(R.string.prompt_adjust_beauty), 5);
                }
            } else {
                editListener.getParamHandler().saveStep(getString(R.string.prompt_adjust_beauty), 1);
            }
        }
        VisualFilterConfig.SkinBeauty beauty = null;
        VisualFilterConfig.FaceAdjustment adjustment = null;
        VisualFilterConfig.FaceAdjustmentExtra extra = null;
        // When the list holds several filters of one kind, the last one wins.
        for (VisualFilterConfig config :
                object.getFilterList()) {
            if (config instanceof VisualFilterConfig.SkinBeauty) {
                beauty = (VisualFilterConfig.SkinBeauty) config;
            } else if (config instanceof VisualFilterConfig.FaceAdjustment) {
                adjustment = (VisualFilterConfig.FaceAdjustment) config;
            } else if (config instanceof VisualFilterConfig.FaceAdjustmentExtra) {
                extra = (VisualFilterConfig.FaceAdjustmentExtra) config;
            }
        }
        // A media without a skin-beauty filter loads all four skin values as 0.
        if (beauty == null) {
            beautyValue = 0;
            whiteningValue = 0;
            ruddyValue = 0;
            detailValue = 0;
        } else {
            beautyValue = beauty.getBeauty();
            whiteningValue = beauty.getWhitening();
            ruddyValue = beauty.getRuddy();
            detailValue = beauty.getBeautyDetail();
        }

        // Likewise, with no face-adjustment filter, big eye and face lift start at 0.
        if (adjustment == null) {
            bigEyeValue = 0;
            faceLiftValue = 0;
        } else {
            bigEyeValue = adjustment.getBigEyes();
            faceLiftValue = adjustment.getFaceLift();
        }
        // A fresh BeautyFaceInfo replaces the old one, so faceInfo values set before this call are
        // not carried over.
        faceInfo = new BeautyFaceInfo();
        Log.e(fragmentId, "initValue: " + faceInfo);
        // The extra filter fills thirteen of the face fields; forehead has no source here and
        // keeps whatever BeautyFaceInfo starts with.
        if (extra != null) {
            faceInfo.setFaceLift(extra.getFaceWidth());
            faceInfo.setChinWidth(extra.getChinWidth());
            faceInfo.setChinHeight(extra.getChinHeight());
            faceInfo.setNoseWidth(extra.getNoseWidth());
            faceInfo.setNoseHeight(extra.getNoseHeight());
            faceInfo.setEyeTilt(extra.getEyeSlant());
            faceInfo.setEyeDistance(extra.getEyeDistance());
            faceInfo.setEyeWidth(extra.getEyeWidth());
            faceInfo.setEyeHeight(extra.getEyeHeight());
            faceInfo.setMouthUpper(extra.getLipUpper());
            faceInfo.setMouthLower(extra.getLipLower());
            faceInfo.setMouthWidth(extra.getMouthWidth());
            faceInfo.setSmile(extra.getSmile());
        }
        // Must run after faceInfo is filled and before the phone branch below, because on phones
        // it zeroes the main slider.
        syncSeekBars();
        Log.e(fragmentId, "initValue: xxx" + faceInfo);
        // Snapshot for onBackPressed on phones; it is taken on every load, so it reflects the
        // latest load rather than the first.
        savedBeauty = beautyValue;
        savedWhitening = whiteningValue;
        savedRuddy = ruddyValue;
        savedDetail = detailValue;
        savedBigEye = bigEyeValue;
        savedFaceLift = faceLiftValue;
        initialInfo = faceInfo.copy();

        if (isPad) {
            updateLabels();
        } else {
            // Puts the main slider at the active mode's value; e.g. ruddyValue 0.2 in mode 3 with
            // max 100 sets progress 20.
            if (adjustMode == 1)
                mainSeekBar.setProgress((int) (beautyValue * mainSeekBar.getMax()));
            else if (adjustMode == 2)
                mainSeekBar.setProgress((int) (whiteningValue * mainSeekBar.getMax()));
            else if (adjustMode == 3)
                mainSeekBar.setProgress((int) (ruddyValue * mainSeekBar.getMax()));
            else if (adjustMode == 4) {
                // Detail is stored in [-0.5, 0.5], so it is shifted by 0.5 first: -0.2 becomes
                // 0.3, which is progress 30 of 100.
                mainSeekBar.setProgress((int) ((detailValue + 0.5f) * mainSeekBar.getMax()));
            } else if (adjustMode == 5)
                mainSeekBar.setProgress((int) (bigEyeValue * mainSeekBar.getMax()));
            else if (adjustMode == 6)
                mainSeekBar.setProgress((int) (faceLiftValue * mainSeekBar.getMax()));
        }
    }

    /**
     * Phone only: binds the main slider and the six mode buttons that retarget it.
     */
    private void initBeautySeekBar() {
        mainSeekBar = $(R.id.sb_degree);
        $(R.id.btn_beauty).setOnClickListener(v -> onBeautyClick(v));
        $(R.id.btn_whitening).setOnClickListener(v -> onWhiteningClick(v));
        $(R.id.btn_ruddy).setOnClickListener(v -> onRuddyClick(v));
        $(R.id.btn_detail).setOnClickListener(v -> onDetailClick(v));
        $(R.id.btn_big_eye).setOnClickListener(v -> onBigEyeClick(v));
        $(R.id.btn_face_lift).setOnClickListener(v -> onFaceLiftClick(v));
        mainSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                if (fromUser) {
                    editListener.onVideoPause();
                    // Fraction in [0, 1] of the slider's range. Progress 80 of 100 gives 0.8:
                    // modes 1, 2, 3, 5 and 6 store it unchanged, and mode 4 turns it into detail
                    // 0.3.
                    float progress = value / (seekBar.getMax() + 0f);
                    if (adjustMode == 1) {
                        beautyValue = progress;
                    } else if (adjustMode == 2) {
                        whiteningValue = progress;
                    } else if (adjustMode == 3) {
                        ruddyValue = progress;
                    } else if (adjustMode == 4) {
                        // detail ranges from -0.5 to 0.5
                        detailValue = progress - 0.5f;
                    } else if (adjustMode == 5) {
                        bigEyeValue = progress;
                    } else if (adjustMode == 6) {
                        faceLiftValue = progress;
                    }
                    refreshPreview();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                userAdjusted = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Returns face shape and skin values to neutral and renders that; needs a loaded faceInfo.
     */
    private void onResetClick(View view) {
        if (faceInfo == null)
            return;
        // Counts as an adjustment, so a later phone back press restores the loaded values instead
        // of keeping the reset.
        userAdjusted = true;
        faceInfo.reset();
        resetValues();
        syncSeekBars();
        refreshPreview();
        // Disabled after refreshPreview, which enables both buttons, so the reset state ends with
        // them off; the reverse order would leave them on.
        contrastButton.setEnabled(false);
        resetButton.setEnabled(false);

    }

    /**
     * Shows the unmodified preview while pressed and restores the edited values on release.
     */
    private boolean onContrastTouch(View v, MotionEvent event) {
        // Android calls this listener only while the button is enabled. getAction is compared
        // directly, so a second finger's pointer-down or pointer-up matches neither branch and
        // returns true.
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            if (faceInfo != null) {
                // Order matters: the skin values are saved before resetValues zeroes them, and
                // faceInfo is copied before reset clears it.
                saveValues();
                resetValues();
                contrastInfo = faceInfo.copy();
                faceInfo.reset();
                refreshPreview();
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // The copy taken on press becomes faceInfo again, and the reset object is dropped.
            faceInfo = contrastInfo;
            beautyValue = tempBeauty;
            whiteningValue = tempWhitening;
            ruddyValue = tempRuddy;
            detailValue = tempDetail;
            bigEyeValue = tempBigEye;
            faceLiftValue = tempFaceLift;
            refreshPreview();
            // Returning false lets the button's own onTouchEvent see the release. The true
            // returned for other actions, including the press, keeps onTouchEvent from running for
            // them.
            return false;
        }
        return true;
    }

    /**
     * Pad: checks the radio for the section the scroll position falls in. With tops of 0, 300,
     * 500, 700, 900, 1100, 1300 and 1700 for degree through mouth, scrollY 600 checks the chin
     * radio and 1350 the eye radio.
     */
    private void onScrollChanged(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Ranges are strict, so a scrollY equal to a section top, or one outside every range,
        // leaves the current radio checked.
        if (scrollY < degreeTop) {
            otherRadio.setChecked(true);
        } else if (degreeTop < scrollY && scrollY < faceShapeTop) {
            faceShapeRadio.setChecked(true);
        } else if (chinTop < scrollY && scrollY < foreheadTop) {
            chinRadio.setChecked(true);
        } else if (foreheadTop < scrollY && scrollY < noseTop) {
            foreheadRadio.setChecked(true);
        } else if (noseTop < scrollY && scrollY < smileTop) {
            noseRadio.setChecked(true);
        } else if (smileTop < scrollY && scrollY < eyeTop) {
            smileRadio.setChecked(true);
        } else if (eyeTop < scrollY && scrollY < eyeTop + 100) {
            eyeRadio.setChecked(true);
        } else if (mouthTop < scrollY) {
            mouthRadio.setChecked(true);
        }
    }

    /**
     * Reads each section's top as laid out; it runs from a post in initPadViews so that layout has
     * happened.
     */
    private void cacheScrollOffsets() {
        faceShapeTop = $(R.id.ll_face_shape).getTop();
        chinTop = $(R.id.ll_chin_w).getTop();
        foreheadTop = $(R.id.ll_forehead).getTop();
        noseTop = $(R.id.ll_nose_w).getTop();
        smileTop = $(R.id.ll_smile).getTop();
        eyeTop = $(R.id.ll_eye_tilt).getTop();
        mouthTop = $(R.id.ll_upper).getTop();
        degreeTop = $(R.id.ll_degree).getTop();
    }

    /**
     * Posted from initView on phones to put back the beauty progress after syncSeekBars has set
     * the main slider to 0.
     */
    private void syncMainProgress() {
        mainSeekBar.setProgress((int) (beautyValue * mainSeekBar.getMax()));
    }

    /**
     * Builds the panel in order: shared face sliders first, then the pad or phone views, the menu
     * listener, and finally the values of the target media.
     */
    private void initView() {
        title = $(R.id.tvTitle);
        title.setText(R.string.edit_menu_beauty);
        initFaceSeekBars();
        if (isPad) {
            initPadViews();
        } else {
            initBeautySeekBar();
            // Phones show either the skin menu with the main slider in beauty mode, or the
            // face-shape menu with faceShapeBar visible.
            if (showBeautyMenu) {
                $(R.id.hsv_beauty).setVisibility(View.VISIBLE);
                $(R.id.ll_beauty).setVisibility(View.VISIBLE);
                $(R.id.ll_five).setVisibility(View.GONE);
                $(R.id.hsv_senses).setVisibility(View.GONE);
                adjustMode = 1;
                RadioButton beauty = $(R.id.btn_beauty);
                // Posted runnables run after initView returns, so this check happens after the
                // menu listener is set and after the final syncSeekBars.
                beauty.post(() -> beauty.setChecked(true));
                // syncMainProgress must run after the syncSeekBars at the end of this method,
                // which sets the main slider to 0; the post provides that order.
                mainSeekBar.post(() -> syncMainProgress());
                title.setText(R.string.edit_menu_beauty);
            } else {
                $(R.id.hsv_beauty).setVisibility(View.GONE);
                $(R.id.ll_beauty).setVisibility(View.GONE);
                $(R.id.hsv_senses).setVisibility(View.VISIBLE);
                $(R.id.ll_five).setVisibility(View.VISIBLE);
                RadioButton face = $(R.id.btn_beauty_shape);
                face.post(() -> face.setChecked(true));
                faceShapeBar.setVisibility(View.VISIBLE);
                title.setText(R.string.fu_five_senses);
            }
        }
        // rg_menu drives showMenuItem on both layouts.
        RadioGroup menu = $(R.id.rg_menu);
        menu.setOnCheckedChangeListener((group, checked) -> onMenuCheckedChanged(group, checked));

        // Same target rule as refreshPreview; here the scene is also cached for later renders.
        if (editListener.getParamHandler().getStep() == 5) {
            loadBeautyValues(media);
        } else {
            scene = editListener.getCurrentScene();
            loadBeautyValues(scene.getAllMedia().get(0));
        }
        // Repeats the slider sync; on phones this sets the main slider to 0 after loadBeautyValues
        // had put the mode's value there.
        syncSeekBars();
    }

    private void onMenuCheckedChanged(RadioGroup group, int id) {
        showMenuItem(id);
    }

    /**
     * Each mode button retargets the main slider and shows that mode's stored value.
     */
    private void onBeautyClick(View v) {
        adjustMode = 1;
        showAdjustProgress(beautyValue);
    }

    private void onWhiteningClick(View v) {
        adjustMode = 2;
        showAdjustProgress(whiteningValue);
    }

    private void onRuddyClick(View v) {
        adjustMode = 3;
        showAdjustProgress(ruddyValue);
    }

    private void onDetailClick(View v) {
        adjustMode = 4;
        // Detail is shifted by 0.5 into slider range, so a stored 0 shows at the middle, progress
        // 50 of 100.
        showAdjustProgress(detailValue + 0.5f);

    }

    private void onBigEyeClick(View v) {
        adjustMode = 5;
        showAdjustProgress(bigEyeValue);

    }

    private void onFaceLiftClick(View v) {
        adjustMode = 6;
        showAdjustProgress(faceLiftValue);
    }

    /**
     * The media edited in edit mode 5, set before the panel is shown.
     */
    public void setMedia(MediaObject media) {
        this.media = media;
    }

    /**
     * Reloads from the current scene's first media as a fresh, untouched session, whatever the
     * step. Before the view exists, or on pads where mainSeekBar stays null, it only clears the
     * cached scene.
     */
    @Override
    public void resetView() {
        scene = null;
        if (editListener != null && mainSeekBar != null) {
            // Cleared before loading so that loadBeautyValues records the editor step again.
            userAdjusted = false;
            scene = editListener.getCurrentScene();
            loadBeautyValues(scene.getAllMedia().get(0));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement EditorHost; otherwise this cast throws
        // ClassCastException.
        editListener = (EditorHost) context;
    }

    @Override
    public int onBackPressed() {
        // Pads call commitEditor only for an untouched session and return -1 without calling
        // exitEdit here.
        if (isPad) {
            if (!userAdjusted) {
                editListener.getParamHandler().commitEditor();
            }
            return -1;
        }
        // Phone only: the undo entry is removed, and a touched session is rolled back. The loaded
        // values are restored and re-rendered, and then the editor is left.
        editListener.getParamHandler().commitEditor();
        // E.g. loaded beauty 0.3 dragged to 0.8: the snapshot's 0.3 is restored and rendered
        // before exiting.
        if (userAdjusted) {
            beautyValue = savedBeauty;
            whiteningValue = savedWhitening;
            ruddyValue = savedRuddy;
            detailValue = savedDetail;
            bigEyeValue = savedBigEye;
            faceLiftValue = savedFaceLift;
            // initialInfo is null only if no load has happened; faceInfo then stays as it is.
            if (initialInfo != null) {
                faceInfo = initialInfo.copy();
            }
            refreshPreview();
        }
        editListener.exitEdit(false);
        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Must be set before inflation and initView, since both the layout choice and the view
        // wiring depend on it.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad)
            rootView = inflater.inflate(R.layout.fragment_edit_pad_beauty, container, false);
        else
            rootView = inflater.inflate(R.layout.fragment_edit_beauty, container, false);
        // Bound on both layouts; confirming goes through onSureClick.
        $(R.id.btnSure).setOnClickListener(v -> onSureClick(v));
        initView();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the panel again starts a new session. userAdjusted is cleared so saveStep runs,
        // and the values are reloaded from the target chosen by the step, as in initView.
        if (!hidden) {
            userAdjusted = false;
            if (editListener.getParamHandler().getStep() == 5) {
                loadBeautyValues(media);
            } else {
                scene = editListener.getCurrentScene();
                loadBeautyValues(scene.getAllMedia().get(0));
            }
        }
    }
}
