/*
 * Plays a preview of one or more video clips, or of a single audio file, handed over in an Intent,
 * and offers sharing and deletion of that item. onCreate builds mList (or mAudioPath) from either
 * a VIEW Uri or parcelable extras and checks the storage read permission. reload() then turns each
 * clip into a Scene, adds the audio as music, and builds the VirtualVideo onto the
 * VirtualVideoView. Player callbacks drive prepare(), the seek bar and onComplete(), while
 * playVideo() and pauseVideo() keep the play/pause icon in step with the player. mLastPlayPostion
 * carries the position across onPause and onResume, and the share buttons pass the resolved file
 * to the system chooser, to a fixed target component, or to an install dialog.
 */
package com.ve.demo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ve.demo.dbhelper.DbHelper;
import com.ve.demo.dialog.IDialog;
import com.ve.demo.model.VideoInfo;
import com.ve.demo.share.FileUtil;
import com.ve.demo.share.Share2;
import com.ve.demo.utils.SDKUtils;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.Scene;
import com.dalrivio.api.manager.ChangeLanguageHelper;
import com.dalrivio.publik.BaseActivity;
import com.dalrivio.publik.utils.UriPathResolver;
import com.dalrivio.publik.utils.TimeUtils;
import com.dalrivio.publik.utils.TimeFormatUtils;
import com.synerel.AppConfig;
import com.synerel.SysAlertDialog;
import com.synerel.model.KV;
import com.synerel.utils.Report;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频预览
 *
 */
public class XPreviewActivity extends BaseActivity {

    /**
     * Package name that queryShareEmailList accepts exactly, next to any package whose name
     * contains "email".
     */
    private final String PK_GM = "com.google.android.gm";
    /**
     * Extra key for a single VideoInfo; onCreate treats an info whose type is "_audio" as audio
     * instead of a clip.
     */
    public static final String PARAM_VIDEO = "param_video_info";
    /**
     * 多片段回调
     */
    public static final String PARAM_LIST_PATH = "param_list_path";
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the storage request made in
     * onCreate.
     */
    private static final int REQUEST_CODE_EXTERNAL_STORAGE_PERMISSIONS = 1;
    /**
     * Filled by ButterKnife.bind in onCreate; the other views below are looked up with
     * findViewById afterwards.
     */
    @BindView(R.id.ivAudioThumb)
    ImageView mIvAudioThumb;

    /**
     * 视频预览容器
     */
    PreviewFrameLayout mPflVideoPreview;
    /**
     * 播放条
     */
    SeekBar mSbPlayControl;
    /**
     * 视频播放按钮
     */
    ImageView mIvVideoPlayState;
    /**
     * Returned by ButterKnife.bind and released in onDestroy, after super.onDestroy().
     */
    private Unbinder mUnbinder;

    /**
     * 预览
     */
    VirtualVideoView mVideoPlayer;
    /**
     * Composition rebuilt by reload() on each load; released and nulled in onDestroy.
     */
    private VirtualVideo mVirtualVideo;
    /**
     * 判断停止预览时当前播放进度
     */
    private int mLastPlayPostion;
    /**
     * Set only when the single extra is audio; when non-empty it is shared instead of the first
     * clip, and reload() adds it as music if the file exists.
     */
    private String mAudioPath = null;
    /**
     * 是否是uri 协议打开
     */
    private boolean isUri = false;

    /**
     * Clips to preview. It is empty for audio-only launches, and it stays null when neither extra
     * was passed, in which case onCreate finishes.
     */
    private List<VideoInfo> mList;
    /**
     * Kept so that delete can remove the audio record when mList is empty.
     */
    private VideoInfo mAudio;

