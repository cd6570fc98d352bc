/*
 * Generic base for list editors of time-range items. The items are shown in a horizontal
 * RecyclerView through an adapter that each subclass supplies, and the add, delete, edit, AI, left
 * and right buttons call abstract hooks. Scrolling the list seeks the host player and calls
 * updatePosition, while tapping an item pauses playback and calls selectItem. onAttach takes the
 * host activity, onViewCreated wires the views and loads data, and onDestroyView detaches the
 * scroller and cancels the model's work.
 */
package com.dalrivio.publik.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.publik.remote.CancellableModel;
import com.alvaza.base.lib.ui.ExtButton;
import com.dalrivio.publik.EditorHost;
import com.dalrivio.publik.PlaybackController;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.BaseScrollAdapter;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.dalrivio.publik.listener.SceneProvider;
import com.dalrivio.publik.listener.ValueListener;
import com.dalrivio.publik.model.TimeRange;
import com.dalrivio.publik.ui.edit.OSDThumbNailLines;
import com.dalrivio.publik.utils.ScrollProgressHandler;
import com.dalrivio.publik.widgets.TimelineHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * E is the item type, T the adapter built by createAdapter, and M a cancellable loader held in
 * model.
 */
public abstract class SSBaseFragment<E extends TimeRange,T extends BaseScrollAdapter,M extends CancellableModel> extends BaseFragment {
	protected RecyclerView recyclerView;
	protected BaseScrollAdapter adapter;
	protected List<E> itemList=new ArrayList<>();
	protected List<E> secondaryList=new ArrayList<>();

	protected E currentItem;
	protected E selectedItem;

	protected EditorHost editorHost;
	protected SceneProvider selectionListener;
	protected M model;
	protected ImageView playerStateView;
	private ScrollProgressHandler scroller;

	// ----------------------- 章节 自定义下面按钮 ---------------------------------------------------------
	
	protected ExtButton addButton, deleteButton, textToMusicButton,editButton,aiDistinguishButton;
	protected LinearLayout timeLayout;
	protected TextView addProgressText;
	protected TextView totalDurationText;
	protected ImageView fastStartButton,fastEndButton;
	public View specialMenuLayout;
	
	protected TimelineHorizontalScrollView subtitleScrollView;
	protected LinearLayout subtitleContainer;
	protected OSDThumbNailLines thumbNailLines;
	protected View wordHintView;
	protected View subtitleAddLayout;
	/**
	 * Hides the left (exit) button of the bottom bar; nothing sets it yet.
	 */
	protected boolean hideLeftButton;

	/**
	 * The order matters: the AI button is looked up just before updateAiButton uses it, the
	 * adapter gets its listener before the scroller wraps it, and loadData runs last so subclasses
	 * find every view in place.
	 */
	private void initViews(){
		addButton = $(R.id.btn_add_item);
		deleteButton = $(R.id.btn_del_item);
		textToMusicButton=$(R.id.btn_text_to_music_item);
		editButton =  $(R.id.btn_edit_item);
		aiDistinguishButton=$(R.id.btn_ai_distinguish);
		updateAiButton();
		timeLayout =$(R.id.llTime);
		addProgressText = $(R.id.tvAddProgress);
		totalDurationText = $(R.id.tv_total_duration);
		fastStartButton=$(R.id.btn_fast_start);
		fastEndButton=$(R.id.btn_fast_end);
		specialMenuLayout = $(R.id.special_menu_layout);
		addButton.setOnClickListener(v -> onAddClicked(v));
		playerStateView=$(R.id.ivPlayerState);
		subtitleAddLayout = $(R.id.subtitle_add_layout);
		subtitleScrollView = $(R.id.priview_subtitle_line);
		subtitleScrollView.setCanTouch(true);
		subtitleContainer = $(R.id.subtitleline_media);
		thumbNailLines = $(R.id.subline_view);
		thumbNailLines.setEnableRepeat(true);
		thumbNailLines.setScrollView(subtitleScrollView);
		thumbNailLines.setNeedOverall(true);
		wordHintView =  $(R.id.word_hint_view);
		deleteButton.setOnClickListener(v -> onDeleteClicked(v));
		editButton.setOnClickListener(v -> onEditClicked(v));
		$(R.id.btnRight).setOnClickListener(v->onAiClicked(v));
		recyclerView = $(R.id.recyclerView);
		// Horizontal and not reversed; the same manager is handed to the scroller so it can read
		// item positions.
		WrapContentLinearLayoutManager layoutManager= new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		adapter=createAdapter();
		// The unchecked cast lets the adapter's raw listener hand items of type E to
		// onItemClicked.
		adapter.setListener((ValueListener<E>) (position, item) -> onItemClicked(position, item));
		recyclerView.setAdapter(adapter);
		// The scroller turns list scrolling into a progress value passed to onSeekTo; attach
		// starts this and onDestroyView detaches it.
		scroller=new ScrollProgressHandler(recyclerView, layoutManager, adapter, position -> onSeekTo(position));
		scroller.attach();
		loadData();
	}

