/*
 * Container fragment for choosing a cover in the pad layout. onAttach reads the short-video id,
 * aspect and initial cover from the arguments. onViewCreated loads the draft through DraftManager
 * and, only when it has scenes, places a PadCoverRootFragment in fragmentParent and forwards that
 * fragment's CoverCallback events to the callback given through setCallback. An album result
 * (request 612) opens EditPictureActivity with request 613, and that result's picture path is
 * passed to the root fragment. The sure button delegates to the root fragment.
 */
package com.pelvovik.fragment.cover;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelvovik.R;
import com.pelvovik.demo.picture.EditPictureActivity;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.alvaza.models.Scene;

import java.util.ArrayList;
import java.util.List;

public class PadCoverFragment extends BaseFragment {
    /**
     * The argument keys here must match the ones onAttach reads.
     */
    public static PadCoverFragment newInstance(int shortId, float asp, MediaCoverInfo cover) {
        PadCoverFragment fragment = new PadCoverFragment();
        Bundle args = new Bundle();
        args.putInt("intent_extra_short_id", shortId);
        args.putFloat("asp", asp);
        args.putParcelable("extra_cover", cover);
        fragment.setArguments(args);
        return fragment;
    }

    private int shortId;
    /**
     * Kept at 1.0 when the argument is absent; non-positive values are reset to 1.0 in
     * onViewCreated.
     */
    private float aspect = 1.0f;

    /**
     * Stays null when the draft is missing or has no scenes, so onSure and applyPicture then do
     * nothing.
     */
    private PadCoverRootFragment rootFragment;

    /**
     * 时间线数据
     */
    private final List<Scene> sceneList = new ArrayList<>();

    protected void changeFragment(int res, Fragment fragment) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(res, fragment);
        // 提交事务
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Must be set before the root fragment fires any event, because the forwarders below call it
     * without a null check.
     */
    private CoverCallback callback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        removeIfNoContainer = false;
        Bundle args = getArguments();
        if (args != null) {
            // A missing id becomes -1, which makes onViewCreated return before building any UI.
            shortId = args.getInt("intent_extra_short_id", -1);
            initialCover = args.getParcelable("extra_cover");
            aspect = args.getFloat("asp", aspect);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pad_cover, container, false);
        return rootView;
    }

    /**
     * initialCover comes straight from the arguments and may be null; coverInfo is a separate
     * object filled from it with setData.
     */
    private MediaCoverInfo initialCover;
    private MediaCoverInfo coverInfo;

    private void onSureClick(View v) {
        onSure();
    }

    public void onSure() {
        if (rootFragment != null) {
            rootFragment.onSure();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each early return leaves the title and sure button unset and rootFragment null.
        if (shortId == -1) {
            return;
        }
        ShortVideoInfoImp shortInfo = DraftManager.getInstance().queryOne(shortId);
        if (shortInfo == null) {
            return;
        }
        sceneList.addAll(shortInfo.getSceneList());
        if (sceneList.size() <= 0) {
            return;
        }
        TextView tvTitle = $(R.id.tvTitle);
        tvTitle.setText(R.string.vemultitrack_select_cover);
        $(R.id.btnSure).setOnClickListener((v) -> onSureClick(v));
        coverInfo = new MediaCoverInfo();
        coverInfo.setData(initialCover);
        if (aspect <= 0) {
            aspect = 1.0f;
        }
        rootFragment = PadCoverRootFragment.newInstance();
        rootFragment.initData(sceneList, initialCover, aspect, shortInfo);
        // The forwarder reads the callback field when an event fires, so setCallback may be called
        // after this point.
        rootFragment.setCoverCallback(new CoverCallback() {
            @Override
            public void onCoverConfirmed() {
                callback.onCoverConfirmed();
            }

            @Override
            public void onPictureSelected(String picture) {
                callback.onPictureSelected(picture);
            }

            @Override
            public void onCoverInfoChanged(MediaCoverInfo info) {
                callback.onCoverInfoChanged(info);
            }
        });
        changeFragment(R.id.fragmentParent, rootFragment);
    }

    public void setCallback(CoverCallback callback) {
        this.callback = callback;
    }

    public void applyPicture(String pin) {
        if (rootFragment != null) {
            // The path from the edit screen is passed to the root fragment's menu.
            rootFragment.updateMenuText(pin);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 612 returns album picks, which lead to the picture editor with request 613; that
        // editor's result comes back here as a picture path.
        if (requestCode == 613) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    applyPicture(data.getStringExtra("picture_path"));
                }
            }
        } else if (requestCode == 612) {
            // 封面剪辑页面
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    ArrayList<String> images = data.getStringArrayListExtra("album_result");
                    // Only the first selected image is edited, using the cover aspect and the
                    // cover title.
                    if (images != null && images.size() > 0) {
                        EditPictureActivity.start(context, images.get(0), aspect, getString(R.string.cover), 1, true, 613);
                    }
                }
            }
        }
    }
}
