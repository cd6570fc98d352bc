/*
 * Loads the "cardpoint_music" category through SortModelEx, using URLs from the SDK's UI
 * configuration, and shows it in the list. Each returned item gets the default cover when it has
 * no cover URL, and a local path derived from its file URL, so the adapter can tell whether it is
 * already downloaded. Failures go to showError.
 */
package com.pelvovik.demo.music;

import android.text.TextUtils;
import android.view.View;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.utils.StoragePaths;

import java.util.ArrayList;
import java.util.List;

public class MusicPopularFragment extends MusicBaseFragment {//热门
  public static MusicPopularFragment newInstance() {
    return new MusicPopularFragment();
  }

  @Override
  public void bindViews(View contentView) {
    initRecycler();
    initLoading();
    loadPopularSounds();
  }

  private void loadPopularSounds() {
    UIConfiguration uiConfig = SdkEntry.getSdkService().getUIConfig();
    new SortModelEx(
            getContext(),
            uiConfig.mResTypeUrl,
            uiConfig.mEffectUrl,
            "cardpoint_music", new SortModelEx.DataCallback() {
      @Override
      public void onDataLoaded(List result, String json) {
        ArrayList<ICategoryApi> items = new ArrayList<>();
        // Unchecked cast: the raw result's elements are treated as ICategoryApi.
        for (ICategoryApi info : (List<ICategoryApi>) result
        ) {

          if (TextUtils.isEmpty(info.getCover())) {
            info.setCoverId(R.drawable.ic_music_cover);
          }
          // With the path set here, startDownload finds it non-empty and copies downloads to this
          // location.
          info.setLocalPath(StoragePaths.getMusicPath(info.getFile()));
          items.add(info);
        }
        adapter.setItems(items);
        setEmptyVisible(items.size() <= 0);
        setLoadingVisible(false);
      }

      @Override
      public void onFailed(String e) {
        showError(e);
      }
    }).getCategory(new ISortApi("",""));
  }
}
