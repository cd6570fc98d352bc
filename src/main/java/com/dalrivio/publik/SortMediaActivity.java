/*
 * Lets the user reorder, delete and append scenes in a drag-enabled list, then hands the result
 * back. Scenes come from the intent or, when it has none, from a DataHolder entry. While editing,
 * a trailing null placeholder sits at the end of the list. Adding opens SelectMediaActivity under
 * request code mode. onActivityResult wraps each picked MediaObject in a new Scene placed before
 * the placeholder and tags it with a VideoOb. Confirm copies the adapter's order back, strips the
 * placeholder, stores the list in DataHolder and returns sortOp with RESULT_OK.
 */
package com.dalrivio.publik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvaza.VirtualVideo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.publik.adapter.SortMediaAdapter;
import com.dalrivio.publik.listener.RecycItemTouchHelperCallback;
import com.pelvovik.model.ExtPicInfo;
import com.pelvovik.model.VideoOb;
import com.dalrivio.publik.utils.DataHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 拖拽排序界面
 */
public class SortMediaActivity extends BaseActivity {

    /**
     * Used as the request code for SelectMediaActivity and matched in onActivityResult; it is also
     * passed along as a further picker argument.
     */
    private final int mode = 1;
    private SortMediaAdapter adapter;
    private RecyclerView recyclerView;
    private List<Scene> sceneList;
    /**
     * Chooses the picker call in onAdd: 0 uses appendMedia, while 1 and 2 use appendMediaFromAlbum
     * with different arguments. Other values open nothing.
     */
    private int onlyAlbum = 0;
    /**
     * Holds the kind of the last change only: 1 after an append, 2 after a delete, 0 if neither
     * happened. It is returned as extra_sort_op.
     */
    private byte sortOp = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStrActivityPageName = getString(R.string.preview_sort);
        setContentView(R.layout.vepub_activity_sort_media);

        onlyAlbum = getIntent().getIntExtra("only_album", 0);

        // Falls back to the DataHolder entry under the same key when the intent carries no
        // parcelable list.
        if (null == (sceneList = getIntent().getParcelableArrayListExtra("intent_extra_scene"))) {
            Object o = DataHolder.getInstance().get("intent_extra_scene");
            sceneList = (List<Scene>) o;
        }
        // 末尾的 null 项作为添加按钮
        sceneList.add(null);

