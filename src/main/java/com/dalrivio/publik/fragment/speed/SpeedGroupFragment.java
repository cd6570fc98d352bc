/*
 * Shows a speed panel with two child editors, one for plain speed and one for a speed curve. Two
 * radio buttons switch between them, and each editor is swapped into one shared container. The
 * caller supplies media values through loadMediaSettings and listeners through setListeners, and
 * both are read when the view and its child editors are built. Confirming either reports the plain
 * speed to the speed listener or writes the edited curve onto the scene or collage media.
 * Cancelling asks first, then restores the values loaded from the media, and the curve editor can
 * switch the panel into a preview mode that hides its controls.
 */
package com.dalrivio.publik.fragment.speed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tradplus.ads.CollageSelector;
import com.tradplus.ads.SpeedChangeListener;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.publik.EditorHost;
import com.dalrivio.publik.R;
import com.dalrivio.publik.fragment.BaseFragment;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.CurveInfo;
import com.pelvovik.model.VideoOb;
import com.dalrivio.publik.utils.CollagePipManager;
import com.dalrivio.publik.utils.DialogUtils;

/**
 * Speed setting group: combines the normal speed slider and the speed curve editor.
 */
public class SpeedGroupFragment extends BaseFragment {

    /**
     * Set in onAttach by casting the context, so the hosting activity must implement EditorHost or
     * attaching throws ClassCastException.
     */
    private EditorHost activity;
    private RadioButton speedNormalButton;
    private RadioButton curveRadio;
    private SpeedFragment normalFragment;
    private SpeedCurveFragment curveFragment;
    /**
     * Together with speedHoldPitch and curveInfo, this holds the values loaded from the media;
     * they seed the plain editor and are what the cancel path restores.
     */
    private float speed;
    private boolean speedHoldPitch;
    private CurveInfo curveInfo;
    private SpeedChangeListener speedListener;
    private CollageSelector editListener;
    /**
     * Read in onCreateView and in setMenuVisible, so it must be set before the view is created for
     * the first layout to follow it.
     */
    private boolean hideBottomMenu = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_fragment_speed_group, container, false);
        speedNormalButton = $(R.id.rbSpeedNormal);
        speedNormalButton.setOnClickListener(v -> showNormalFragment());
        curveRadio = $(R.id.rbSpeedCurve);
        curveRadio.setOnClickListener(v -> onCurveSelected(v));

        // The first child editor follows whichever radio button the layout, or restored view
        // state, leaves checked.
        boolean isNormalChecked = speedNormalButton.isChecked();
        if (isNormalChecked) {
            showNormalFragment();
        } else {
            showCurveFragment();
        }
        $(R.id.rlBottomMenu).setVisibility(hideBottomMenu ? View.GONE : View.VISIBLE);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the children means the next view creation builds fresh editors bound to the
        // current fields.
        normalFragment = null;
        curveFragment = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvTitle = $(R.id.tvBottomTitle);
        tvTitle.setText(getString(R.string.preview_speed));
        $(R.id.ivCancel).setOnClickListener(v -> onCancelClicked(v));
        $(R.id.ivSure).setOnClickListener(v -> onSureClicked(v));
    }

    public void setHideBottomMenu(boolean hideBottomMenu) {
        this.hideBottomMenu = hideBottomMenu;
    }

    public void setListeners(SpeedChangeListener listener, CollageSelector collageSelector) {
        this.speedListener = listener;
        this.editListener = collageSelector;
    }

    public void loadMediaSettings(MediaObject mediaObject) {
        speed = mediaObject.getSpeed();
        speedHoldPitch = mediaObject.getSpeedHoldPitch();
        curveInfo = extractCurveInfo(mediaObject);
    }

    /**
     * Only a VideoOb tag carries a curve; any other tag gives null, and a null curveInfo makes
     * cancel restore the plain speed instead of a curve.
     */
    private CurveInfo extractCurveInfo(MediaObject mediaObject) {
        Object tag = mediaObject.getTag();
        return tag instanceof VideoOb ? ((VideoOb) tag).getCurveInfo() : null;
    }

    private void onSureClicked(View view) {
        // In plain mode the result is sent through onSpeedSet and the method returns, so
        // editListener.onSure is not called on this path.
        if (speedNormalButton.isChecked()) {
            if (speedListener != null) {
                speedListener.onSpeedSet(normalFragment.getSpeed(), normalFragment.isPitchPreserved());
            }
            return;
        }

        // In curve mode nothing happens without an editListener; the curve is written only if the
        // curve editor was ever created.
        if (editListener != null) {
            if (curveFragment != null) {
                applyCurveToScene(curveFragment.getCurveInfo2());
            }
            editListener.onSure();
        }
    }

    private void onCancelClicked(View view) {
        showCancelDialog();
    }

    private void onCurveSelected(View view) {
        showCurveFragment();
    }

    public static SpeedGroupFragment newInstance() {
        Bundle args = new Bundle();
        SpeedGroupFragment fragment = new SpeedGroupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void showCurveFragment() {
        if (curveFragment == null) {
            curveFragment = SpeedCurveFragment.newInstance();
        }
        // The instance is reused, but its providers are rebound on every show so they follow the
        // latest setListeners call.
        curveFragment.setSceneProvider(editListener);
        curveFragment.setModeListener(this::setMenuVisible);
        replaceChildFragment(R.id.fragmentChild, curveFragment);
    }

    private void showNormalFragment() {
        if (normalFragment == null) {
            normalFragment = SpeedFragment.newInstance();
        }
        // The plain editor gets the values loaded from the media each time it is shown.
        normalFragment.setSpeed(speed, speedHoldPitch);
        normalFragment.setSpeedListener(speedListener);
        replaceChildFragment(R.id.fragmentChild, normalFragment);
    }

    /**
     * Preview mode hides the menu, radio group and divider. Otherwise the radio group returns and
     * the menu and divider follow hideBottomMenu; for example, with preview off and hideBottomMenu
     * true, only rgSpeed is visible.
     */
    private void setMenuVisible(boolean isPreviewMode) {
        if (isPreviewMode) {
            $(R.id.rlBottomMenu).setVisibility(View.GONE);
            $(R.id.rgSpeed).setVisibility(View.GONE);
            $(R.id.line).setVisibility(View.GONE);
        } else {
            if (hideBottomMenu) {
                $(R.id.rlBottomMenu).setVisibility(View.GONE);
                $(R.id.line).setVisibility(View.GONE);
            } else {
                $(R.id.rlBottomMenu).setVisibility(View.VISIBLE);
                $(R.id.line).setVisibility(View.VISIBLE);
            }
            $(R.id.rgSpeed).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int onBackPressed() {
        // If the curve editor handles back itself by returning nonzero, -1 is returned and no
        // cancel dialog is shown.
        if (curveRadio != null && curveRadio.isChecked()) {
            if (curveFragment != null && curveFragment.onBackPressed() != 0) {
                return -1;
            }
        }
        showCancelDialog();
        return super.onBackPressed();
    }

    private void applyCurveToScene(CurveInfo curveInfo) {
        // With a scene, only its first media gets the curve, so the scene must hold at least one
        // media. Without a scene, the collage from editListener.getCollageInfo() is updated instead.
        Scene scene = editListener.getScene();
        if (scene != null) {
            MediaObject media = scene.getAllMedia().get(0);
            SpeedCurveFragment.bindCurveToMedia(media, curveInfo);
            // The scene path refreshes the whole scene; the collage path recomputes the collage
            // speed and then refreshes its picture-in-picture.
            activity.getEditorVideo().updateScene(scene);
        } else {
            CollageInfo collage = editListener.getCollageInfo();
            SpeedCurveFragment.bindCurveToMedia(collage.getMediaObject(), curveInfo);
            collage.updateSpeed();
            CollagePipManager.updatePip(activity.getEditorVideo(), collage);
        }
    }

    /**
     * The cancel button's handler does nothing, so only the confirm button reaches
     * onCancelConfirmed.
     */
    public void showCancelDialog() {
        DialogUtils.createAlertDialog(context, context.getString(R.string.dialog_tips),
                context.getString(R.string.cancel_all_changed),
                context.getString(R.string.cancel), (dlg, btn) -> {},
                context.getString(R.string.sure), this::onCancelConfirmed, false, null).show();
    }

    /**
     * Restores the state loaded from the media. If the media had a curve, that curve is written
     * back and confirmed through editListener.onSure; otherwise the loaded speed and pitch flag
     * are reported through onSpeedChanged rather than onSpeedSet.
     */
    private void onCancelConfirmed(final DialogInterface dlg, int btn) {
        dlg.dismiss();
        if (curveInfo != null) {
            if (editListener != null) {
                applyCurveToScene(curveInfo);
                editListener.onSure();
            }
        } else if (speedListener != null) {
            speedListener.onSpeedChanged(speed, speedHoldPitch);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (EditorHost) context;
    }
}
