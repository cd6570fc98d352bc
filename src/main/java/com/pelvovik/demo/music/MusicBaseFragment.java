/*
 * Base for the music tabs: a subclass calls initRecycler and initLoading from bindViews, then
 * fills adapter with setItems and toggles the loading and empty views. initRecycler builds a
 * four-column grid when isGridMode returns true, else a vertical list, and routes item clicks to
 * onItemChosen. A chosen item with a local file goes to the OnMusicSelectListener as a SoundInfo;
 * one without starts its download.
 */
package com.pelvovik.demo.music;

import android.view.View;
import android.view.ViewStub;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.alvaza.base.lib.utils.FileUtils;

public abstract class MusicBaseFragment extends BaseFragment {
  protected RecyclerView recyclerView;
  protected MusicAdapter adapter;
  protected OnMusicSelectListener listener;
  private CustomLoadingView loadingView;
  private View emptyView;

  /**
   * Null data is ignored; casting null before the check passes it through without error.
   */
  private void onItemChosen(int position, Object data) {
    ICategoryApi info = (ICategoryApi) data;
    if (data != null) {
      if (FileUtils.isExist(info.getLocalPath())) {
        SoundInfo soundInfo = new SoundInfo();
        soundInfo.setPath(info.getLocalPath());
        soundInfo.setName(info.getName());
        if (listener != null) {
          listener.onSoundSelected(soundInfo);
        }
      } else {

        // With no file yet the tap downloads instead of selecting; a tap after the download
        // completes selects it.
        adapter.startDownload(position);
      }
    }
  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_music_list;
  }

  protected void initLoading() {
    loadingView =
        (CustomLoadingView)
            $(
                R.id.loading);
    loadingView.setHideCancel(true);
  }

  protected void initRecycler() {
    recyclerView =
        (RecyclerView) $(
            R.id.rvMusic);
    // isGridMode also sets the adapter's layout and selection mode below.
    if (isGridMode()) {
      recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4, RecyclerView.VERTICAL, false));
    } else {
      recyclerView.setLayoutManager(
          new WrapContentLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
    }
    adapter =
        new MusicAdapter(
            getContext(),
            Glide.with(this),
            isGridMode());
    recyclerView.setAdapter(adapter);
    adapter.setOnItemClickListener(
        (position, data) -> {
          onItemChosen(position, data);
        });
  }

  /**
   * Does nothing before initLoading; otherwise the loading view is shown with the message.
   */
  protected void showError(String msg) {
    if (loadingView == null) {
      return;
    }
    setLoadingVisible(true);
    loadingView.loadError(msg);
  }

  protected void setLoadingVisible(boolean show) {
    if (loadingView == null) {
      return;
    }
    if (show) {
      loadingView.setVisibility(View.VISIBLE);
    } else {
      loadingView.setVisibility(View.GONE);
    }
  }

  protected void setEmptyVisible(boolean show) {
    if (show) {
      // A ViewStub inflates only once, so the inflated view is kept and later shown or hidden
      // directly.
      if (emptyView == null) {
        emptyView =
            ((ViewStub)
                    $(
                        R.id.vsMediaNone))
                .inflate();
      } else {
        emptyView.setVisibility(View.VISIBLE);
      }
    } else {
      if (emptyView != null) {
        emptyView.setVisibility(View.GONE);
      }
    }
  }

  public void setListener(OnMusicSelectListener listener) {
    this.listener = listener;
  }

  /**
   * Subclasses return true to get the grid layout.
   */
  public boolean isGridMode() {
    return false;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    MusicPlayerHelper.getInstance().release();
  }
}
