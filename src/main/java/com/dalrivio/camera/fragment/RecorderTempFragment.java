/*
 * Shows the AE templates of one sort in a list and turns a tap into a loaded template. The list
 * comes from liked records when sortId is "_like", and from a ParticleModel query otherwise.
 * refreshTemplateInfos then parses each zip already on disk in the background and swaps the parsed
 * info into templateList before handing the list to the adapter. A tap on an unparsed item either
 * copies the zip from assets (sort "segmentation") or downloads it, then parses it and re-enters
 * handleItemSelected. CameraViewModel, shared across the activity, carries the selected template,
 * the selected index and the enabled flag that triggers a deferred apply.
 */
package com.dalrivio.camera.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tradplus.ads.LikeInfo;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.camera.R;
import com.dalrivio.camera.adapter.TempRecorderAdapter;
import com.dalrivio.camera.base.BaseFragment;
import com.dalrivio.camera.model.AETemplateInfo;
import com.pelvovik.model.ISortApi;
import com.dalrivio.camera.model.ParticleModel;
import com.dalrivio.camera.model.SortModel;
import com.dalrivio.publik.utils.AETemplateUtils;
import com.dalrivio.camera.utils.StoragePathUtils;
import com.dalrivio.camera.utils.AETemplateUtils2;
import com.dalrivio.camera.viewmodel.CameraViewModel;
import com.dalrivio.camera.viewmodel.TemplateViewModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class RecorderTempFragment extends BaseFragment {
    /**
     * Read from the "ae_type_url" argument in onAttach and passed to ParticleModel when templates
     * are loaded.
     */
    private String aeTypeUrl = null;
    private RecyclerView recyclerView;
    private TempRecorderAdapter adapter;
    private TemplateViewModel templateViewModel;
    /**
     * Shared by the background refresh, the tap handlers and the download callbacks; entries are
     * replaced in place by position once their zip has been parsed.
     */
    private ArrayList<AETemplateInfo> templateList = new ArrayList<>();
    private TemplateSelectListener selectListener;

    public interface TemplateSelectListener {
        /**
         * Receives the template that AETemplateUtils2 loaded, together with this fragment's
         * sortId.
         */
        void onTemplateSelected(AETemplateInfo aeInfo, String sortId);
    }

    /**
     * Taken from the "sort_id" argument; "_like" and "segmentation" switch how templates are
     * loaded and opened.
     */
    private String sortId;
    /**
     * Set while a download runs and cleared in each download callback.
     */
    private DownLoadUtils downloader;
    private CameraViewModel cameraViewModel;

    private void refreshTemplateInfos() {
        // Array so the anonymous runnable can write the matched position; -1 means no entry
        // matched the selected template.
        final int[] index = {-1};
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {


            // Captured when the runnable is built, before onBackground runs, so the match uses the
            // selection as it was when the refresh was requested.
            AETemplateInfo selected = cameraViewModel.getSelectedTemplate().getValue();

            @Override
            public void onBackground() {
                for (int i = 0; i < templateList.size(); i++) {
                    AETemplateInfo aeInfo = templateList.get(i);
                    // Only entries whose zip is already on disk are parsed; the rest stay as the
                    // lightweight list entries.
                    String zipFile = getZipPath(aeInfo);
                    if (FileUtils.isExist(zipFile)) {
                        try {
                            if (FileUtils.isExist(zipFile)) {
                                AETemplateInfo info = AETemplateUtils.parseAE(zipFile);
                                if (info != null) {
                                    AETemplateInfo templateInfo = info;
                                    // The parsed info replaces the list entry, so name, icon, url
                                    // and update time are copied over from the entry it replaces.
                                    templateInfo.setName(aeInfo.getName());
                                    templateInfo.setIconPath(aeInfo.getIconPath());
                                    templateInfo.setZipFile(zipFile);//设置包路径
                                    templateInfo.setUrl(aeInfo.getUrl());
                                    templateInfo.setUpdatetime(aeInfo.getUpdatetime());//设置时间
                                    templateList.set(i, templateInfo);
                                    // Matching is by url; if several entries share the selected
                                    // url, the last one wins.
                                    if (selected != null && TextUtils.equals(selected.getUrl(), aeInfo.getUrl())) {
                                        index[0] = i;
                                    }
                                }
                            } else {
                                Log.e(TAG, "onBackground: " + zipFile + " not exist");
                            }
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }
                    }
                }


            }

            @Override
            public void onEnd() {
                // Passes the refreshed list and the matched position (or -1) to the adapter.
                adapter.setDataList(templateList, index[0]);
            }
        });
    }


    /**
     * Arguments are stored in a Bundle and read back in onAttach, so they are restored with the
     * fragment.
     */
    public static RecorderTempFragment newInstance(String aeUrlType, String sortId) {
        Bundle bundle = new Bundle();
        bundle.putString("ae_type_url", aeUrlType);
        bundle.putString("sort_id", sortId);
        RecorderTempFragment fragment = new RecorderTempFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Forwards the loaded info to selectListener on success and shows an error toast on failure.
     */
    private void applyTemplate(AETemplateInfo aeInfo) {
        AETemplateUtils2.loadTemplate(aeInfo, new AETemplateUtils2.AETemplateListener() {
            @Override
            public void onTemplateLoaded(AETemplateInfo info) {
                if (selectListener != null) {
                    selectListener.onTemplateSelected(info, sortId);
                }
            }

            @Override
            public void onTemplateLoadFailed(String message) {
                onToast(getString(R.string.vecamera_ae_template_error));
            }
        });
    }

    /**
     * Last tapped entry; each call of handleItemSelected overwrites it.
     */
    private AETemplateInfo selectedInfo;

    private void handleItemSelected(final int position) {
        // get throws for a position outside templateList; a null entry stops here.
        selectedInfo = templateList.get(position);
        if (selectedInfo == null) {
            return;
        }
        // Segmentation templates are copied from the app assets, using the url as the asset path,
        // instead of being downloaded.
        if ("segmentation".equals(sortId)) {
            // An empty data path marks an entry that has not been parsed yet.
            if (TextUtils.isEmpty(selectedInfo.getDataPath())) {
                //相对路径抠图
                // Kept, because a later tap overwrites selectedInfo while the copy runs.
                final AETemplateInfo tapped = selectedInfo;
                ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {

                    @Override
                    public void onBackground() {
                        String zipPath = getZipPath(tapped);
                        // The asset is copied only when the zip is missing, and skipped if the
                        // fragment has no activity.
                        if (!new File(zipPath).exists()) {
                            Activity activity = getActivity();
                            if (activity != null) {
                                CoreUtils.assetRes2File(activity.getAssets(), tapped.getUrl(), zipPath);
                            }
                        }
                    }

                    @Override
                    public void onEnd() {
                        super.onEnd();
                        String zip = getZipPath(tapped);
                        File zipFile = new File(zip);
                        // If the zip is still missing or fails to parse, the result is null and
                        // the tap ends without feedback.
                        AETemplateInfo templateInfo = parseTemplateInfo(zipFile.getAbsolutePath(), tapped);
                        if (templateInfo != null) {
                            templateList.set(position, templateInfo);
                            adapter.updateItem(templateInfo, position);
                            // Runs again with the parsed entry now at the tapped position.
                            handleItemSelected(position);
                        }
                    }
                });
            } else {
                // The entry is already parsed, so it is loaded directly and handed to the
                // listener.
                AETemplateUtils2.loadTemplate(selectedInfo, new AETemplateUtils2.AETemplateListener() {

                    @Override
                    public void onTemplateLoaded(AETemplateInfo info) {
                        if (selectListener != null) {
                            selectListener.onTemplateSelected(info, sortId);
                        }
                    }

                    @Override
                    public void onTemplateLoadFailed(String message) {
                        Toast.makeText(mContext, getResources().getText(R.string.vecamera_ae_template_error), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return;
        }
        //判断是否下载
        if (TextUtils.isEmpty(selectedInfo.getDataPath())) {
            // A result of 0 gets the network toast and starts no download.
            if (CoreUtils.checkNetworkInfo(getContext()) == 0) {
                onToast(getString(R.string.vecamera_please_check_network));
            } else {
                String compressPath = getZipPath(selectedInfo);
                // The download id comes from the url's hash, and the target is the same getZipPath
                // used by refreshTemplateInfos, so a finished download is found by later
                // refreshes.
                downloader = new DownLoadUtils(getContext(), selectedInfo.getUrl().hashCode(), selectedInfo.getUrl(), compressPath);
                downloader.setConfig(0, 10, 300);
                // Puts the item into its downloading state; each callback below ends that state
                // with success or failure.
                adapter.onDownloadStart(position);
                downloader.DownFile(new IDownListener() {
                    @Override
                    public void Canceled(long id) {
                        downloader = null;
                        // The toast is shown only while isRunning, but the adapter is reset either
                        // way.
                        if (isRunning) {
                            onToast(getString(R.string.vecamera_download_failed));
                        }
                        adapter.onDownloadFailed(position);
                    }

                    @Override
                    public void onProgress(long id, int progress) {
                        adapter.setProgress(position, progress);
                    }

                    @Override
                    public void Finished(long id, String s) {
                        downloader = null;
                        if (isRunning) {
                            adapter.onDownloadSuccess(position);
                            // The path is recomputed from the entry now at the position rather
                            // than from selectedInfo, which a later tap may have changed.
                            File zipFile = new File(getZipPath(templateList.get(position)));
                            if (zipFile.exists()) {
                                AETemplateInfo templateInfo = parseTemplateInfo(zipFile.getAbsolutePath(), templateList.get(position));
                                // A parse failure leaves the entry unparsed, so the next tap
                                // downloads again.
                                if (templateInfo == null) return;
                                templateList.set(position, templateInfo);
                                adapter.updateItem(templateInfo, position);
                                if (isRunning) {
                                    handleItemSelected(position);
                                }
                            }
                        }

                    }

                    @Override
                    public void onFailed(long id, int msgid) {
                        downloader = null;
                        // A msgid of -1 gets the network message even when isRunning is false;
                        // other failures toast only while isRunning.
                        if (msgid == -1) {
                            onToast(getString(R.string.vecamera_please_check_network));
                        } else if (isRunning) {
                            onToast(getString(R.string.vecamera_download_failed));
                        }
                        adapter.onDownloadFailed(position);
                    }
                });
            }
        } else {//已下载
            AETemplateInfo info = templateList.get(position);
            // When the selected index is not 4, it is set to 4 and the template is stored in
            // getTemplateInfo for onPendingApply to apply later; otherwise the template is applied
            // at once.
            if (cameraViewModel.getSelectedIndex().getValue() != 4) {
                AETemplateUtils2.loadTemplate(null, null);
                cameraViewModel.getSelectedIndex().setValue(4);
                cameraViewModel.getTemplateInfo().setValue(info);
            } else {
                applyTemplate(templateList.get(position));
            }

        }
    }

    public static String getZipPath(AETemplateInfo default_template) {
        // Builds "<ae dir>/" + MD5(url) + updatetime + ".zip". For example, an MD5 of "h" with
        // updatetime 5 gives "<ae dir>/h5.zip", so a new update time points to a new file.
        return StoragePathUtils.getAeDir() + '/' + MD5.getMD5(default_template.getUrl()) + default_template.getUpdatetime() + ".zip";
    }

    /**
     * Returns null when parseAE yields null or throws; on success it keeps the listed entry's
     * name, icon, url and update time and records the zip path.
     */
    private AETemplateInfo parseTemplateInfo(String zipFile, AETemplateInfo info) {
        try {
            AETemplateInfo templateInfo = AETemplateUtils.parseAE(zipFile);
            if (templateInfo != null) {
                templateInfo.setName(info.getName());
                templateInfo.setIconPath(info.getIconPath());
                templateInfo.setZipFile(zipFile);//设置包路径
                templateInfo.setUrl(info.getUrl());
                templateInfo.setUpdatetime(info.getUpdatetime());//设置时间
                return templateInfo;
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void initRecyclerView() {
        recyclerView = $(R.id.rv_data);
        // The adapter must exist before loadTemplates, which returns early while it is null.
        adapter = new TempRecorderAdapter(Glide.with(this), mContext);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this::onItemClick);
    }

    /**
     * The clicked object is ignored; the entry is looked up again by position.
     */
    private void onItemClick(int position, Object o) {
        handleItemSelected(position);
    }

    /**
     * Clears the check mark only when both ids are set and the shared text names a different sort
     * than this fragment's.
     */
    private void onSortIdChanged(String sortId) {
        if (sortId != null && this.sortId != null && !TextUtils.equals(this.sortId, sortId)) {
            adapter.clearChecked();
        }
    }

    /**
     * One-shot apply: the stored template is applied, then cleared and enabled is reset to false,
     * so the observer's next false call does nothing.
     */
    private void onPendingApply(Boolean pendingApply) {
        if (pendingApply) {
            AETemplateInfo value = cameraViewModel.getTemplateInfo().getValue();
            if (value != null) {
                applyTemplate(value);
            }
            cameraViewModel.getTemplateInfo().setValue(null);
            cameraViewModel.getEnabled().setValue(false);
        }
    }

    /**
     * Does nothing before onCreateView has created the adapter.
     */
    public void loadTemplates() {
        if (adapter == null) {
            return;
        }
        if ("_like".equals(sortId)) {
            ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
                // Filled in onBackground and copied into templateList in onEnd.
                List<AETemplateInfo> infos = new ArrayList<>();


                @Override
                public void onBackground() {
                    List<LikeInfo> likeInfos = templateViewModel.queryItems();
                    if (likeInfos != null) {
                        for (int i = 0, size = likeInfos.size(); i < size; i++) {
                            LikeInfo likeInfo = likeInfos.get(i);
                            // Liked records carry only url, cover, name and update time, so these
                            // entries stay unparsed until refreshTemplateInfos finds their zips.
                            AETemplateInfo info=new AETemplateInfo();
                            info.setUrl(likeInfo.getUrl());
                            info.setIconPath(likeInfo.getCover());
                            info.setName(likeInfo.getName());
                            info.setUpdatetime(likeInfo.getUpdateTime());
                            infos.add(info);
                        }
                    }
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    templateList.clear();
                    templateList.addAll(infos);
                    refreshTemplateInfos();
                }
            });
        } else {
            new ParticleModel(new SortModel.SortCallback() {

                @Override
                public void onSortsLoaded(ArrayList<ISortApi> sortApis) {

                }

                @Override
                public void onItemsLoaded(List aeTemplateInfos, String sortId) {
                    // A null result leaves the current list unchanged; only this callback of the
                    // four is acted on.
                    if (aeTemplateInfos != null) {
                        templateList.clear();
                        templateList.addAll(aeTemplateInfos);
                        refreshTemplateInfos();
                    }
                }

                @Override
                public void onSuccess(List resultInfo) {

                }

                @Override
                public void onFailed() {

                }
            }, null, aeTypeUrl,
                    "recorderAE").loadAeTemplates(sortId);
        }
    }

    public void setSelectListener(TemplateSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * No effect before the adapter exists.
     */
    public void setSelectedTemplate(AETemplateInfo aeInfo) {
        if (adapter != null) {
            adapter.setChecked(aeInfo);
        }
    }

    /**
     * Only the fragment whose sortId matches re-parses its list.
     */
    public void refreshBySortId(String sortId) {
        if (TextUtils.equals(this.sortId, sortId)) {
            refreshTemplateInfos();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // aeTypeUrl is reset on every attach, while sortId keeps its old value when there are no
        // arguments.
        aeTypeUrl = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            aeTypeUrl = bundle.getString("ae_type_url");
            sortId = bundle.getString("sort_id");
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.vecamera_fragment_recorder_temp, container, false);
        // Both view models are scoped to the activity, so they are shared with other fragments of
        // it, while the observers follow this fragment's view lifecycle.
        templateViewModel = new ViewModelProvider(requireActivity()).get(TemplateViewModel.class);
        templateViewModel.getTextLive().observe(getViewLifecycleOwner(), this::onSortIdChanged);
        cameraViewModel = new ViewModelProvider(requireActivity()).get(CameraViewModel.class);
        cameraViewModel.getEnabled().observe(getViewLifecycleOwner(), this::onPendingApply);
        // Must run before loadTemplates, which needs the adapter.
        initRecyclerView();
        loadTemplates();
        return mRoot;
    }

}
