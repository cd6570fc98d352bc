/*
 * Provides the blur editing panel, where the user picks an edges, gaussian or radial blur and
 * tunes it with sliders. Each slider turns its progress into a 0..1 fraction and calls one of the
 * apply methods. That method updates or replaces the media object's stored blur config and passes
 * it to applyBlurConfig, which sends a keyframe either to the collage or to the media over the
 * host's time range. The field blurMode decides which slider group is shown, and syncRadioGroup
 * and updateBlurViews copy the stored config back into the controls. The userChanged flag decides
 * on exit whether a draft is saved or the editor is committed.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.SafeClickListener;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.ui.ExtSeekBar2;
import com.tradplus.ads.EditAnimationSync;
import com.alvaza.models.BlurKeyframe;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VisualFilterConfig;

/**
 * 涂销Blur
 */
public class BlurryFragment extends BaseFragment {

    /**
     * Set from the attached context in onAttach. Supplies the time range, the param handler for
     * steps and drafts, and the current scene.
     */
    private EditorHost host;
    /**
     * Built in onCreateView from host. Every blur change, including a clear, reaches the preview
     * through this object.
     */
    private EditAnimationSync blurApplier;

    /**
     * The media whose blur config is read and written. setCollageInfo takes it from the collage,
     * resetView takes the scene's first media, and onBackPressed sets it to null. The apply
     * methods do nothing while it is null.
     */
    private MediaObject mediaObject;
    /**
     * When non-null, keyframes go to the collage instead of to mediaObject over the host's time
     * range.
     */
    private CollageInfo collageInfo;
    private RadioGroup menuGroup;
    /**
     * Defaults to EDGES, which is also what syncRadioGroup picks when no config is stored.
     */
    private BlurMode blurMode = BlurMode.EDGES;
    private LinearLayout radialLayout, edgesLayout, gaussianLayout;
    private ExtSeekBar2 radialStrengthSeekBar, radialCenterXSeekBar, radialCenterYSeekBar;
    private ExtSeekBar2 gaussianSeekBar;
    private ExtSeekBar2 edgesInnerRadiusSeekBar, edgesStrengthSeekBar, edgesCenterXSeekBar, edgesCenterYSeekBar;

    /**
     * A null config clears the blur on the active target. Otherwise the stored config's type,
     * intensity, inner radius and center are copied into a new keyframe, so the preview always
     * matches what was just stored on the media.
     */
    private void applyBlurConfig(MediaObject mediaObject, VisualFilterConfig.BlurConfig blurConfig) {
        if (blurConfig == null) {
            if (collageInfo != null)
                blurApplier.syncCollageBlur(collageInfo, null);
            else
                blurApplier.syncMediaBlurFrame(mediaObject, null, host.getTimeRange());
        } else {
            BlurKeyframe blurKeyframe = new BlurKeyframe(blurConfig.getBlurType());
            blurKeyframe.setIntensity(blurConfig.getIntensity());
            blurKeyframe.setInnerRadius(blurConfig.getInnerRadius());
            blurKeyframe.setCenterPointF(blurConfig.getCenterPointF());
            if (collageInfo != null)
                blurApplier.syncCollageBlur(collageInfo, blurKeyframe);
            else
                blurApplier.syncMediaBlurFrame(mediaObject, blurKeyframe, host.getTimeRange());
        }
    }

    /**
     * Only a negative intensity clears the blur. Example: a slider at 30 of max 100 gives 0.3,
     * which is stored as the intensity of the gaussian config.
     */
    private void applyGaussianBlur(MediaObject mediaObject, float intensity) {
        if (mediaObject == null)
            return;
        VisualFilterConfig.BlurConfig blurConfig = null;
        if (intensity < 0) {
            mediaObject.setBlurConfig(null);
        } else {
            VisualFilterConfig.BlurConfig tmpBlurConfig = mediaObject.getBlurConfig();
            // An existing config is reused only if it is already gaussian. Coming from edges or
            // radial, a new config is built, so the old kind's settings are dropped and not
            // carried over.
            if (tmpBlurConfig != null && tmpBlurConfig.getBlurType() == VisualFilterConfig.BlurConfig.BlurType.GAUSSIAN) {
                blurConfig = tmpBlurConfig;
            } else {
                blurConfig = new VisualFilterConfig.BlurConfig(VisualFilterConfig.BlurConfig.BlurType.GAUSSIAN);
            }
            blurConfig.setIntensity(intensity);
            mediaObject.setBlurConfig(blurConfig);
        }
        // In the clear case blurConfig is still null here, so the preview is cleared as well.
        applyBlurConfig(mediaObject, blurConfig);
    }