        recyclerView = (RecyclerView) $(R.id.rvDrag);
        setupViews();
        setupRecycler();
    }

    /**
     * The VideoOb gets the media's trim start and end three times over, plus the ext-pic flag and
     * info. It is stored as the media object's tag.
     */
    private void attachVideoOb(MediaObject mediaObject, int isExtPic, ExtPicInfo extPicInfo) {
        VideoOb videoOb = new VideoOb(mediaObject.getTrimStart(), mediaObject.getTrimEnd(), mediaObject.getTrimStart(),
                mediaObject.getTrimEnd(), mediaObject.getTrimStart(), mediaObject.getTrimEnd(), isExtPic, extPicInfo, 0);
        mediaObject.setTag(videoOb);
    }

    private void setupRecycler() {
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new SortMediaAdapter(Glide.with(this));
        adapter.setData(sceneList);
        adapter.setListener(new SortMediaAdapter.OnItemListener() {
            @Override
            public void onAdd(int position) {
                // sceneList.size() counts the trailing null placeholder, which is left out, so a
                // limit of 10 with 4 scenes (size 5) gives maxSelCount 6. A limit of 0 or less
                // leaves -1, which is passed on unchanged.
                int maxCount = BaseSdkEntry.getSdkService().getUIConfig().mediaCountLimit;
                int maxSelCount = -1;
                if (maxCount > 0) {
                    maxSelCount = maxCount - (sceneList.size() - 1);
                }
                if (maxSelCount == 0) {
                    onToast(getString(R.string.media_un_exceed_num, maxCount));
                } else {
                    if (onlyAlbum == 0) {
                        SelectMediaActivity.appendMedia(SortMediaActivity.this, false, maxSelCount, mode);
                    } else if (onlyAlbum == 1) {
                        SelectMediaActivity.appendMediaFromAlbum(SortMediaActivity.this, false, false, mode, maxSelCount, mode);
                    } else if (onlyAlbum == 2) {
                        SelectMediaActivity.appendMediaFromAlbum(SortMediaActivity.this, true, false, 2, maxSelCount, mode);
                    }
                }
                $(R.id.sort_prompt).setVisibility(View.GONE);
            }

            @Override
            public void onItemClick() {
                $(R.id.sort_prompt).setVisibility(View.GONE);
            }

            @Override
            public void onMove() {
            }

            @Override
            public void onDelete(int position) {
                // Counting the placeholder, size > 2 means at least two real scenes, and the
                // position must not be the placeholder. Example: scenes [A,B,null] allow deleting
                // A or B; [A,null] only shows the toast, so the last scene cannot be removed.
                if (sceneList.size() > 2 && position >= 0 && position < sceneList.size() - 1) {
                    // The list and the adapter are both updated so they stay in step.
                    sceneList.remove(position);
                    adapter.removeItem(position);
                    sortOp = 2;
                } else {
                    onToast(getString(R.string.just_only_one_scene));
                }
                $(R.id.sort_prompt).setVisibility(View.GONE);
            }
        });
        recyclerView.setAdapter(adapter);
        // Drag reordering acts on the adapter, so only adapter.getData reflects the moved order;
        // this is why confirm and onActivityResult copy from it.
        ItemTouchHelper.Callback callback = new RecycItemTouchHelperCallback(adapter, false);
        ((RecycItemTouchHelperCallback) callback).setDragEnabled(true);

        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);
    }

    private void setupViews() {
        ((TextView) findViewById(R.id.tvBottomTitle)).setText(mStrActivityPageName);

        $(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel writes nothing back to DataHolder and returns no data.
                setResult(RESULT_CANCELED);
                SortMediaActivity.this.onBackPressed();
            }
        });

        $(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The list is rebuilt from the adapter to pick up drag moves. The last element
                // removed is the null placeholder.
                sceneList.clear();
                sceneList.addAll(adapter.getData());
                sceneList.remove(sceneList.size() - 1);
                // The scenes travel back through DataHolder; the result intent carries only the
                // index 0 and sortOp.
                DataHolder.getInstance().put("intent_extra_scene", sceneList);
                intent.putExtra("extra_ext_index", 0);
                intent.putExtra("extra_sort_op", sortOp);
                setResult(RESULT_OK, intent);
                SortMediaActivity.this.onBackPressed();
            }
        });

        $(R.id.sort_prompt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                $(R.id.sort_prompt).setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Both buttons end here; the activity finishes with a fade transition.
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful picker results for this screen's request code are handled.
        if (resultCode == RESULT_OK && requestCode == mode) {
            ArrayList<MediaObject> mediaObject = data.getParcelableArrayListExtra("extra_media_list");
            int isExtPic = data.getIntExtra("extra_media_objects_ext_isextpic", 0);
            int size = mediaObject.size();
            // The list is refreshed from the adapter to keep the drag order, and each new scene is
            // inserted at size - 1, just before the placeholder. Example: [A,B,null] with picks C
            // and D becomes [A,B,C,D,null].
            sceneList.clear();
            sceneList.addAll(adapter.getData());
            for (int i = 0; i < size; i++) {
                MediaObject object = mediaObject.get(i);
                Scene scene = VirtualVideo.createScene();
                scene.addMedia(object);
                sceneList.add(sceneList.size() - 1, scene);
                // ExtPicInfo is read only when the flag is 1. The same info is attached to every
                // object in this batch.
                if (isExtPic == 1) {
                    ExtPicInfo extPicInfo = data.getParcelableExtra("extra_ext_pic_info");
                    attachVideoOb(object, isExtPic, extPicInfo);
                } else {
                    attachVideoOb(object, isExtPic, null);
                }
            }
            adapter.setData(sceneList);
            sortOp = 1;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the adapter's resources before the activity is torn down.
        adapter.recycle();
        super.onDestroy();
    }
}
