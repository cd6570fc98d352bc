/*
 * Lets the user change the music effect, noise suppression, audio source, watermark and crop area
 * through ListDialogs or a crop window, stores each choice in RecordSettings and refreshes the
 * matching label. Noise, watermark and crop changes are refused while recording is on; effect and
 * audio source changes are also pushed at once to ScreenRecorder during a recording. Without VIP,
 * the crop and the second watermark option send the user to the VIP screen with request code 1011,
 * and onActivityResult turns the watermark on once VIP is granted. Any audio source except the
 * first asks for RECORD_AUDIO.
 */
package com.sr.uisdk;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sr.core.ScreenRecorder;
import com.sr.uisdk.api.SRUISdkEntry;
import com.sr.uisdk.dialog.ListDialog;
import com.sr.uisdk.model.MusicFilterInfo;
import com.sr.uisdk.model.NsLevelItem;
import com.sr.uisdk.utils.MediaUtils;
import com.sr.uisdk.utils.PermissionRequester;
import com.sr.uisdk.utils.PresetLoader;
import com.sr.uisdk.utils.RecordSettings;
import com.sr.uisdk.widget.FloatCropWindow;
import com.tradplus.ads.open.banner.TPBanner;
import com.alvaza.base.lib.utils.StatusBarUtil;
import com.synerel.AppConfig;
import com.synerel.interfaces.RoutePath;

import java.util.List;

/**
 * Recording options screen; some options require VIP.
 */
public class SRVipActivity extends BaseActivity {


    private TextView effectValueView;
    private TextView nsValueView;
    private TextView audioValueView;
    private TextView osdValueView;
    /**
     * Preset lists are loaded once in onCreate; the stored effect and ns settings are used as
     * indexes into them.
     */
    private List<MusicFilterInfo> effectOptions;
    private List<NsLevelItem> nsOptions;
    /**
     * Labels follow dialog index order: index 0 maps to stored source -1, index 1 to 0, index 2 to
     * 1 and index 3 to 2.
     */
    private String[] audioSourceNames;
    private String[] watermarkNames;
    /**
     * Dialog index chosen while the permission request is pending; onRequestPermissionsResult
     * applies it after a grant and resets it to 0 on a denial.
     */
    private int pendingAudioIndex = 0;
    /**
     * Must match the code given to PermissionRequester, so that onRequestPermissionsResult
     * recognises its own request.
     */
    private final int permissionRequestCode = 602;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(UiResourceIds.LayoutIds.sr_activity_vip_layout);
        StatusBarUtil.setImmersiveStatusBar(this, false);

        audioSourceNames = getResources().getStringArray(UiResourceIds.ArrayRes.sr_audiosource);
        watermarkNames = getResources().getStringArray(UiResourceIds.ArrayRes.sr_watermark);

        effectValueView = findViewById(UiResourceIds.IdRes.tvEffectValue);
        nsValueView = findViewById(UiResourceIds.IdRes.tvNsValue);
        audioValueView = findViewById(UiResourceIds.IdRes.tvAudioValue);
        osdValueView = findViewById(UiResourceIds.IdRes.tvOsdValue);

        effectOptions = PresetLoader.getEffectPresets(this);
        nsOptions = PresetLoader.getNsLevels(this);

        // Labels are filled before any listener is set, so they show the stored settings as soon
        // as the screen opens.
        refreshEffectText();
        refreshNsText();
        refreshAudioText();
        refreshOsdText();

        findViewById(UiResourceIds.IdRes.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        TPBanner banner = findViewById(UiResourceIds.IdRes.banner);
        initBanner(banner);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes treat a return from the VIP flow the same way: the watermark is turned on
        // only if the result is OK and the user is now VIP. This screen itself launches the VIP
        // screen with 1011.
        if (requestCode == 1011) {
            if (resultCode == RESULT_OK && AppConfig.isVip()) {
                RecordSettings.setOsd(1);
                refreshOsdText();
            }
        } else if (requestCode == 10001) {
            if (resultCode == RESULT_OK && AppConfig.isVip()) {
                RecordSettings.setOsd(1);
                refreshOsdText();
            }
        }
    }

    public void onCropClick(View view) {
        // The crop callback starts a recording limited to the chosen rectangle, so cropping is
        // refused while recording is enabled.
        if (SRUISdkEntry.isRecordEnabled()) {
            showToast(UiResourceIds.StringRes.sr_recording_cannot_update_param);
        } else {
            if (AppConfig.isVip()) {
                new FloatCropWindow(this, new FloatCropWindow.CropCallback() {
                    @Override
                    public void onCropped(Context ctx, RectF rectF) {
                        Log.e("SRVipActivity", "onCrop: " + rectF);
                        SRUISdkEntry.startScreenRecordWithArea(ctx, rectF);
                    }
                }).show();
            } else {
                showToast(getString(UiResourceIds.StringRes.need_vip_unlock));
                ARouter.getInstance().build(RoutePath.getVipPath()).navigation(this, 1011);
            }
        }
    }

