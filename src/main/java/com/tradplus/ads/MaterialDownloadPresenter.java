package com.tradplus.ads;

import android.content.Context;

import com.dalrivio.publik.R;
import com.dalrivio.publik.model.TransitionItem;
import com.dalrivio.publik.utils.DialogUtils;

import java.util.List;

public class MaterialDownloadPresenter<E> extends BasePresenter<DataCallback> {
    private MaterialLoader materialLoader = new ResourceChecker();

    public MaterialDownloadPresenter(Context context) {
    }

    /**
     * 加载成功后的处理
     * @param filterList 加载到的列表
     */
    private void onLoadSuccess( List filterList) {
        // Every entry point and callback returns early once the view is detached, so results
        // arriving after detach are dropped.
        if (!isAttached()) {
            return;
        }
        callbackRef.get().onSuccess(filterList);
    }

    /**
     * 下载资源
     * @param context 上下文环境
     * @param id  资源id
     * @param item   获取到的资源可填充的对象
     */
    public void  download( Context context, final int id, final TransitionItem item) {
        if (!isAttached()) {
            return;
        }

        // The loading dialog is dismissed in both download outcomes, after the view has been
        // notified if it is still attached.
        DialogUtils.showLoading(context, R.string.isloading);
        materialLoader.download(context, id, item, new MaterialLoader.DownloadCallback() {
            @Override
            public void onDownloaded(int index,   TransitionItem item) {
                // The item is cached before the view hears of the success, and kept when no view
                // is attached any more.
                SdkInitializer2.getInstance().cacheItem(item);
                if(!isAttached()){
                    DialogUtils.dismissLoading();
                    return;
                }
                callbackRef.get().onDownloadSuccess(index, item);
                DialogUtils.dismissLoading();
            }

            @Override
            public void onFailed(int index, int code) {
                if(!isAttached()){
                    DialogUtils.dismissLoading();
                    return;
                }
                // The failure code is not passed on. The view always receives the download_failed
                // string.
                callbackRef.get().onDownloadFailed(index, R.string.download_failed);
                DialogUtils.dismissLoading();
            }
        });
    }

    /**
     * 加载素材资源
     * @param zipDir  解压目录
     * @param path 资源包目录
     */
    public void  loadMaterials( String zipDir,  String path) {
        if (!isAttached()) {
            return;
        }
        callbackRef.get().onLoadStart();

        materialLoader.load(zipDir, path, listItems -> onLoadSuccess(listItems));
    }

    /**
     * 取消请求
     */
    public void cancelRequest() {
        if (!isAttached()) {
            return;
        }
        materialLoader.onCancel();
    }
}