    // A negative value leaves that parameter unchanged; all negative clears the blur.
    private void applyEdgesBlur(MediaObject mediaObject, float innerRadius, float intensity, float centerX, float centerY) {
        // Example: the inner radius slider calls this with (0.4, -1, -1, -1). If the stored config
        // is radial, a new edges config is created and only its inner radius is set; its other
        // fields keep whatever the constructor gave them.
        if (mediaObject == null)
            return;
        VisualFilterConfig.BlurConfig blurConfig = null;
        if (intensity < 0 && innerRadius < 0 && centerX < 0 && centerY < 0) {
            mediaObject.setBlurConfig(null);
        } else {
            VisualFilterConfig.BlurConfig tmpBlurConfig = mediaObject.getBlurConfig();
            if (tmpBlurConfig != null && tmpBlurConfig.getBlurType() == VisualFilterConfig.BlurConfig.BlurType.EDGES) {
                blurConfig = tmpBlurConfig;
            } else {
                blurConfig = new VisualFilterConfig.BlurConfig(VisualFilterConfig.BlurConfig.BlurType.EDGES);
            }
            if (intensity >= 0)
                blurConfig.setIntensity(intensity);
            if (innerRadius >= 0)
                blurConfig.setInnerRadius(innerRadius);
            // Replaces only x and keeps the current y, so getCenterPointF must not return null for
            // both reused and new configs.
            if (centerX >= 0)
                blurConfig.setCenterPointF(centerX, blurConfig.getCenterPointF().y);
            // Runs after the x update and reads the x it just wrote, so passing both coordinates
            // moves both in two steps.
            if (centerY >= 0)
                blurConfig.setCenterPointF(blurConfig.getCenterPointF().x, centerY);
            // Stored again even when the config object was reused, which also covers the newly
            // built case.
            mediaObject.setBlurConfig(blurConfig);
        }
        applyBlurConfig(mediaObject, blurConfig);
    }

    // A negative value leaves that parameter unchanged; all negative clears the blur.
    private void applyRadialBlur(MediaObject mediaObject, float intensity, float centerX, float centerY) {
        // Follows the same pattern as the edges method but without an inner radius. The radial
        // center sliders pass -1 for the values they do not own.
        if (mediaObject == null)
            return;
        VisualFilterConfig.BlurConfig blurConfig = null;
        if (intensity < 0 && centerX < 0 && centerY < 0) {
            mediaObject.setBlurConfig(null);
        } else {
            VisualFilterConfig.BlurConfig tmpBlurConfig = mediaObject.getBlurConfig();
            if (tmpBlurConfig != null && tmpBlurConfig.getBlurType() == VisualFilterConfig.BlurConfig.BlurType.RADIAL) {
                blurConfig = tmpBlurConfig;
            } else {
                blurConfig = new VisualFilterConfig.BlurConfig(VisualFilterConfig.BlurConfig.BlurType.RADIAL);
            }
            if (intensity >= 0)
                blurConfig.setIntensity(intensity);
            if (centerX >= 0)
                blurConfig.setCenterPointF(centerX, blurConfig.getCenterPointF().y);
            if (centerY >= 0)
                blurConfig.setCenterPointF(blurConfig.getCenterPointF().x, centerY);
            mediaObject.setBlurConfig(blurConfig);
        }
        applyBlurConfig(mediaObject, blurConfig);
    }