    /**
     * 预览小电视
     *
     * @param context 容器
     * @param info    视频片段
     */
    public static void onPlayVideo(Context context, VideoInfo info, int requestCode) {
        // The context is cast to Activity, so callers must pass an Activity; the result comes back
        // as RESULT_OK after a delete.
        Intent intent = new Intent(context, XPreviewActivity.class);
        intent.putExtra(XPreviewActivity.PARAM_VIDEO, info);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Multi-clip variant: the list goes under PARAM_LIST_PATH, which onCreate reads when no single
     * info is present.
     */
    public static void gotoPlay(Context context, ArrayList<VideoInfo> info, int requestCode) {
        Intent intent = new Intent(context, XPreviewActivity.class);
        intent.putParcelableArrayListExtra(PARAM_LIST_PATH, info);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }


    /**
     * 播放或暂停控制
     */
    private View.OnClickListener mPlayStateListener = (view -> {

        // Any click on the preview area toggles between play and pause.
        clickView(view);
    });

    private SeekBar.OnSeekBarChangeListener mOnSeekbarListener = new SeekBar.OnSeekBarChangeListener() {

        // Remembers whether playback was running when the drag began, so that it resumes only in
        // that case.
        private boolean IsPlayingOnSeek;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Only user drags seek; progress set by onGetCurrentPosition arrives with fromUser
            // false and so does not seek the player back to where it already is.
            if (fromUser)
                onSeekTo(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

            // Pausing during the drag lets each onSeekTo show a still frame instead of competing
            // with playback.
            if (mVideoPlayer.isPlaying()) {
                pauseVideo();
                IsPlayingOnSeek = true;
            } else {
                IsPlayingOnSeek = false;
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (IsPlayingOnSeek)
                playVideo();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStrActivityPageName = getString(R.string.priview_title);
        setContentView(R.layout.activity_video_prieview);
        mUnbinder = ButterKnife.bind(this);
        Intent intent = getIntent();
        mAudio = null;
        mAudioPath = null;

        // Opened through a VIEW Uri: the Uri path becomes the only clip, and isUri later hides the
        // delete button.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {

            Uri uri = intent.getData();
            VideoInfo info;
            isUri = true;
            mList = new ArrayList<>();
            info = new VideoInfo(this, uri.getPath(), 0L, 0);
            mList.add(info);
        } else {
            isUri = false;
            VideoInfo info = intent.getParcelableExtra(PARAM_VIDEO);
            // With no single info, or one with an empty path, the list extra is used; it may be
            // null.
            if (info == null || TextUtils.isEmpty(info.getPath())) {
                //多片段回调过来
                mList = intent.getParcelableArrayListExtra(PARAM_LIST_PATH);
            } else {

                mList = new ArrayList<>();
                // Audio item: the thumbnail is shown and mList stays empty, so nothing but the
                // music reaches the composition.
                if ((info != null && TextUtils.equals(info.getType(), "_audio"))) {
                    mAudio = info;
                    mAudioPath = info.getPath();
                    mIvAudioThumb.setVisibility(View.VISIBLE);
                } else {
                    mList.add(info);
                }
            }
        }
        mPflVideoPreview = (PreviewFrameLayout) findViewById(R.id.rlPreview);
        mSbPlayControl = (SeekBar) findViewById(R.id.sbEditor);
        mIvVideoPlayState = (ImageView) findViewById(R.id.ivPlayerState);
        mVideoPlayer = (VirtualVideoView) findViewById(R.id.vvPriview);

        findViewById(R.id.btnLeft).setOnClickListener((view) -> {

            onBackPressed();
        });
        findViewById(R.id.tvTitle).setVisibility(View.GONE);
        // The whole preview frame acts as the play/pause button.
        mPflVideoPreview.setClickable(true);
        mPflVideoPreview.setOnClickListener(mPlayStateListener);

        mSbPlayControl.setOnSeekBarChangeListener(mOnSeekbarListener);
        // Provisional maximum; prepare() replaces it with the real duration on the first prepare.
        mSbPlayControl.setMax(1000);
        // -1 means no saved position, which tells prepare() to set the seek-bar maximum and the
        // aspect ratio.
        mLastPlayPostion = -1;
        // && binds tighter than ||, so this reads (list non-null and non-empty) or audio path
        // non-empty; for example an audio-only launch gives an empty list with a path and still
        // proceeds.
        if (mList != null && !mList.isEmpty() || !TextUtils.isEmpty(mAudioPath)) {
            try {

                // In an audio-only launch mList is empty, get(0) throws, and the catch skips the
                // event without stopping setup.
                onEvent("XPreviewActivity", new KV("Path", this.mList.get(0).getPath()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            mVirtualVideo = new VirtualVideo();
            // The listener is installed before reload() builds the composition, so the prepared
            // callback is not missed.
            initPlayer();
            // Runtime permissions exist only from API 23; below that, the composition loads at
            // once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                List permissions = new ArrayList<>();

                if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }

                if (!permissions.isEmpty()) {
                    requestPermissions((String[]) permissions.toArray(new String[permissions.size()]), REQUEST_CODE_EXTERNAL_STORAGE_PERMISSIONS);
                } else {

                    // Permission already held: load immediately, without waiting for a callback.
                    reload();
                }
            } else reload();
            // Share buttons are wired whatever the permission outcome; a denial finishes the
            // activity later anyway.
            initShare();
        } else {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case REQUEST_CODE_EXTERNAL_STORAGE_PERMISSIONS: {

                for (int i = 0; i < permissions.length; i++) {

                    // A single denied permission shows a toast and finishes without loading
                    // anything.
                    if (grantResults != null && grantResults[i] != PackageManager.PERMISSION_GRANTED) {

                        onToast(R.string.permission_external_storage_error);
                        finish();
                        return;
                    }
                }
                // All requested permissions were granted, so the composition can be loaded.
                reload();
            }
            break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Rebuilds the composition from scratch: pause, reset, one Scene per clip, optional music,
     * then build onto the view. A clip whose path is rejected is logged and skipped while the
     * others are still added. A failed build is only logged, which leaves the player with nothing
     * to prepare.
     */
    private void reload() {

        pauseVideo();
        mVirtualVideo.reset();

        // mList is never null here: the audio branch creates an empty list, and a null list extra
        // leaves mAudioPath null, so onCreate finishes instead of loading.
        int size = mList.size();
        for (int i = 0; i < size; i++) {

            Scene scene = VirtualVideo.createScene();
            try {

                scene.addMedia(mList.get(i).getPath());
                mVirtualVideo.addScene(scene);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        // Music is added only when the file exists, so a missing audio file still gives a silent
        // build of the clips.
        if (FileUtils.isExist(mAudioPath)) {
            try {
                mVirtualVideo.addMusic(VirtualVideo.createMusic(mAudioPath));
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        //重新加载virtualvideo
        try {
            mVirtualVideo.build(mVideoPlayer);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    private void initPlayer() {
        //设置预览比例
        mVideoPlayer.setPreviewAspectRatio(0);
        mVideoPlayer.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {

                // Duration is converted with TimeUtils into the same unit the seek bar and seekTo
                // use.
                prepare(TimeUtils.convert(mVideoPlayer.getDuration()), mVideoPlayer.getVideoWidth(), mVideoPlayer.getVideoHeight());
            }

            @Override
            public void onPlayerCompletion() {

                onComplete();
            }

            @Override
            public void onGetCurrentPosition(float v) {
                // Progress is set in seek-bar units; setProgress reports fromUser as false, so no
                // seek follows.
                int time = TimeUtils.convert(v);
                mSbPlayControl.setProgress(time);
            }
        });
    }


    /**
     * 准备完毕并重置播放信息
     *
     * @param duration 播放总时长
     * @param width    视频比例的宽度
     * @param height   视频比例的高度
     */
    private void prepare(int duration, int width, int height) {
        // Each prepare shows the icon, rewinds to 0, and then starts playback, which hides the
        // icon again.
        if (mIvVideoPlayState.getVisibility() != View.VISIBLE) {
            mIvVideoPlayState.setVisibility(View.VISIBLE);
        }
        onSeekTo(0);//重置到初始播放时间
        // Maximum and aspect are set only when no saved position is pending.
        if (-1 == mLastPlayPostion) {
            mSbPlayControl.setMax(duration);
            updatePreviewFrameAspect(width, height);
        }
        playVideo();
    }


    private String gettime(int mDuration) {
        return TimeFormatUtils.format(mDuration, false, true);
    }

    /**
     * 指定位置播放视频片段
     */
    private void onSeekTo(int time) {
        // time is in seek-bar units, as produced by TimeUtils.convert.
        mVideoPlayer.seekTo(time);
    }


    /**
     * 播放完毕
     */
    private void onComplete() {
        // Rewinds and resets the bar without restarting, leaving the play icon visible for a
        // manual restart.
        onSeekTo(0);
        mSbPlayControl.setProgress(0);
        mIvVideoPlayState.setImageResource(R.drawable.vepub_btn_play);
        mIvVideoPlayState.setVisibility(View.VISIBLE);
    }


    /**
     * Falls back to 4:3 when the size is unknown; for example 1920x1080 gives about 1.78.
     */
    private void updatePreviewFrameAspect(int width, int height) {
        if (mPflVideoPreview == null) {
            return;
        }
        if (width > 0 && height > 0) {
            // The float cast avoids integer division: 1920 / 1080 in ints would give 1.
            mPflVideoPreview.setAspectRatio((float) width / height);
        } else {
            mPflVideoPreview.setAspectRatio(4.0 / 3.0);
        }
    }

    @Override
    public void onBackPressed() {
        // Null check because onDestroy nulls the player; playback is paused before the activity
        // finishes.
        if (mVideoPlayer != null) {
            if (mVideoPlayer.isPlaying())
                pauseVideo();
        }
        super.onBackPressed();
    }

    @Override
    public void clickView(View v) {

        if (mVideoPlayer.isPlaying()) {

            pauseVideo();
        } else {

            playVideo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only for a saved position above 0, so a pause at the very start does not
        // auto-play; the reset to -1 afterwards lets the next prepare() set the maximum again.
        if (mLastPlayPostion > 0 && null != mVideoPlayer) {
            onSeekTo(mLastPlayPostion);
            playVideo();
        }
        mLastPlayPostion = -1;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != mVideoPlayer) {
            // Saved in seek-bar units, so onResume can pass it straight to onSeekTo.
            mLastPlayPostion = TimeUtils.convert(mVideoPlayer.getCurrentPosition());
            pauseVideo();
        }
    }

    @Override
    protected void onDestroy() {
        // The player is cleaned up before the VirtualVideo it was built from is released.
        if (null != mVideoPlayer) {
            mVideoPlayer.cleanUp();
            mVideoPlayer = null;
        }

        if (null != mVirtualVideo) {
            mVirtualVideo.release();
            mVirtualVideo = null;
        }
        super.onDestroy();
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
    }

    /**
     * 播放视频
     */
    private void playVideo() {
        // After start, the pause icon fades out and is hidden; pauseVideo and onComplete make it
        // visible again.
        mVideoPlayer.start();

        mIvVideoPlayState.setImageResource(R.drawable.vepub_btn_pause);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                android.R.anim.fade_out);
        mIvVideoPlayState.setAnimation(animation);
        mIvVideoPlayState.setVisibility(View.INVISIBLE);
    }

    /**
     * 暂停视频
     */
    private void pauseVideo() {
        // The isPlaying check avoids pausing an idle player, while the icon is reset either way.
        if (mVideoPlayer.isPlaying())
            mVideoPlayer.pause();
        mIvVideoPlayState.setImageResource(R.drawable.vepub_btn_play);
        mIvVideoPlayState.setVisibility(View.VISIBLE);
    }

    /**
     * 获取系统支持 email 的列表
     */
    private List<ResolveInfo> queryShareEmailList() {
        Intent it = new Intent(Intent.ACTION_SEND);
        it.setType("video/*");
        int apiLevel = android.os.Build.VERSION.SDK_INT;
        PackageManager pm = getPackageManager();
        List<ResolveInfo> infos = pm.queryIntentActivities(it, 8192);
        int count = infos.size();
        List<ResolveInfo> list = new ArrayList<>();
        String title;
        for (int i = 0; i < count; i++) {
            ResolveInfo info = infos.get(i);
            title = info.activityInfo.packageName;
            if (info.activityInfo.packageName.contains("email") || title.equals(PK_GM)) {
                list.add(info);
            }
        }
        return list;
    }


    /**
     * Skipped once the activity is destroyed. As wired, the draft_dialog_pos1 button calls
     * onDialogCancel and the draft_dialog_neg1 button calls onDialogSure.
     */
    private void onAlertDelete(int titleResId, final IDialog dialogInter) {

        if (!isDestroyed()) {

            SysAlertDialog.showHLAlertDialog(this,
                    titleResId, R.string.draft_dialog_pos1,
                    (DialogInterface dialog, int which) -> {
                        dialog.dismiss();
                        if (null != dialogInter) {

                            dialogInter.onDialogCancel();
                        }
                    }, R.string.draft_dialog_neg1, (DialogInterface dialog, int which) -> {
                        dialog.dismiss();
                        if (null != dialogInter) {

                            dialogInter.onDialogSure();
                        }
                    }).setCancelable(true);
        }
    }

    private void initShare() {

        // Depending on AppConfig.isInternational, one of the two groups of share targets is
        // hidden; listeners are still attached to all of them, and hidden views receive no clicks.
        if (AppConfig.isInternational()) {

            findViewById(R.id.tvWeixin).setVisibility(View.GONE);
            findViewById(R.id.tvPengyouquan).setVisibility(View.GONE);
            findViewById(R.id.tvWeibo).setVisibility(View.GONE);
            findViewById(R.id.tvdouyin).setVisibility(View.GONE);
            findViewById(R.id.tvbilibili).setVisibility(View.GONE);
            findViewById(R.id.tvQQ).setVisibility(View.GONE);
        } else {

            findViewById(R.id.tvTikTok).setVisibility(View.GONE);
            findViewById(R.id.tvInstagram).setVisibility(View.GONE);
            findViewById(R.id.tvWhatsApp).setVisibility(View.GONE);
            findViewById(R.id.tvFacebook).setVisibility(View.GONE);
            findViewById(R.id.tvMessenger).setVisibility(View.GONE);
            findViewById(R.id.tvTwitter).setVisibility(View.GONE);
            findViewById(R.id.tvYouTube).setVisibility(View.GONE);
        }
        findViewById(R.id.tvWeixin).setOnClickListener(onShareItemClick);
        findViewById(R.id.tvPengyouquan).setOnClickListener(onShareItemClick);
        findViewById(R.id.tvWeibo).setOnClickListener(onShareItemClick);
        findViewById(R.id.tvdouyin).setOnClickListener(onShareItemClick);
        findViewById(R.id.tvbilibili).setOnClickListener(onShareItemClick);
        findViewById(R.id.tvQQ).setOnClickListener(onShareItemClick);
        findViewById(R.id.tvEmail).setOnClickListener(onShareItemClick);
        findViewById(R.id.tvTikTok).setOnClickListener(onShareItemClick);
        findViewById(R.id.tvInstagram).setOnClickListener(onShareItemClick);
        findViewById(R.id.tvWhatsApp).setOnClickListener(onShareItemClick);
        findViewById(R.id.tvFacebook).setOnClickListener(onShareItemClick);
        findViewById(R.id.tvMessenger).setOnClickListener(onShareItemClick);
        findViewById(R.id.tvTwitter).setOnClickListener(onShareItemClick);
        findViewById(R.id.tvYouTube).setOnClickListener(onShareItemClick);

        findViewById(R.id.tvOther).setOnClickListener(onShareItemClick);

        // Uri launches have no database record, so delete is hidden for them.
        findViewById(R.id.tvDelete).setVisibility(isUri ? View.INVISIBLE : View.VISIBLE);
        findViewById(R.id.tvDelete).setOnClickListener(onShareItemClick);

    }


    private View.OnClickListener onShareItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            // Audio takes priority; in an audio-only launch mList is empty, so its first clip
            // could not be used.
            String path = TextUtils.isEmpty(mAudioPath) ? mList.get(0).getPath() : mAudioPath;
            if (i == R.id.tvDelete) {

                onAlertDelete(R.string.draft_dialog_title, new IDialog() {
                    @Override
                    public void onDialogSure() {

                        // Deletes every clip record, or the audio record when the list is empty,
                        // then returns RESULT_OK so the caller can refresh.
                        int size = mList.size();
                        if (size > 0) {

                            for (int i = 0; i < size; i++) {

                                DbHelper.getInstance(XPreviewActivity.this).delete(mList.get(i));
                            }
                        } else {

                            DbHelper.getInstance(XPreviewActivity.this).delete(mAudio);
                        }
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onDialogCancel() {

                    }
                });
            } else if (i == R.id.tvOther) {

                share2Sys(path);
            } else if (i == R.id.tvWeixin) {

                share2Platform(path, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI", R.string.weixin);
            } else if (i == R.id.tvPengyouquan) {

                share2Platform(path, "com.tencent.mm", "com.tencent.mm.ui.tools.AddFavoriteUI", R.string.pengyouquan);
            } else if (i == R.id.tvdouyin) {

                share2Platform(path, "com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.share.SystemShareActivity", R.string.douyin);
            } else if (i == R.id.tvWeibo) {

                share2Platform(path, "com.sina.weibo", "com.sina.weibo.composerinde.ComposerDispatchActivity", R.string.sina);
            } else if (i == R.id.tvQQ) {

                share2Platform(path, "com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity", R.string.qq);
            } else if (i == R.id.tvbilibili) {

            } else if (i == R.id.tvEmail) {

                // Uses the first email-capable app found; otherwise it picks one of two fixed
                // components depending on whether the UI language is English. share2Platform
                // offers installation when the chosen package is missing.
                List<ResolveInfo> resolveInfos = queryShareEmailList();
                if (resolveInfos != null && resolveInfos.size() > 0) {
                    ResolveInfo info = resolveInfos.get(0);
                    share2Platform(path, info.activityInfo.packageName, info.activityInfo.name, R.string.email);
                } else if (ChangeLanguageHelper.isEn(v.getContext())) {
                    share2Platform(path, "com.google.android.gm", "com.google.android.gm.ComposeActivityGmailExternal", R.string.email);
                } else {
                    share2Platform(path, "com.tencent.androidqqmail", "com.tencent.qqmail.launcher.third.LaunchComposeMail", R.string.email);
                }
            } else if (i == R.id.tvTikTok) {

                share2Platform(path, "com.zhiliaoapp.musically", "com.ss.android.ugc.aweme.share.SystemShareActivity", R.string.tiktok);
            } else if (i == R.id.tvInstagram) {

                share2Platform(path, "com.instagram.android", "com.instagram.share.handleractivity.ShareHandlerActivity", R.string.instagram);
            } else if (i == R.id.tvWhatsApp) {

                share2Platform(path, "com.whatsapp", "com.whatsapp.ContactPicker", R.string.whatsapp);
            } else if (i == R.id.tvFacebook) {

                share2Platform(path, "com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAliasCustomization", R.string.facebook);
            } else if (i == R.id.tvMessenger) {

                share2Platform(path, "com.facebook.orca", "com.facebook.messenger.intents.MediaEditShareIntentHandler", R.string.messenger);
            } else if (i == R.id.tvTwitter) {

                share2Platform(path, "com.twitter.android", "com.twitter.composer.ComposerActivity", R.string.twitter);
            } else if (i == R.id.tvYouTube) {

                share2Platform(path, "com.google.android.youtube", "com.google.android.youtube.UploadIntentHandlingActivity", R.string.youtube);
            }
        }
    };

    /**
     * Resolves a path that may be Uri-based to a file path, wraps the file in a shareable Uri
     * through FileUtil, and opens the system chooser; any failure is only logged.
     */
    private void share2Sys(String path) {
        try {
            String realPath = UriPathResolver.resolvePath(this, path);
            Share2.Builder build = new Share2.Builder(this);
            File shareFile = new File(realPath);
            build.setContentType("video/*")
                    .setShareFileUri(FileUtil.getFileUri(this, "video/*", shareFile))
                    .setTitle(getString(R.string.share_video_title))
                    .build().shareBySystem();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks installation first; if the app is installed, it reports the share under the display
     * name and sends the file to the given component. If not, it shows installDialog, whose
     * fallback is share2Sys.
     */
    private void share2Platform(String path, String packageName, String className, int name) {
        try {
            if (SDKUtils.isAppInstalled(this, packageName)) {
                Report.share(this, getString(name));
                String realPath = UriPathResolver.resolvePath(this, path);
                Share2.Builder build = new Share2.Builder(this);
                File shareFile = new File(realPath);
                build.setContentType("video/*")
                        .setShareFileUri(FileUtil.getFileUri(this, "video/*", shareFile))
                        .setShareToComponent(packageName, className)
                        .setTitle(getString(R.string.share_video_title))
                        .build().shareBySystem();
            } else {
                installDialog(packageName, getString(name), path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Offers three choices: download the target app, share through the system chooser instead, or
     * cancel.
     */
    private void installDialog(final String packageName, String probrom, final String path) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        dialog.setTitle(getString(R.string.share_un_install_title, probrom));
        dialog.setMessage(getString(R.string.share_un_install_msg, probrom));
        dialog.setPositiveButton(getString(R.string.share_un_install_download, probrom),
                (dialog1, which) -> {
                    dialog1.dismiss();
                    // An empty channel package leaves the market Intent open to any handler.
                    installApk(packageName, "");
                });
        dialog.setNegativeButton(getString(R.string.share_un_install_share_other),
                (dialog1, which) -> {
                    dialog1.dismiss();
                    share2Sys(path);
                });
        dialog.setNeutralButton(getString(R.string.cancel), (dialog12, which) -> {
            dialog12.dismiss();
        });
        dialog.show();
    }

    /**
     * Opens the store page for packageName through a market: Uri. An empty name returns early, a
     * non-empty channelPackage restricts the handler, and an ActivityNotFoundException when
     * nothing handles the Uri is caught and logged.
     */
    private void installApk(String packageName, String channelPackage) {
        try {
            if (TextUtils.isEmpty(packageName)) return;
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(channelPackage)) {
                intent.setPackage(channelPackage);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception a) {
            a.printStackTrace();
        }
    }
}
