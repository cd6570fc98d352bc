/*
 * Sets up a third-party video SDK for recording, editing and export. launchCamera stores the
 * camera and music network settings in the CameraSettings singleton. launchEditor builds a fixed
 * editor setup with one media item and most modules hidden. applyUiConfiguration instead copies a
 * ProxyConfig's switches onto the editor UI. Both editor paths take their resource endpoints from
 * applyCommonUrls and their export settings from buildExportConfiguration, then hand both to the
 * SDK service's initConfiguration. The only state is the Context, used for the app name in export
 * paths.
 */
package com.ve.proxy;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.view.Gravity;

import com.tradplus.ads.CameraSettings;
import com.ve.proxy.core.ProxyConfig;
import com.ve.demo.AppImpl;
import com.ve.demo.config.AppConfiguration;
import com.alvaza.models.Watermark;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.SdkService;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.api.manager.UIConfiguration;
import com.dalrivio.camera.api.manager.CameraConfiguration;
import com.dalrivio.camera.api.manager.NetWorkConfiguration;
import com.synerel.AppConfig;
import com.synerel.R;

import java.io.File;

/**
 * 转发sdk配置
 */
class SdkConfigurator {
    /**
     * Set once by the constructor and read only in buildExportConfiguration, to look up the app
     * name string resource.
     */
    private Context context;

    public SdkConfigurator(Context context) {
        this.context = context;
    }

    /**
     * maxVideoLimit goes unchanged into the camera builder's setVideoMaxTime call. launchEditor passes 3.
     */
    public void launchCamera(int maxVideoLimit) {
        // Audio is kept, the front camera opens first, clips are not saved to the album, and
        // beauty, music playback, multi-merge and the album entry are on. The MV length range is 3
        // to 15, in whatever unit the SDK uses.
        CameraConfiguration cameraConfiguration = new CameraConfiguration.Builder()
                .setAudioMute(false)
                .setVideoMaxTime(maxVideoLimit)
                .enableMultiMerge(true)
                .setSaveToAlbum(false)
                .setDefaultRearCamera(false)
                .enablePlayMusic(true)
                .enableBeauty(true)
                .enableFrontMirror(false)
                .useMultiShoot(false)
                .setCameraMVMinTime(3)
                .setCameraMVMaxTime(15)
                .enableAlbum(true)
                .get();


        // Music categories and files come from the category-list and file-list endpoints, each
        // passed through ProxyConfig.onListServer. The file-list endpoint also serves music
        // paging.
        final NetWorkConfiguration.Builder network = new NetWorkConfiguration.Builder();
        network.setUrl(ProxyConfig.onListServer("http://api.media.example/api/v1/category/list"), ProxyConfig.onListServer("http://api.media.example/api/v1/file/list"))
                .setMusicPaging(ProxyConfig.onListServer("http://api.media.example/api/v1/file/list"));
        // Both configurations go to the object returned by CameraSettings.getInstance(), not to
        // this instance. Any later launchCamera call hands them over again.
        CameraSettings.getInstance().setConfigs(network.get(), cameraConfiguration);
    }

    /**
     * Sets up the camera first with a maximum video time of 3, then sets up the editor. UI values
     * are fixed here rather than read from vm; vm supplies only the resource server and the export
     * settings.
     */
    void launchEditor(ProxyConfig vm) {
        launchCamera(3);
        UIConfiguration.Builder builder = new UIConfiguration.Builder().useCustomAlbum(false);

        // This fresh ProxyConfig copies only the server URL from vm and forces enableNewMv to true.
        // applyCommonUrls therefore always turns on the new MV path with vm's server, whatever vm.enableNewMv holds.
        ProxyConfig mv1 = new ProxyConfig();
        mv1.enableNewMv = true;
        mv1.resourceUrl = vm.resourceUrl;
        applyCommonUrls(builder, mv1);

        // Fixes proportion, album format and media limit at 1 and turns off the album camera. Only
        // the soundtrack module stays visible; dubbing, titling, clip editing, special effects and
        // audio effects are hidden. The sound URLs repeat the ones applyCommonUrls has already
        // set.
        builder
                .setVideoProportion(1)
                .setAlbumSupportFormat(1)//设置专辑
                .setMediaCountLimit(1)
                .enableAlbumCamera(false)

                .setEditAndExportModuleVisibility(UIConfiguration.EditAndExportModules.SOUNDTRACK, true)//设置原声
                .setEditAndExportModuleVisibility(UIConfiguration.EditAndExportModules.DUBBING, false)//设置配音
                .setEditAndExportModuleVisibility(UIConfiguration.EditAndExportModules.TITLING, false)//设置字幕
                .setEditAndExportModuleVisibility(UIConfiguration.EditAndExportModules.CLIP_EDITING, false)//设置剪辑
                .setEditAndExportModuleVisibility(UIConfiguration.EditAndExportModules.SPECIAL_EFFECTS, false)//视频特效开关
                .setEditAndExportModuleVisibility(UIConfiguration.EditAndExportModules.EFFECTS, false)//音频特效

                .enableSoundEffect(false) //开启声音特效
                .enableDewatermark(false) //开启去水印
                .enableCollage(false) //开启拼图
                .enableGraffiti(false) //开启涂鸦
                .enableAutoRepeat(true)//开启图片帧自动补齐

                .setSoundUrl(ProxyConfig.onListServer("http://api.media.example/api/v1/category/list"), ProxyConfig.onListServer("http://api.media.example/api/v1/file/list"))
        ;
        // The UI is built only after applyCommonUrls has run, so the endpoints it set are part of
        // this configuration.
        UIConfiguration uiConfiguration = builder.get();

        // Export settings are built from the caller's vm, not from mv1, so vm's trailer path,
        // video duration and text watermark switch still apply.
        BaseSdkEntry.getSdkService().initConfiguration(buildExportConfiguration(vm), uiConfiguration);
    }


