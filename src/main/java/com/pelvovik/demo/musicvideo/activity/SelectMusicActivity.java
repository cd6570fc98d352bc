/*
 * Runs the screen for picking a sound: a container that swaps between a music list fragment and a
 * template fragment, plus a close button. Both buttons go through showFragment, which hides the
 * fragment in currentFragment, adds or shows the target and then records it as the new
 * currentFragment. When onImageSelected delivers an ImageItem, useMusicItem turns the item's media
 * file into a SoundInfo that spans the whole clip, opens EditMusicVideoActivity with it and closes
 * this screen. The other listener and provider callbacks do nothing or return fixed values.
 */
package com.pelvovik.demo.musicvideo.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;
import com.pelvovik.adapter.ImageItemEditListener;
import com.pelvovik.demo.musicvideo.fragemnt.MusicFragment;
import com.pelvovik.demo.musicvideo.fragemnt.TemplateFragment;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.listener.BoolProvider;
import com.pelvovik.listener.ImageActionListener;
import com.pelvovik.model.ImageItem;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.utils.TimeUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;

public class SelectMusicActivity extends BaseActivity implements  ImageActionListener, BoolProvider, ImageItemEditListener {
    private ImageView closeButton;
    private TextView addMaterialButton;
    private TextView importWorksButton;
    private LinearLayout fragmentContainer;
    private MusicFragment musicFragment;
    private TemplateFragment templateFragment;
    private FragmentManager fragmentManager;
    private BaseFragment currentFragment;

    /**
     * Keeps exactly one fragment visible in R.id.ll_fragment; a null fragment leaves the screen
     * unchanged. Each step is its own transaction committed with commitAllowingStateLoss, so a
     * switch made after the activity state was saved does not throw, at the cost of that change
     * not being kept in the saved state.
     */
    private void showFragment(BaseFragment fragment, boolean animate) {
        if (fragment == null) {
            return;
        }
        if (currentFragment != null) {
            fragmentManager.beginTransaction().hide(currentFragment).commitAllowingStateLoss();
        }
        // A fragment that is not yet attached is added to the container and shown in one
        // transaction; one already attached only needs to be shown again, because earlier switches
        // hid it rather than removing it.
        if (!fragment.isAdded()) {
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            fragmentManager.beginTransaction().add(R.id.ll_fragment, fragment).show(fragment).commitAllowingStateLoss();
        } else {
            fragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss();
        }
        fragmentContainer.setVisibility(View.VISIBLE);
        // Both callers pass false, so the slide-in animation only runs if a future caller asks for
        // it.
        if (animate) {
            Animation bottomIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
            fragmentContainer.startAnimation(bottomIn);
        }
        // Recorded last so that the next call hides this fragment before showing another.
        currentFragment = fragment;
    }

    /**
     * Accepts only files that carry an audio track; for a video without sound it shows a toast and
     * stays on this screen. The trim range is set to the full clip, from 0 to the MediaObject
     * duration converted with TimeUtils.secondsToMillis.
     */
    private void useMusicItem(ImageItem item) {
        if (item == null)
            return;
        try {
            MediaObject mediaObject = new MediaObject(item.image.getDataPath());
            String path = mediaObject.getMediaPath();
            if (!mediaObject.isHasAudio()) {
                onToast(getString(R.string.video_no_audio));
                return;
            }
            // Uses the last path segment as the sound name, for example "/music/song.mp3" becomes
            // "song.mp3"; a path with no slash gives lastIndexOf = -1, so the start index is 0 and
            // the whole path is kept.
            String s = path.substring(path.lastIndexOf("/") + 1);
            SoundInfo soundInfo = new SoundInfo();
            soundInfo.setName(s);
            soundInfo.setTrimStart(0);
            soundInfo.setTrimEnd(TimeUtils.secondsToMillis(mediaObject.getDuration()));
            soundInfo.setId(TimeUtils.generateId());
            soundInfo.setPath(path);
            EditMusicVideoActivity.start(this, soundInfo);
            finish();
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    private void onCloseClicked(View view) {
        finish();
    }

    private void onAddMaterialClicked(View view) {
        showMusicFragment();
    }

    private void onImportWorksClicked(View view) {
        showTemplateFragment();
    }

    /**
     * 绑定点击事件
     */
    private void bindClickListeners() {
        closeButton.setOnClickListener(view -> onCloseClicked(view));

        addMaterialButton.setOnClickListener(view -> onAddMaterialClicked(view));

        importWorksButton.setOnClickListener(view -> onImportWorksClicked(view));
    }

    private void initView() {
        closeButton = $(R.id.ivClose);
        addMaterialButton = $(R.id.tvAddMaterial);
        importWorksButton = $(R.id.tvImportWorks);
        fragmentContainer = $(R.id.ll_fragment);
        fragmentManager = getSupportFragmentManager();
        // Fragments restored with the activity state are reused and hidden until shown again.
        for (Fragment restored : fragmentManager.getFragments()) {
            if (restored instanceof MusicFragment) {
                musicFragment = (MusicFragment) restored;
            } else if (restored instanceof TemplateFragment) {
                templateFragment = (TemplateFragment) restored;
            } else {
                continue;
            }
            fragmentManager.beginTransaction().hide(restored).commitAllowingStateLoss();
        }
        bindClickListeners();
        // Listeners are bound before the default fragment is shown. With restored fragments all
        // hidden and currentFragment still null, the music list is the one that becomes visible.
        showMusicFragment();
    }

    private void showTemplateFragment() {
        // Created lazily and kept in its field, so switching back and forth reuses one instance
        // and its state.
        if (null == templateFragment) {
            templateFragment = TemplateFragment.newInstance();
        }
        showFragment(templateFragment, false);
    }

    private void showMusicFragment() {
        if (null == musicFragment) {
            musicFragment = MusicFragment.newInstance();
        }
        showFragment(musicFragment, false);
    }

    @Override
    public void onImageSelected(ImageItem item, boolean isTenPick) {
        useMusicItem(item);
    }

    @Override
    public int onImageChecked(ImageItem item, boolean b) {
        return 0;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onImageTouch(ImageItem item, MotionEvent ev, int[] location) {

    }

    @Override
    public void onActiveChanged(boolean isActive) {

    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean isEditEnabled() {
        return false;
    }

    @Override
    public boolean isDragEnabled() {
        return false;
    }

    @Override
    public void onEdit(int pos) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_music);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
