/*
 * Runs the recorder screen's on-screen controls: it looks up buttons, a shooting-mode menu, a
 * speed selector, a filter-strength slider and a paged template picker from one root view, and
 * passes user actions to an OnTemplateListener supplied by the host. The current mode in
 * recordMode decides which panels show, and mode 2 is the template mode, where the selected
 * AETemplateInfo sets the maximum record time and the progress bar's total. Template data flows
 * from TemplateLoader (categories, then items) into currentTemplate, is parsed from a local zip or
 * downloaded first, and is then handed to AeTemplateHelper. The show, hide and restore methods
 * each rewrite the visibility of the same shared views, so the state the user sees is whatever the
 * last of them set.
 */
package com.dalrivio.lite;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alvaza.Music;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.lib.ui.ExtImageView;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.recorder.api.RecorderCore;
import com.dalrivio.camera.api.manager.CameraConfiguration;
import com.dalrivio.api.manager.UIConfiguration;
import com.dalrivio.lite.adapter.TempSortAdapter;
import com.dalrivio.publik.utils.AETemplateUtils;
import com.dalrivio.lite.aetemplate.AeTemplateHelper;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.camera.model.PreProcessInfo;
import com.pelvovik.api.SdkEntry;
import com.dalrivio.lite.cache.RecordCacheManager;
import com.dalrivio.lite.fragment.RecorderTempFragment;
import com.dalrivio.lite.data.loader.TemplateLoader;
import com.dalrivio.camera.base.AbstractRecordActivity;
import com.dalrivio.publik.fragment.FilterFragmentLookup;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.ISortApi;
import com.dalrivio.publik.recorder.BeautyFragment;
import com.dalrivio.publik.recorder.BeautyModel;
import com.dalrivio.publik.remote.EffectSortLoader;
import com.pelvovik.demo.recorder.ui.CustomMenuView;
import com.dalrivio.camera.ui.ExtRadioGroup;
import com.dalrivio.publik.ui.ExtRoundRectSimpleDraweeView;
import com.pelvovik.ui.ExtSeekBar2;
import com.dalrivio.publik.ui.ExtViewPager;
import com.dalrivio.publik.ui.RecorderProgressView;
import com.dalrivio.publik.utils.DialogToastHelper;
import com.pelvovik.utils.TimeUtils;
import com.dalrivio.publik.utils.image.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Holds every looked-up view plus the mode and template state. onClick and switchRecordMode do
 * nothing until setOnTemplateListener has been called, so the host must set the listener before
 * the controls respond.
 */
class RecorderTempHandler implements View.OnClickListener, BeautyFragment.BeautyCallback {
    private View rootView;
    private AbstractRecordActivity mActivity;
    private FragmentManager mFragmentManager;
    private AudioManager audioManager;

    private View templateMenuButton;
    private View ratioButton;
    /**
     * The timer's visibility also works as state: refreshRecordView treats a visible timer as a
     * recording that already has segments.
     */
    TextView timerText;
    private RelativeLayout titleBar;
    private ImageView backButton;
    private LinearLayout moreMenu;
    private TextView settingButton;
    private TextView delayButton;
    private TextView flashButton;
    private TextView switchCameraButton;
    private TextView fullscreenButton;
    private TextView beautyButton;
    private ExtImageView filterButton;
    private RecorderProgressView progressView;
    private LinearLayout leftMenu;
    private ImageView filterIcon;
    private LinearLayout rightMenu;
    private ExtRoundRectSimpleDraweeView templateIcon;
    private TextView musicNameText;
    private RelativeLayout tempMenu;
    private RecyclerView sortRecycler;
    private ExtViewPager viewPager;
    private LinearLayout speedLayout;
    private CustomMenuView photoMenuView;
    private ImageView voiceButton;
    private ExtSeekBar2 filterSeekBar;
    private TempSortAdapter sortAdapter;
    private DataPageAdapter pageAdapter;
    private FilterFragmentLookup filterFragment;
    private BeautyFragment beautyFragment;
    private TemplateLoader templateLoader;

    /**
     * Set to true when the delay button starts a countdown.
     */
    boolean isDelaying = false;
    /**
     * The flash state read just before a camera switch, used to restore the flash button's
     * selection if the switch succeeds.
     */
    private boolean flashWasOn = false;
    private boolean isMuted = false;
    private OnTemplateListener listener;
    /**
     * Only read in refreshTemplate, where it decides whether pendingTemplate may replace the
     * current selection.
     */
    private boolean isTemplateMode;
    /**
     * Replaced from several places: the first item of a loaded category, a user pick in a page
     * fragment, a parsed copy from loadTemplateAsync or a download, and pendingTemplate.
     */
    private AETemplateInfo currentTemplate;
    /**
     * Consumed at most once by refreshTemplate and cleared by release.
     */
    private AETemplateInfo pendingTemplate;
    private ArrayList<ISortApi> sortList = new ArrayList<>();

    /**
     * Starts at 1.0, which is index 2 of SPEED_OPTIONS, so the speed selector opens on the
     * normal-speed entry.
     */
    private double speed = 1.0;
    /**
     * Indices follow the order of the mode labels built in the constructor; 3 can only be chosen
     * when the album entry was added.
     */
    private int recordMode = 0;
    /**
     * Set to true by onRecordStarted and reset by restoreRecordUi. While it is true, picking a
     * template no longer changes the progress bar total, and closing a panel brings back the
     * delete and confirm buttons instead of the mode menu.
     */
    private boolean isRecordFinished = false;
    private String filterUrl;
    private String resTypeUrl;
    private String templateType;
    private String templateUrl;
    private BeautyModel recorderController;
    /**
     * Index order must match the vepub_record_speed label array, because the selector reports
     * positions. For example, position 0 gives 1/3 ≈ 0.333 and position 3 gives 2.0.
     */
    private static final double[] SPEED_OPTIONS = {1 / 3.0, 1 / 2.0, 1.0, 2.0, 3.0};