    public void onEffectClick(View view) {
        // Labels are rebuilt on each click in preset order, so the dialog index equals the stored
        // effect index.
        String[] items = new String[effectOptions.size()];
        for (int i = 0, len = effectOptions.size(); i < len; i++) {
            items[i] = effectOptions.get(i).getName();
        }
        new ListDialog(this, "", items, RecordSettings.getEffect(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RecordSettings.setEffect(which);
                refreshEffectText();
                // The effect may change mid-recording: the chosen preset's filter type is sent to
                // the running recorder as well as saved.
                if (SRUISdkEntry.isRecordEnabled()) {
                    ScreenRecorder.setMusicFilter(SRVipActivity.this, effectOptions.get(which).getFilterType());
                }
            }
        }).show();
    }

    public void onNsClick(View view) {
        // Noise suppression is only stored and has no live update, so changes are refused while
        // recording.
        if (SRUISdkEntry.isRecordEnabled()) {
            showToast(UiResourceIds.StringRes.sr_recording_cannot_update_param);
        } else {
            String[] items = new String[nsOptions.size()];
            for (int i = 0, len = nsOptions.size(); i < len; i++) {
                items[i] = nsOptions.get(i).getName();
            }
            new ListDialog(this, "", items, RecordSettings.getNs(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RecordSettings.setNs(which);
                    refreshNsText();
                }
            }).show();

        }
    }

    public void onAudioClick(View view) {
        String[] items;
        // Below Android Q only the first two labels are offered, so only stored values -1 and 0
        // can be chosen there.
        boolean isAndroid10 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        if (isAndroid10) {
            items = audioSourceNames;
        } else {
            items = new String[2];
            items[0] = audioSourceNames[0];
            items[1] = audioSourceNames[1];
        }
        // Stored sources run from -1 to 2, so adding 1 gives the dialog index; for example, stored
        // -1 checks item 0.
        int checkedIndex = RecordSettings.getAudioSource() + 1;
        new ListDialog(this, "", items, checkedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                // Item 0 needs no microphone and applies at once; any other item first asks for
                // RECORD_AUDIO and is applied here only when the callback reports code 0.
                if (which != 0) {
                    pendingAudioIndex = which;
                    PermissionRequester.requestPermissions(SRVipActivity.this, permissionRequestCode, new PermissionRequester.PermissionCallback() {
                        @Override
                        public void onPermission(int code) {
                            if (code == 0) {
                                applyAudioSource(which);
                            }
                        }
                    }, Manifest.permission.RECORD_AUDIO);
                } else {
                    applyAudioSource(which);
                }
            }
        }).show();
    }

    /**
     * Reverses the +1 in onAudioClick: which 2 stores 1, and refreshAudioText then shows
     * audioSourceNames[2]. Any index above 2 stores 2.
     */
    private void applyAudioSource(int which) {
        if (which == 0) {
            RecordSettings.setAudioSource(-1);
        } else if (which == 1) {
            RecordSettings.setAudioSource(0);
        } else if (which == 2) {
            RecordSettings.setAudioSource(1);
        } else {
            RecordSettings.setAudioSource(2);
        }
        refreshAudioText();

        // During a recording, MediaUtils converts the new source and the result is applied to the
        // running recorder.
        if (SRUISdkEntry.isRecordEnabled()) {
            ScreenRecorder.setAudioSource(SRVipActivity.this, MediaUtils.convertMediaMode(RecordSettings.getAudioSource()));
        }
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        if (permsRequestCode == permissionRequestCode) {
            // A single denial ends the loop: a toast for the microphone, the pending choice is
            // dropped and nothing is applied. The saved index is applied only when every result is
            // granted.
            for (int i = 0, length = grantResults.length; i < length; i++) {
                int result = grantResults[i];
                if (result != PackageManager.PERMISSION_GRANTED) {
                    if (permissions[i].equals(Manifest.permission.RECORD_AUDIO)) {
                        showToast(getString(UiResourceIds.StringRes.permission_audio_error));
                    }
                    pendingAudioIndex = 0;
                    return;
                }
            }
            applyAudioSource(pendingAudioIndex);
        }
    }

    public void onOsdClick(View view) {
        if (SRUISdkEntry.isRecordEnabled()) {
            showToast(UiResourceIds.StringRes.sr_recording_cannot_update_param);
        } else {
            new ListDialog(this, "", watermarkNames, RecordSettings.getOsd(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Item 0 turns the watermark off. Item 1 turns it on only for VIP users;
                    // otherwise it opens the VIP screen and leaves the setting unchanged until
                    // onActivityResult.
                    if (which == 0) {
                        RecordSettings.setOsd(0);
                        refreshOsdText();
                    } else if (which == 1) {
                        if (AppConfig.isVip()) {
                            RecordSettings.setOsd(1);
                            refreshOsdText();
                        } else {
                            ARouter.getInstance().build(RoutePath.getVipPath()).navigation(SRVipActivity.this, 1011);
                        }
                    }
                }
            }).show();
        }
    }


    private void refreshAudioText() {
        int sourceIndex = RecordSettings.getAudioSource();
        // Reverse of applyAudioSource's mapping; any value below 0 falls through to the first
        // label.
        if (sourceIndex == 2) {
            audioValueView.setText(audioSourceNames[3]);
        } else if (sourceIndex == 1) {
            audioValueView.setText(audioSourceNames[2]);
        } else if (sourceIndex == 0) {
            audioValueView.setText(audioSourceNames[1]);
        } else {
            audioValueView.setText(audioSourceNames[0]);
        }
    }

    private void refreshEffectText() {
        // List.get throws if the stored effect index lies outside the loaded preset list;
        // refreshNsText has the same precondition.
        effectValueView.setText(effectOptions.get(RecordSettings.getEffect()).getName());
    }

    private void refreshNsText() {
        nsValueView.setText(nsOptions.get(RecordSettings.getNs()).getName());
    }

    private void refreshOsdText() {
        // Any value other than 1 shows the first label.
        if (RecordSettings.getOsd() == 1) {
            osdValueView.setText(watermarkNames[1]);
        } else {
            osdValueView.setText(watermarkNames[0]);
        }
    }
}
