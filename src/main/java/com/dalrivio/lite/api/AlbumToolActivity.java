/*
 * Opens the album for a tool code, starts the matching tool on the picked paths, then finishes
 * with that tool's result. The code field is read in onCreate and used later by openTool. Each
 * onActivityResult either starts the tool under REQUEST_TOOL and waits, or sets a result and
 * finishes. A cancelled album, an empty list, an unhandled code or unreadable media ends with
 * RESULT_CANCELED and no data. The tool's own return is passed through with its result code and
 * data unchanged.
 */
package com.dalrivio.lite.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.alvaza.VirtualVideo;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.lite.beauty.BeautyActivity;
import com.dalrivio.lite.demo.ClipVideoImgActivity;
import com.dalrivio.lite.demo.CropActivity;
import com.dalrivio.lite.demo.ExtractSoundActivity;
import com.dalrivio.lite.demo.GIFActivity;
import com.dalrivio.lite.demo.MusicAlbumActivity;
import com.dalrivio.lite.demo.RemovewatermarkActivity;
import com.dalrivio.lite.demo.VideoCompressActivity;
import com.dalrivio.lite.demo.VideoReverseActivity;
import com.dalrivio.lite.demo.VideoTranscodActivity;
import com.dalrivio.lite.demo.matting.VideoMattingActivity;
import com.dalrivio.publik.SelectMediaActivity;

import java.util.ArrayList;

/**
 * Behind {@link SdkEntry#openAlbum} for a tool's code: opens the album, then the tool on the
 * picked media, and hands the tool's result on to the activity that opened the album. It shows
 * nothing of its own.
 */
public class AlbumToolActivity extends Activity {
    private static final String TAG = "AlbumToolActivity";
    private static final String EXTRA_TYPE = "album_tool_type";
    private static final String EXTRA_CODE = "album_tool_code";
    /**
     * The two request codes tell a return from the album apart from a return from the tool in
     * onActivityResult.
     */
    private static final int REQUEST_ALBUM = 1;
    private static final int REQUEST_TOOL = 2;

    /**
     * Set in every onCreate, even after recreation, so openTool still knows the tool once the
     * album returns.
     */
    private int code;

    /**
     * The codes here should match the cases in openTool; a code listed here but not handled there
     * makes the activity finish cancelled right after the pick.
     */
    static boolean isTool(int code) {
        switch (code) {
            case SdkEntry.ALBUM_TRANSCODE:
            case SdkEntry.ALBUM_CROP:
            case SdkEntry.ALBUM_REVERSE:
            case SdkEntry.ALBUM_TRIM:
            case SdkEntry.ALBUM_COMPRESS:
            case SdkEntry.ALBUM_EXTRACT_SOUND:
            case SdkEntry.ALBUM_GIF:
            case SdkEntry.ALBUM_MATTING:
            case SdkEntry.ALBUM_DEWATERMARK:
            case SdkEntry.ALBUM_BEAUTY:
            case SdkEntry.ALBUM_MUSIC_AE:
                return true;
            default:
                return false;
        }
    }

    static Intent createIntent(Context context, int type, int code) {
        Intent intent = new Intent(context, AlbumToolActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_CODE, code);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing code gives 0, which openTool does not handle, so the activity finishes
        // cancelled.
        code = getIntent().getIntExtra(EXTRA_CODE, 0);
        // When recreated, the picker or tool started earlier is still pending and its result
        // arrives in onActivityResult, so it is not started a second time.
        if (savedInstanceState != null) {
            return;
        }
        int type = getIntent().getIntExtra(EXTRA_TYPE, SelectMediaActivity.TYPE_ALL);
        SelectMediaActivity.startForResult(this, true, type,
                SdkEntry.getSdkService().getUIConfig().mediaCountLimit, REQUEST_ALBUM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ALBUM && resultCode == RESULT_OK && data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra("album_result");
            // Returning here keeps the activity open so the tool's result can come back under
            // REQUEST_TOOL.
            if (paths != null && !paths.isEmpty() && openTool(paths)) {
                return;
            }
        }
        // For example, a tool finishing RESULT_OK with its edit data is passed on as is, while a
        // cancelled album gives RESULT_CANCELED and null.
        setResult(requestCode == REQUEST_TOOL ? resultCode : RESULT_CANCELED, requestCode == REQUEST_TOOL ? data : null);
        finish();
    }

