package com.pelvovik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.alvaza.models.Scene;
import com.pelvovik.fragment.edit.CropFragment;

/**
 * The phone editors' crop, rotate and mirror screen: the crop panel (CropFragment, which
 * PadEditActivity shows in place) on a screen of its own. The panel's arguments travel as the
 * intent's extras; the cropped scene comes back under "intent_extra_scene", a cancel as
 * RESULT_CANCELED.
 */
public class CropRotateMirrorActivity extends BaseActivity implements CropFragment.CropCallback {

    private CropFragment cropFragment;

    /**
     * The editor's crop of its current scene: the preview's aspect, the playhead's place inside
     * the scene in seconds, whether the angle stays locked.
     */
    public static void openCrop(Activity activity, Scene scene, float aspect, float progress, boolean lockAngle,
                                int requestCode) {
        int angle = scene.getAllMedia().get(0).getShowAngle();
        launch(activity, CropFragment.newInstanceWithCropAsp(scene, aspect, progress, lockAngle, angle), requestCode);
    }

    /**
     * A picture-in-picture's crop, at the angle its clip shows.
     */
    public static void start(Context context, Scene scene, boolean lockAngle, int requestCode) {
        int angle = scene.getAllMedia().get(0).getShowAngle();
        launch(context, CropFragment.newInstanceWithRotation(scene, lockAngle, angle), requestCode);
    }

    /**
     * A picked picture's crop without the ratio options (cover: the cover's crop).
     */
    public static void startCrop(Context context, Scene scene, boolean cover, int requestCode) {
        launch(context, CropFragment.newInstance(scene, true, cover, 0.0f), requestCode);
    }

    private static void launch(Context context, CropFragment fragment, int requestCode) {
        Intent intent = new Intent(context, CropRotateMirrorActivity.class);
        intent.putExtras(fragment.getArguments());
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cropFragment = (CropFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (cropFragment == null) {
            cropFragment = new CropFragment();
            cropFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, cropFragment).commitAllowingStateLoss();
        }
        cropFragment.setCallback(this);
    }

    /**
     * The panel's rotate, mirror and reset buttons, as the pad editor hands them on.
     */
    @Override
    public void clickView(View v) {
        cropFragment.clickView(v);
    }

    @Override
    public void onCropResult(Scene scene, String cover) {
        if (scene != null) {
            setResult(RESULT_OK, new Intent().putExtra("intent_extra_scene", scene));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