    /**
     * Steps run in order: views are looked up first, because the loader and filter setup use
     * sortRecycler, viewPager and the filter container, and photoMenuView must exist before
     * setItems is called on it.
     */
    RecorderTempHandler(View rootView, AbstractRecordActivity activity,
                        FragmentManager fragmentManager, boolean isTemplateMode) {
        this.rootView = rootView;
        mActivity = activity;
        mFragmentManager = fragmentManager;
        this.isTemplateMode = isTemplateMode;
        UIConfiguration uiConfig = SdkEntry.getSdkService().getUIConfig();
        resTypeUrl = uiConfig.mResTypeUrl;
        filterUrl = uiConfig.filterUrl;
        initViews();
        initSortAndLoader();
        initFilterFragment();

        CameraConfiguration cameraConfig = SdkEntry.getSdkService().getCameraConfig();
        // Control 6 is the music row's visibility, so it is hidden when the camera config turns
        // music playback off.
        setControlEnabled(6, cameraConfig.enablePlayMusic);

        ArrayList<String> modeNames = new ArrayList<>();
        modeNames.add(mActivity.getString(R.string.veliteuisdk_select_camera_video));
        modeNames.add(mActivity.getString(R.string.veliteuisdk_select_camera_photo));
        modeNames.add(mActivity.getString(R.string.veliteuisdk_select_camera_template));
        // The album label is appended last, so the first three indices stay the same whether or
        // not it is present.
        if (cameraConfig.enableAlbum) {
            modeNames.add(mActivity.getString(R.string.veliteuisdk_album));
        }

        // recordMode is still 0 here, so the first label starts selected.
        photoMenuView.setItems(modeNames, recordMode);
        recorderController = new BeautyModel(mActivity);
    }