    /**
     * @return false when the picked media cannot be read
     */
    private boolean openTool(ArrayList<String> paths) {
        // InvalidArgumentException comes from building a MediaObject, whether inside scene() or
        // for the sound extraction.
        try {
            switch (code) {
                // Transcode, reverse and compress receive the whole scene under
                // "intent_extra_scene". Crop, trim and watermark removal get it through their own
                // start helpers.
                case SdkEntry.ALBUM_TRANSCODE:
                    startWithScene(VideoTranscodActivity.class, paths);
                    break;
                case SdkEntry.ALBUM_CROP:
                    CropActivity.start(this, scene(paths), REQUEST_TOOL);
                    break;
                case SdkEntry.ALBUM_REVERSE:
                    startWithScene(VideoReverseActivity.class, paths);
                    break;
                case SdkEntry.ALBUM_TRIM:
                    ClipVideoImgActivity.start(this, REQUEST_TOOL, scene(paths));
                    break;
                case SdkEntry.ALBUM_COMPRESS:
                    startWithScene(VideoCompressActivity.class, paths);
                    break;
                case SdkEntry.ALBUM_EXTRACT_SOUND:
                    // Only the first picked path is used; the caller has already checked that the
                    // list is not empty.
                    Intent intent = new Intent(this, ExtractSoundActivity.class);
                    intent.putExtra("extra_media_list", new MediaObject(this, paths.get(0)));
                    startActivityForResult(intent, REQUEST_TOOL);
                    break;
                case SdkEntry.ALBUM_GIF:
                    // GIF, matting, beauty and the music album take the raw paths, so no media is
                    // read here and these cases cannot return false from the catch.
                    startActivityForResult(new Intent(this, GIFActivity.class).putExtra("extra_media_list", paths),
                            REQUEST_TOOL);
                    break;
                case SdkEntry.ALBUM_MATTING:
                    startActivityForResult(new Intent(this, VideoMattingActivity.class).putExtra("extra_media_list", paths),
                            REQUEST_TOOL);
                    break;
                case SdkEntry.ALBUM_DEWATERMARK:
                    RemovewatermarkActivity.launch(this, scene(paths), "OSD", REQUEST_TOOL);
                    break;
                case SdkEntry.ALBUM_BEAUTY:
                    BeautyActivity.start(this, paths, REQUEST_TOOL);
                    break;
                case SdkEntry.ALBUM_MUSIC_AE:
                    startActivityForResult(new Intent(this, MusicAlbumActivity.class).putExtra("extra_media_list", paths),
                            REQUEST_TOOL);
                    break;
                default:
                    return false;
            }
            return true;
        } catch (InvalidArgumentException e) {
            Log.e(TAG, "openTool: " + e.getMessage());
            return false;
        }
    }

    /**
     * Empty paths are skipped, but any non-empty path that cannot be read throws and stops the
     * whole tool from opening.
     */
    private Scene scene(ArrayList<String> paths) throws InvalidArgumentException {
        Scene scene = VirtualVideo.createScene();
        for (String path : paths) {
            if (!TextUtils.isEmpty(path)) {
                scene.addMedia(new MediaObject(this, path));
            }
        }
        return scene;
    }

    private void startWithScene(Class<?> tool, ArrayList<String> paths) throws InvalidArgumentException {
        Intent intent = new Intent(this, tool);
        intent.putExtra("intent_extra_scene", scene(paths));
        startActivityForResult(intent, REQUEST_TOOL);
    }
}
