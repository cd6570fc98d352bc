/*
 * Hosts one fragment container that takes the user from picking a sound, to trimming it, to a
 * beats screen, then hands off to other activities and passes their results back to the caller.
 * The selected SoundInfo lives here, and the fragments read it through getSoundToTrim and
 * getSelectedSound, which return the same object, so trim values written on one screen are seen by
 * the next. Fragments are set up only after requestAllPermissions leads to onPermissionGranted and
 * then init. Results chain through onActivityResult. A beats result with a non-empty edit_result,
 * or whatever the sound editor returns, goes to the caller and closes this activity. A returned
 * media list is turned into scenes and sent on to the editor.
 */
package com.pelvovik.demo.beats;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelvovik.R;
import com.pelvovik.activity.AbstractEditActivity;
import com.pelvovik.activity.BaseActivity;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.demo.music.MusicPlayerHelper;
import com.pelvovik.demo.music.MusicSelectedFragment;
import com.pelvovik.demo.music.OnMusicSelectListener;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.utils.DialogToastUtils;
import com.pelvovik.utils.TimeUtils;
import com.alvaza.AlvaZa;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;

import java.util.ArrayList;

/**
 * 音乐选择与剪辑 Activity
 * 负责管理音频选择、裁剪、自动卡点、背景音乐编辑的完整流程。
 */
public class MusicActivity extends BaseActivity implements BeatsMusicHost,  OnMusicSelectListener, MusicTrimHost {

    private static final int RESULT_EDIT_VIDEO = 200; // 返回媒体列表的请求码
    private static final int REQUEST_CODE_AUTO_SPLIT = 100; // 卡点编辑页请求码
    private static final int REQUEST_CODE_EDIT_SOUND =102; // 进入编辑页的请求码

    /**
     * Compared by reference in switchFragment, onBackPressed, onClose and onTrimConfirmed to tell
     * which screen is showing; null means nothing is shown yet.
     */
    private BaseFragment currentFragment;  // 当前显示的 Fragment
    private FrameLayout fragmentContainer; //将打开的视图增加到其中
    /**
     * Null means no sound is chosen, and in that case onBackPressed exits without asking;
     * showSelectionFragment resets it to null.
     */
    private SoundInfo soundInfo;  // 当前选中的音频信息（路径、裁剪范围等）

    private MusicTrimFragment trimFragment;  // 音频裁剪 Fragment
    /**
     * Non-null once the user has reached the beats screen; onSoundSelected and onClose use that to
     * go back there instead of to the trim screen.
     */
    private BeatsFragment beatsFragment;     // 卡点（自动剪辑）Fragment

    /**
     * Hides the shown fragment and shows the target, first adding it to R.id.fragment if it is not
     * attached yet; a null target or the one already shown is ignored. State-loss commits let this
     * run even after the activity state is saved.
     */
    private void switchFragment(BaseFragment fragment) {
        BaseFragment from = currentFragment;
        if (from == fragment || fragment == null) {
            return;
        }
        if (from != null) {
            getSupportFragmentManager().beginTransaction().hide(currentFragment).commitAllowingStateLoss();
        }
        if(fragment.isAdded()){
            getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
        }else {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, fragment).show(fragment).commitAllowingStateLoss();
        }

