/*
 * Shows a vertically paged list of AE templates passed in the launch intent, plays the preview
 * video of the item that settles on screen, and lets the user pick a template. Picking a template
 * with an empty data path first downloads its zip to a path built from the URL hash and update
 * time. The zip is then parsed, and the choice is retried with the parsed info. A chosen template
 * goes to recording in same-style mode, to the editor when it needs no media, or to media
 * selection and then the editor; onActivityResult chains these screens and returns the final
 * result to the caller. Further pages come from a page model driven by the load-more helper, and a
 * search panel can replace the list until back is pressed.
 */
package com.dalrivio.lite.demo.ae;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tradplus.ads.LoadMoreHelper;
import com.tradplus.ads.TemplatePageModel;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.UIConfiguration;
import com.dalrivio.lite.R;
import com.dalrivio.lite.adapter.AEPreviewAdapter;
import com.dalrivio.lite.adapter.BasePageAdapter;
import com.dalrivio.lite.api.SdkEntry;
import com.dalrivio.lite.ui.ClearEditText;
import com.dalrivio.lite.ui.exoplayer.ExtExoPlayerView;
import com.dalrivio.publik.BaseActivity;
import com.dalrivio.publik.SelectMediaActivity;
import com.dalrivio.publik.layoutmanager.LinearManager;
import com.dalrivio.publik.listener.ValueListener;
import com.dalrivio.publik.listener.DualStateListener;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.camera.model.SortModel;
import com.dalrivio.publik.ui.ProgressBarDialog;
import com.dalrivio.publik.utils.AETemplateUtils;
import com.dalrivio.publik.utils.PathManager;
import com.dalrivio.publik.utils.DialogUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * AE推荐详情
 *
 */
