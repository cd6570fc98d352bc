/*
 * Turns a ProxyConfig payload into the editor SDK's UI and export configurations and hands both to
 * the SDK service in one call. configureSdk copies the payload's feature flags and module
 * visibilities into a UIConfiguration.Builder. It then lets addResource point the cloud resource
 * categories at the payload's resource URL, adds fixed service endpoints and the speech model, and
 * builds the UI configuration. buildExportConfig makes the matching ExportConfiguration from the
 * folder name and watermark path given to the constructor. The fields are set only in the
 * constructor, so repeated configureSdk calls differ only by payload.
 */
package com.tradplus.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;

import com.pelvovik.api.SdkEntry;
import com.pelvovik.api.SdkService;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.ve.proxy.R;
import com.ve.proxy.asr.AsrSettings;
import com.ve.proxy.core.ProxyConfig;
import com.alvaza.models.Watermark;
import com.synerel.AppConfig;

import java.io.File;

/**
 * Pushes UI and export settings into the editor SDK from a ProxyConfig payload. The context
 * supplies string resources and the ASR model.
 */
public class EditorConfigurator {
    /**
     * Image watermark for exports; it reaches the export builder only for non-VIP users.
     */
    private String watermarkPath;
    /**
     * Subfolder placed under DCIM for saved video and under Music for audio in the relative-path
     * setting.
     */
    private String folderName;
    /**
     * Supplies string resources (app name, music sign text) and the Whisper model lookup, and is
     * held for the object's lifetime.
     */
    private Context context;

    /**
     * No argument is checked; a null context fails with a NullPointerException once addResource
     * reads a string resource during configureSdk.
     */
    public EditorConfigurator(Context context, String folderName, String watermarkPath) {
        this.context = context;
        this.folderName = folderName;
        this.watermarkPath = watermarkPath;
    }