	private void onAddClicked(View v){
		addItem();
	}
	private void onDeleteClicked(View v){
		deleteItem();
	}
	private void onEditClicked(View v){
		editItem();
	}
	private void onAiClicked(View v){
		onRightClicked();
	}
	/**
	 * Pauses a playing host first, then lets the subclass handle the selection.
	 */
	private void onItemClicked(int position, E item){
		if(editorHost.isPlaying()){
			editorHost.pause();
		}
		selectItem(position,item);
	}
	/**
	 * The seek is skipped when no EditorHost was attached, but updatePosition always runs with
	 * thumbnails updated.
	 */
	private void onSeekTo(int progress){
		PlaybackController seek = this.editorHost;
		if (seek != null) {
			seek.seekTo(progress);
		}
		updatePosition(progress,true);
	}
	private void onLeftClicked(View v){
		exit();
	}
	/**
	 * Package-private, so subclasses can call it again when their AI availability changes.
	 */
	void updateAiButton(){
		if (isAiEnabled()) {
			aiDistinguishButton.setEnabled(true);
		} else {
			aiDistinguishButton.setEnabled(false);
		}
	}
	abstract boolean isAiEnabled();
	abstract T createAdapter();

	/**
	 *数据加载
	 */
	abstract void loadData();

	/**
	 *刷新点击的item
	 */
	abstract void selectItem(int position,E item);

	/**
	 *添加
	 */
	abstract void addItem();

	/**
	 *退出当前界面
	 */
	abstract void exit();

	/**
	 * 右侧按钮点击
	 */
	abstract void onRightClicked();

	/**
	 *删除
	 */
	abstract void deleteItem();

	/**
	 * 编辑
	 */
	abstract void editItem();

	abstract void hideSpecialMenu();
	abstract void updatePosition(int position,boolean updateThumb);

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = getContext();
		// editorHost stays null unless the activity implements EditorHost, which onSeekTo checks.
		// When it does, the activity must also implement SceneProvider or the cast throws.
		if (getActivity() instanceof EditorHost) {
			editorHost = (EditorHost) getActivity();
			selectionListener = (SceneProvider) getActivity();
		}
	}

	/**
	 * A visible special menu consumes the back press: it is hidden and -1 is returned without
	 * exiting. Otherwise exit runs and the base class's result is returned.
	 */
	@Override
	public int onBackPressed() {
		if (specialMenuLayout != null && specialMenuLayout.getVisibility() == View.VISIBLE) {
			hideSpecialMenu();
			return -1;
		}else {
			exit();
		}
		return super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels any model work still running; onDestroyView does the same when only the view
		// goes.
		if (model != null)
			model.cancel();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Relies on initViews having created the scroller in onViewCreated.
		scroller.detach();
		if (model != null)
			model.cancel();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews();
		// Hiding the left button does not remove its click listener.
		if(hideLeftButton){
			$(R.id.btnLeft).setVisibility(View.GONE);
		}
		$(R.id.btnLeft).setOnClickListener(v-> onLeftClicked(v));
	}
	
}