public class AEDetailActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private AEPreviewAdapter previewAdapter;
    /**
     * Tracks the current and last page and asks for the next page through loadMore; it is attached
     * to the list only while the activity is resumed.
     */
    private LoadMoreHelper loadMoreHelper;
    /**
     * Fetches template pages; its callback replaces the adapter items for page 1 and appends them
     * for later pages.
     */
    private TemplatePageModel dataLoader;
    /**
     * Template chosen just before media selection starts, read back in onActivityResult when the
     * media list returns.
     */
    private AETemplateInfo selectedTemplate;
    /**
     * When true, choosing a template opens recording instead of editing, requests use the
     * recorderAE service, and the search box gets the white style.
     */
    private boolean sameStyle = false;
    /**
     * Copied from the launch intent; a non-empty searchText makes later pages come from search,
     * otherwise from categoryId, both against dataUrl.
     */
    private String searchText, categoryId, dataUrl;
    private ClearEditText searchEditText;
    /**
     * Player of the item last started by playItemVideo, kept so the lifecycle callbacks can pause,
     * resume or stop it.
     */
    private ExtExoPlayerView playerView;
    private ProgressBarDialog downloadDialog;
    /**
     * Set by cancelDownload so the callbacks that follow a user cancel skip the failure toast;
     * reset at the start of each download.
     */
    private boolean downloadCancelled=false;
    /**
     * Current download, or null when none runs; every finish, failure and cancel path sets it back
     * to null.
     */
    private DownLoadUtils downloader;
    private AESearchController searchHelper;
    private RelativeLayout searchDataLayout;
    /**
     * Distinct request codes that let onActivityResult tell apart results from editing, media
     * selection, recording and the album.
     */
    private final int requestEdit=600,requestSelectMedia=601,requestRecord=602,requestAlbum=603;

    /**
     * Packs the list, start position, paging state and query under the keys onCreate reads back,
     * then starts for a result. The context is cast to Activity, so it must be one; requestCode is
     * the caller's code for the edit or record result this screen returns.
     */
    public static void start(Context context, ArrayList<AETemplateInfo> list, int position,
                             boolean sameStyle,int currentPage,int lastPage,String searchText
    ,String categoryId,String dataUrl,int requestCode) {
        Intent intent = new Intent(context, AEDetailActivity.class);
        intent.putExtra("param_ae_position", position);
        intent.putExtra("param_same_style", sameStyle);
        intent.putExtra("param_data", list);
        intent.putExtra("param_current_page",currentPage);
        intent.putExtra("param_last_page",lastPage);
        intent.putExtra("param_search_text",searchText);
        intent.putExtra("param_category_id",categoryId);
        intent.putExtra("param_data_url",dataUrl);
        ((Activity)context).startActivityForResult(intent,requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = CoreUtils.getMetrics();
        // Goes full screen only when width divided by height is at least 0.5625 and a virtual
        // navigation bar is present; e.g. 1080x1920 gives 0.5625 and qualifies, while 1080x2340
        // gives about 0.46 and does not.
        if ((metrics.widthPixels / (0.0f + metrics.heightPixels)) >= 0.5625f && CoreUtils.checkDeviceVirtualBar(this))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.veliteuisdk_activity_aedetail_layout);
        sameStyle = getIntent().getBooleanExtra("param_same_style", false);
        // Closes at once when no templates were passed, since the list and paging below need at
        // least one item.
        List list = getIntent().getParcelableArrayListExtra("param_data");
        if (list == null||list.size()==0){
            Log.e(getClass().getSimpleName(), "onCreate:  list is null " );
            finish();
            return;
        }
        searchText=getIntent().getStringExtra("param_search_text");
        categoryId=getIntent().getStringExtra("param_category_id");
        dataUrl=getIntent().getStringExtra("param_data_url");
        // initView and initSearch both run here; onBackPressed later relies on searchDataLayout,
        // which only initSearch assigns.
        initView();
        recyclerView = (RecyclerView) $(R.id.rvAEList);
        LinearManager gridManager = new LinearManager(this, LinearLayoutManager.VERTICAL, false);
        // While scrolling (not idle) the video in child slot 1 is stopped, and when idle the one
        // in slot 0; a settled index plays that adapter position's template video in child slot 0.
        gridManager.setDualStateListener(new DualStateListener() {
            @Override
            public void onStateChanged(boolean isIdle, int dualIndex) {
                stopItemVideo(!isIdle ? 1 : 0);
            }

            @Override
            public void onIndexChanged(int currentIndex, boolean finalIdle) {
                playItemVideo(0, currentIndex);
            }
        });
        previewAdapter = new AEPreviewAdapter(this, Glide.with(this));
        // Taps go through onTemplateClick, which first reuses an already downloaded zip when one
        // exists.
        previewAdapter.setListener((ValueListener<AETemplateInfo>) (position, value) -> onTemplateClick(position, value));
        previewAdapter.setSameStyle(sameStyle);
        recyclerView.setLayoutManager(gridManager);
        recyclerView.setAdapter(previewAdapter);
        int position=getIntent().getIntExtra("param_ae_position",0);
        // Opens on the item the caller tapped.
        recyclerView.scrollToPosition(position);
        $(R.id.ivUpPage).startAnimation(AnimationUtils.loadAnimation(this,R.anim.velite_ae_up_page));
        // Next pages are requested through loadMore with the page number the helper hands over.
        loadMoreHelper = new LoadMoreHelper(previewAdapter, page -> loadMore(page));
        int currentPage=getIntent().getIntExtra("param_current_page",1);
        int lastPage=getIntent().getIntExtra("param_last_page",1);
        // Defaults to page 1 of 1 when the caller passed no paging extras.
        loadMoreHelper.setPages(currentPage,lastPage);
        previewAdapter.resetItems(list,loadMoreHelper.getFootState());
        dataLoader=new TemplatePageModel(new SortModel.PagedCallback<AETemplateInfo>() {
            @Override
            public void onSuccess(List value) {
            }

            @Override
            public void onPageLoaded(List<AETemplateInfo> value, String msg, int page, int lastPage) {
                // Clears the in-progress state before updating pages so the next scroll to the end
                // can request again; page 1 is a fresh query and replaces the list, while other
                // pages add to it.
                loadMoreHelper.setLoadFinished();
                loadMoreHelper.setPages(page,lastPage);
                if (page==1) {
                    previewAdapter.resetItems(value, loadMoreHelper.getFootState());
                }else {
                    previewAdapter.appendItems(value, loadMoreHelper.getFootState());
                }
            }

            @Override
            public void onFailed() {
                // The footer goes back to LOADING so another attempt remains possible, and a toast
                // reports the failure.
                loadMoreHelper.setLoadFinished();
                previewAdapter.updateFootState(BasePageAdapter.FootLoading.LOADING);
                onToast(R.string.load_http_failed);
            }
        });
        initSearch();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaching stops page requests from scroll events while paused; the null checks cover an
        // onCreate that finished early before creating these objects.
        if (loadMoreHelper!=null)
            loadMoreHelper.detach(recyclerView);
        if (playerView!=null)
            playerView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (loadMoreHelper!=null)
            loadMoreHelper.attach(recyclerView);
        if (playerView!=null)
            playerView.resume();
    }

    @Override
    protected void onDestroy() {
        // Cancels a running download and stops the player before teardown; nulling downloader
        // keeps the rule that null means no download.
        if (downloader!=null){
            downloader.setCancel();
            downloader=null;
        }
        if (playerView!=null){
            playerView.stop();
            playerView=null;
        }
        super.onDestroy();
    }

    /**
     * 初始化View
     */
    private void initView() {
        searchEditText=(ClearEditText) $(R.id.etSearch);
        // Same-style mode uses a white search background and hint color.
        if (sameStyle){
            searchEditText.setBackground(getResources().getDrawable(R.drawable.velite_search_w_bg));
            searchEditText.setHintTextColor(getResources().getColor(R.color.white));
        }
        searchEditText.setOnClickListener(v->onSearchClick(v));
        $(R.id.tvCancel).setOnClickListener(v->onCancelClick(v));
        $(R.id.btnLeft).setOnClickListener(v->onBackClick(v));
    }

    /**
     * 选择模版
     */
    private void chooseTemplate(int adapterPosition, AETemplateInfo info) {
        // A template with no data path is treated as not yet downloaded.
        if (info == null) {
            onToast(R.string.veliteuisdk_ae_template_error);
            return;
        }
        String path = info.getDataPath();
        if (TextUtils.isEmpty(path)) {
            // A network check result of 0 is treated as no connection, so no download starts.
            if(CoreUtils.checkNetworkInfo(this)==0){
                onToast(getString(R.string.veliteuisdk_please_check_network));
                return;
            }
            String saveFile = getZipPath(info);
            // Keeps the screen on while downloading; the end paths below and cancelDownload clear
            // the flag again.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            downloadCancelled=false;
            // The download id is the URL's hash code, and the file goes to the path getZipPath
            // builds, so onTemplateClick finds it on the next tap.
            downloader = new DownLoadUtils(this, info.getUrl().hashCode(), info.getUrl(), saveFile);
            downloadDialog = DialogUtils.showProgressDialog(this, getString(R.string.veliteuisdk_dialog_download_ing), false, false, null, false, v -> cancelDownload(v));
            downloadDialog.setCanceledOnTouchOutside(false);
            downloadDialog.setMax(100);
            // Progress starts at 1 of 100 so the bar shows activity before the first progress
            // callback.
            downloadDialog.setProgress(1);
            downloader.DownFile(new IDownListener() {
                @Override
                public void Canceled(long index) {
                    Log.e(AEDetailActivity.class.getSimpleName(), "Canceled: " + index);
                    dismissDownloadDialog();
                    downloader=null;
                    // The failure toast appears only while the activity runs and the user did not
                    // cancel; a user cancel already cleared the keep-screen-on flag in
                    // cancelDownload.
                    if (isRunning && !downloadCancelled) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        onToast(getString(R.string.veliteuisdk_download_failed));
                    }
                }

                @Override
                public void Finished(long index, String file) {
                    downloader=null;
                    if(isRunning){
                        // The zip path is rebuilt from the original info; a missing or unparsable
                        // file leaves item null and shows the unzip failure toast.
                        File f = new File(getZipPath(info));
                        AETemplateInfo item=null;
                        if (f.exists()) {
                            item = loadTemplateInfo(f.getAbsolutePath(), info);
                        }
                        if (downloadDialog != null) {
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            downloadDialog.setProgress(100);
                            dismissDownloadDialog();
                        }
                        if (item != null) {
                            // The parsed template replaces the list entry and chooseTemplate runs
                            // again; when the parsed info carries a data path, that call moves on
                            // to recording, editing or media selection.
                            previewAdapter.updateItem(adapterPosition,item);
                            chooseTemplate(adapterPosition, item);
                        }else {
                            onToast(R.string.veliteuisdk_unzip_failed);
                            Log.e(AEDetailActivity.class.getSimpleName(), "Finished: " + item);
                        }
                    }
                }

                @Override
                public void onFailed(long index, int error) {
                    Log.e(AEDetailActivity.class.getSimpleName(), "onFailed: " + index + " >" + error);
                    dismissDownloadDialog();
                    downloader=null;
                    // Error -1 is reported as a network problem whether or not the activity runs
                    // or the user cancelled; other errors follow the same rule as Canceled.
                    if (error==-1) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        onToast(getString(R.string.veliteuisdk_please_check_network));
                    } else if (isRunning && !downloadCancelled) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        onToast(getString(R.string.veliteuisdk_download_failed));
                    }
                }

                @Override
                public void onProgress(long index, int downLoadProgress) {
                    // Progress updates are dropped once the dialog is gone or the activity has
                    // stopped running.
                    if (downloadDialog != null && isRunning)
                        downloadDialog.setProgress(downLoadProgress);
                }
            });
        } else {
            // Remembered so onActivityResult can hand it to the editor together with the selected
            // media.
            selectedTemplate = info;
            if (sameStyle) {
                SdkEntry.recordAE(this, info, requestRecord);
            } else {
                // A template needing no pictures and no videos skips media selection and opens the
                // editor with a null media list.
                if (info.getPicNum() ==0&&info.getVideoNum()==0) {
                    SdkEntry.editAE(this, info, null, info.isEnableRepeat(), requestEdit);
                } else {
                    SelectMediaActivity.startForAE(this, info.getPicNum(), info.getVideoNum(), requestSelectMedia, info.isEnableRepeat());
                }
            }
        }
    }


    private void cancelDownload(View v) {
        // The flag is set before cancelling so any callback triggered by setCancel skips its
        // failure toast.
        downloadCancelled=true;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (downloader!=null){
            downloader.setCancel();
            downloader=null;
        }
        dismissDownloadDialog();
    }

    private void dismissDownloadDialog() {
        if (downloadDialog != null) {
            downloadDialog.dismiss();
            downloadDialog = null;
        }
    }

    /**
     * resId is a child index among the views currently laid out, not an adapter position; position
     * picks the template whose video plays. A new holder is built over the child view to reach its
     * cover and player, and the cover stays visible until the player's listener hides it.
     */
    private void playItemVideo(int resId, int position) {
        if (recyclerView.getChildCount() > 0) {
            View itemView = recyclerView.getChildAt(resId);
            AEPreviewAdapter.ViewHolder holder = new AEPreviewAdapter.ViewHolder(itemView);
            if (holder.coverView != null) {
                holder.coverView.setVisibility(View.VISIBLE);
                AETemplateInfo info = previewAdapter.getTemplateInfo(position);
                if (info != null) {
                    holder.playerView.setUrl(info.getVideoUrl());
                    holder.playerView.setListener(() -> {
                        holder.coverView.setVisibility(View.GONE);
                    });
                    holder.playerView.play();
                }
                playerView = holder.playerView;
            }
        }
    }

    /**
     * Stops the player in the given child slot and shows its cover again; returns quietly when
     * that slot has no view, e.g. slot 1 with only one child laid out.
     */
    private void stopItemVideo(int resId) {
        View itemView = recyclerView.getChildAt(resId);
        if (itemView == null) {
            return;
        }
        AEPreviewAdapter.ViewHolder holder = new AEPreviewAdapter.ViewHolder(itemView);
        if (holder.playerView != null) {
            holder.playerView.stop();
            holder.coverView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called by the load-more helper with the page to fetch.
     */
    private void loadMore(int page){
        requestTemplates(page);
    }

    /**
     * Picks the service by mode and the query by whether search text is set, then shows the
     * loading footer until the page or failure callback changes it.
     */
    private void requestTemplates(int page) {
        String service;
        if (sameStyle)
            service="recorderAE";
        else {
            service="videoae";
        }
        if(!TextUtils.isEmpty(searchText))
            dataLoader.search(dataUrl,service,searchText,page);
        else
            dataLoader.loadByCategory(dataUrl,service,categoryId,page);
        previewAdapter.updateFootState(BasePageAdapter.FootLoading.LOADING_ING);
    }

    /**
     * Joins the MD5 of the template URL with its update time, so a new update time gives a new
     * file name and an older zip is not reused; the same path is used for saving, checking and
     * reading.
     */
    static String getZipPath(AETemplateInfo info) {
        return PathManager.getAeDir()+"/"+ MD5.getMD5(info.getUrl())+info.getUpdatetime()+".zip";
    }

    /**
     * Parses the zip and copies name, icon, cover aspect, media counts, preview URL, URL and
     * update time from the list entry onto the parsed result. Returns null on parse or IO errors
     * or when parsing yields nothing.
     */
    private AETemplateInfo loadTemplateInfo(String file, AETemplateInfo info) {
        try {
            AETemplateInfo target = AETemplateUtils.parseAE(file);//解析文件
            if (target != null) {
                target.setEnableRepeat(info.isEnableRepeat());
                target.setName(info.getName());
                target.setIconPath(info.getIconPath());
                target.setZipFile(file);
                target.setCoverAsp(info.getCoverAsp(),0,0);
                target.setMediaNum(info.getPicNum(),info.getTextNum(),info.getVideoNum());
                target.setVideoUrl(info.getVideoUrl());
                target.setUrl(info.getUrl());
                target.setUpdatetime(info.getUpdatetime());
                return target;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each case continues the chain: media selection leads to editing, while edit, record and
        // album results go back to the caller and close this screen; other result codes leave it
        // open.
        switch (requestCode) {
            case requestSelectMedia:
                if (resultCode==Activity.RESULT_OK){
                    // Relies on selectedTemplate, set in chooseTemplate before media selection
                    // started.
                    ArrayList list = data.getParcelableArrayListExtra("extra_media_list");
                    SdkEntry.editAE(this,selectedTemplate,list,selectedTemplate.isEnableRepeat(),requestEdit);
                }
                break;
            case requestEdit:
                if (resultCode==Activity.RESULT_OK){
                    String edit=data.getStringExtra("edit_result");
                    Intent intent =new Intent();
                    intent.putExtra("edit_result",edit);
                    // Only the edit result string is forwarded.
                    setResult(RESULT_OK,intent);
                    finish();
                }
                break;
            case requestRecord:
                if (resultCode==Activity.RESULT_OK){
                    String video=data.getStringExtra("intent_key_video_path");
                    String image=data.getStringExtra("intent_key_picture_path");
                    Intent intent =new Intent();
                    intent.putExtra("intent_key_picture_path",image);
                    intent.putExtra("intent_key_video_path",video);
                    // The action defaults to -1 when the recorder returned none.
                    intent.putExtra("intent_key_action",data.getIntExtra("intent_key_action",-1));
                    setResult(RESULT_OK,intent);
                    finish();
                }else if (resultCode==10){//去相册
                    // Limits the album to one item before opening it.
                    UIConfiguration.Builder builder = new UIConfiguration.Builder();
                    builder.setMediaCountLimit(1);
                    BaseSdkEntry.getSdkService().initConfiguration(null, builder.get());
                    SdkEntry.openAlbum(this,1,requestAlbum);
                }
                break;
            case requestAlbum:
                if (resultCode== Activity.RESULT_OK){
                    ArrayList<String> select=data.getStringArrayListExtra("album_result");
                    // Each path is stored under the picture or video key by its media type, so
                    // with several items the last of each type wins; edit_result holds the first
                    // path, and paths that fail to load as media are skipped. With OK but no
                    // selection the screen closes without setting a result.
                    if (select!=null&&select.size()>= 1) {
                        Intent intent=new Intent();
                        int size=select.size();
                        for (int i=0;i< size;i++) {
                            String proportionPath = select.get(i);
                            try {
                                MediaObject mediaObject = new MediaObject(this, proportionPath);
                                if (mediaObject.getMediaType()== MediaType.MEDIA_IMAGE_TYPE)
                                    intent.putExtra("intent_key_picture_path",proportionPath);
                                else
                                    intent.putExtra("intent_key_video_path",proportionPath);
                            } catch (InvalidArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                        intent.putExtra("edit_result",select.get(0));
                        setResult(Activity.RESULT_OK,intent);
                    }
                    finish();
                }
                break;
        }
    }

    private void initSearch() {
        searchDataLayout = (RelativeLayout) $(R.id.searchDataLayout);
        // The callback shows the search panel when a search starts, and the controller puts its
        // results into searchDataLayout.
        searchHelper=new AESearchController(this, dataUrl, null, new AESearchController.SearchCallback() {
            @Override
            public void onSearchStart() {
                showSearchLayout();
            }

            @Override
            public int getContainerId() {
                return R.id.searchDataLayout;
            }
        },sameStyle);
    }

    /**
     * Switches the title to cancel mode, hides the list, and shows the search panel only once the
     * list is no longer visible.
     */
    private void showSearchLayout() {
        setTitleMode(true);
        if (recyclerView.getVisibility() == View.VISIBLE)
            recyclerView.setVisibility(View.GONE);
        if (recyclerView.getVisibility() != View.VISIBLE)
            searchDataLayout.setVisibility(View.VISIBLE);
    }

    /**
     * In search mode the cancel text replaces the back button; otherwise the reverse.
     */
    private void setTitleMode(boolean isSearchMode) {
        $(R.id.btnLeft).setVisibility(isSearchMode?View.GONE:View.VISIBLE);
        $(R.id.tvCancel).setVisibility(isSearchMode?View.VISIBLE:View.GONE);
    }

    private void onSearchClick(View v) {
        showSearchLayout();
    }

    /**
     * Cancel and back both go through onBackPressed, which leaves search mode before it closes
     * anything.
     */
    private void onCancelClick(View v) {
        onBackPressed();
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    /**
     * Reuses a zip already at the expected path: a successful parse replaces the list entry, while
     * a failed one clears the data path so chooseTemplate downloads it again.
     */
    private void onTemplateClick(int position,AETemplateInfo value) {
        String saveFile = getZipPath(value);
        if (FileUtils.isExist(saveFile)) {//存在
            AETemplateInfo item = loadTemplateInfo(saveFile, value);
            if (item == null) {
                value.setDataPath(null);
            } else {
                value = item;
            }
            previewAdapter.updateItem(position,value);
        }
        chooseTemplate(position, value);
    }

    @Override
    public void onBackPressed() {
        // While the search panel is shown, back leaves search mode, clears the search and restores
        // the list; only otherwise does it close the screen.
        if (searchDataLayout.getVisibility() == View.VISIBLE) {
            setTitleMode(false);
            searchHelper.clearSearch();
            searchDataLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }
}
