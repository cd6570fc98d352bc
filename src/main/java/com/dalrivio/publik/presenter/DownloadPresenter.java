package com.dalrivio.publik.presenter;

import android.content.Context;

import com.dalrivio.publik.R;
import com.dalrivio.publik.data.TransitionRepository;
import com.pelvovik.model.TransitionInfo;
import com.dalrivio.publik.remote.ItemRepository;
import com.dalrivio.publik.effect.transition.TransitionTypeResolver;
import com.dalrivio.publik.utils.DialogToastHelper;
import com.dalrivio.publik.view.DownloadView;

import java.util.List;

public class DownloadPresenter<E> extends BasePresenter<DownloadView> {
    private ItemRepository repository = new TransitionTypeResolver();

    public DownloadPresenter(Context context) {

    }

    public void loadList(String subfix, String fileName) {
        if(!hasView()){
            return;
        }
        view.get().showLoading();
        repository.getList(subfix, fileName, new ItemRepository.ListCallback<E>() {
            @Override
            public void onSuccess(List<E> items) {
                if(!hasView()){
                    return;
                }
                view.get().showItems(items);
            }
        });
    }

    public void download(final Context context, int position, TransitionInfo t) {
        if(!hasView()){
            return;
        }
        // This dialog is dismissed only by the download callbacks below, whether or not a view is
        // still attached then.
        DialogToastHelper.showLoadingDialogRes(context, R.string.isloading);
        repository.download(context, position, t, new ItemRepository.DownloadCallback() {
            @Override
            public void onFailed(int position, int resId) {
                if(!hasView()){
                    DialogToastHelper.dismissDialog();
                    return;
                }
                // The resId passed to the callback is not used; the view always gets
                // download_failed.
                view.get().showDownloadError(position, R.string.download_failed);
                DialogToastHelper.dismissDialog();
            }

            @Override
            public void onDownloaded(int position, TransitionInfo transitionInfo) {
                // The transition is stored before the view is told, so it is already saved when
                // the view reacts, and it is kept when no view is attached any more.
                TransitionRepository.getInstance().save(transitionInfo);
                if(!hasView()){
                    DialogToastHelper.dismissDialog();
                    return;
                }
                view.get().showDownloaded(position, transitionInfo);
                DialogToastHelper.dismissDialog();
            }
        });
    }

    /**
     * The repository is cancelled only while a view is attached.
     */
    public void cancel() {
        if(!hasView()){
            return;
        }
        repository.cancel();
    }
}