    /**
     * Caches the views used repeatedly and wires their click and touch handlers. Views used only
     * for visibility are looked up again each time through findViewById.
     */
    private void initViews() {
        templateMenuButton = findViewById(R.id.aeTempletMenu);
        ratioButton = findViewById(R.id.btnRatio);
        timerText = (TextView) findViewById(R.id.tvTimer);
        titleBar = (RelativeLayout) findViewById(R.id.mix_titilebar_layout);
        backButton = (ImageView) findViewById(R.id.btnBack);
        moreMenu = (LinearLayout) findViewById(R.id.llMenuMore);
        settingButton = (TextView) findViewById(R.id.btnRecorderSetting);
        delayButton = (TextView) findViewById(R.id.btnRecorderDelay);
        flashButton = (TextView) findViewById(R.id.btnRecorderFlash);
        switchCameraButton = (TextView) findViewById(R.id.btnRecorderSwitchCamera);
        fullscreenButton = (TextView) findViewById(R.id.btnRecorderFullscreen);
        beautyButton = (TextView) findViewById(R.id.btnRecorderBeauty);
        filterButton = (ExtImageView) findViewById(R.id.btnFilterRecorder);
        progressView = (RecorderProgressView) findViewById(R.id.btnRecorder);
        leftMenu = (LinearLayout) findViewById(R.id.menu_left_1);
        filterIcon = (ImageView) findViewById(R.id.ivRecorderFilter);
        rightMenu = (LinearLayout) findViewById(R.id.menu_right_1);
        templateIcon = (ExtRoundRectSimpleDraweeView) findViewById(R.id.ivRecorderTemplet);
        musicNameText = (TextView) findViewById(R.id.tv_music_name);
        tempMenu = (RelativeLayout) findViewById(R.id.rl_temp_menu);
        sortRecycler = (RecyclerView) findViewById(R.id.rv_sort);
        viewPager = (ExtViewPager) findViewById(R.id.view_pager_temp);
        speedLayout = (LinearLayout) findViewById(R.id.ll_speed);

        backButton.setOnClickListener(this);
        findViewById(R.id.btnRecorderMenuMore).setOnClickListener(this);
        settingButton.setOnClickListener(this);
        delayButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        musicNameText.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        filterIcon.setOnClickListener(this);
        beautyButton.setOnClickListener(this);
        findViewById(R.id.aeTempletMenu).setOnClickListener(this);
        findViewById(R.id.btnRatio).setOnClickListener(this);

        // The host drops the music first, then the label is blanked locally.
        findViewById(R.id.btn_music_del).setOnClickListener(view -> {
            listener.onDeleteMusic();
            setMusicName("");
        });

        findViewById(R.id.btnSure).setOnClickListener(view -> listener.onSure());

        // onDelete returns the time still recorded, in milliseconds. A value of zero or less
        // resets the whole recording UI; otherwise the progress bar is cut back to that time,
        // converted to seconds. In both cases RecorderCore gets the same value, so 0 ms leads to
        // restoreRecordUi and setRecordTime(0).
        findViewById(R.id.btnDelete).setOnClickListener(view -> {
            int recordTime = listener.onDelete();
            if (recordTime <= 0) {
                restoreRecordUi();
            } else {
                progressView.deleteTo(TimeUtils.msToSecond(recordTime));
            }
            RecorderCore.setRecordTime(recordTime);
        });

        // Each touch event on the record button is passed to the host whole. Returning true
        // consumes the gesture, so Android keeps sending the move and up events after the down.
        // With no listener, false lets the view handle the touch itself.
        progressView.setOnTouchListener((v, event) -> {
            if (listener != null) {
                // Runs on every forwarded event, so the settings button is disabled from the first
                // touch of a recording.
                settingButton.setEnabled(false);
                listener.onRecorder(event);
                return true;
            }
            return false;
        });

        // The button shown over an open panel also records. Each of its touch events, not only the
        // first, is forwarded and also closes the panel and hides the record controls.
        filterButton.setOnTouchListener((v, event) -> {
            if (listener != null) {
                listener.onRecorder(event);
                restoreMainUi();
                hideRecordControls();
                return true;
            }
            return false;
        });

        // A tap on the dimmed area around the panel closes it.
        tempMenu.setOnClickListener(view -> restoreMainUi());
        // Consume clicks so they do not reach the views below the panel
        findViewById(R.id.ll_temp).setOnClickListener(view -> {});
        findViewById(R.id.btnTempClose).setOnClickListener(view -> restoreMainUi());

        initSpeedGroup();
        photoMenuView = (CustomMenuView) findViewById(R.id.cmv_rec_photo);
        photoMenuView.setListener(this::switchRecordMode);

        // Used only to mute and unmute the device's music stream for the voice toggle.
        audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        voiceButton = (ImageView) findViewById(R.id.btnVoiceSwitch);
        voiceButton.setOnClickListener(view -> {
            isMuted = !isMuted;
            updateVoiceState();
        });

        findViewById(R.id.btnFilterClose).setOnClickListener(view -> restoreMainUi());
        // Same as ll_temp: swallows taps so they do not reach tempMenu and close the panel.
        findViewById(R.id.ll_filter).setOnClickListener(view -> {});

        filterSeekBar = (ExtSeekBar2) findViewById(R.id.sb_filter);
        filterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags reach RecorderCore; progress set from code does not. The value
                // is a 0..1 fraction, so progress 50 with max 100 sends 0.5.
                if (fromUser) {
                    RecorderCore.setFilterValue(progress * 1.0f / filterSeekBar.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Mutes or unmutes the system STREAM_MUSIC stream, not just this screen, and swaps the icon to
     * match. release resets isMuted and calls this, so leaving the recorder unmutes the stream.
     */
    private synchronized void updateVoiceState() {
        if (audioManager != null) {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, isMuted);
        }
        voiceButton.setImageResource(isMuted ? R.drawable.veliteuisdk_recorder_voice_no : R.drawable.veliteuisdk_recorder_voice);
    }

    /**
     * The selector opens on the entry that matches the current speed, falling back to normal
     * speed.
     */
    private void initSpeedGroup() {
        ExtRadioGroup speedGroup = (ExtRadioGroup) findViewById(R.id.mixRecorderSpeed);
        speedGroup.setCheckedColor(ContextCompat.getColor(mActivity, R.color.veliteuisdk_colorAccent));
        speedGroup.setIListener(this::onSpeedChanged);
        speedGroup.setItems(getSpeedIndex(), mActivity.getResources().getStringArray(R.array.vepub_record_speed));
    }

    /**
     * position indexes SPEED_OPTIONS directly, so it must be 0..4. For example, 3 stores 2.0 and
     * passes it to the activity as the record speed.
     */
    private void onSpeedChanged(int position) {
        Drawable drawable = ContextCompat.getDrawable(mActivity, position == 2 ? R.drawable.veliteuisdk_btn_camera_speed_off : R.drawable.veliteuisdk_btn_camera_speed_on);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        speed = SPEED_OPTIONS[position];
        mActivity.setRecordSpeed(speed);
    }

    /**
     * Exact double comparison works here because speed only ever holds one of the SPEED_OPTIONS
     * values or the initial 1.0. Any other value falls back to index 2.
     */
    private int getSpeedIndex() {
        int index = 2;
        for (int i = 0; i < SPEED_OPTIONS.length; i++) {
            if (speed == SPEED_OPTIONS[i]) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Loading runs in two stages: loadSorts fetches categories, and each non-empty result rebuilds
     * the pages and requests the first category's templates, whose first item becomes
     * currentTemplate. Null or empty results and failures leave the state unchanged.
     */
    private void initSortAndLoader() {
        sortAdapter = new TempSortAdapter();
        sortRecycler.setLayoutManager(new WrapContentLinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        sortRecycler.setAdapter(sortAdapter);
        // Tapping a category chip flips the pager to that page; the page listener then marks the
        // chip as selected.
        sortAdapter.setOnItemClickListener((position, sortApi) -> viewPager.setCurrentItem(position));

        templateLoader = new TemplateLoader(new EffectSortLoader.SortLoadCallback() {
            @Override
            public void onSortLoaded(ArrayList<ISortApi> sortApis) {
                if (sortApis != null && sortApis.size() > 0) {
                    sortList.clear();
                    sortList.addAll(sortApis);
                    // Pages are built before loadTemplates runs, so a category fragment exists
                    // when its data comes back.
                    setupViewPager();
                    templateLoader.loadTemplates(sortApis.get(0).getId());
                }
            }

            @Override
            public void onDataLoaded(List templates, String type) {
                if (templates != null && templates.size() > 0) {
                    // templateUrl records the item picked by default, so a finished download can
                    // tell whether it was for that same item.
                    templateType = type;
                    currentTemplate = (AETemplateInfo) templates.get(0);
                    templateUrl = currentTemplate.getUrl();
                    loadTemplateAsync();
                }
            }

            @Override
            public void onFailed() {
            }

            @Override
            public void onListLoaded(List list) {
            }
        }, resTypeUrl, filterUrl, "recorderAE");
        templateLoader.loadSorts();
    }

    /**
     * Builds one page per category in sortList and keeps the chip row and the pager in step.
     */
    private void setupViewPager() {
        sortAdapter.setSortApis(sortList, 0);
        pageAdapter = new DataPageAdapter(mFragmentManager);
        viewPager.setAdapter(pageAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the category chip row in step with swipes between pages.
                sortAdapter.selectItem(position);
                sortRecycler.scrollToPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Keeps every category fragment alive, so none is recreated and clearChecked reaches all
        // pages.
        viewPager.setOffscreenPageLimit(pageAdapter.getCount());
    }

    /**
     * Turns capture on only when the template's first preprocess entry is a segment. A null list,
     * an empty list or a non-segment first entry turns capture off instead.
     */
    private void applyTemplateMode() {
        List<PreProcessInfo> processInfoList = currentTemplate.getProcessInfoList();
        if (processInfoList == null || processInfoList.size() <= 0 || !processInfoList.get(0).isSegment()) {
            startAeRecord();
        } else {
            recorderController.enableCapture();
        }
    }

    /**
     * Only turns capture off on recorderController; mode switches and release use it to reset
     * capture.
     */
    private void startAeRecord() {
        recorderController.disableCapture();
    }

    /**
     * Passes straight through to recorderController, as do reinitialize and resume.
     */
    public void pause() {
        recorderController.pause();
    }

    public void reinitialize() {
        recorderController.reinitialize();
    }

    public void resume() {
        recorderController.resume();
    }

    /**
     * Tears down in order: face detection stops, template resources are cleared, capture is turned
     * off, the music stream is unmuted and any pending template is dropped.
     */
    public void release() {
        recorderController.stopFaceDetection();
        AeTemplateHelper.clearResources();
        startAeRecord();
        isMuted = false;
        updateVoiceState();
        pendingTemplate = null;
    }

    /**
     * setIndex moves the menu highlight and switchRecordMode does the work. It has no effect when
     * the mode is already 2 or no listener is set.
     */
    void switchToTemplate() {
        photoMenuView.setIndex(2);
        switchRecordMode(2);
    }

    /**
     * Stored only; refreshTemplate applies it later, and only when the handler was built in
     * template mode.
     */
    public void setPendingTemplate(AETemplateInfo template) {
        pendingTemplate = template;
    }

    /**
     * Takes a snapshot of currentTemplate, parses its zip in the background if the file is already
     * on disk, then in onEnd swaps in the parsed copy only when currentTemplate still refers to
     * that snapshot. A selection made in the meantime is therefore kept. refreshTemplate runs in
     * either case.
     */
    private void loadTemplateAsync() {
        final AETemplateInfo template = currentTemplate;
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            private AETemplateInfo loadedTemplate;

            @Override
            public void onBackground() {
                String zipFile = RecorderTempFragment.getZipPath(template);
                if (new File(zipFile).exists()) {
                    try {
                        AETemplateInfo parsedTemplate = AETemplateUtils.parseAE(zipFile);
                        if (parsedTemplate != null) {
                            // The parsed copy takes the list entry's name, icon, URL and update
                            // time, plus the local zip path.
                            parsedTemplate.setName(template.getName());
                            parsedTemplate.setIconPath(template.getIconPath());
                            parsedTemplate.setZipFile(zipFile);
                            parsedTemplate.setUrl(template.getUrl());
                            parsedTemplate.setUpdatetime(template.getUpdatetime());
                            // onEnd applies it only if the selection has not changed.
                            loadedTemplate = parsedTemplate;
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onEnd() {
                if (loadedTemplate != null && currentTemplate == template) {
                    currentTemplate = loadedTemplate;
                }
                refreshTemplate();
            }
        });
    }

    /**
     * Returns null when no template has been chosen yet.
     */
    public Music getMusic() {
        return currentTemplate != null ? currentTemplate.getMusic() : null;
    }

    /**
     * Does nothing unless a template exists and the mode is 2. Otherwise it applies any pending
     * template, sets the capture mode, and then either downloads the template when it has no data
     * path or loads it into AeTemplateHelper. With no data path and no network it returns quietly.
     */
    void refreshTemplate() {
        if (currentTemplate == null || recordMode != 2) {
            return;
        }

        // When opened in template mode, an externally supplied template is applied once,
        // overriding whatever was selected or loaded.
        if (isTemplateMode && pendingTemplate != null) {
            currentTemplate = pendingTemplate;
            pendingTemplate = null;
        }

        applyTemplateMode();

        if (TextUtils.isEmpty(currentTemplate.getDataPath())) {
            if (CoreUtils.checkNetworkInfo(mActivity) == 0) {
                return;
            }

            String zipFile = RecorderTempFragment.getZipPath(currentTemplate);
            AETemplateInfo template = currentTemplate;
            // The task id comes from the URL's hash, so the same URL always maps to the same id.
            DownLoadUtils downLoadUtils = new DownLoadUtils(mActivity, template.getUrl().hashCode(), template.getUrl(), zipFile);
            // The loading dialog is dismissed on every outcome: failure, finish or cancel.
            DialogToastHelper.showLoading(mActivity, R.string.wait);

            downLoadUtils.DownFile(new IDownListener() {
                @Override
                public void onProgress(long taskId, int progress) {
                }

                @Override
                public void onFailed(long taskId, int errorCode) {
                    DialogToastHelper.dismiss();
                    TimeUtils.showToast(mActivity, R.string.download_error);
                }

                @Override
                public void Finished(long taskId, String path) {
                    DialogToastHelper.dismiss();
                    File zip = new File(zipFile);

                    // Only the first page's fragment is told to refresh, and only when the
                    // finished download is the item first picked from the last loaded list.
                    if (TextUtils.equals(templateUrl, template.getUrl()) && pageAdapter != null && pageAdapter.fragments.size() > 0) {
                        pageAdapter.fragments.get(0).refresh(templateType);
                    }

                    if (zip.exists()) {
                        // parseTemplate may return null. In that case the current template is
                        // kept and an error is shown.
                        AETemplateInfo parsedTemplate = parseTemplate(zip.getAbsolutePath(), template);
                        // A successful parse becomes the current template and refreshTemplate runs
                        // again with it. A failed parse keeps the current template and shows an
                        // error toast.
                        if (parsedTemplate != null) {
                            currentTemplate = parsedTemplate;
                            refreshTemplate();
                        } else {
                            TimeUtils.showToast(mActivity, R.string.veliteuisdk_ae_template_error);
                        }
                    }
                }

                @Override
                public void Canceled(long taskId) {
                    DialogToastHelper.dismiss();
                }
            });
        } else {
            // After a successful load, the template's duration sets the maximum record time and,
            // unless a recording has started, the progress bar total. The icon is also shown.
            AeTemplateHelper.load(currentTemplate, new AeTemplateHelper.TemplateLaunchListener() {
                @Override
                public void onTemplateLoaded(AETemplateInfo template) {
                    if (!isRecordFinished) {
                        progressView.setTotalTime(TimeUtils.msToSecond(template.getDurationMs()));
                    }
                    mActivity.setRecordVideoMaxTime(template.getDurationMs());
                    ImageLoader.display(templateIcon, template.getIconPath());
                }

                @Override
                public void onTemplateFailed(String error) {
                    DialogToastHelper.showMessage(mActivity, 0, R.string.veliteuisdk_ae_template_error, 0);
                }
            });
        }
    }

    /**
     * Does the same parse and metadata copy as loadTemplateAsync, but on the caller's thread,
     * returning null on a null parse or a JSON or IO error.
     */
    private AETemplateInfo parseTemplate(String zipFile, AETemplateInfo originalTemplate) {
        try {
            AETemplateInfo parsedTemplate = AETemplateUtils.parseAE(zipFile);
            if (parsedTemplate != null) {
                parsedTemplate.setName(originalTemplate.getName());
                parsedTemplate.setIconPath(originalTemplate.getIconPath());
                parsedTemplate.setZipFile(zipFile);
                parsedTemplate.setUrl(originalTemplate.getUrl());
                parsedTemplate.setUpdatetime(originalTemplate.getUpdatetime());
                return parsedTemplate;
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creates the filter fragment once, and only when a network is available. If none is,
     * filterFragment stays null and the filter button falls back to listener.onFilter.
     * commitAllowingStateLoss lets the replace go through even after the activity state has been
     * saved.
     */
    private void initFilterFragment() {
        if (filterFragment == null && CoreUtils.checkNetworkInfo(mActivity) != 0) {
            UIConfiguration uiConfig = SdkEntry.getSdkService().getUIConfig();
            String resTypeUrl = uiConfig.mResTypeUrl;
            String filterUrl = uiConfig.filterUrl;

            filterFragment = FilterFragmentLookup.newInstance(filterUrl, false);
            filterFragment.init();
            filterFragment.setUrls(resTypeUrl, filterUrl);

            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_filter, filterFragment);
            transaction.commitAllowingStateLoss();
            DialogToastHelper.dismiss();
        }
    }

    /**
     * Recording has begun, so the menus hide and the record button stays usable. The flag stays
     * true until restoreRecordUi.
     */
    void onRecordStarted() {
        hideRecordControls();
        progressView.setEnabled(true);
        isRecordFinished = true;
    }

    /**
     * Marks a segment boundary on the progress bar, then brings back the controls hidden while
     * recording.
     */
    void onRecordPaused() {
        progressView.markSegment();
        showRecordControls();
    }

    void setTimerText(String text) {
        timerText.setText(text);
    }

    void setProgressTime(int milliseconds) {
        progressView.setProgress(TimeUtils.msToSecond(milliseconds));
    }

    /**
     * Dispatches by view id and ignores every click until a listener is set.
     */
    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }

        int id = v.getId();
        if (id == R.id.btnRatio) {
            listener.onRatio();
        } else if (id == R.id.btnBack) {
            listener.onBack();
        } else if (id == R.id.btnRecorderMenuMore) {
            if (moreMenu.getVisibility() == View.GONE) {
                moreMenu.setVisibility(View.VISIBLE);
            } else {
                moreMenu.setVisibility(View.GONE);
            }
        } else if (id == R.id.btnRecorderSetting) {
            listener.onSetting();
        } else if (id == R.id.btnRecorderDelay) {
            // Delay locks the screen: all controls are disabled, the menus hide and the record
            // button is disabled. They come back through refreshRecordView, showRecordControls or
            // restoreRecordUi.
            isDelaying = true;
            listener.onDelay();
            setControlEnabled(0, false);
            titleBar.setVisibility(View.GONE);
            leftMenu.setVisibility(View.GONE);
            rightMenu.setVisibility(View.GONE);
            photoMenuView.setVisibility(View.INVISIBLE);
            speedLayout.setVisibility(View.GONE);
            progressView.setEnabled(false);
        } else if (id == R.id.btnRecorderFlash) {
            // Flips the flash in RecorderCore and shows the new state as the button's selection.
            boolean flashOn = RecorderCore.getFlashMode();
            RecorderCore.setFlashMode(!flashOn);
            flashButton.setSelected(!flashOn);
        } else if (id == R.id.tv_music_name) {
            listener.onMusic();
        } else if (id == R.id.btnRecorderSwitchCamera) {
            // The flash state is read before switching. On success the button keeps that selection
            // and stays enabled; on failure it is deselected and disabled.
            flashWasOn = RecorderCore.getFlashMode();
            boolean switched = listener.onSwitchCamera();
            if (switched) {
                flashButton.setSelected(flashWasOn);
            } else {
                flashButton.setSelected(false);
            }
            setControlEnabled(4, switched);
        } else if (id == R.id.btnRecorderFullscreen) {
            listener.onFullScreen();
        } else if (id == R.id.ivRecorderFilter) {
            // Opens the bottom panel with the filter list when the filter fragment exists, or asks
            // the host otherwise. The overlay button's image matches the mode: the photo image for
            // mode 1, the record image for the rest.
            showTemplateMenu();
            if (filterFragment != null) {
                findViewById(R.id.ll_filter).setVisibility(View.VISIBLE);
            } else {
                listener.onFilter();
            }

            if (recordMode == 1) {
                Drawable photoDrawable = rootView.getResources().getDrawable(R.drawable.veliteuisdk_btn_photo_n);
                filterButton.setImageDrawable(photoDrawable);
            } else {
                Drawable videoDrawable = rootView.getResources().getDrawable(R.drawable.veliteuisdk_recorder_recorder);
                filterButton.setImageDrawable(videoDrawable);
            }
        } else if (id == R.id.btnRecorderBeauty) {
            FragmentManager manager = mActivity.getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();

            // The beauty fragment is added once and only shown afterwards. The callback and model
            // are attached again on every open.
            if (beautyFragment == null) {
                beautyFragment = BeautyFragment.newInstance();
                transaction.add(R.id.fragmentParent, beautyFragment);
            }

            beautyFragment.setBeautyCallback(this);
            beautyFragment.setBeautyModel(recorderController);
            transaction.show(beautyFragment);
            transaction.commit();
            showTemplateMenu();
        } else if (id == R.id.aeTempletMenu) {
            // Without a network only a toast is shown; the template panel still opens.
            if (CoreUtils.checkNetworkInfo(mActivity) == 0) {
                TimeUtils.showToast(mActivity, R.string.veliteuisdk_please_check_network);
            }
            findViewById(R.id.ll_temp).setVisibility(View.VISIBLE);
            showTemplateMenu();
        } else if (id == R.id.tv_music_name) {
            listener.onMusic();
        }
    }

    /**
     * Closing the beauty panel goes through restoreMainUi, which also hides the beauty fragment.
     */
    @Override
    public void onClose() {
        restoreMainUi();
    }

    /**
     * Ignores a repeat of the current mode or a missing listener. Every switch clears the
     * AeTemplateHelper template. Modes 0, 1 and 3 also clear the record cache, turn capture off
     * and unmute recording. Mode 2 only calls onSegementRatio here; prepareTemplateRecord holds
     * the template-side setup.
     */
    private void switchRecordMode(int mode) {
        if (listener == null || recordMode == mode) {
            return;
        }

        recordMode = mode;
        AeTemplateHelper.load(null, null);
        progressView.setStatue(mode);

        if (mode == 0) {
            RecordCacheManager.getInstance().clear();
            startAeRecord();
            rightMenu.setVisibility(View.GONE);
            listener.onRecOrPhoto(1);
            speedLayout.setVisibility(View.GONE);
            // A max time of 0 is passed for mode 0 only; mode 1 leaves the previous value.
            mActivity.setRecordVideoMaxTime(0);
            RecorderCore.setMute(false);
        } else if (mode == 1) {
            RecordCacheManager.getInstance().clear();
            startAeRecord();
            rightMenu.setVisibility(View.GONE);
            listener.onRecOrPhoto(2);
            speedLayout.setVisibility(View.GONE);
            RecorderCore.setMute(false);
        } else if (mode == 2) {
            listener.onSegementRatio();
        } else if (mode == 3) {
            RecordCacheManager.getInstance().clear();
            startAeRecord();
            rightMenu.setVisibility(View.GONE);
            speedLayout.setVisibility(View.GONE);
            listener.onAlbum();
            RecorderCore.setMute(false);
        }

        // Runs last, so for modes 0 and 1 the right menu ends up visible even though the branch
        // hid it.
        updateMenuVisibility();
    }

    /**
     * Template-mode setup: registers the controller's callbacks, shows the right menu and speed
     * row, reports type 1, reloads the template, turns off mixed audio and mutes recording. The
     * max record time comes from the current template when there is one.
     */
    void prepareTemplateRecord() {
        recorderController.registerCallbacks();
        rightMenu.setVisibility(View.VISIBLE);
        listener.onRecOrPhoto(1);
        speedLayout.setVisibility(View.VISIBLE);
        refreshTemplate();
        RecorderCore.enableMixAudio(false);
        RecorderCore.setMute(true);

        if (currentTemplate != null) {
            mActivity.setRecordVideoMaxTime(currentTemplate.getDurationMs());
        }
    }

    /**
     * The layout while recording: menus hidden, timer shown, and the progress view switched to its
     * paused look.
     */
    private void hideRecordControls() {
        titleBar.setVisibility(View.GONE);
        leftMenu.setVisibility(View.GONE);
        rightMenu.setVisibility(View.GONE);
        photoMenuView.setVisibility(View.INVISIBLE);
        timerText.setVisibility(View.VISIBLE);
        findViewById(R.id.btnDelete).setVisibility(View.GONE);
        findViewById(R.id.btnSure).setVisibility(View.GONE);
        speedLayout.setVisibility(View.GONE);
        progressView.setPause(true);
    }

    /**
     * The layout after a pause: controls re-enabled, with flash enabled only when the camera is
     * not front-facing. The right menu is hidden after updateMenuVisibility, which overrides what
     * that method set for it.
     */
    private void showRecordControls() {
        titleBar.setVisibility(View.VISIBLE);
        leftMenu.setVisibility(View.VISIBLE);
        findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
        findViewById(R.id.btnSure).setVisibility(View.VISIBLE);
        updateMenuVisibility();
        setControlEnabled(0, true);
        setControlEnabled(4, !RecorderCore.isFaceFront());
        rightMenu.setVisibility(View.GONE);
        progressView.setPause(false);
    }

    /**
     * Full reset to the empty state: the flag is cleared, the timer and the delete and confirm
     * buttons hide, and progress -1 clears the bar.
     */
    public void restoreRecordUi() {
        isRecordFinished = false;
        titleBar.setVisibility(View.VISIBLE);
        leftMenu.setVisibility(View.VISIBLE);
        photoMenuView.setVisibility(View.VISIBLE);
        timerText.setVisibility(View.GONE);
        findViewById(R.id.btnDelete).setVisibility(View.GONE);
        findViewById(R.id.btnSure).setVisibility(View.GONE);
        progressView.setProgress(-1.0f);
        progressView.setPause(false);
        setControlEnabled(0, true);
        updateMenuVisibility();
    }

    /**
     * Modes 0 and 1 show the right menu and ratio button; mode 2 adds the speed row and the
     * template button in place of the ratio button. Any other mode hides the speed row and the
     * right menu and leaves the template and ratio buttons as they were.
     */
    private void updateMenuVisibility() {
        if (recordMode == 1 || recordMode == 0) {
            speedLayout.setVisibility(View.GONE);
            rightMenu.setVisibility(View.VISIBLE);
            templateMenuButton.setVisibility(View.GONE);
            ratioButton.setVisibility(View.VISIBLE);
        } else if (recordMode == 2) {
            speedLayout.setVisibility(View.VISIBLE);
            rightMenu.setVisibility(View.VISIBLE);
            templateMenuButton.setVisibility(View.VISIBLE);
            ratioButton.setVisibility(View.GONE);
        } else {
            speedLayout.setVisibility(View.GONE);
            rightMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by the filter, beauty and template panels. It hides the main controls and slides the
     * panel up. The overlay record button becomes visible only when the animation ends, and
     * handleBackPress uses that visibility to tell whether a panel is open.
     */
    private void showTemplateMenu() {
        titleBar.setVisibility(View.INVISIBLE);
        leftMenu.setVisibility(View.INVISIBLE);
        rightMenu.setVisibility(View.INVISIBLE);
        photoMenuView.setVisibility(View.INVISIBLE);
        findViewById(R.id.rrltvTimer).setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.GONE);
        speedLayout.setVisibility(View.GONE);
        tempMenu.setVisibility(View.VISIBLE);
        findViewById(R.id.btnDelete).setVisibility(View.GONE);
        findViewById(R.id.btnSure).setVisibility(View.GONE);

        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.veliteuisdk_slide_in_from_bottom);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                filterButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        tempMenu.startAnimation(animation);
    }

    /**
     * Undoes showTemplateMenu. With segments already recorded, the mode menu stays hidden and the
     * delete and confirm buttons return instead.
     */
    private void restoreMainUi() {
        titleBar.setVisibility(View.VISIBLE);
        leftMenu.setVisibility(View.VISIBLE);
        updateMenuVisibility();

        if (isRecordFinished) {
            photoMenuView.setVisibility(View.INVISIBLE);
            findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
            findViewById(R.id.btnSure).setVisibility(View.VISIBLE);
            rightMenu.setVisibility(View.GONE);
        } else {
            photoMenuView.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.rrltvTimer).setVisibility(View.VISIBLE);
        tempMenu.setVisibility(View.GONE);
        findViewById(R.id.ll_temp).setVisibility(View.GONE);
        findViewById(R.id.ll_filter).setVisibility(View.GONE);

        if (beautyFragment != null) {
            FragmentManager manager = mActivity.getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.hide(beautyFragment);
            transaction.commit();
        }

        progressView.setVisibility(View.VISIBLE);
        filterButton.setVisibility(View.GONE);
    }

    /**
     * Re-enables controls after an external change, for example after a delay. A visible timer
     * counts as a recording in progress, which decides between the mode menu and the delete
     * button. In mode 2 the right menu shows only when nothing is recorded, and the template is
     * reloaded.
     */
    void refreshRecordView() {
        setControlEnabled(0, true);
        setControlEnabled(4, !RecorderCore.isFaceFront());
        titleBar.setVisibility(View.VISIBLE);
        leftMenu.setVisibility(View.VISIBLE);

        if (timerText.getVisibility() == View.VISIBLE) {
            photoMenuView.setVisibility(View.INVISIBLE);
            findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
        } else {
            photoMenuView.setVisibility(View.VISIBLE);
            findViewById(R.id.btnDelete).setVisibility(View.GONE);
        }

        if (recordMode == 2) {
            speedLayout.setVisibility(View.VISIBLE);
            if (timerText.getVisibility() == View.VISIBLE) {
                rightMenu.setVisibility(View.GONE);
            } else {
                rightMenu.setVisibility(View.VISIBLE);
            }
            refreshTemplate();
        } else {
            speedLayout.setVisibility(View.GONE);
            rightMenu.setVisibility(View.GONE);
        }

        progressView.setEnabled(true);
    }

    /**
     * Only has an effect while the beauty button (control 9) is enabled.
     */
    void openBeautyPanel() {
        if (!beautyButton.isEnabled()) {
            return;
        }
        BeautyFragment.applyBeauty();
    }

    public void setMusicName(String name) {
        musicNameText.setText(name);
    }

    void setFilterEnabled(boolean enabled) {
        filterSeekBar.setEnabled(enabled);
    }

    /**
     * Computes the same 0..1 fraction the slider sends on drag, so progress 30 with max 100 gives
     * 0.3.
     */
    float getFilterValue() {
        return filterSeekBar.getProgress() * 1.0f / filterSeekBar.getMax();
    }

    /**
     * Returns true when it consumed the back press by closing an open panel, judged by the overlay
     * record button's visibility.
     */
    public boolean handleBackPress() {
        if (filterButton.getVisibility() == View.VISIBLE) {
            restoreMainUi();
            return true;
        }
        return false;
    }

    boolean isSegmentMode() {
        return recordMode == 2;
    }

    /**
     * true clears the loaded template from AeTemplateHelper; false reloads it, but only in mode 2.
     */
    public void setTemplateActive(boolean active) {
        if (active) {
            AeTemplateHelper.load(null, null);
        } else if (recordMode == 2) {
            refreshTemplate();
        }
    }

    /**
     * Looks up the view on each call; only the fields set in initViews are cached.
     */
    private View findViewById(int id) {
        return rootView.findViewById(id);
    }

    /**
     * Code 0 sets the whole group except the beauty button, enabling flash only when the camera is
     * not front-facing and showing the music row only when the config allows music. Codes 1 to 10
     * each set one control. Code 6 sets the music row's visibility without checking the config.
     * Any other code is ignored.
     */
    public void setControlEnabled(int controlType, boolean enabled) {
        switch (controlType) {
            case 0:
                backButton.setEnabled(enabled);
                switchCameraButton.setEnabled(enabled);
                delayButton.setEnabled(enabled);
                flashButton.setEnabled(enabled && !RecorderCore.isFaceFront());
                filterIcon.setEnabled(enabled);
                settingButton.setEnabled(enabled);
                fullscreenButton.setEnabled(enabled);
                templateIcon.setEnabled(enabled);
                if (SdkEntry.getSdkService().getCameraConfig().enablePlayMusic) {
                    findViewById(R.id.ll_music).setVisibility(enabled ? View.VISIBLE : View.GONE);
                } else {
                    findViewById(R.id.ll_music).setVisibility(View.GONE);
                }
                break;
            case 1:
                backButton.setEnabled(enabled);
                break;
            case 2:
                switchCameraButton.setEnabled(enabled);
                break;
            case 3:
                delayButton.setEnabled(enabled);
                break;
            case 4:
                flashButton.setEnabled(enabled);
                break;
            case 5:
                filterIcon.setEnabled(enabled);
                break;
            case 6:
                findViewById(R.id.ll_music).setVisibility(enabled ? View.VISIBLE : View.GONE);
                break;
            case 7:
                settingButton.setEnabled(enabled);
                break;
            case 8:
                fullscreenButton.setEnabled(enabled);
                break;
            case 9:
                beautyButton.setEnabled(enabled);
                break;
            case 10:
                templateIcon.setEnabled(enabled);
                break;
        }
    }

    public void setOnTemplateListener(OnTemplateListener listener) {
        this.listener = listener;
    }

    /**
     * onDelete returns the time still recorded in milliseconds, and onSwitchCamera reports whether
     * the switch worked. onRecOrPhoto gets 1 from the video and template paths and 2 from the
     * photo path.
     */
    public interface OnTemplateListener {
        void onDeleteMusic();

        void onSure();

        int onDelete();

        void onRecorder(MotionEvent event);

        void onRecOrPhoto(int type);

        void onBack();

        void onMusic();

        void onDelay();

        void onSetting();

        boolean onSwitchCamera();

        void onFullScreen();

        void onFilter();

        void onRatio();

        void onSegementRatio();

        void onAlbum();
    }

    /**
     * Builds one fragment per category eagerly in the constructor, so the page count matches
     * sortList as it was then. Picking an item in any page makes it the current template, applies
     * its capture mode and duration, and unchecks the other pages through clearChecked.
     */
    public class DataPageAdapter extends FragmentPagerAdapter {
        private ArrayList<RecorderTempFragment> fragments = new ArrayList<>();

        DataPageAdapter(FragmentManager fm) {
            super(fm);
            for (int i = 0; i < sortList.size(); i++) {
                RecorderTempFragment fragment = RecorderTempFragment.newInstance(filterUrl, sortList.get(i).getId());
                fragment.setOnSelectListener((template, name) -> {
                    currentTemplate = template;
                    applyTemplateMode();

                    // Once recording has started, the progress total stays as it was, although the
                    // activity's max time still changes.
                    if (!isRecordFinished) {
                        progressView.setTotalTime(TimeUtils.msToSecond(template.getDurationMs()));
                    }

                    mActivity.setRecordVideoMaxTime(template.getDurationMs());
                    ImageLoader.display(templateIcon, template.getIconPath());
                    // Passes the picked item's name to every page, so only one item across all
                    // categories stays checked.
                    clearChecked(name);
                });
                fragments.add(fragment);
            }
        }

        private void clearChecked(String name) {
            for (RecorderTempFragment fragment : fragments) {
                fragment.clearChecked(name);
            }
        }

        /**
         * Reads sortList live, while the fragments were built from its contents at construction
         * time.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return sortList.get(position).getName();
        }

        /**
         * Returns the prebuilt instance instead of creating one, so each page keeps its selection
         * listener.
         */
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
