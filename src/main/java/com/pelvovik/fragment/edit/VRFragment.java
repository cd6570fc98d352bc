/*
 * Shows controls that turn a media object into a panoramic (VR) view and, optionally, drive that
 * view from the gyroscope. A VRView is placed in the host's container once, and its touch
 * callbacks write rotation and scale into the media's panorama config, which exists only while VR
 * is on. The gyroscope choice is kept on the media's VideoOb tag, which is created from the trim
 * times when the media has no tag. syncControls resets both switches from that state when the
 * views are built and each time the panel is shown again. A back press clears the container,
 * releases the VRView and hides the panel.
 */
package com.pelvovik.fragment.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.model.VideoOb;
import com.pelvovik.ui.SwitchButton;
import com.pelvovik.ui.VRView;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;

public class VRFragment extends BaseFragment {

    /**
     * The hosting activity, set in onAttach; it supplies the container, playback and scene access.
     */
    private EditorHost host;
    private SwitchButton vrSwitch;
    private SwitchButton gyroscopeSwitch;
    private View gyroscopeMask;

    private VRView vrView;
    /**
     * The media being edited; set through setMedia, or taken from the current scene when none is
     * set.
     */
    private MediaObject media;

    /**
     * Views are wired before the media is resolved, and syncControls needs both.
     */
    private void setUpViews() {
        initView();

        // fall back to the media of the current scene
        if (media == null) {
            resetView();
        }
        syncControls();
    }

    /**
     * Width-to-height ratio used as the second scale value: the media's own ratio when its show
     * rect is empty, else the container size scaled by the rect. Example: a 1080 by 1920 container
     * with a rect 1.0 wide and 0.5 high gives 1080 / 960 = 1.125.
     */
    private float computeAspectRatio() {
        if (media == null) {
            return 1f;
        }
        float factor;
        RectF rectF = media.getShowRectF();
        if (rectF.isEmpty()) {
            factor = media.getWidth() * 1f / media.getHeight();
        } else {
            int screenWidth = host.getContainer().getWidth();
            int screenHeight = host.getContainer().getHeight();
            factor = (screenWidth * rectF.width()) / (screenHeight * rectF.height());
        }
        return factor;
    }

    /**
     * Resets the scale to 1 with the current ratio and returns the ratio, so it can also be passed
     * to the VRView.
     */
    private float applyAspectScale(VisualFilterConfig.Panorama panorama) {
        float factor = computeAspectRatio();
        panorama.setScale(1, factor);
        return factor;
    }

    /**
     * Built once per open panel; onBackPressed sets it to null, so the next sync builds a new one.
     */
    private void ensureVRView() {
        if (vrView != null) {
            return;
        }
        FrameLayout container = host.getContainer();
        vrView = new VRView(getContext(), null);
        vrView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        vrView.setListener(new VRView.OnVRListener() {
            @Override
            public void onChange(float zoom, float factorValue, float x, float y) {
                // Gestures are ignored while there is no media or VR is off, since the panorama
                // config is then null.
                if (media == null) {
                    return;
                }
                VisualFilterConfig.Panorama pv = media.getPanoramaConfig();
                if (pv == null) {
                    return;
                }
                pv.setRotate(x, y);
                // Maps zoom to scale: zoom 1 gives 1, 0.5 gives 3.5, and 0 gives 6.
                pv.setScale((1 - zoom) * 5 + 1, factorValue);
                media.setPanoramaConfig(pv);
            }

            @Override
            public void onTouchStart() {
                // Touching the view pauses playback.
                host.onVideoPause();
            }

            @Override
            public void onTouchUp() {

            }
        });
        // Whatever the host's container showed is replaced by the VRView.
        container.removeAllViews();
        container.addView(vrView);
    }


    private void onSureClick(View v) {
        onBackPressed();
    }


    private void onResetClick(View view) {
        // Reset works only while VR is on. It keeps the config, sets the scale back to 1 with the
        // current ratio and the rotation to zero, then pushes these values to the view.
        if (null == media || null == media.getPanoramaConfig()) {
            return;
        }
        VisualFilterConfig.Panorama panorama = media.getPanoramaConfig();
        float factor = applyAspectScale(panorama);
        panorama.setRotate(0, 0);
        media.setPanoramaConfig(panorama);
        vrView.initValue(panorama.getScale(), panorama.getRotateX(), panorama.getRotateY(), factor);
    }

    @SuppressLint("SetTextI18n")
    private void initView() {
        $(R.id.btnSure).setOnClickListener(this::onSureClick);
        ((TextView) $(R.id.tvTitle)).setText("VR");

        TextView resetButton = $(R.id.btnApplyAll);
        resetButton.setText(getString(R.string.reset));
        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_phone_reset, null);
        if (drawable != null) {
            // Need to be called
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        resetButton.setVisibility(View.VISIBLE);
        // setCompoundDrawables draws with the bounds already on the drawable, which is why they
        // are set above.
        resetButton.setCompoundDrawables(drawable, null, null, null);
        resetButton.setOnClickListener(this::onResetClick);

        gyroscopeMask = $(R.id.gyroscopeMask);
        gyroscopeSwitch = $(R.id.switchGyroscope);
        gyroscopeSwitch.setOnCheckedChangeListener(this::onGyroscopeToggled);

        vrSwitch = $(R.id.switchVR);
        vrSwitch.setOnCheckedChangeListener(this::onVrToggled);
    }

