package com.dalrivio.camera.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.models.MediaObject;
import com.alvaza.recorder.api.RecorderCore;
import com.alvaza.listener.ExportListener;
import com.alvaza.utils.ExportUtils;
import com.dalrivio.camera.R;
import com.dalrivio.camera.ui.CameraConfig;
import com.dalrivio.camera.utils.CameraUtils;
import com.dalrivio.camera.utils.StoragePathUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the recording screens: asks for the camera and microphone, opens the camera when the
 * screen shows, and holds what recording screens share (the state flags, taking a picture,
 * merging the recorded clips, saving to the gallery).
 */
public abstract class AbstractRecordActivity extends AppCompatActivity {

    private static final int REQUEST_CAMERA = 601;
    private static final int REQUEST_RECORD = 602;

    /**
     * Result of merging the recorded clips (BaseVirtual.RESULT_SUCCESS or above: done).
     */
    public interface MergeListener {
        void onMerged(int result);
    }

    protected final Handler handler = new Handler(Looper.getMainLooper());
    /** The camera reported it is open. */
    protected boolean cameraReady = false;
    /** The camera was started for this screen at least once. */
    protected boolean cameraStarted = false;
    /** The recorder was prepared on the preview. */
    protected boolean recorderPrepared = false;
    /** The engine is being released; nothing should reach it meanwhile. */
    protected boolean releasing = false;
    /** The panel shown in the function area. */
    protected Fragment currentFragment;
    private Runnable afterRecordPermission;

    /**
     * Opens (or reopens) the camera on the preview.
     */
    public abstract void initCamera();

    /**
     * Longest recording in ms (0: no limit).
     */
    public abstract void setMaxVideoTime(int time);

    /**
     * The recording length the menu picked, in ms.
     */
    public void setRecordDuration(int duration) {
        setMaxVideoTime(duration);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasPermission(Manifest.permission.CAMERA)) {
            startCamera();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    private void startCamera() {
        cameraStarted = true;
        initCamera();
    }

    protected boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Runs next once the microphone may be used, asking for it first when needed.
     */
    protected void requestRecordPermission(Runnable next) {
        if (hasPermission(Manifest.permission.RECORD_AUDIO)) {
            next.run();
        } else {
            afterRecordPermission = next;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == REQUEST_CAMERA) {
            if (granted) {
                startCamera();
            } else {
                onCameraOpenFailed();
            }
        } else if (requestCode == REQUEST_RECORD) {
            Runnable next = afterRecordPermission;
            afterRecordPermission = null;
            if (granted && next != null) {
                next.run();
            }
        }
    }

    /**
     * The camera could not be opened (no permission, or the device refused): the screen closes.
     */
    protected void onCameraOpenFailed() {
        cameraReady = false;
        finish();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T $(int id) {
        return (T) findViewById(id);
    }

    /**
     * Full screen while recording: the status bar is hidden.
     */
    protected void setupRecordUi(boolean fullScreen) {
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Shoots the preview in the size of the given ratio; the recorder reports the file through its
     * screen-shot callback.
     */
    protected void takePicture(Integer ratioIndex) {
        if (!cameraReady) {
            return;
        }
        BaseVirtual.Size size = CameraConfig.getVideoSize(ratioIndex == null ? 0 : ratioIndex);
        RecorderCore.shotPicture(true, StoragePathUtils.newPhotoFilePath(false),
                size.getWidth(), size.getHeight(), 0);
    }

    protected void onToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    protected void onToast(int resId) {
        onToast(getString(resId));
    }

    /**
     * Puts the fragment into the container in place of the one there.
     */
    protected void changeFragment(int containerId, Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }

    /**
     * Shows the panel in the function area: the panel shown before is hidden, the area becomes
     * visible (sliding in when animated) and the panel becomes currentFragment.
     */
    protected void showFunctionFragment(int containerId, Fragment fragment, boolean animate) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null && currentFragment != fragment && currentFragment.isAdded()) {
            transaction.hide(currentFragment);
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(containerId, fragment);
        }
        transaction.commitAllowingStateLoss();
        currentFragment = fragment;
        View container = findViewById(containerId);
        if (container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
            if (animate) {
                container.startAnimation(android.view.animation.AnimationUtils.loadAnimation(this,
                        R.anim.vecamera_slide_in_from_top));
            }
        }
    }

    /**
     * Copies the file into the gallery; returns where it is kept now (the path given when it could
     * not be added).
     */
    protected String saveToGallery(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        String saved = CameraUtils.insertToGallery(this, path);
        return TextUtils.isEmpty(saved) ? path : saved;
    }

    /**
     * Joins the clips (with the given music, if any) into savePath.
     */
    protected void mergeVideos(List<MediaObject> clips, List<Music> musics, String savePath, MergeListener listener) {
        ExportUtils.fastExport(this, clips == null ? new ArrayList<>() : clips, musics, savePath,
                new ExportListener() {
                    @Override
                    public void onExportStart() {
                    }

                    @Override
                    public boolean onExporting(int timeMs, int totalMs) {
                        return true;
                    }

                    @Override
                    public void onExportEnd(int resultCode, int exception, String msg) {
                        if (listener != null) {
                            listener.onMerged(resultCode);
                        }
                    }
                });
    }
}
