/*
 * Shows the AE templates of one type in a five-column staggered grid and makes sure a clicked
 * template is fetched and parsed before it is launched. TemplateLoader fills the templates list,
 * then reloadTemplates parses any zips already on disk in the background and passes the list to
 * the adapter. A click on an unparsed entry gets its zip, copied from assets for the
 * "segmentation" type and downloaded for others. It then parses the zip, replaces the list entry
 * at the same position and runs handleItemClick again. The second pass goes to
 * AeTemplateHelper.launch and, on success, to selectListener. The templates list is shared by all
 * these callbacks, and its positions must match the adapter's.
 */
package com.dalrivio.lite.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.lite.R;
import com.dalrivio.lite.adapter.TempRecorderAdapter;
import com.dalrivio.publik.utils.AETemplateUtils;
import com.dalrivio.lite.ae.AeTemplateHelper;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.lite.data.loader.TemplateLoader;
import com.dalrivio.publik.data.model.SortDataModel;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.listener.ItemClickListener;
import com.pelvovik.model.ISortApi;
import com.dalrivio.publik.utils.DialogToastHelper;
import com.dalrivio.publik.utils.PathManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class RecorderTempFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private TempRecorderAdapter recorderAdapter;
    /**
     * Holds the download in progress; every DownFile callback except onProgress sets it back to
     * null.
     */
    private DownLoadUtils downloader;
    /**
     * Type id read from the arguments. It is passed to the loader and to selectListener and
     * compared in onTypeChanged and refreshForId; the value "segmentation" switches clicks to
     * copying from assets.
     */
    private String aeId;

    /**
     * Grid data: an entry with an empty data path is unparsed and is replaced in place once its
     * zip is parsed, so each index stays the adapter position.
     */
    private ArrayList<AETemplateInfo> templates = new ArrayList<>();
    private AETemplateInfo currentTemplate;

    /**
     * The two keys written here are the ones onCreateView reads back; without arguments both url
     * and aeId stay null.
     */
    public static RecorderTempFragment newInstance(String url, String aeId) {
        RecorderTempFragment fragment = new RecorderTempFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ae_type_url", url);
        bundle.putString("ae_id", aeId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.veliteuisdk_fragment_recorder_temp, container, false);
        setupRecyclerView();
        String url = null;
        Bundle arguments = getArguments();
        if (arguments != null) {
            url = arguments.getString("ae_type_url");
            aeId = arguments.getString("ae_id");
        }

        // Only onItemsLoaded is handled: a null list leaves the current templates as they are, and
        // failures or sort results are ignored.
        new TemplateLoader(new SortDataModel.SortLoadCallback() {

            @Override
            public void onItemsLoaded(List templates, String url) {
                if (templates != null) {
                    // Clearing and refilling keeps the same list object, which is also the one
                    // handed to the adapter in reloadTemplates.
                    RecorderTempFragment.this.templates.clear();
                    RecorderTempFragment.this.templates.addAll(templates);
                    reloadTemplates();
                }
            }

            @Override
            public void onLoadFailed() {

            }

            @Override
            public void onLoaded(List items) {

            }

            @Override
            public void onSortsLoaded(ArrayList<ISortApi> sorts) {

            }
        }, null, url, "recorderAE").load(aeId);
        return rootView;
    }

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) findView(R.id.rv_data);
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        recorderAdapter = new TempRecorderAdapter();
        recyclerView.setAdapter(recorderAdapter);

        recorderAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position, Object item) {
                handleItemClick(position);
            }
        });
    }

    /**
     * The name is the MD5 of the url followed by the update time, so a template with a new update
     * time gets a new file; with hash h and update time 1700 the path is <AeDir>/h1700.zip.
     */
    public static String getTemplateZipPath(AETemplateInfo templateInfo) {
        return PathManager.getAeDir() + "/" + MD5.getMD5(templateInfo.getUrl()) + templateInfo.getUpdatetime() + ".zip";
    }

    /**
     * The position must be valid for templates. A parse that returns null ends the click with no
     * launch and no message.
     */
    private void handleItemClick(final int position) {
        currentTemplate = templates.get(position);
        if (null == currentTemplate) {
            return;
        }

        // For this type the template url is an asset path, so no network check is made and the zip
        // is copied only when it is missing.
        if ("segmentation".equals(aeId)) {
            if (TextUtils.isEmpty(currentTemplate.getDataPath())) {
                // Captured so that a later click changing currentTemplate doesn't change which
                // template this background job copies and parses.
                final AETemplateInfo template = currentTemplate;

                ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
                    @Override
                    public void onBackground() {
                        String path = getTemplateZipPath(template);
                        File zipFile = new File(path);
                        if (!zipFile.exists()) {
                            FragmentActivity activity = getActivity();
                            if (null != activity) {
                                // With no activity nothing is copied, and the parse in onEnd then
                                // decides whether the click goes on.
                                CoreUtils.assetRes2File(activity.getAssets(), template.getUrl(), path);
                            }
                        }
                    }

                    @Override
                    public void onEnd() {
                        super.onEnd();

                        String path = getTemplateZipPath(template);
                        File zipFile = new File(path);
                        // Parses from the same computed path used for the copy, so the copy and
                        // the parse always refer to one file.
                        AETemplateInfo info = parseTemplateInfo(zipFile.getAbsolutePath(), template);
                        if (info != null) {
                            templates.set(position, info);
                            recorderAdapter.updateTemplate(info, position);

                            // The second pass takes the launch branch only if the parsed info has
                            // a non-empty data path.
                            handleItemClick(position);
                        }
                    }
                });

            } else {
                // On success the launched info goes to selectListener together with aeId; any
                // error only shows a toast.
                AeTemplateHelper.launch(currentTemplate, new AeTemplateHelper.TemplateLaunchListener() {
                    @Override
                    public void onSuccess(AETemplateInfo templateInfo) {
                        if (selectListener != null) {
                            selectListener.onItemClick(templateInfo, aeId);
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        DialogToastHelper.showToastRes(getContext(), 0, R.string.veliteuisdk_ae_template_error, 0);
                    }
                });
            }
            return;
        }

        // An empty data path means the zip has not been parsed yet, so it is downloaded first.
        if (TextUtils.isEmpty(currentTemplate.getDataPath())) {

            // 不可用，先下载
            if (CoreUtils.checkNetworkInfo(getContext()) == 0) {
                //无网络，显示无网提示
                showToast(getString(R.string.veliteuisdk_please_check_network));
                return;
            }
            // 下载，下好后刷新列表
            String path = getTemplateZipPath(currentTemplate);
            // The url's hashCode serves as the download id; the zip is written to the same path
            // that reloadTemplates and the parse later check.
            downloader = new DownLoadUtils(getContext(), currentTemplate.getUrl().hashCode(), currentTemplate.getUrl(), path);
            downloader.setInterval(1);
            downloader.setItemTime(100);
            // Marks the cell as downloading before the transfer starts, so progress updates have a
            // cell to draw into.
            recorderAdapter.startDownload(position);
            downloader.DownFile(new IDownListener() {
                @Override
                public void onFailed(long id, int errorCode) {
                    downloader = null;
                    // Error code -1 always shows the network toast; other failures show a toast
                    // only while active is true. The cell is reset in both cases.
                    if (errorCode == -1) {
                        showToast(getString(R.string.veliteuisdk_please_check_network));
                    } else if (active) {
                        showToast(getString(R.string.veliteuisdk_download_failed));
                    }
                    recorderAdapter.failDownload(position);
                }

                @Override
                public void Canceled(long id) {
                    downloader = null;
                    // 取消
                    if (active) {
                        showToast(getString(R.string.veliteuisdk_download_failed));
                    }
                    recorderAdapter.failDownload(position);
                }

                @Override
                public void onProgress(long id, int progress) {
                    recorderAdapter.setProgress(position, progress);
                }

                @Override
                public void Finished(long id, String id1) {
                    downloader = null;
                    // When active is false, the adapter and list are left as they are. The zip
                    // stays on disk and is picked up by the next reloadTemplates.
                    if (!active) {
                        return;
                    }

                    recorderAdapter.finishDownload(position);

                    // Reads the entry by position instead of currentTemplate, because another
                    // click may have changed currentTemplate during the download.
                    File zipFile = new File(getTemplateZipPath(templates.get(position)));
                    if (zipFile.exists()) {
                        AETemplateInfo info = parseTemplateInfo(zipFile.getAbsolutePath(), templates.get(position));
                        if (info != null) {
                            templates.set(position, info);
                            recorderAdapter.updateTemplate(info, position);
                            // 再进行点击回调
                            if (active) {
                                handleItemClick(position);
                            }
                        }
                    }
                }
            });
        } else {
            // The data path is already set, so the template is launched directly, with the same
            // success and error handling as the segmentation branch.
            AeTemplateHelper.launch(templates.get(position), new AeTemplateHelper.TemplateLaunchListener() {
                @Override
                public void onSuccess(AETemplateInfo templateInfo) {
                    if (selectListener != null) {
                        selectListener.onItemClick(templateInfo, aeId);
                    }
                }

                @Override
                public void onError(String msg) {
                    DialogToastHelper.showToastRes(getContext(), 0, R.string.veliteuisdk_ae_template_error, 0);
                }
            });
        }
    }

    /**
     * The info parsed from the zip gets name, icon, url and update time from the list entry, plus
     * the zip path. Keeping url and update time means getTemplateZipPath gives the same file for
     * the new entry. It returns null on a JSON or IO error or when parseAE returns null.
     */
    private AETemplateInfo parseTemplateInfo(String path, AETemplateInfo tmpl) {
        try {
            AETemplateInfo templateInfo = AETemplateUtils.parseAE(path);
            if (null != templateInfo) {
                templateInfo.setName(tmpl.getName());
                templateInfo.setIconPath(tmpl.getIconPath());
                templateInfo.setZipFile(path);
                templateInfo.setUrl(tmpl.getUrl());
                templateInfo.setUpdatetime(tmpl.getUpdatetime());
                return templateInfo;
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Clears the adapter selection only when a different non-empty type is chosen; before
     * onCreateView the adapter is null and nothing happens.
     */
    public void onTypeChanged(String typeId) {
        if (!TextUtils.isEmpty(typeId)) {
            if (!typeId.equals(aeId) && null != recorderAdapter) {
                recorderAdapter.resetSelection();
            }
        }
    }

    /**
     * TextUtils.equals also matches when both ids are null.
     */
    public void refreshForId(String theAeId) {
        if (TextUtils.equals(aeId, theAeId)) {
            reloadTemplates();
        }
    }

    /**
     * Parses every template whose zip exists without blocking the caller, then writes back only
     * entries that nobody replaced in the meantime.
     */
    private void reloadTemplates() {
        // source is never modified and serves as the identity reference; parsed starts as the same
        // entries and gets the parsed replacements.
        final ArrayList<AETemplateInfo> source = new ArrayList<>(templates);
        final ArrayList<AETemplateInfo> parsed = new ArrayList<>(source);
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                for (int i = 0; i < parsed.size(); i++) {
                    AETemplateInfo tmpl = parsed.get(i);
                    String zip = getTemplateZipPath(tmpl);
                    // Entries with no zip stay unparsed, keep their empty data path and are
                    // fetched when clicked.
                    if (FileUtils.isExist(zip)) {
                        try {
                            if (FileUtils.isExist(zip)) {
                                AETemplateInfo templateInfo = AETemplateUtils.parseAE(zip);
                                if (null != templateInfo) {
                                    templateInfo.setName(tmpl.getName());
                                    templateInfo.setIconPath(tmpl.getIconPath());
                                    templateInfo.setZipFile(zip);
                                    templateInfo.setUrl(tmpl.getUrl());
                                    templateInfo.setUpdatetime(tmpl.getUpdatetime());
                                    parsed.set(i, templateInfo);
                                }

                            } else {
                                Log.e(fragmentName, "onBackground: " + zip + " not exist");
                            }
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onEnd() {
                // Entries changed on the main thread while parsing ran are kept.
                for (int i = 0; i < templates.size() && i < source.size(); i++) {
                    // Compares references, not contents. If a click replaced index 2 during the
                    // parse, templates.get(2) is no longer source.get(2), so the click's version
                    // is kept; indices past either list's length are left untouched.
                    if (templates.get(i) == source.get(i)) {
                        templates.set(i, parsed.get(i));
                    }
                }
                // Passes the shared list itself, so later set calls on templates change the
                // adapter's data too.
                recorderAdapter.setTemplates(templates);
            }
        });
    }

    /**
     * When null, a launched template is not delivered anywhere.
     */
    private TemplateSelectListener selectListener;

    public void setTemplateSelectListener(TemplateSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Receives a template once it is parsed and launched, along with the type id of this fragment.
     */
    public interface TemplateSelectListener {

        /**
         * 模板可用时回调
         */
        void onItemClick(AETemplateInfo templateInfo, String aeType);
    }
}
