/*
 * Shows a popup of camera white-balance modes. show reads the current and supported modes from
 * RecorderCore and inflates the menu. It hides options the camera lacks, wires click handlers on
 * the rest, checks the current mode's button and anchors the popup near the given view. A click
 * goes to applyWhiteBalance, which closes the popup and posts the mode string to the view model's
 * text LiveData, or shows a toast for an unsupported mode. The fields are filled by show, so show
 * must run before any handler.
 */
package com.dalrivio.camera.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.recorder.api.RecorderCore;
import com.dalrivio.camera.R;
import com.dalrivio.camera.viewmodel.CameraViewModel;

import java.util.List;

public class WhiteBalanceMenu {


    private Activity activity;
    private PopupWindow popupWindow;
    private CameraViewModel viewModel;
    /**
     * Null when RecorderCore reports no list; in that case no click handlers are attached at all.
     */
    private List<String> supportedWhiteBalance;


    /**
     * Each handler passes one fixed mode string, which must match the entries in RecorderCore's
     * supported list exactly.
     */
    private void onAutoClick(View v) {
        applyWhiteBalance("auto");
    }

    private void onIncandescentClick(View v) {
        applyWhiteBalance("incandescent");
    }

    private void onFluorescentClick(View v) {
        applyWhiteBalance("fluorescent");
    }

    private void onWarmFluorescentClick(View v) {
        applyWhiteBalance("warm-fluorescent");
    }

    private void onDaylightClick(View v) {
        applyWhiteBalance("daylight");
    }

    private void onCloudyDaylightClick(View v) {
        applyWhiteBalance("cloudy-daylight");
    }

    private void onTwilightClick(View v) {
        applyWhiteBalance("twilight");
    }

    private void onShadeClick(View v) {
        applyWhiteBalance("shade");
    }

    /**
     * Bridges the popup's dismiss listener to the overridable onDismiss hook.
     */
    private void handleDismiss() {
        onDismiss();
    }



    private void applyWhiteBalance(String whiteBalance) {
        // The popup is dismissed first, whether or not the mode is applied.
        popupWindow.dismiss();
        // Handlers exist only for supported modes, so this check normally passes; postValue
        // delivers the mode to observers on the main thread.
        if (supportedWhiteBalance.contains(whiteBalance))
            viewModel.getText().postValue(whiteBalance);
        else
            Toast.makeText(activity, R.string.vecamera_wb_un_support, Toast.LENGTH_SHORT).show();
    }


    public void show(Activity activity, View parent, CameraViewModel viewModel) {
        this.activity = activity;
        this.viewModel = viewModel;
        String whiteBalance = RecorderCore.getWhiteBalance();
        supportedWhiteBalance = RecorderCore.getSupportedWhiteBalance();
        View menu = LayoutInflater.from(this.activity).inflate(R.layout.vecamera_menu_pop_white_balance, null);
        // With no supported list, all eight options stay visible but have no click handlers.
        if (supportedWhiteBalance != null) {
            View ppAuto = menu.findViewById(R.id.rbAuto);
            if (supportedWhiteBalance.contains("auto"))
                ppAuto.setOnClickListener(v -> onAutoClick(v));
            else
                ppAuto.setVisibility(View.GONE);

            View ppIncandescent = menu.findViewById(R.id.rbincandescent);
            if (supportedWhiteBalance.contains("incandescent"))
                ppIncandescent.setOnClickListener(v -> onIncandescentClick(v));
            else
                ppIncandescent.setVisibility(View.GONE);

            View ppFluorescent = menu.findViewById(R.id.rbfluorescent);
            if (supportedWhiteBalance.contains("fluorescent"))
                ppFluorescent.setOnClickListener(v -> onFluorescentClick(v));
            else
                ppFluorescent.setVisibility(View.GONE);

            View ppWarmFluorescent = menu.findViewById(R.id.rbwarm_fluorescent);
            if (supportedWhiteBalance.contains("warm-fluorescent"))
                ppWarmFluorescent.setOnClickListener(v -> onWarmFluorescentClick(v));
            else
                ppWarmFluorescent.setVisibility(View.GONE);

            View ppDaylight = menu.findViewById(R.id.rbdaylight);
            if (supportedWhiteBalance.contains("daylight"))
                ppDaylight.setOnClickListener(v -> onDaylightClick(v));
            else
                ppDaylight.setVisibility(View.GONE);

            View ppCloudyDaylight = menu.findViewById(R.id.rbcloudy_daylight);
            if (supportedWhiteBalance.contains("cloudy-daylight"))
                ppCloudyDaylight.setOnClickListener(v -> onCloudyDaylightClick(v));
            else
                ppCloudyDaylight.setVisibility(View.GONE);

            View ppTwilight = menu.findViewById(R.id.rbtwilight);
            if (supportedWhiteBalance.contains("twilight"))
                ppTwilight.setOnClickListener(v -> onTwilightClick(v));
            else
                ppTwilight.setVisibility(View.GONE);

            View ppShade = menu.findViewById(R.id.rbShade);
            if (supportedWhiteBalance.contains("shade"))
                ppShade.setOnClickListener(v -> onShadeClick(v));
            else
                ppShade.setVisibility(View.GONE);
        }
        RadioGroup group = menu.findViewById(R.id.rgWhiteBalance);
        // A null or unrecognised current mode falls back to checking the auto button.
        if ("auto".equals(whiteBalance))
            group.check(R.id.rbAuto);
        else if ("incandescent".equals(whiteBalance))
            group.check(R.id.rbincandescent);
        else if ("fluorescent".equals(whiteBalance))
            group.check(R.id.rbfluorescent);
        else if ("warm-fluorescent".equals(whiteBalance))
            group.check(R.id.rbwarm_fluorescent);
        else if ("daylight".equals(whiteBalance))
            group.check(R.id.rbdaylight);
        else if ("cloudy-daylight".equals(whiteBalance))
            group.check(R.id.rbcloudy_daylight);
        else if ("twilight".equals(whiteBalance))
            group.check(R.id.rbtwilight);
        else if ("shade".equals(whiteBalance))
            group.check(R.id.rbShade);
        else
            group.check(R.id.rbAuto);

        // The popup is focusable, so it takes input while it is shown.
        popupWindow = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        int[] location = new int[2];
        parent.getLocationInWindow(location);

        // The popup is placed at the top-right, 50 dp in from the right edge, with its top 20 dp
        // above the anchor's window y. For example, an anchor at y=400 px at density 3 gives
        // y=340.
        popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.RIGHT, CoreUtils.dpToPixel(50), location[1] - CoreUtils.dpToPixel(20));
        popupWindow.setOnDismissListener(() -> handleDismiss());
        // onDismiss also runs right after the popup is shown, not only when it closes.
        onDismiss();
    }

    /**
     * Empty hook called on show and on dismissal; subclasses may override it.
     */
    public void onDismiss() {
    }
}