    /**
     * Copies each ProxyConfig flag onto the matching UI switch. Filter type is fixed at 3, and the
     * transition clip module is always shown.
     */
    public void applyUiConfiguration(ProxyConfig vm) {
        // Almost every value comes straight from vm. The only fixed values are the filter type,
        // the always-visible transition module, and an effect URL that uses the file-list
        // endpoint.
        UIConfiguration.Builder builder = new UIConfiguration.Builder()
                .enableCollage(vm.enableCollage)//拼图
                .enableCover(vm.enableCover)//封面编辑
                .enableGraffiti(vm.enableGraffiti) //涂鸦
                .enableSoundEffect(vm.enableSoundEffect) //开启声音特效
                .enableDewatermark(vm.enableDewatermark) //开启去水印

                .enableDraft(vm.enableDraft) //草稿箱
                .useCustomAlbum(vm.useCustomAlbum) //设置相册
                .enableWizard(vm.enableWizard) //新手引导

                .enableAutoRepeat(vm.enableAutoRepeat)//开启图片帧自动补齐

                .setVoiceLayoutType(vm.voiceLayoutType)

                .setAlbumSupportFormat(vm.albumSupportFormat) //设置相册
                .setVideoProportion(vm.videoProportion) //设置视频比例

                .setFilterType(3)
                .setMediaCountLimit(vm.mediaCountLimit) //导入相册据限制
                .enableAlbumCamera(vm.enableAlbumCamera) //相册中开启摄像功能

                .setEditAndExportModuleVisibility(UIConfiguration.EditAndExportModules.SOUNDTRACK, vm.showSoundtrack)//设置原声
                .setEditAndExportModuleVisibility(UIConfiguration.EditAndExportModules.DUBBING, vm.showDubbing) //设置配音
                .setEditAndExportModuleVisibility(UIConfiguration.EditAndExportModules.MUSIC_MANY, vm.showMusicMany) //设置音乐
                .setEditAndExportModuleVisibility(UIConfiguration.EditAndExportModules.SOUND, vm.showSound) //设置音效
                .setEditAndExportModuleVisibility(UIConfiguration.EditAndExportModules.FILTER, vm.showFilter) //设置滤镜
                .setEditAndExportModuleVisibility(UIConfiguration.EditAndExportModules.TITLING, vm.showTitling) //设置字幕
                .setEditAndExportModuleVisibility(UIConfiguration.EditAndExportModules.SPECIAL_EFFECTS, vm.showSpecialEffects) //视频特效开关
                .setEffectUrl(ProxyConfig.onListServer("http://api.media.example/api/v1/file/list")) //特效地址
                .setEditAndExportModuleVisibility(UIConfiguration.EditAndExportModules.EFFECTS, vm.showEffects) //音频特效
                .setEditAndExportModuleVisibility(UIConfiguration.EditAndExportModules.CLIP_EDITING, vm.showClipEditing)

                //剪辑页中相关页面的显示与隐藏控制
                .setClipEditingModuleVisibility(UIConfiguration.ClipEditingModules.IMAGE_DURATION_CONTROL, vm.showImageDuration)//设置图片时长
                .setClipEditingModuleVisibility(UIConfiguration.ClipEditingModules.EDIT, vm.showEdit)//设置图片编辑
                .setClipEditingModuleVisibility(UIConfiguration.ClipEditingModules.TRIM, vm.showTrim)//设置视频片段裁剪
                .setClipEditingModuleVisibility(UIConfiguration.ClipEditingModules.VIDEO_SPEED_CONTROL, vm.showVideoSpeed)//视频速度
                .setClipEditingModuleVisibility(UIConfiguration.ClipEditingModules.SPLIT, vm.showSplit)//视频片段分割
                .setClipEditingModuleVisibility(UIConfiguration.ClipEditingModules.COPY, vm.showCopy)//复制
                .setClipEditingModuleVisibility(UIConfiguration.ClipEditingModules.PROPORTION, vm.showProportion)//比例
                .setClipEditingModuleVisibility(UIConfiguration.ClipEditingModules.SORT, vm.showSort)//排序
                .setClipEditingModuleVisibility(UIConfiguration.ClipEditingModules.TEXT, vm.showText)//字幕
                .setClipEditingModuleVisibility(UIConfiguration.ClipEditingModules.REVERSE, vm.showReverse)//倒放
                .setClipEditingModuleVisibility(UIConfiguration.ClipEditingModules.TRANSITION, true);//过渡特效
        // Runs after the chain, so its setEffectUrl(vm.resourceUrl) call comes later than the
        // file-list effect URL set above.
        applyCommonUrls(builder, vm);
        // These three calls pass the same endpoints that applyCommonUrls has just set.
        builder.setSoundUrl(ProxyConfig.onListServer("http://api.media.example/api/v1/category/list"), ProxyConfig.onListServer("http://api.media.example/api/v1/file/list"));
        builder.setResouceTypeUrl(ProxyConfig.onListServer("http://api.media.example/api/v1/category/list"));
        builder.setAEUrl(ProxyConfig.onListServer("http://api.media.example/api/v1/file/list"));

        //local music support
        UIConfiguration uiConfiguration = builder
                .enableLocalMusic(vm.enableLocalMusic)
                .enableTitlingAndSpecialEffectOuter(vm.enableTitlingAndSpecialEffectOuter)
                .get();

        // If the SDK service is null, no configuration is sent and nothing is reported.
        SdkService sdkService = BaseSdkEntry.getSdkService();
        if (sdkService != null)
            sdkService.initConfiguration(buildExportConfiguration(vm), uiConfiguration);
    }