    /**
     * Wires the reset button, the seven sliders and the kind selector. Every slider listener acts
     * only when fromUser is true. Because of that, the setProgress calls in resetBlur and
     * updateBlurViews move the sliders without re-applying blur or setting userChanged.
     */
    private void initView() {
        TextView reset = findView(R.id.btnApplyAll);
        reset.setText(getString(R.string.reset));
        reset.setVisibility(View.VISIBLE);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set here to the
        // intrinsic size; otherwise the icon would have empty bounds.
        Drawable draw = ContextCompat.getDrawable(getContext(), R.drawable.ic_phone_reset);
        if (draw != null)
            draw.setBounds(0, 0, draw.getIntrinsicWidth(), draw.getIntrinsicHeight());
        reset.setCompoundDrawables(draw, null, null, null);
        reset.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                resetBlur();
            }
        });
        radialLayout = findView(R.id.ll_radial);
        edgesLayout = findView(R.id.ll_edges);
        gaussianLayout = findView(R.id.ll_gaussian);
        gaussianSeekBar = findView(R.id.sb_gaussian);
        gaussianSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Read by onBackPressed to choose between saving a draft and committing.
                    userChanged = true;
                    // Progress divided by max gives a 0..1 value, for example 75 of 100 gives
                    // 0.75. The trailing multiply by 1.0f does not change the result.
                    float intensity = progress * 1.0f / seekBar.getMax() * 1.0f;
                    applyGaussianBlur(mediaObject, intensity);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        edgesInnerRadiusSeekBar = findView(R.id.sb_edges_innerRadius);
        edgesStrengthSeekBar = findView(R.id.sb_edges_strength);
        edgesCenterXSeekBar = findView(R.id.sb_edges_center_x);
        edgesCenterYSeekBar = findView(R.id.sb_edges_center_y);
        edgesInnerRadiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    userChanged = true;
                    float innerRadius = progress * 1.0f / seekBar.getMax() * 1.0f;
                    // Only the inner radius changes; the other three arguments are -1 so their
                    // stored values stay as they are.
                    applyEdgesBlur(mediaObject, innerRadius, -1, -1, -1);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        edgesStrengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    userChanged = true;
                    float intensity = progress * 1.0f / seekBar.getMax() * 1.0f;
                    // Only the strength changes here. The other edges sliders keep their stored
                    // values.
                    applyEdgesBlur(mediaObject, -1, intensity, -1, -1);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        edgesCenterXSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    userChanged = true;
                    float x = progress * 1.0f / seekBar.getMax() * 1.0f;
                    applyEdgesBlur(mediaObject, -1, -1, x, -1);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        edgesCenterYSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    userChanged = true;
                    float y = progress * 1.0f / seekBar.getMax() * 1.0f;
                    applyEdgesBlur(mediaObject, -1, -1, -1, y);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        radialStrengthSeekBar = findView(R.id.sb_radial_strength);
        // The two radial center sliders are looked up under their ids as spelled in the layout.
        radialCenterXSeekBar = findView(R.id.sb_redial_center_x);
        radialCenterYSeekBar = findView(R.id.sb_redial_center_y);
        radialStrengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    userChanged = true;
                    float intensity = progress * 1.0f / seekBar.getMax() * 1.0f;
                    applyRadialBlur(mediaObject, intensity, -1, -1);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        radialCenterXSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    userChanged = true;
                    float x = progress * 1.0f / seekBar.getMax() * 1.0f;
                    applyRadialBlur(mediaObject, -1, x, -1);

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        radialCenterYSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    userChanged = true;
                    float y = progress * 1.0f / seekBar.getMax() * 1.0f;
                    applyRadialBlur(mediaObject, -1, -1, y);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        menuGroup = findView(R.id.rgMenu);
        // A check change, from the user or from syncRadioGroup, switches the mode and re-applies
        // that mode's sliders.
        menuGroup.setOnCheckedChangeListener(this::onBlurTypeChecked);
    }

    /**
     * The radio sync is posted, so it runs after this call. updateBlurViews(true) runs at once: it
     * loads slider progress from the stored config and sets visibility from the current blurMode.
     * If the posted check then changes the selected button, the listener re-applies the sliders
     * and updates the layouts.
     */
    private void refreshBlur() {
        if (mediaObject == null)
            return;
        menuGroup.post(this::syncRadioGroup);
        updateBlurViews(true);
    }

    private void restoreState() {
        // Step values 1 and 5 pair with plain scene media and with a collage: resetView saves 1
        // and setCollageInfo saves 5. Step 1 reloads the scene's first media; step 5 saves the
        // collage step again.
        if (host.getParamHandler().getStep() == 1) {
            resetView();
        } else if (host.getParamHandler().getStep() == 5) {
            if (host != null)
                host.getParamHandler().saveStep(getString(R.string.vemultitrack_blurry), 5);
        }
        refreshBlur();
    }

    /**
     * Clears both the stored config and the preview. It then shows the current mode's layout
     * without reloading progress, and puts only that mode's sliders back to their defaults. The
     * setProgress calls do not re-apply blur because their listeners ignore changes not made by
     * the user.
     */
    private void resetBlur() {
        if (mediaObject != null)
            mediaObject.setBlurConfig(null);
        applyBlurConfig(mediaObject, null);
        updateBlurViews(false);
        if (blurMode == BlurMode.GAUSSIAN) {
            gaussianSeekBar.setProgress(0);
        } else if (blurMode == BlurMode.RADIAL) {
            radialStrengthSeekBar.setProgress(0);
            // 50 is the same center default that updateBlurViews uses when no config is stored.
            radialCenterXSeekBar.setProgress(50);
            radialCenterYSeekBar.setProgress(50);
        } else if (blurMode == BlurMode.EDGES) {
            edgesStrengthSeekBar.setProgress(0);
            edgesInnerRadiusSeekBar.setProgress(50);
            edgesCenterXSeekBar.setProgress(50);
            edgesCenterYSeekBar.setProgress(50);
        }
    }

    /**
     * Reads every slider of the chosen mode and applies them together. The apply methods reuse
     * only a config of the same type, so a switch always stores a fresh config of the new type.
     * Example: switching to radial with sliders 0, 50, 50 of max 100 stores intensity 0 and center
     * (0.5, 0.5). A gaussian progress of 0 still stores a config with intensity 0, not null,
     * because only negatives clear.
     */
    private void onBlurTypeChecked(RadioGroup group, int checkedId) {
        if (checkedId == R.id.btn_edges) {
            blurMode = BlurMode.EDGES;
            float innerRadius = edgesInnerRadiusSeekBar.getProgress() * 1.0f / edgesInnerRadiusSeekBar.getMax();
            float intensity = edgesStrengthSeekBar.getProgress() * 1.0f / edgesStrengthSeekBar.getMax();
            float x = edgesCenterXSeekBar.getProgress() * 1.0f / edgesCenterXSeekBar.getMax();
            float y = edgesCenterYSeekBar.getProgress() * 1.0f / edgesCenterYSeekBar.getMax();
            applyEdgesBlur(mediaObject, innerRadius, intensity, x, y);
        } else if (checkedId == R.id.btn_gaussian) {
            blurMode = BlurMode.GAUSSIAN;
            float intensity = gaussianSeekBar.getProgress() * 1.0f / gaussianSeekBar.getMax();
            applyGaussianBlur(mediaObject, intensity);
        } else if (checkedId == R.id.btn_radial) {
            blurMode = BlurMode.RADIAL;
            float intensity = radialStrengthSeekBar.getProgress() * 1.0f / radialStrengthSeekBar.getMax();
            float x = radialCenterXSeekBar.getProgress() * 1.0f / radialCenterXSeekBar.getMax();
            float y = radialCenterYSeekBar.getProgress() * 1.0f / radialCenterYSeekBar.getMax();
            applyRadialBlur(mediaObject, intensity, x, y);
        }
        // Progress is not reloaded here because the sliders were just the source of the applied
        // values.
        updateBlurViews(false);
    }

    /**
     * Maps the stored type to a mode and a checked button. RADIAL and EDGES map directly, any
     * other type is treated as gaussian, and no config falls back to edges.
     */
    private void syncRadioGroup() {
        VisualFilterConfig.BlurConfig blurConfig = mediaObject.getBlurConfig();
        if (blurConfig != null) {
            if (blurConfig.getBlurType() == VisualFilterConfig.BlurConfig.BlurType.RADIAL) {
                blurMode = BlurMode.RADIAL;
                menuGroup.check(R.id.btn_radial);
            } else {
                if (blurConfig.getBlurType() == VisualFilterConfig.BlurConfig.BlurType.EDGES) {
                    blurMode = BlurMode.EDGES;
                    menuGroup.check(R.id.btn_edges);
                } else {
                    blurMode = BlurMode.GAUSSIAN;
                    menuGroup.check(R.id.btn_gaussian);
                }
            }
        } else {
            blurMode = BlurMode.EDGES;
            menuGroup.check(R.id.btn_edges);
        }
    }

    /**
     * Returns early until initView has found the layouts. With restoreProgress true, each stored
     * fraction is turned back into slider progress by multiplying by max and truncating: intensity
     * 0.37 with max 100 gives 37.
     */
    private void updateBlurViews(boolean restoreProgress) {
        if (edgesLayout == null)
            return;
        if (mediaObject != null && restoreProgress) {
            VisualFilterConfig.BlurConfig blurConfig = mediaObject.getBlurConfig();
            if (blurConfig != null) {
                VisualFilterConfig.BlurConfig.BlurType blurType = blurConfig.getBlurType();
                if (blurType == VisualFilterConfig.BlurConfig.BlurType.GAUSSIAN) {
                    // The cast truncates, so a value such as 0.999 with max 100 shows as 99.
                    gaussianSeekBar.setProgress((int) (blurConfig.getIntensity() / 1.0f * gaussianSeekBar.getMax()));
                } else if (blurType == VisualFilterConfig.BlurConfig.BlurType.RADIAL) {
                    radialStrengthSeekBar.setProgress((int) (blurConfig.getIntensity() / 1.0f * radialStrengthSeekBar.getMax()));
                    radialCenterXSeekBar.setProgress((int) (blurConfig.getCenterPointF().x / 1.0f * radialCenterXSeekBar.getMax()));
                    radialCenterYSeekBar.setProgress((int) (blurConfig.getCenterPointF().y / 1.0f * radialCenterYSeekBar.getMax()));
                } else {
                    edgesStrengthSeekBar.setProgress((int) (blurConfig.getIntensity() / 1.0f * radialStrengthSeekBar.getMax()));
                    edgesInnerRadiusSeekBar.setProgress((int) (blurConfig.getInnerRadius() / 1.0f * edgesInnerRadiusSeekBar.getMax()));
                    edgesCenterXSeekBar.setProgress((int) (blurConfig.getCenterPointF().x / 1.0f * radialCenterXSeekBar.getMax()));
                    edgesCenterYSeekBar.setProgress((int) (blurConfig.getCenterPointF().y / 1.0f * radialCenterYSeekBar.getMax()));
                }
            } else {
                // With no stored config, all three groups get their defaults, so a later switch of
                // kind applies strength 0 and a centered point.
                gaussianSeekBar.setProgress(0);
                radialStrengthSeekBar.setProgress(0);
                radialCenterXSeekBar.setProgress(50);
                radialCenterYSeekBar.setProgress(50);
                edgesStrengthSeekBar.setProgress(0);
                edgesInnerRadiusSeekBar.setProgress(50);
                edgesCenterXSeekBar.setProgress(50);
                edgesCenterYSeekBar.setProgress(50);
            }
        }
        // Exactly one of the three layouts is visible, chosen by blurMode.
        if (blurMode == BlurMode.EDGES) {
            edgesLayout.setVisibility(View.VISIBLE);
            gaussianLayout.setVisibility(View.GONE);
            radialLayout.setVisibility(View.GONE);
        } else if (blurMode == BlurMode.GAUSSIAN) {
            edgesLayout.setVisibility(View.GONE);
            gaussianLayout.setVisibility(View.VISIBLE);
            radialLayout.setVisibility(View.GONE);
        } else if (blurMode == BlurMode.RADIAL) {
            edgesLayout.setVisibility(View.GONE);
            gaussianLayout.setVisibility(View.GONE);
            radialLayout.setVisibility(View.VISIBLE);
        } else {
            edgesLayout.setVisibility(View.VISIBLE);
            gaussianLayout.setVisibility(View.GONE);
            radialLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Set by any user slider move and cleared whenever a new target is chosen in setCollageInfo or
     * resetView.
     */
    private boolean userChanged = false;
    /**
     * Set in onCreateView from the SDK's UI config, where it also picks the layout.
     */
    private boolean isPad = false;

    /**
     * Takes no arguments; the target is supplied later through setCollageInfo or resetView.
     */
    public static BlurryFragment newInstance() {
        BlurryFragment fragment = new BlurryFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the context does not implement EditorHost.
        host = (EditorHost) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The assignment inside the condition both records the flag and selects the pad layout.
        if ((isPad = SdkEntry.getSdkService().getUIConfig().isPad()))
            rootView = inflater.inflate(R.layout.fragment_edit_pad_blurry, container, false);
        else
            rootView = inflater.inflate(R.layout.fragment_edit_blurry, container, false);
        // host is already set here because onAttach runs before onCreateView.
        blurApplier = new EditAnimationSync(host);
        // The confirm button takes the same save-or-commit and exit path as back.
        findView(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        TextView mTvTitle = findView(R.id.tvTitle);
        mTvTitle.setText(R.string.vemultitrack_blurry);
        // Must run before restoreState, which refreshes the sliders and the radio group that
        // initView looks up.
        initView();
        restoreState();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The target may have been changed by setCollageInfo or resetView while hidden, so the
        // controls are reloaded from the stored config.
        if (!hidden) {
            refreshBlur();
        }
    }

    /**
     * A null argument clears collageInfo but keeps mediaObject, so later blur goes to that media
     * over the time range. A non-null collage takes over mediaObject and clears userChanged. The
     * step is saved only once attached. Views are not refreshed here; onHiddenChanged or
     * restoreState does that.
     */
    public void setCollageInfo(CollageInfo info) {
        collageInfo = info;
        if (collageInfo != null) {
            userChanged = false;
            if (host != null)
                host.getParamHandler().saveStep(getString(R.string.vemultitrack_blurry), 5);
            mediaObject = collageInfo.getMediaObject();
        }
    }

    @Override
    public int onBackPressed() {

        // Edits are saved as a draft, with 5 for a collage and 1 for scene media. With no edits
        // the editor is committed.
        if (userChanged) {
            if (collageInfo != null) {
                host.getParamHandler().saveDraft(5);
            } else
                host.getParamHandler().saveDraft(1);
        } else
            host.getParamHandler().commitEditor();
        // The target is dropped before exiting, so later slider callbacks return early until a new
        // target is set.
        mediaObject = null;
        collageInfo = null;
        host.exitEdit(false);
        // Always returns -1.
        return -1;
    }

    /**
     * Switches the target to plain scene media: it drops the collage, clears userChanged, saves
     * step 1 and takes the first media of the current scene. That scene must hold at least one
     * media, or get(0) throws. Nothing beyond the base reset happens if no host is attached.
     */
    @Override
    public void resetView() {
        super.resetView();
        if (host != null) {
            collageInfo = null;
            userChanged = false;
            host.getParamHandler().saveStep(getString(R.string.vemultitrack_blurry), 1);
            mediaObject = host.getCurrentScene().getAllMedia().get(0);
            refreshBlur();
        }

    }

    /**
     * Holds the three blur kinds the UI offers; these decide which slider layout is visible and
     * which apply method the selector calls.
     */
    private enum BlurMode {
        EDGES, GAUSSIAN, RADIAL
    }
}