    /**
     * Each builder setting comes from one payload field, except the filter type and TRANSITION
     * visibility, which are fixed here whatever the payload says. If SdkEntry returns no service,
     * both configurations are still built, then dropped without any error.
     */
    public void configureSdk(ProxyConfig payload) {
        UIConfiguration.Builder builder = new UIConfiguration.Builder()
                .enableCollage(payload.enableCollage)
                .enableCover(payload.enableCover)
                .enableGraffiti(payload.enableGraffiti)
                .enableSoundEffect(payload.enableSoundEffect)
                .enableDewatermark(payload.enableDewatermark)

                .enableDraft(payload.enableDraft)

                .useCustomAlbum(payload.useCustomAlbum)
                .enableWizard(payload.enableWizard)

                .enableAutoRepeat(payload.enableAutoRepeat)
                .setAlbumSupportFormat(payload.albumSupportFormat)

                .setVideoProportion(payload.videoProportion)
                .setFilterType(3)
                .setMediaCountLimit(payload.mediaCountLimit)
                .enableAlbumCamera(payload.enableAlbumCamera)

                // configure function modules enable/disable fields
                .setEditAndExportModuleVisibility(UIConfiguration.EditAndExportModules.SOUNDTRACK, payload.showSoundtrack)
                .setEditAndExportModuleVisibility(UIConfiguration.EditAndExportModules.DUBBING, payload.showDubbing)
                .setEditAndExportModuleVisibility(UIConfiguration.EditAndExportModules.SOUND, payload.showSound)
                .setEditAndExportModuleVisibility(UIConfiguration.EditAndExportModules.MUSIC_MANY, payload.showMusicMany)
                .setEditAndExportModuleVisibility(UIConfiguration.EditAndExportModules.FILTER, payload.showFilter)
                .setEditAndExportModuleVisibility(UIConfiguration.EditAndExportModules.TITLING, payload.showTitling)
                .setEditAndExportModuleVisibility(UIConfiguration.EditAndExportModules.SPECIAL_EFFECTS, payload.showSpecialEffects)
                .setEffectUrl(ProxyConfig.onListServer("http://vesystem.effectlib.com/api/v1/file/list"))

                .setEditAndExportModuleVisibility(UIConfiguration.EditAndExportModules.EFFECTS,payload.showEffects)
                .setEditAndExportModuleVisibility(UIConfiguration.EditAndExportModules.CLIP_EDITING, payload.showClipEditing)

                .setClipEditingModuleVisibility(UIConfiguration.ClipEditingModules.IMAGE_DURATION_CONTROL, payload.showImageDuration)
                .setClipEditingModuleVisibility(UIConfiguration.ClipEditingModules.EDIT, payload.showEdit)
                .setClipEditingModuleVisibility(UIConfiguration.ClipEditingModules.TRIM, payload.showTrim)
                .setClipEditingModuleVisibility(UIConfiguration.ClipEditingModules.VIDEO_SPEED_CONTROL, payload.showVideoSpeed)
                .setClipEditingModuleVisibility(UIConfiguration.ClipEditingModules.SPLIT, payload.showSplit)
                .setClipEditingModuleVisibility(UIConfiguration.ClipEditingModules.COPY, payload.showCopy)
                .setClipEditingModuleVisibility(UIConfiguration.ClipEditingModules.PROPORTION, payload.showProportion)
                .setClipEditingModuleVisibility(UIConfiguration.ClipEditingModules.SORT, payload.showSort)
                .setClipEditingModuleVisibility(UIConfiguration.ClipEditingModules.TEXT, payload.showText)
                .setClipEditingModuleVisibility(UIConfiguration.ClipEditingModules.REVERSE, payload.showReverse)
                .setClipEditingModuleVisibility(UIConfiguration.ClipEditingModules.VOLUME, payload.showVolume)
                .setClipEditingModuleVisibility(UIConfiguration.ClipEditingModules.ROTATE, payload.showRotate)
                .setClipEditingModuleVisibility(UIConfiguration.ClipEditingModules.FLIPVERTICAL, payload.showFlipVertical)
                .setClipEditingModuleVisibility(UIConfiguration.ClipEditingModules.FLIPHORIZONTAL, payload.showFlipHorizontal)
                .setClipEditingModuleVisibility(UIConfiguration.ClipEditingModules.TRANSITION, true)
        ;

        // Return values are discarded here and in addResource, so these settings reach the final
        // get() only through this builder object.
        builder.setEditModel(payload.editType)
                .setMode(payload.mode);


        // Resource URLs go in before the endpoint setters below; addResource already calls
        // setSoundUrl and setResourceTypeUrl with the same arguments used on the next lines.
        addResource(builder, payload);
        // Every endpoint string is passed through ProxyConfig.onListServer, so the SDK receives
        // whatever that method returns for it rather than the literal.
        builder.setSoundUrl(ProxyConfig.onListServer("http://vesystem.effectlib.com/api/v1/category/list"),
                ProxyConfig.onListServer("http://vesystem.effectlib.com/api/v1/file/list"));
        builder.setResourceTypeUrl(ProxyConfig.onListServer("http://vesystem.effectlib.com/api/v1/category/list"));
        builder.setFunctionCheckUrl(ProxyConfig.onListServer("http://vesystem.effectlib.com/api/v1/service/list"));
        builder.setAEUrl(ProxyConfig.onListServer("http://vesystem.effectlib.com/api/v1/file/list"));
        builder.setUploadFile(ProxyConfig.onListServer("http://api.effectlib.com/v1/token"),
                ProxyConfig.onListServer("http://api.effectlib.com/v1/oss/upload"));
        builder.setPrivateCloud(ProxyConfig.onListServer("http://d.56show.com/filemanage2/public/filemanage/task/receiveCmd"),
                "YOUR_PRIVATE_CLOUD_KEY");
        // The speech-recognition model is looked up from the context on each configure call rather
        // than kept in a field.
        builder.setWhisperModel(AsrSettings.getWhisperModel(context));
        // Local music and the outer titling/effect switches are applied last, and get() produces
        // the UI configuration handed to the SDK.
        UIConfiguration build = builder
                .enableLocalMusic(payload.enableLocalMusic)
                .enableTitlingAndSpecialEffectOuter(payload.enableTitlingAndSpecialEffectOuter)
                .get();


        // A null service means nothing is applied and the caller is not told.
        SdkService svr = SdkEntry.getSdkService();
        if (svr != null) {
            svr.initConfiguration(buildExportConfig(payload), build);
        }
    }