    public ExportConfiguration buildExportConfiguration(ProxyConfig vm) {
        // Videos are saved under external storage in DCIM plus AppImpl.SPACE_NAME; with root
        // /storage/emulated/0 this gives /storage/emulated/0/DCIM/<SPACE_NAME>. The album paths
        // use the app name with DCIM and Music folders of the same name. Bitrate is 4.0, frame
        // rate is 30, and trailers last 2. Only the trailer path, the video duration and the text
        // watermark switch depend on vm.
        File saveFile = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/" + AppImpl.SPACE_NAME);
        // VIP users get a null image watermark path and so no image mark. Everyone else gets
        // AbsMainActivity.watermarkPath at the bottom-right, offset by 5 and 5. The text watermark
        // appears only when vm.enableTextWatermark is true.
        return new ExportConfiguration.Builder()
                .setSavePath(saveFile.getAbsolutePath())
                .saveToAlbum(true)
                .setRelativePath(context.getString(R.string.app_name), Environment.DIRECTORY_DCIM + "/" + AppImpl.SPACE_NAME, Environment.DIRECTORY_MUSIC + "/" + AppImpl.SPACE_NAME)
                .setVideoMaxWH(AppConfiguration.getMaxWH())
                .setVideoBitRate(4.0d)
                .setVideoFrameRate(30)
                .setTrailerPath(vm.trailerPath)
                .setTrailerDuration(2f)
                .setVideoDuration(vm.videoDuration)
                .setImportVideoDuration(0f)
                .setWatermarkPath(AppConfig.isVip() ? null : AbsMainActivity.watermarkPath)
                .setWatermarkGravity(Gravity.RIGHT | Gravity.BOTTOM)
                .setAdj(5, 5)
                .setWatermarkShowMode(Watermark.MODE_DEFAULT)

                .enableTextWatermark(vm.enableTextWatermark)
                .setTextWatermarkContent("watarmark")
                .setTextWatermarkSize(10)
                .setTextWatermarkColor(Color.WHITE)
                .setTextWatermarkShadowColor(Color.BLACK)

                .useCustomExportGuide(true)
                .get();
    }

    /**
     * vm.resourceUrl is used unchecked as the endpoint for titling, fonts, effects, filters, transitions,
     * music and MV. Cloud music, sound, AE and resource types use fixed list endpoints, and the
     * five trailing cloud-music arguments are empty.
     */
    void applyCommonUrls(UIConfiguration.Builder builder, ProxyConfig vm) {
        // The server URL is read once and reused for every per-resource endpoint below, so a null
        // or blank resourceUrl reaches all of them.
        String serverUrl = vm.resourceUrl;
        // The new-MV switch and its server are both taken from vm. launchEditor passes a config
        // with the switch forced on.
        builder.enableNewMV(vm.enableNewMv, serverUrl)
                .setTitlingUrl(serverUrl)
                .setFontUrl(serverUrl)
                .setSpecialEffectsUrl(serverUrl)
                .setFilterUrl(serverUrl)
                .setTransitionUrl(serverUrl)
                .setNewMusicUrl(serverUrl)
                .setNewCloudMusicUrl(ProxyConfig.onListServer("http://api.media.example/api/v1/category/list"), ProxyConfig.onListServer("http://api.media.example/api/v1/file/list"), "", "", "", "", "")
                .setSoundUrl(ProxyConfig.onListServer("http://api.media.example/api/v1/category/list"), ProxyConfig.onListServer("http://api.media.example/api/v1/file/list"))
                .setEffectUrl(serverUrl)
                .setAEUrl(ProxyConfig.onListServer("http://api.media.example/api/v1/file/list"))
                .setResouceTypeUrl(ProxyConfig.onListServer("http://api.media.example/api/v1/category/list"));
    }
}
