/*
 * Toolbox page offering image-to-text, audio-to-text and video-to-text, each by launching another
 * screen and chaining on its result. Image picks return under request 602 and open
 * ImageToTextActivity. Video picks return under 100, go through ExtractAudioActivity under 101 and
 * end in ConvertToTextActivity. Audio-to-text opens a source dialog whose local-files choice runs
 * the permission check, then the document picker, then onSafResult, which resolves the picked URI
 * to a path for ConvertToTextActivity. permissionHelper is built in onCreateView and safLauncher
 * is registered in onViewCreated.
 */
package com.pelvovik.demo.recorder.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.dalrivio.publik.SelectMediaActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.contracts.SAFContract;
import com.pelvovik.contracts.SafParams;
import com.pelvovik.contracts.SafResult;
import com.pelvovik.demo.recorder.activity.ConvertToTextActivity;
import com.pelvovik.demo.recorder.activity.ExtractAudioActivity;
import com.pelvovik.demo.recorder.activity.ImageToTextActivity;
import com.pelvovik.fragment.edit.BaseFragment;
import com.tradplus.ads.VideoToTextDialog;
import com.tradplus.ads.PermissionHelper;
import com.tradplus.ads.ImportAudioDialog;
import com.tradplus.ads.IllustrateDialog;
import com.alvaza.base.lib.utils.FileUtils;
import com.dalrivio.camera.utils.UriPathUtils;

import java.util.ArrayList;

/**
 * Toolbox page
 */
public class ToolboxFragment extends BaseFragment {

    //  Title bar
    private TextView titleView, rightView;

    /**
     * Null until onViewCreated registers it; launchAudioPicker does nothing before then.
     */
    private ActivityResultLauncher<SafParams> safLauncher;

    //    Open audio SAF
    private void launchAudioPicker() {
        // Asks the picker for audio MIME types; the picked result arrives in onSafResult.
        if (null != safLauncher)
            safLauncher.launch(new SafParams(new String[]{"audio/*"}, false));
    }

    private void onRecordingToTextClick(View v) {
      onToast("该功能暂未实现");
    }

    private void onImageToTextClick(View v) {
        // 602 is the request code onActivityResult matches for the picked image.
        SelectMediaActivity.startForResult(getContext(), true, 2, 1, 602);
    }

    private void onAudioToTextClick(View v) {
        showSourceChooser();
    }

    /**
     * Created in onCreateView; on grant it calls onAudioPermissionGranted, which opens the audio
     * picker.
     */
    private PermissionHelper permissionHelper;

    private void extractMusicFromVideo() {
        // Request code 100 selects the branch in onActivityResult that takes the picked video.
        SdkEntry.extractMusic(context, 100);
    }

    private void onVideoToTextClick(View v) {
        // Extraction starts only from the callback handed to VideoToTextDialog.showDialog.
        VideoToTextDialog.showDialog(getActivity(), () -> {
            extractMusicFromVideo();
        });
    }

    private void onAudioPermissionGranted() {
        launchAudioPicker();
    }

    private void onSafResult(SafResult result) {
        Context ctx = getContext();
        // Does nothing when the picker returned null or the fragment is detached.
        if (null != result && null != ctx) {
            try {
                // Only the first URI is used; an empty list throws IndexOutOfBoundsException,
                // which the catch below logs.
                Uri uri = result.getUris().get(0);
                //  Take permission
                int takeFlags = result.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                ctx.getContentResolver().takePersistableUriPermission(uri, takeFlags);
                //  Resolve the file path of the uri
                String path = UriPathUtils.getLegacyPath(ctx, uri);
                // Uses the resolved path only if it is non-empty and exists. Otherwise it falls
                // back to queryFilePath, whose result is passed on unchecked.
                if (!TextUtils.isEmpty(path) && FileUtils.isExist(path)) {
                    ConvertToTextActivity.startWithVideoPath(getActivity(), 200, path);
                } else {
                    //  If the path is not obtained, query the real path
                    String realAudioPath = UriPathUtils.queryFilePath(getContext(), uri, "audio");
                    ConvertToTextActivity.startWithVideoPath(getActivity(), 200, realAudioPath);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                Log.e(fragmentId, "initView: " + e.getMessage());
            }
        }
    }


    private void initView() {

        titleView = $(R.id.tv_title);
        rightView = $(R.id.iv_right);
        //  Title
        titleView.setText(getResources().getString(R.string.vemultitrack_recorder_menu_toolbox));
        // Both title-bar side buttons are hidden on this page.
        $(R.id.iv_left).setVisibility(View.GONE);
        rightView.setVisibility(View.GONE);
        //  Content view
        $(R.id.tv_recording_to_tex).setOnClickListener(v -> onRecordingToTextClick(v));
        $(R.id.tv_image_to_tex).setOnClickListener(v -> onImageToTextClick(v));
        $(R.id.tv_audio_to_tex).setOnClickListener(v -> onAudioToTextClick(v));
        $(R.id.tv_video_to_tex).setOnClickListener(v -> onVideoToTextClick(v));
    }

    public ToolboxFragment() {
        // Required empty public constructor
    }

    public static ToolboxFragment newInstance() {
        ToolboxFragment fragment = new ToolboxFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Display source selection options
     */
    private void showSourceChooser() {
        //   Select audio source
        ImportAudioDialog.show(getActivity(), new ImportAudioDialog.ImportSourceListener() {
            @Override
            public void onMemo() {
                // The memo and album choices only show IllustrateDialog; they pick nothing.
                IllustrateDialog.show(getActivity());
            }

            //   Local files: pick an audio file after the permission check
            @Override
            public void onLocalFiles() {
                // Starts the chain of permission check, onAudioPermissionGranted,
                // launchAudioPicker and onSafResult.
                permissionHelper.requestPermissions();
            }

            @Override
            public void onAlbum() {
                IllustrateDialog.show(getActivity());
            }

            /**
             * Pick a video and extract its audio
             */
            @Override
            public void onWeixin() {
                // Same as the video-to-text flow: its result returns under request 100.
                SdkEntry.extractMusic(context, 100);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Takes the first path of the album_result list and opens ExtractAudioActivity with it
        // under request 101; an empty list does nothing.
        if (requestCode == 100) {//Video picked for audio extraction
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<String> pathList = data.getStringArrayListExtra("album_result");
                if (pathList.size() > 0) {
                    String path = pathList.get(0);
                    Intent intent = new Intent(context, ExtractAudioActivity.class);
                    intent.putExtra("album_result", path);
                    ((Activity) context).startActivityForResult(intent, 101);
                }
            }
        } else if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                // Here album_result holds the extracted audio path, which goes to
                // ConvertToTextActivity.
                String audioPath = data.getStringExtra("album_result");
                ConvertToTextActivity.startWithVideoPath(getActivity(), 200, audioPath);
            }
        } else if (requestCode == 602) {//Image picked for image to text
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    ArrayList<String> srcPaths = data.getStringArrayListExtra("album_result");
                    // A missing or empty list is ignored; only the first image is converted, with
                    // request code 301.
                    if (srcPaths != null && srcPaths.size() > 0) {
                        ImageToTextActivity.start(getActivity(), srcPaths.get(0), 301);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_toolbox, container, false);
        //  Initialize Permission Check class
        permissionHelper = new PermissionHelper(requireActivity(), this, this::onAudioPermissionGranted);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView();

        // Registers while the fragment is still being created, as registerForActivityResult
        // requires; results go to onSafResult.
        safLauncher = registerForActivityResult(new SAFContract(), this::onSafResult);
    }

}
