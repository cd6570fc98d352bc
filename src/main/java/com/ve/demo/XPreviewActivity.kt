/*
 * Plays back one or more media files, or a single audio file, in a preview screen, and offers
 * sharing and deletion of what is shown. onCreate reads the launch intent into mList or
 * mAudio/mAudioPath, wires the views, and then calls reload either directly or after the storage
 * permission is granted. reload builds the VirtualVideo into mVideoPlayer, and the player listener
 * set in initPlayer then drives prepare, the seek bar and completion. The share buttons all go
 * through onShareItemClick, which picks the path and routes to share2Platform, share2Sys or the
 * delete dialog. mLastPlayPostion carries the playback position from onPause to onResume, and -1
 * means nothing is pending.
 */
package com.ve.demo

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.SeekBar
import androidx.annotation.StringRes
import com.tradplus.ads.open.banner.TPBanner
import com.ve.demo.databinding.ActivityVideoPrieviewBinding
import com.ve.demo.dbhelper.DbHelper
import com.ve.demo.dialog.IDialog
import com.ve.demo.model.VideoInfo
import com.ve.demo.share.FileUtil
import com.ve.demo.share.Share2
import com.ve.demo.utils.SDKUtils
import com.alvaza.BaseVirtual
import com.alvaza.PlayerControl
import com.alvaza.VirtualVideo
import com.alvaza.VirtualVideoView
import com.alvaza.base.lib.ui.PreviewFrameLayout
import com.alvaza.base.lib.utils.FileUtils
import com.alvaza.exception.InvalidArgumentException
import com.alvaza.exception.InvalidStateException
import com.dalrivio.publik.BaseActivity
import com.dalrivio.publik.utils.UriPathResolver
import com.pelvovik.utils.TimeUtils
import com.synerel.AppConfig
import com.synerel.ChangeLanguageHelper
import com.synerel.SysAlertDialog
import com.synerel.model.KV
import com.synerel.utils.Report
import java.io.File

class XPreviewActivity : BaseActivity() {

    /**
     * Inflated view binding; here it is only used for the root view and the audio thumbnail, while
     * the other views are looked up with findViewById.
     */
    private lateinit var binding: ActivityVideoPrieviewBinding

    /**
     * The four view references are assigned in onCreate before any other method uses them, so the
     * !! dereferences later in the class rely on onCreate having run first.
     */
    var mIvVideoPlayState: ImageView? = null
    var mSbPlayControl: SeekBar? = null
    var mVideoPlayer: VirtualVideoView? = null
    var mPflVideoPreview: PreviewFrameLayout? = null

    /**
     * Media entries to play, in order; each one becomes one scene in reload. It is empty when the
     * launch was audio-only, and it can be null if the list extra was absent.
     */
    private var mList: MutableList<VideoInfo>? = null
    /**
     * Set only when the single parcel's type is "_audio"; delete falls back to this entry when
     * mList is empty.
     */
    private var mAudio: VideoInfo? = null
    /**
     * True when launched through ACTION_VIEW; initShare uses it to hide the delete button.
     */
    private var isUri = false
    private var mAudioPath: String? = null

    //播放状态切换监听
    private val mPlayStateListener = View.OnClickListener { v -> clickView(v) }
    //进度拖动监听
    private val mOnSeekbarListener: SeekBar.OnSeekBarChangeListener = object:SeekBar.OnSeekBarChangeListener{

        // Remembers whether playback was running when the drag began, so onStopTrackingTouch
        // resumes only in that case and a paused video stays paused after a seek.
        private var isPlayingOnSeek = false

        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // Only user drags seek the player; progress updates pushed from onGetCurrentPosition
            // also fire this callback, but with fromUser false, so they do not seek back.
            if (fromUser) {
                onSeekTo(progress)
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
            if (mVideoPlayer!!.isPlaying) {
                pauseVideo()
                isPlayingOnSeek = true
            } else {
                isPlayingOnSeek = false
            }
        }
        override fun onStopTrackingTouch(seekBar: SeekBar) {
            if (isPlayingOnSeek) {
                playVideo()
            }
        }
    }