    /**
     * Resolution side, bit rate, frame rate, trailer duration and the text watermark look are
     * fixed constants. Trailer path, video duration, watermark gravity and the text-watermark
     * switch come from the payload. The image watermark path is passed only when AppConfig.isVip()
     * is false, so VIP users get no image watermark path.
     */
    private ExportConfiguration buildExportConfig(ProxyConfig payload) {


        // Example: with folderName "Clips", the save path is DCIM/Clips under the external storage
        // root as an absolute path. The relative paths pair the app name from resources with
        // DCIM/Clips for video and Music/Clips for audio.
        return new ExportConfiguration.Builder()
                .useCustomExportGuide(true)
                .setSavePath(new File(Environment.getExternalStorageDirectory(),
                        Environment.DIRECTORY_DCIM
                                + "/" + folderName).getAbsolutePath())
                .saveToAlbum(true)

                .setRelativePath(context.getString(R.string.app_name),
                        Environment.DIRECTORY_DCIM
                                + "/" + folderName, Environment.DIRECTORY_MUSIC + "/" + folderName)
                .setVideoMinSide(540)
                .setVideoBitRate(4.0)
                .setVideoFrameRate(30)
                .setTrailerPath(payload.trailerPath)
                .setTrailerDuration(2.0f)
                .setVideoDuration(payload.videoDuration)
                .setImportVideoDuration(0.0f)

                //////////////////水印设置相关：如果不需要水印，则设置数值为null/////////////////////////
                .setWatermarkPath(!AppConfig.isVip()?watermarkPath:null)  //添加水印
                .setWatermarkGravity(payload.watermarkGravity)   //水印位置
                .setAdj(5, 5)
                .setWatermarkShowMode(Watermark.MODE_DEFAULT)
                //文字水印设置参数
                .enableTextWatermark(payload.enableTextWatermark)
                .setTextWatermarkContent("watermark")
                .setTextWatermarkSize(10)
                .setTextWatermarkColor(Color.WHITE)
                .setTextWatermarkShadowColor(Color.BLACK)
                //////////////////水印设置结束:////////////////////////////////////////////////////



                .useExportVideoSizeDialog(false)

                .get();

    }


    /**
     * Points the MV, titling, font, special effect, filter, background, transition and music
     * categories at the single payload.resourceUrl. It then configures the cloud music source with
     * its attribution strings and resource sign text, and sets the sticker and sub versions to
     * 146.
     */
    private void addResource(UIConfiguration.Builder builder, ProxyConfig payload) {
        // A null resourceUrl is passed unchanged to every setter; nothing here checks it.
        String cloudurl = payload.resourceUrl;

        // 是否使用新版图集
        builder.enableNewMV(payload.enableNewMv, cloudurl)
                .setTitlingUrl(cloudurl)
                .setFontUrl(cloudurl)
                .setSpecialEffectsUrl(cloudurl)
                .setFilterUrl(cloudurl)
                .setBackground(cloudurl)
                .setTransitionUrl(cloudurl)
                .setNewMusicUrl(cloudurl)
                .setNewCloudMusicUrl(ProxyConfig.onListServer("http://vesystem.effectlib.com/api/v1/category/list"),
                        ProxyConfig.onListServer("http://vesystem.effectlib.com/api/v1/file/list"), "Jason Shaw", "audionautix.com", "https://audionautix.com",
                        context.getString(R.string.yunmusic_sign),
                        ProxyConfig.onListServer("http://d.56show.com/accredit/accredit.jpg"))     //传入授权信息

                .setSoundUrl(ProxyConfig.onListServer("http://vesystem.effectlib.com/api/v1/category/list"),
                        ProxyConfig.onListServer("http://vesystem.effectlib.com/api/v1/file/list"))
                .setStickerVer(146)
                .setSubVer(146)
                .setResourceTypeUrl(ProxyConfig.onListServer("http://vesystem.effectlib.com/api/v1/category/list"))

        ;
    }
}
