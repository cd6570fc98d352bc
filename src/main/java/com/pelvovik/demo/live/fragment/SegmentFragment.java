/*
 * Offers three segmentation choices: off, green screen and AI. Each choice clears all highlights,
 * highlights itself and sets the segment flags on LiveRoomViewModel. Green screen also shows a
 * chroma-key sub-layout, inflated from a ViewStub on first use, hides the model choices and builds
 * a ChromaKeyPanel that uses the host's color picker. The host must implement both OnSureListener
 * and LiveRoomHost. Back or confirm first closes the green-screen sub-layout, and otherwise
 * reports to OnSureListener.
 */
package com.pelvovik.demo.live.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.demo.live.LiveRoomViewModel;
import com.pelvovik.fragment.recorder.OnSureListener;
import com.pelvovik.ui.ColorpickerView;

public class SegmentFragment extends BaseFragment {
    private ShapeableImageView closeIcon;
    private ShapeableImageView greenScreenIcon;
    private ShapeableImageView aiIcon;
    private TextView closeText;
    private TextView greenScreenText;
    private TextView aiText;
    private LinearLayout closeLayout;
    private LinearLayout greenScreenLayout;
    private LinearLayout aiLayout;

    private LiveRoomViewModel liveRoomViewModel;

    private LiveRoomHost previewHost;
    private OnSureListener recorderListener;
    private View modelLayout;
    private View greenLayout;
    private ViewStub greenLayoutStub;

    public static SegmentFragment newInstance() {
        return new SegmentFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_live_room_segment;
    }

    @Override
    public void bindViews(View parent) {
        // Views are wired only when onAttach has set recorderListener.
        if (recorderListener != null) {
            $(R.id.iv_sure).setOnClickListener(v -> onSureClick(v));
            modelLayout = $(R.id.modelLayout);
            ViewModelStoreOwner activity = getActivity();
            // Uses the activity's store when there is one, so it gets the same LiveRoomViewModel
            // instance as other users of that store. Without an activity it gets one scoped to
            // this fragment.
            liveRoomViewModel = new ViewModelProvider(activity == null ? this : activity, new ViewModelProvider.NewInstanceFactory()).get(LiveRoomViewModel.class);
            closeLayout = $(R.id.ll_close);
            closeIcon = $(R.id.iv_close);
            closeText = $(R.id.tv_close);
            greenScreenLayout = $(R.id.ll_green_screen);
            greenScreenIcon = $(R.id.iv_green_screen);
            greenScreenText = $(R.id.tv_green_screen);
            aiLayout = $(R.id.ll_ai);
            aiIcon = $(R.id.iv_ai);
            aiText = $(R.id.tv_ai);
            // Every stroke is cleared and then AI is highlighted as the starting choice. The view
            // model is not changed here.
            resetStrokes();
            aiIcon.setStrokeColor(AppCompatResources.getColorStateList(getContext(), R.color.main_orange));
            aiText.setSelected(true);
            closeLayout.setOnClickListener(v -> onCloseClick(v));
            greenScreenLayout.setOnClickListener(v -> onGreenScreenClick(v));
            aiLayout.setOnClickListener(v -> onAiClick(v));
        }
    }

    private void onSureClick(View v) {
        onBackPressed();
    }

    /**
     * Clears the orange stroke and the text selection on all three choices, so only the one chosen
     * next ends up highlighted.
     */
    private void resetStrokes() {
        closeIcon.setStrokeColor(AppCompatResources.getColorStateList(getContext(), R.color.transparent));
        closeText.setSelected(false);
        greenScreenIcon.setStrokeColor(AppCompatResources.getColorStateList(getContext(), R.color.transparent));
        greenScreenText.setSelected(false);
        aiIcon.setStrokeColor(AppCompatResources.getColorStateList(getContext(), R.color.transparent));
        aiText.setSelected(false);
    }

    private void onCloseClick(View v) {
        resetStrokes();
        liveRoomViewModel.setSegmentEnabled(false);
        closeIcon.setStrokeColor(AppCompatResources.getColorStateList(getContext(), R.color.main_orange));
        closeText.setSelected(true);
    }

    private void onGreenScreenClick(View v) {
        resetStrokes();
        greenScreenIcon.setStrokeColor(AppCompatResources.getColorStateList(getContext(), R.color.main_orange));
        greenScreenText.setSelected(true);
        liveRoomViewModel.setGreenScreen(true);
        liveRoomViewModel.setSegmentEnabled(true);
        // The first click inflates the stub and keeps the inflated view in greenLayout. Later
        // clicks call setVisibility on the stub instead.
        if (greenLayoutStub == null) {
            greenLayoutStub = rootView.findViewById(R.id.vsGreenLayout);
            greenLayout = greenLayoutStub.inflate();
        } else {
            greenLayoutStub.setVisibility(View.VISIBLE);
        }
        modelLayout.setVisibility(View.GONE);
        // A new panel is built on every green-screen click. Its confirm calls onBackPressed, which
        // closes the green-screen sub-layout.
        new ChromaKeyPanel(rootView, liveRoomViewModel, new ChromaKeyPanel.ChromaPanelHost() {

            @Override
            public ColorpickerView getColorPicker() {
                return previewHost.getColorPicker();
            }

            @Override
            public void onConfirm() {
                SegmentFragment.this.onBackPressed();
            }
        });
    }

    private void onAiClick(View v) {
        resetStrokes();
        aiIcon.setStrokeColor(AppCompatResources.getColorStateList(getContext(), R.color.main_orange));
        aiText.setSelected(true);
        liveRoomViewModel.setGreenScreen(false);
        liveRoomViewModel.setSegmentEnabled(true);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Both casts throw ClassCastException if the host does not implement the interface.
        recorderListener = (OnSureListener) context;
        previewHost = (LiveRoomHost) context;
    }

    /**
     * If the green-screen layout is showing, back hides it, shows the model choices again, sets
     * busy to false, hides the host's color picker and returns 0 to consume the event. Otherwise
     * onSure is called before BaseFragment handles back.
     */
    @Override
    public int onBackPressed() {
        if (greenLayout != null && greenLayout.getVisibility() == View.VISIBLE) {
            greenLayout.setVisibility(View.GONE);
            modelLayout.setVisibility(View.VISIBLE);
            liveRoomViewModel.getBusy().setValue(false);
            previewHost.getColorPicker().setVisibility(View.GONE);
            return 0;
        }
        if (recorderListener != null) {
            recorderListener.onSure();
        }
        return super.onBackPressed();
    }
}