    /**
     * Saved playback position in seek bar units; -1 is the "nothing saved" sentinel that prepare
     * and onResume both test.
     */
    private var mLastPlayPostion = 0

    /**
     * Project object that reload fills with scenes and music and then builds into mVideoPlayer; it
     * is released in onDestroy.
     */
    private var mVirtualVideo: VirtualVideo? = null

    private val PK_GM = "com.google.android.gm"

    @SuppressLint("NewApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mStrActivityPageName = getString(R.string.priview_title)

        binding = ActivityVideoPrieviewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Both audio fields are cleared first so that only the launch intent decides whether this
        // is an audio-only preview.
        mAudio = null
        mAudioPath = null
        // ACTION_VIEW launches carry a single URI, whose path becomes the only list entry; other
        // launches read either one parcel (PARAM_VIDEO) or a list (PARAM_LIST_PATH).
        if (Intent.ACTION_VIEW == intent.action) {
            val uri = intent.data
            isUri = true
            mList = arrayListOf<VideoInfo>()
            mList?.apply {
                add(VideoInfo(this@XPreviewActivity, uri!!.path, 0, 0))
            }
        } else {
            isUri = false
            val videoInfo = intent
                .getParcelableExtra<VideoInfo>(PARAM_VIDEO)
            if (videoInfo != null && !TextUtils.isEmpty(videoInfo.path)) {
                mList = arrayListOf()
                // An "_audio" parcel leaves mList empty and plays through mAudioPath as music,
                // with the thumbnail view standing in for video.
                if (TextUtils.equals(videoInfo.type, "_audio")) {
                    mAudio = videoInfo
                    mAudioPath = videoInfo.path
                    binding.ivAudioThumb.visibility = View.VISIBLE
                } else {
                    mList?.add(videoInfo)
                }
            } else {
                // Fallback when no usable single parcel is present; the result may be null, which
                // the check below treats like an empty list.
                mList = intent
                    .getParcelableArrayListExtra(PARAM_LIST_PATH)
            }
        }
        mPflVideoPreview = findViewById(R.id.rlPreview)
        mSbPlayControl = findViewById(R.id.sbEditor)
        mIvVideoPlayState = findViewById(R.id.ivPlayerState)
        mVideoPlayer = findViewById(R.id.vvPriview)

        findViewById<View>(R.id.btnLeft).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.tvTitle).visibility = View.GONE
        mPflVideoPreview?.isClickable = true
        mPflVideoPreview?.setOnClickListener(mPlayStateListener)
        mSbPlayControl?.setOnSeekBarChangeListener(mOnSeekbarListener)
        // Provisional range; prepare replaces it with the converted duration on the first
        // preparation.
        mSbPlayControl?.max = 1000
        // Starts at -1 so that the first prepare sets the seek bar max and the preview aspect.
        mLastPlayPostion = -1

        // Nothing to play: the activity closes before the player is touched.
        if (mList.isNullOrEmpty() && TextUtils.isEmpty(mAudioPath)) {
            finish()
            return
        }

        // Indexing mList[0] throws when the list is empty (the audio-only case); the catch keeps
        // that from stopping onCreate.
        try {
            onEvent("XPreviewActivity", KV("Path", mList!![0].path))
        } catch (e: Exception) {
            e.printStackTrace()
        }


        mVirtualVideo = VirtualVideo()
        // initPlayer registers the playback listener before reload builds content into the player,
        // so the prepare and progress callbacks are already in place.
        initPlayer()