        currentFragment = fragment;
    }

    private void finishAfterDismiss(DialogInterface di, int i) {
        di.dismiss();
        finish();
    }


    /**
     * 启动 MusicActivity
     *
     * @param context     上下文（必须是 Activity）
     * @param requestCode 请求码（用于 onActivityResult 回调）
     */
    public static void start(Activity context, int requestCode) {
        Intent intent = new Intent(context, MusicActivity.class);
        context.startActivityForResult(intent, requestCode);
        // Replaces the default open transition with a fade.
        context.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }
    @Override
    @SuppressLint("WrongConstant")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without AlvaZa the activity closes before any layout is set, so init() and its fragments
        // never run.
        if (!AlvaZa.isInitialized()) {
            Log.e(TAG, "onCreate: AlvaZa not initialized!");
            finish();
            return;
        }
        Log.e(TAG, "onCreate: "+this);
        setContentView(R.layout.activity_music);
        // The layout is set here, but the container lookup and the first fragment wait for the
        // permission callback: onPermissionGranted calls init.
        requestAllPermissions();

    }
    private void showBeatsFragment() {
        if (beatsFragment == null) {
            beatsFragment = BeatsFragment.newInstance();
        }
        // Called on every show, whether the fragment is new or reused.
        beatsFragment.onSoundChanged();
        switchFragment(beatsFragment);
    }


    /**
     * Resets the whole flow: every fragment in R.id.fragment and every cached screen is removed in
     * one transaction, the cached references and soundInfo are cleared, and a new selection
     * fragment is added. Needs fragmentContainer, which is set in init.
     */
    private void showSelectionFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.fragment) {
                ft.remove(f);
            }
        }
        if (currentFragment != null) {
            ft.remove(currentFragment);
        }
        if (trimFragment != null) {
            ft.remove(trimFragment);
        }
        if (beatsFragment != null) {
            ft.remove(beatsFragment);
        }
        ft.commitAllowingStateLoss();
        // Cleared so switchFragment does not try to hide a removed fragment, and so later screens
        // are built anew.
        currentFragment = null;
        beatsFragment = null;
        trimFragment = null;
        soundInfo = null;
        fragmentContainer.removeAllViews();
        switchFragment(MusicSelectedFragment.newInstance());
    }

    private void showTrimFragment() {
        if (trimFragment == null) {
            trimFragment = MusicTrimFragment.newInstance();
        }
        // On the first show this returns early because the fragment's views are not bound yet; its
        // bindViews then does the refresh.
        trimFragment.refreshViews();
        switchFragment(trimFragment);
    }

    /**
     * 获取当前音频信息
     */
    @Override
    public SoundInfo getSoundToTrim() {
        return soundInfo;
    }

    /**
     * 获取当前音频信息
     */
    @Override
    public SoundInfo getSelectedSound() {
        return soundInfo;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a non-empty edit_result is passed on and closes this screen; any other result
        // leaves the user on the beats screen.
        if (requestCode == REQUEST_CODE_AUTO_SPLIT) {
            // 自动剪辑成功
            if (resultCode == RESULT_OK && data!=null) {
                // 返回编辑结果
                String json = data.getStringExtra("edit_result");
                if (!TextUtils.isEmpty(json)) {
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        } else if (requestCode == RESULT_EDIT_VIDEO) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<MediaObject> list = data.getParcelableArrayListExtra("extra_media_list");
                if (list == null) {
                    return;
                }
                applyEditedMedia(list);
            }
        } else if (requestCode == REQUEST_CODE_EDIT_SOUND) {
            if (resultCode == RESULT_OK && data!=null) {
                setResult(RESULT_OK, data);
            }else{
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // A fragment that returns anything other than -1 has handled back itself. Otherwise,
        // leaving the trim screen goes back to selection, and a chosen sound triggers a discard
        // prompt.
        if (currentFragment != null) {
            if(currentFragment.onBackPressed() != -1){
                return;
            }
            // 如果当前是裁剪页，返回选择页
            if (currentFragment == trimFragment) {
                soundInfo = null;
                showSelectionFragment();
                return;
            }
        }


        if (soundInfo != null) {
            confirmDiscardChanges();  // 有音频选中，确认放弃
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 从剪辑页点击“关闭”按钮
     */
    @Override
    public void onClose() {
        if (currentFragment == trimFragment && beatsFragment != null) {
            // 如果卡点页存在且从剪辑页返回，回到卡点页
            showBeatsFragment();
        } else {
            onBackPressed();  // 否则走 onBackPressed 流程
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stops the shared player helper each time the screen leaves the foreground, so its audio
        // does not keep playing.
        MusicPlayerHelper.getInstance().stop();
    }
    // ==================== 接口回调实现 ====================
    /**
     * 音频选择回调
     */
    @Override
    public void onSoundSelected(SoundInfo soundInfo) {
        // Replaces any earlier sound; on the beats path the existing beats fragment is shown again
        // with this new object.
        this.soundInfo = soundInfo;
        MusicPlayerHelper.getInstance().stop();
        if (beatsFragment == null) {
            // 首次选择音频，从选择页进入剪辑页
            showTrimFragment();
        } else {
            // 已有卡点数据，只替换音频
            showBeatsFragment();
        }
    }

    /**
     * 剪辑确认回调
     */
    @Override
    public void onTrimConfirmed() {
        // From the beats screen this opens BeatsActivity with a copy of the sound, and its result
        // comes back under REQUEST_CODE_AUTO_SPLIT; from the trim screen it moves on to beats.
        // Nothing happens while no sound is chosen.
        if (soundInfo != null) {
            if (currentFragment == beatsFragment) {
                BeatsActivity.start(this, soundInfo.copy(), REQUEST_CODE_AUTO_SPLIT);
            } else {
                showBeatsFragment();
            }
        }
    }


    @Override
    protected void onPermissionGranted() {
        init();
    }

    private void init() {
            fragmentContainer =  $(R.id.fragment);
            showSelectionFragment();
    }

    /**
     * Cancel only closes the dialog. Confirm finishes without setResult, so the caller gets the
     * default canceled result.
     */
    private void confirmDiscardChanges() {
        DialogToastUtils.createConfirmDialog(this, getString(R.string.vecamera_tips), getString(R.string.cancel_all_changed),
                getString(R.string.cancel), R.color.sub_menu_bgcolor, (di, i) -> di.dismiss(),
                getString(R.string.sure), R.color.sub_menu_bgcolor, (di, i) -> finishAfterDismiss(di, i), false, null).show();
    }

    @Override
    public void onAddMusic() {
        // Goes back to selection, dropping the current sound and all cached screens.
        showSelectionFragment();
    }



    /**
     * Builds one scene per template slot from the beats fragment, using the returned media item at
     * the same index, and sets each item's length to the slot's duration. A video gets a time
     * range starting at 0, other media an intrinsic duration, so a slot converting to 3 seconds
     * makes a video play its first 3 seconds.
     */
    private void applyEditedMedia(ArrayList<MediaObject> extraMediaList) {
        if (beatsFragment == null) {
            Log.e(TAG, "onEdit: mBeatsFragment is null");
            return;
        }
        ArrayList<Scene> scenes= new ArrayList<>();
        ArrayList<ReplaceMedia> replaceMedia = beatsFragment.getReplaceMedia();
        // With no slots, the scene list stays empty and the editor still opens with the sound.
        if(replaceMedia!= null &&replaceMedia.size()>0){
            for (int i = 0; i < replaceMedia.size(); i++) {
                Scene scene = new Scene();
                MediaObject mediaObject = extraMediaList.get(i);
                if(mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    mediaObject.setTimeRange(0,TimeUtils.toSeconds(replaceMedia.get(i).getDuration()));
                }else{
                    mediaObject.setIntrinsicDuration(TimeUtils.toSeconds(replaceMedia.get(i).getDuration()));
                }
                scene.addMedia(extraMediaList.get(i));
                scenes.add(scene);
            }
        }
        // The sound sent on runs from the trim start for the sound's full duration, with its
        // timeline starting at 0. For trimStart 2000 and a duration converting to 15000, trim end
        // is 17000 and the line time is 0 to 15000.
        SoundInfo sound =soundInfo.copy();
        sound.setTrimEnd(soundInfo.getTrimStart()+ TimeUtils.toMillis(soundInfo.getDuration()));
        sound.setLineTime(0, TimeUtils.toMillis(soundInfo.getDuration()));
        AbstractEditActivity.startEdit(this, scenes, sound,
                REQUEST_CODE_EDIT_SOUND);
    }
}