    /**
     * Does nothing until the VRView exists. Switches the sensor and records the choice on the
     * media's VideoOb tag, creating one from the trim times if there is no tag; a tag of another
     * type is left unchanged.
     */
    private void onGyroscopeToggled(SwitchButton switchButton, boolean checked) {
        if (vrView != null) {
            if (checked) {
                vrView.openSensor();
            } else {
                vrView.closeSensor();
            }
            Object tag = media.getTag();
            if (tag instanceof VideoOb) {
                ((VideoOb) tag).setGyroscope(checked);
            } else if (tag == null) {
                VideoOb videoOb = new VideoOb(media.getTrimStart(), media.getTrimEnd(), media.getTrimStart(), media.getTrimEnd(), media.getTrimStart(),
                        media.getTrimEnd(), 0, null, 1);
                media.setTag(videoOb);
                videoOb.setGyroscope(checked);
            }
        }
    }

    /**
     * Turning VR on starts from a new panorama config and discards earlier values. Turning it off
     * clears the config, unchecks the gyroscope switch and stores the gyroscope as off.
     */
    private void onVrToggled(SwitchButton switchButton, boolean checked) {
        if (null == vrView || null == media) {
            return;
        }
        if (checked) {
            vrView.setControl(true);

            VisualFilterConfig.Panorama pv = new VisualFilterConfig.Panorama();
            float factor = applyAspectScale(pv);
            media.setPanoramaConfig(pv);
            vrView.initValue(pv.getScale(), pv.getRotateX(), pv.getRotateY(), factor);
            // The mask over the gyroscope switch is hidden only while VR is on.
            gyroscopeMask.setVisibility(View.GONE);
        } else {
            gyroscopeMask.setVisibility(View.VISIBLE);
            vrView.setControl(false);
            gyroscopeSwitch.setChecked(false);
            media.setPanoramaConfig(null);

            Object tag = media.getTag();
            if (tag instanceof VideoOb) {
                ((VideoOb) tag).setGyroscope(false);
            } else if (tag == null) {
                VideoOb videoOb = new VideoOb(media.getTrimStart(), media.getTrimEnd(), media.getTrimStart(),
                        media.getTrimEnd(), media.getTrimStart(), media.getTrimEnd(), 0, null, 1);
                media.setTag(videoOb);
                videoOb.setGyroscope(false);
            }
        }
    }


    public static VRFragment newInstance() {
        return new VRFragment();
    }

    /**
     * Puts every control in the off state first, then turns VR and the gyroscope back on only as
     * the media's panorama config and VideoOb tag say. setEnableEffect(false) is held across these
     * programmatic changes and restored at the end.
     */
    private void syncControls() {
        ensureVRView();
        vrSwitch.setEnableEffect(false);
        gyroscopeSwitch.setEnableEffect(false);

        vrSwitch.setChecked(false);
        gyroscopeSwitch.setChecked(false);
        gyroscopeMask.setVisibility(View.VISIBLE);
        vrView.setControl(false);
        if (media != null) {
            VisualFilterConfig.Panorama PV = media.getPanoramaConfig();
            if (PV != null) {
                vrSwitch.setChecked(true);
                gyroscopeMask.setVisibility(View.GONE);
                vrView.setControl(true);
                vrView.initValue(PV.getScale(), PV.getRotateX(), PV.getRotateY(), computeAspectRatio());
                Object tag = media.getTag(); //判断视频陀螺仪是否打开
                if (tag instanceof VideoOb && ((VideoOb) tag).isGyroscope()) {
                    gyroscopeSwitch.setChecked(true);
                    vrView.openSensor();
                }
            }
        }
        vrSwitch.setEnableEffect(true);
        gyroscopeSwitch.setEnableEffect(true);
    }

    @Override
    public void resetView() {
        super.resetView();
        media = null;
        if (host  == null) {
            return;
        }
        Scene sceneObject = host.getCurrentScene();
        if (null != sceneObject) {
            media = sceneObject.getAllMedia().get(0);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the activity does not implement EditorHost.
        host = (EditorHost) context;
    }

    @Override
    public int onBackPressed() {
        // Leaves the container empty and the VRView released, so a later open starts from scratch;
        // -1 is returned in every case.
        media = null;
        host.getContainer().removeAllViews();
        if (vrView != null) {
            vrView.release();
        }
        vrView = null;
        host.setPanelVisible(false);
        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // The tablet layout is chosen from the SDK's UI config; initView looks up the same ids in
        // either layout.
        if (SdkEntry.getSdkService().getUIConfig().isPad()){
            rootView = inflater.inflate(R.layout.fragment_edit_pad_vr, container, false);
        }else{
            rootView = inflater.inflate(R.layout.fragment_edit_vr, container, false);
        }

        setUpViews();

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-reads the media state each time the panel is shown, so a media passed through
        // setMedia while hidden is reflected.
        if (!hidden) {
            syncControls();
        }
    }

    /**
     * Takes effect at the next syncControls, either when the views are created or when the panel
     * is shown again.
     */
    public void setMedia(MediaObject media) {
        this.media = media;
    }
}