        // From API 23 the read permission is checked at runtime; if it is missing, reload is
        // deferred to onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissionList = arrayListOf<String>()

            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
            if (permissionList.isNotEmpty()) {
                val permissions = arrayOfNulls<String>(
                    permissionList
                        .size
                )
                requestPermissions(permissionList.toArray(permissions),
                    REQUEST_CODE_EXTERNAL_STORAGE_PERMISSIONS)
            } else {
                reload()
            }
        } else {
            reload()
        }

        initShare()
        val tpBanner = findViewById<TPBanner>(R.id.banner)
        initBanner(tpBanner)
    }

    /**
     * Shared click handler for every share button. The path is the audio path when one is set,
     * otherwise the first list entry.
     */
    private val onShareItemClick = View.OnClickListener { v ->
        val path = if (TextUtils.isEmpty(mAudioPath))
            mList!![0].path
        else
            mAudioPath!!
        when (v.id) {
            R.id.tvEmail -> {
                // Uses the first installed app that resolves to a video send and passes the mail
                // filter; if there is none, the fixed fallback target depends on whether the UI
                // language is English.
                val list = queryShareEmailList()
                if (list?.isNotEmpty() == true) {
                    val app = list[0]

                    val pgName = app.activityInfo.packageName
                    val acName = app.activityInfo.name
                    share2Platform(path, pgName, acName, R.string.email)
                } else {
                    if (ChangeLanguageHelper.isEn(v.context)) {
                        share2Platform(path, PK_GM,
                            "com.google.android.gm.ComposeActivityGmailExternal",
                            R.string.email)
                    } else {
                        share2Platform(path,
                            "com.tencent.androidqqmail",
                            "com.tencent.qqmail.launcher.third.LaunchComposeMail",
                            R.string.email)
                    }
                }
            }
            R.id.tvQQ -> share2Platform(path, "com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity", R.string.qq)
            R.id.tvWeixin -> share2Platform(path, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI", R.string.weixin)
            R.id.tvPengyouquan -> share2Platform(path, "com.tencent.mm", "com.tencent.mm.ui.tools.AddFavoriteUI", R.string.pengyouquan)
            R.id.tvWeibo -> share2Platform(path, "com.sina.weibo", "com.sina.weibo.composerinde.ComposerDispatchActivity", R.string.sina)
            R.id.tvdouyin -> share2Platform(path, "com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.share.SystemShareActivity", R.string.douyin)
            R.id.tvTikTok -> share2Platform(path, "com.zhiliaoapp.musically", "com.ss.android.ugc.aweme.share.SystemShareActivity", R.string.tiktok)
            R.id.tvInstagram -> share2Platform(path, "com.instagram.android", "com.instagram.share.handleractivity.ShareHandlerActivity", R.string.instagram)
            R.id.tvWhatsApp -> share2Platform(path, "com.whatsapp", "com.whatsapp.ContactPicker", R.string.whatsapp)
            R.id.tvFacebook ->
                share2Platform(path,
                    "com.facebook.katana",
                    "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAliasCustomization",
                    R.string.facebook)
            R.id.tvMessenger -> share2Platform(path, "com.facebook.orca", "com.facebook.messenger.intents.MediaEditShareIntentHandler", R.string.messenger)
            R.id.tvTwitter -> share2Platform(path, "com.twitter.android", "com.twitter.composer.ComposerActivity", R.string.twitter)
            R.id.tvYouTube ->
                share2Platform(path,
                    "com.google.android.youtube",
                    "com.google.android.youtube.UploadIntentHandlingActivity",
                    R.string.youtube)
            R.id.tvOther -> share2Sys(path)
            // After confirmation, every entry in mList is deleted from DbHelper, or mAudio when
            // the list is empty; RESULT_OK then tells the launching screen that something was
            // removed.
            R.id.tvDelete -> onAlertDelete(R.string.draft_dialog_title, object : IDialog {
                override fun onDialogSure() {
                    val size = mList!!.size
                    if (size > 0) {
                        for (i in 0 until size) {
                            DbHelper.getInstance(this@XPreviewActivity).delete(mList!![i])
                        }
                    } else {
                        DbHelper.getInstance(this@XPreviewActivity).delete(mAudio)
                    }

                    setResult(RESULT_OK)
                    finish()
                }

                override fun onDialogCancel() {}
            })
            else -> {
            }
        }
    }

    /**
     * Shares to one explicit component. If the package is not installed, installDialog opens
     * instead and offers a store page or the generic chooser. Any exception, including one from
     * path resolution, is only printed.
     */
    private fun share2Platform(path: String,
                               packageName: String,
                               className: String,
                               @StringRes strId: Int) {
        try {
            if (SDKUtils.isAppInstalled(this, packageName)) {
                Report.share(this, this.getString(strId))
                val file: String = UriPathResolver.resolvePath(this, path)
                // The MIME type is taken from the file returned by UriPathResolver.resolvePath, not from the original
                // path.
                val type = getShareType(file)
                Share2.Builder(this)
                    .setContentType(type)
                    .setShareFileUri(FileUtil.getFileUri(this, type, File(file)))
                    .setShareToComponent(packageName, className)
                    .setTitle(getString(R.string.share_video_title))
                    .build()
                    .shareBySystem()
            } else {
                val name: String = getString(strId)
                installDialog(packageName, name, path)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same share flow as share2Platform but with no target component set; this is the path for the
     * "other" button and for the install dialog's alternative.
     */
    private fun share2Sys(path: String) {
        try {
            val file = UriPathResolver.resolvePath(this, path)
            val type = getShareType(file)
            Share2.Builder(this)
                .setContentType(type)
                .setShareFileUri(FileUtil.getFileUri(this, type, File(file)))
                .setTitle(getString(R.string.share_video_title))
                .build()
                .shareBySystem()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getShareType(path: String): String {
        val mimeType: String = FileUtils.getMimeType(path)
        var type = "*/*"
        if (mimeType.startsWith("video")) {
            type = "video/*"
        } else if (mimeType.startsWith("image")) {
            type = "image/*"
        } else if (mimeType.startsWith("audio")) {
            type = "audio/*"
        }
        return type
    }

    private fun queryShareEmailList(): List<ResolveInfo>? {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "video/*"

        val resolvers =
            packageManager.queryIntentActivities(intent, PackageManager.MATCH_UNINSTALLED_PACKAGES)
                .iterator()
        val mailApps: MutableList<ResolveInfo> = ArrayList<ResolveInfo>()
        while (resolvers.hasNext()) {
            val resolver = resolvers.next()
            val packageName = resolver.activityInfo.packageName

            if (packageName.contains("email") || packageName == PK_GM) {
                mailApps.add(resolver)
            }
        }
        return mailApps
    }

    /**
     * Three-way choice: the positive button opens the store page for the package, the negative
     * button falls back to share2Sys with the same path, and the neutral button only dismisses.
     */
    private fun installDialog(packageName: String, appName: String, path: String) {
        val builder = android.app.AlertDialog.Builder(this@XPreviewActivity, R.style.Theme_AppCompat_Light_Dialog_Alert)
        builder.setTitle(getString(R.string.share_un_install_title, appName))
        builder.setMessage(getString(R.string.share_un_install_msg, appName))
        builder.setPositiveButton(getString(R.string.share_un_install_download, appName)) { dialog, which ->
            dialog.dismiss()
            // An empty fpgName means the store intent is not pinned to any package, so the system
            // picks the handler.
            installApk(packageName, "")
        }
        builder.setNegativeButton(getString(R.string.share_un_install_share_other)) { dialog, which ->
            dialog.dismiss()
            share2Sys(path)
        }
        builder.setNeutralButton(getString(R.string.cancel)) { dialog, which -> dialog.dismiss() }
        builder.show()
    }
    /**
     * 直接跳转到google play
     * @param pkg 要下载的三方app的包名
     * @param fpgName 限制显示需要下载的app的google playd的app的包名([可以去掉)
     */
    private fun installApk(pkg: String,
                           fpgName: String) {
        try {
            // An empty package id would build a meaningless details URI, so the method returns
            // without doing anything.
            if (TextUtils.isEmpty(pkg)) {
                return
            }
            val uri = Uri.parse("market://details?id=$pkg")
            val it = Intent(Intent.ACTION_VIEW, uri)
            if (!TextUtils.isEmpty(fpgName)) {
                it.setPackage(fpgName)
            }
            // NEW_TASK is added before startActivity; if no app handles market URIs, the exception
            // is caught and printed.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(it)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 初始化分享区域
     */
    private fun initShare() {
        // The two regional button sets are mutually exclusive: one branch hides the domestic
        // targets and the other hides the international ones. Email, other and delete stay visible
        // in both.
        if (AppConfig.isInternational()) {
            findViewById<View>(R.id.tvWeixin).visibility = View.GONE
            findViewById<View>(R.id.tvPengyouquan).visibility = View.GONE
            findViewById<View>(R.id.tvWeibo).visibility = View.GONE
            findViewById<View>(R.id.tvdouyin).visibility = View.GONE
            findViewById<View>(R.id.tvbilibili).visibility = View.GONE
            findViewById<View>(R.id.tvQQ).visibility = View.GONE
        } else {
            findViewById<View>(R.id.tvTikTok).visibility = View.GONE
            findViewById<View>(R.id.tvInstagram).visibility = View.GONE
            findViewById<View>(R.id.tvWhatsApp).visibility = View.GONE
            findViewById<View>(R.id.tvFacebook).visibility = View.GONE
            findViewById<View>(R.id.tvMessenger).visibility = View.GONE
            findViewById<View>(R.id.tvTwitter).visibility = View.GONE
            findViewById<View>(R.id.tvYouTube).visibility = View.GONE
        }
        // Listeners are attached to every button, hidden or not; an id with no branch in
        // onShareItemClick falls through to the empty else.
        findViewById<View>(R.id.tvWeixin).setOnClickListener(onShareItemClick)
        findViewById<View>(R.id.tvPengyouquan).setOnClickListener(onShareItemClick)
        findViewById<View>(R.id.tvWeibo).setOnClickListener(onShareItemClick)
        findViewById<View>(R.id.tvdouyin).setOnClickListener(onShareItemClick)
        findViewById<View>(R.id.tvbilibili).setOnClickListener(onShareItemClick)
        findViewById<View>(R.id.tvQQ).setOnClickListener(onShareItemClick)
        findViewById<View>(R.id.tvEmail).setOnClickListener(onShareItemClick)
        findViewById<View>(R.id.tvTikTok).setOnClickListener(onShareItemClick)
        findViewById<View>(R.id.tvInstagram).setOnClickListener(onShareItemClick)
        findViewById<View>(R.id.tvWhatsApp).setOnClickListener(onShareItemClick)
        findViewById<View>(R.id.tvFacebook).setOnClickListener(onShareItemClick)
        findViewById<View>(R.id.tvMessenger).setOnClickListener(onShareItemClick)
        findViewById<View>(R.id.tvTwitter).setOnClickListener(onShareItemClick)
        findViewById<View>(R.id.tvYouTube).setOnClickListener(onShareItemClick)
        findViewById<View>(R.id.tvOther).setOnClickListener(onShareItemClick)
        // URI launches have no DbHelper entry to delete, so the button is hidden but still takes
        // up its space.
        findViewById<View>(R.id.tvDelete).visibility =
            if (isUri) View.INVISIBLE else View.VISIBLE
        findViewById<View>(R.id.tvDelete).setOnClickListener(onShareItemClick)
    }

    private fun onAlertDelete(title: Int, iDialog: IDialog?) {
        // Skips showing the dialog once the activity is destroyed, because a dialog attached to a
        // dead window would fail.
        if (!isDestroyed) {
            // The button labelled draft_dialog_pos1 is wired to onDialogCancel and the one
            // labelled draft_dialog_neg1 to onDialogSure; swapping the labels in the layout would
            // swap the actions.
            SysAlertDialog.showHLAlertDialog(this, title, R.string.draft_dialog_pos1,
                { dialog, which ->
                    dialog.dismiss()
                    iDialog?.onDialogCancel()
                }, R.string.draft_dialog_neg1,
                { dialog, which ->
                    dialog.dismiss()
                    iDialog?.onDialogSure()
                }).setCancelable(true)
        }
    }


    /**
     * 初始化播放器参数
     */
    private fun initPlayer() {
        // Passing 0 disables the player's own aspect handling; updatePreviewFrameAspect sizes the
        // surrounding frame instead.
        mVideoPlayer!!.setPreviewAspectRatio(0f) // 设置，不使用内置的纵横比，使用自定义的纵横比
        mVideoPlayer!!.setOnPlaybackListener(object : PlayerControl.PlayerListener() {
            // Pushes the player position into the seek bar, converted with TimeUtils.convert, so
            // seek bar progress and max share the units that prepare uses for the duration.
            override fun onGetCurrentPosition(v: Float) {
                val progress = TimeUtils.convert(v)
                mSbPlayControl!!.progress = progress
            }

            override fun onPlayerCompletion() {
                onComplete()
            }

            override fun onPlayerPrepared() {
                // Duration and video size are read at preparation time because they are only known
                // once the media is prepared.
                prepare(TimeUtils.convert(mVideoPlayer!!.duration),
                    mVideoPlayer!!.videoWidth, mVideoPlayer!!.videoHeight)
            }
        })
    }

    /**
     * 视频播放点击事件响应方法
     *
     * @param view a view
     */
    override fun clickView(view: View) {
        if (mVideoPlayer!!.isPlaying) {
            pauseVideo()
        } else {
            playVideo()
        }
    }

    /**
     * 播放视频
     */
    private fun playVideo() {
        // Starting playback also swaps the icon to pause and fades it out; it is left INVISIBLE
        // rather than GONE, so the layout does not shift.
        mVideoPlayer!!.start()
        mIvVideoPlayState!!.setImageResource(R.drawable.vepub_btn_pause)
        val anim = AnimationUtils.loadAnimation(applicationContext,
            android.R.anim.fade_out)
        mIvVideoPlayState!!.animation = anim
        mIvVideoPlayState!!.visibility = View.INVISIBLE
    }

    /**
     * 暂停视频播放
     */
    private fun pauseVideo() {
        // Guarded so that pauseVideo can be called from reload or onPause while the player is idle
        // and still reset the icon to the play state.
        if (mVideoPlayer!!.isPlaying) {
            mVideoPlayer!!.pause()
        }
        mIvVideoPlayState!!.setImageResource(R.drawable.vepub_btn_play)
        mIvVideoPlayState!!.visibility = View.VISIBLE
    }

    /**
     * 播放开始时调用（必须）
     *
     * @param duration 总时长
     */
    private fun prepare(duration: Int, videoWidth: Int, videoHeight: Int) {
        // Always rewinds to 0 and autoplays. Seek bar max and frame aspect are only updated when
        // no resume position is pending (mLastPlayPostion == -1).
        if (mIvVideoPlayState!!.getVisibility() != View.VISIBLE) mIvVideoPlayState!!.setVisibility(
            View.VISIBLE)
        onSeekTo(0)
        if (mLastPlayPostion == -1) {
            mSbPlayControl!!.max = duration
            updatePreviewFrameAspect(videoWidth, videoHeight)
        }
        playVideo()
    }

    /**
     * Width over height sets the frame ratio; for example 1920x1080 gives about 1.78. If either
     * side is 0 or negative, the frame falls back to 4:3.
     */
    private fun updatePreviewFrameAspect(videoWidth: Int, videoHeight: Int) {
        if (null != mPflVideoPreview) {
            if (videoWidth > 0 && videoHeight > 0) {
                mPflVideoPreview!!.setAspectRatio(videoWidth * 1.0 / videoHeight)
            } else {
                mPflVideoPreview!!.setAspectRatio(4.0 / 3)
            }
        }
    }

    /**
     * 播放完成后，回到视频起始点
     */
    private fun onComplete() {
        // Rewinds both the player and the seek bar and shows the play icon, so the next tap on the
        // preview restarts playback from the beginning.
        onSeekTo(0)
        mSbPlayControl!!.progress = 0
        mIvVideoPlayState!!.setImageResource(R.drawable.vepub_btn_play)
        mIvVideoPlayState!!.visibility = View.VISIBLE
    }

    /**
     * 根据进度同步播放器进度
     *
     * @param seekto 进度
     */
    private fun onSeekTo(seekto: Int) {
        // Seek bar progress is converted with TimeUtils.ms2s before it reaches the player; callers
        // pass values in seek bar units.
        mVideoPlayer!!.seekTo(TimeUtils.ms2s(seekto.toLong()))
    }

    override fun onBackPressed() {
        // mVideoPlayer is null after onDestroy, so every lifecycle path checks it before use.
        if (mVideoPlayer != null) {
            if (mVideoPlayer!!.isPlaying) {
                pauseVideo()
            }
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        if (mVideoPlayer != null) {
            // Saves the current position before pausing so that onResume can seek back to it.
            mLastPlayPostion = TimeUtils.convert(mVideoPlayer!!.currentPosition)
            pauseVideo()
        }
    }

    override fun onResume() {
        super.onResume()
        // Only a positive saved position is restored; 0 and -1 both mean start fresh. The sentinel
        // is reset to -1 in both branches, so a stale position is never reused.
        if (mLastPlayPostion > 0 && mVideoPlayer != null) {
            onSeekTo(mLastPlayPostion)
            mLastPlayPostion = -1
            playVideo()
        }
        mLastPlayPostion = -1
    }

    override fun onDestroy() {
        // The player is cleaned up and nulled before the VirtualVideo is released; the null checks
        // elsewhere depend on these fields being cleared.
        if (mVideoPlayer != null) {
            mVideoPlayer!!.cleanUp()
            mVideoPlayer = null
        }
        if (mVirtualVideo != null) {
            mVirtualVideo!!.release()
            mVirtualVideo = null
        }
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        if (requestCode == REQUEST_CODE_EXTERNAL_STORAGE_PERMISSIONS) {
            // A single denied permission closes the activity with a toast; only when all are
            // granted does reload build the preview.
            var i = 0
            while (i < permissions.size) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    onToast(R.string.permission_external_storage_error)
                    finish()
                    return
                }
                i++
            }
            reload()
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Rebuilds playback from scratch: it pauses, resets the VirtualVideo, adds one scene per list
     * entry, optionally adds the audio file as music, and builds into the player.
     */
    private fun reload() {
        pauseVideo()
        if (mVirtualVideo != null) {
            mVirtualVideo!!.reset()
        }
        val size = mList!!.size
        for (i in 0 until size) {
            val scene = VirtualVideo.createScene()
            try {
                // A path the engine rejects is skipped and printed, so the remaining entries still
                // play.
                scene.addMedia(mList!![i].path)
                mVirtualVideo!!.addScene(scene)
            } catch (e: InvalidArgumentException) {
                e.printStackTrace()
            }
        }
        // Music is added only when the audio file exists on disk, so an absent or empty mAudioPath
        // simply adds no track.
        if (FileUtils.isExist(mAudioPath)) {
            try {
                mVirtualVideo!!.addMusic(BaseVirtual.createMusic(
                    mAudioPath))
            } catch (e: InvalidArgumentException) {
                e.printStackTrace()
            }
        }
        try {
            // A build that throws InvalidStateException is printed, and the player is left without
            // content.
            mVirtualVideo!!.build(mVideoPlayer)
        } catch (e: InvalidStateException) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * Request code matched in onRequestPermissionsResult to tell this activity's storage
         * request apart from others.
         */
        private const val REQUEST_CODE_EXTERNAL_STORAGE_PERMISSIONS =
            1


        /**
         * Extra key for a list of VideoInfo entries, read in onCreate only when no usable
         * PARAM_VIDEO parcel is present.
         */
        const val PARAM_LIST_PATH = "param_list_path"

        /**
         * Extra key for a single VideoInfo; its type decides between video and audio-only mode.
         */
        const val PARAM_VIDEO = "param_video_info"

        /**
         * 跳转预览
         *
         * @param context 上下文
         * @param list    路径
         */
        fun gotoPlay(context: Context,
                     list: ArrayList<VideoInfo>?,
                     code: Int) {
            // The context must be an Activity, because it is cast for startActivityForResult; the
            // caller receives RESULT_OK with the given code after a delete.
            val it = Intent(context, XPreviewActivity::class.java)
            it.putParcelableArrayListExtra(PARAM_LIST_PATH, list)
            (context as Activity).startActivityForResult(it, code)
        }

        /**
         * 跳转播放单个视频
         *
         * @param context   上下文
         * @param videoInfo 信息
         * @param code      ActivityResult code
         */
        @JvmStatic
        fun onPlayVideo(context: Context,
                        videoInfo: VideoInfo?,
                        code: Int) {
            // A null or pathless VideoInfo makes onCreate fall back to the list extra, which this
            // intent does not set, so the activity finishes right away.
            val it = Intent(context, XPreviewActivity::class.java)
            it.putExtra(PARAM_VIDEO, videoInfo)
            (context as Activity).startActivityForResult(it, code)
        }
    }
}
