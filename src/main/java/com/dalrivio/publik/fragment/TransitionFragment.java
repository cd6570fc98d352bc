/*
 * Lets the user pick a video transition from grouped material lists, set its duration with a seek
 * bar, and switch random or apply-to-all mode, then hands the resulting Transition objects to the
 * host through TransitionCallback. onCreate starts a MaterialDownloadPresenter on configPath and
 * materialPath. onSuccess stores the groups in mList, and setList builds the category row with a
 * "none" entry at position 0 before filling the item row. Picking an item goes through
 * loadTransitionAt, which either builds a Transition or starts a download whose success callback
 * retries it. applyTransition is the single place that pushes transitions to the host. setUrls and
 * setInitialTransition are read in onCreate, so they only take effect when called before it.
 */
package com.dalrivio.publik.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tradplus.ads.MaterialDownloadPresenter;
import com.tradplus.ads.DataCallback;
import com.tradplus.ads.TransitionDao;
import com.tradplus.ads.ResourceChecker;
import com.alvaza.base.lib.ui.ExtTextView;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.Transition;
import com.alvaza.models.TransitionType;
import com.dalrivio.camera.model.ISortApi;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.SortAdapter;
import com.dalrivio.publik.adapter.TransitionAdapter;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.TransitionTagInfo;
import com.pelvovik.model.TransitionInfo;
import com.dalrivio.publik.model.bean.TypeBean;
import com.dalrivio.publik.model.TypedItemList;
import com.dalrivio.publik.ui.ParallaxRecyclerView;
import com.dalrivio.publik.utils.DialogUtils;
import com.dalrivio.publik.utils.TransitionManager2;
import com.dalrivio.publik.TransitionCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 转场
 * 
 */
public class TransitionFragment extends BaseFragment implements
		DataCallback<TypedItemList<TransitionInfo>> {


	/**
	 * 排序列表
	 */
	private RecyclerView mSort;
	/**
	 * 展示列表
	 */
	private ParallaxRecyclerView mGridView;

	/**
	 * Called by the presenter when loading begins; the dialog is dismissed in
	 * updateTransitionList, or in onCreateView when the URLs are empty.
	 */
	@Override
	public void onLoadStart() {
		DialogUtils.showLoading(mContext, R.string.isloading);
	}

	/**
	 * Created and attached in onCreate, re-attached in onViewCreated, detached in onDestroyView
	 * and onDestroy, and set to null in onDestroy.
	 */
	private MaterialDownloadPresenter mLoader;
	/**
	 * Stays null until onSuccess. Group i appears at category row position i+1, because setList
	 * inserts the none entry at 0.
	 */
	private List<TypedItemList<TransitionInfo>> mList = null;

	private SeekBar mSbTime;

	/**
	 * When applyTransition builds more than one transition, this picks which one becomes
	 * mTransition.
	 */
	private int applyIndex = 0;

	/**
	 * Item-row position of the last pick, passed to createTransition; confirm and reset set it
	 * back to -1.
	 */
	private int selectPosition;

	/**
	 * 应用到所有或应用到当前选择
	 */
	private boolean isApply2All = false;
	/**
	 * Taken from the host context in onAttach, so the host must implement TransitionCallback or
	 * the cast throws.
	 */
	private TransitionCallback mTransitionCallback;

	@Override
	public void onDownloadSuccess(int position, TransitionInfo item) {
		// The identity check applies the download only if the adapter still shows that same item
		// at that position, e.g. when the user has not switched category while it downloaded.
		if (mAdapter != null && mAdapter.getItemAt(position) == item) {
			applyItemAt(position);
		}
	}

	private ExtTextView mBtnRandom;


	/**
	 * Current duration in seconds; maxDuration holds the starting duration that reset restores.
	 */
	private float time;
	private float maxDuration;
	private boolean isRandom = false;

	/**
	 * 重复次数
	 */
	private int repeat = 1;
	private TextView mTvTime;

	// 用于记录最上部分的下标
	private int mSortTopPosition;

	private String mSelectSortId;
	private TransitionAdapter mAdapter;
	private SortAdapter mSortAdapter;
	/**
	 * With limitTime, seek bar progress maps onto minTime to minTime+limitTime, i.e. 0.1 to 2.0
	 * seconds.
	 */
	private final float minTime = 0.1f;
	private final float limitTime = 1.9f;
	private String configPath;
	private String materialPath;
	/**
	 * Pattern "##0.00" always prints two decimals, e.g. 1.5 becomes "1.50".
	 */
	private final DecimalFormat df = new DecimalFormat("##0.00");
	private Transition mTransition;
	private boolean isUser = true;
	/**
	 * 排序id默认从1索引
	 */
	private int sortIndex = 1;

	/**
	 * Tells built-in names apart, so loadTransitionAt skips the file check and download for them.
	 */
	private ResourceChecker resourceChecker = new ResourceChecker();

	/**
	 * Message code that loadHandler reacts to and that onDestroyView removes.
	 */
	private final int loadMessageWhat = 101;
	/**
	 * Keeps a copy of the last random batch built by applyTransition.
	 */
	private ArrayList<Transition> mTransitions = new ArrayList<>();
	/**
	 * Together with selectItemPosition, this is written by findSortIndexFor and read right after
	 * it in applyTransition.
	 */
	private int selectSortPosition = 1;
	private int selectItemPosition = 0;

	/**
	 * Clears the selection state so the next open starts from the first category, then asks the
	 * host to commit.
	 */
	private void onConfirmClick(View view){
		sortIndex = 1;
		mSortTopPosition = -1;
		selectPosition = -1;
		mTransitionCallback.onSure();
	}

	private void onResetClick(View view){
		reset();
	}

	/**
	 * Position -1 is ignored.
	 */
	private void onTransitionSelected(int position, Object data){
		if (position != -1) {
			selectPosition = position;
			// Picking a concrete item leaves random mode; the assignment inside the call both
			// clears the flag and unselects the button.
			mBtnRandom.setSelected(isRandom = false);
			applyItemAt(position);
			mSortAdapter.setCheckedId(mSelectSortId);
			mSortAdapter.setSelectedState(true);
		}
	}

	private void onSortSelected(int position, Object data){
		mSortTopPosition = position;
		// Position 0 is the none entry inserted by setList.
		if (position == 0) {
			mBtnRandom.setSelected(isRandom = false);
			// The current transition becomes the none transition, is pushed to the host, and every
			// item highlight is cleared.
			resetTransition();
			applyTransition();
			mAdapter.setChecked(-1);
			mSortAdapter.setSelectedState(false);
		} else {
			// For real categories, data carries the category id string.
			mSelectSortId = (String) data;
			TypedItemList sort = findSortById(mSelectSortId);
			List<TransitionInfo> list = sort.getItems();
			int selectIndex = -1;
			if (mTransition != null && mTransition.getTag() instanceof TransitionTagInfo) {
				TransitionTagInfo tag = (TransitionTagInfo) mTransition.getTag();
				// Keeps the current transition highlighted if it belongs to this category,
				// otherwise nothing is checked (-1).
				selectIndex = indexOfTag(list, tag);
			}
			mAdapter.setItems(list, selectIndex);
			mGridView.scrollToPosition(0);
		}
	}

	/**
	 * Inverse of the listener formula. Example: max 100 and time 1.0 give 100*(0.9)/1.9 = 47.4,
	 * truncated to 47.
	 */
	private void syncSeekBarProgress(){
		int sbTimeMax = mSbTime.getMax();
		mSbTime.setProgress((int) (sbTimeMax * (time - minTime) / limitTime));
	}

	/**
	 * A null from loadTransitionAt means a download is pending or there is no network, so nothing
	 * changes; onDownloadSuccess re-enters here once the file exists.
	 */
	private void applyItemAt(int position){
		Transition transition = loadTransitionAt(position);
		if (transition != null) {
			mTransition = transition;
			mAdapter.setChecked(position);
			applyTransition();
		}
	}

	/**
	 * Gathers items that either have a built-in type or a downloaded file. When none qualify, a
	 * single null is added so random.nextInt(count) always gets a positive bound.
	 */
	private List<TransitionInfo> collectAvailableTransitions(){
		List<TransitionInfo> allItems = new ArrayList<>();
		// A null mList is treated as empty.
		for (TypedItemList<TransitionInfo> itemList : mList != null ? mList : new ArrayList<TypedItemList<TransitionInfo>>()) {
			if (itemList.getItems() != null && itemList.getItems().size() > 0) {
				for (TransitionInfo item : itemList.getItems()) {
					if (item.getType() != null || item.isExistFile(getContext())) {
						allItems.add(item);
					}
				}
			}
		}
		if (allItems.size() == 0) {
			allItems.add(null);
		}
		return allItems;
	}

	/**
	 * Scans categories from position 1, skipping the none entry, for the first one holding an item
	 * that matches the tag. With no match, sort position 1 and item -1 result; the local sortIndex
	 * shadows the field.
	 */
	private void findSortIndexFor(TransitionTagInfo tag){
		int sortIndex = 1;
		int itemIndex = -1;
		if (tag == null) {
			selectSortPosition = 1;
			selectItemPosition = -1;
			return;
		}
		List<ISortApi> list = mSortAdapter.getList();
		int count = list.size();
		for (int i = 1; i < count; i++) {
			List<TransitionInfo> jsons = list.get(i).getDataList();
			if ((itemIndex = indexOfTag(jsons,tag)) >= 0) {
				sortIndex = i;
				break;
			}
		}
		selectSortPosition = sortIndex;
		selectItemPosition = itemIndex;
	}

	/**
	 * Builds the list for the host. Random mode draws fresh items. Otherwise mTransition is added
	 * repeat times in apply-to-all mode, else once. Every entry then gets the seek bar time.
	 */
	private void applyTransition() {
		ArrayList<Transition> transitions;
		if (isRandom) {
			transitions = createRandomTransitions();
		} else {
			transitions = new ArrayList<>();
			// Guarantees the non-random list never carries null.
			if (mTransition == null) {
				resetTransition();
			}
			// The same object is added repeat times, so the duration set below lands on one shared
			// instance.
			if (isApply2All) {
				for (int i = 0; i < repeat; i++) {
					transitions.add(mTransition);
				}
			} else {
				transitions.add(mTransition);
			}
		}
		for (Transition transitions1 : transitions) {
			if (transitions1 != null) {
				transitions1.setDuration(time);
			}
		}
		if (isRandom) {
			mTransitions.clear();
			mTransitions.addAll(transitions);
		}
		if (transitions.size() > 0) {
			// Example: with repeat 3 and applyIndex 2, the third element becomes mTransition. A
			// single-element list, or an applyIndex past the end, falls back to element 0.
			mTransition = (transitions.size() > 1 && transitions.size() > applyIndex) ? transitions.get(applyIndex) : transitions.get(0);
			// In random mode the category highlight follows the drawn transition. The item is only
			// marked when the previously checked category was the same one or the none entry.
			if (isRandom && (mTransition != null) && (mTransition.getTag() instanceof TransitionTagInfo)) {
				int checked = mSortAdapter.getChecked();
				findSortIndexFor((TransitionTagInfo) mTransition.getTag());
				mSortAdapter.setChecked(selectSortPosition);
				if (checked == selectSortPosition || checked == 0) {
					mAdapter.setChecked(selectItemPosition);
				}
			}
		}
		mTransitionCallback.applyTransitions(transitions, isApply2All);
	}

	/**
	 * The seek bar sync is posted to the view's queue, so it runs after the current pass instead
	 * of immediately.
	 */
	private void reloadView(){
		setList();
		mSbTime.post(() -> syncSeekBarProgress());
	}

	/**
	 * Finds the current transition's index in items with matchesTag, dismisses the loading dialog,
	 * then shows the list scrolled to that index.
	 */
	private void updateTransitionList(List<TransitionInfo> items) {
		int selectIndex = -1;
		if (mTransition != null && mTransition.getTag() instanceof TransitionTagInfo) {
			TransitionTagInfo tag = (TransitionTagInfo) mTransition.getTag();
			if (items != null) {
				int count = items.size();
				for (int i = 0; i < count; i++) {
					TransitionInfo item = items.get(i);
					if (matchesTag(item, tag)) {
						selectIndex = i;
						break;
					}
				}
			}
		}
		DialogUtils.dismiss();
		if (mAdapter != null) {
			mAdapter.setItems(items, selectIndex);
			mGridView.scrollToPosition(selectIndex);
		}
	}

	@Override
	public void onSuccess(List<TypedItemList<TransitionInfo>> list) {
		// setList does nothing if the list is null or empty.
		mList = list;
		// 设置排序列表和父类效果列表
		setList();
	}

	@Override
	public void onDownloadFailed(int code, int errorRes) {
		// Only the message resource is shown; the code is not used.
		onToast(errorRes);
	}

	private void resetTransition(){
		mTransition = createNoneTransition();
	}

	private void syncRandomButton(){
		mBtnRandom.setSelected(isRandom);
	}

	/**
	 * The none transition is tagged with its title as path and sortId -1. That -1 makes setList
	 * clamp to the first group and onHiddenChanged fall back to sortIndex 1.
	 */
	private Transition createNoneTransition(){
		Transition transition = new Transition(TransitionType.TRANSITION_NULL);
		transition.setTitle(getString(R.string.none));
		TransitionTagInfo tag = new TransitionTagInfo();
		tag.setPath(transition.getTitle());
		tag.setSortId(-1);
		transition.setTag(tag);
		return transition;
	}

	/**
	 * In apply-to-all mode, repeat items are drawn with replacement, so the same transition can
	 * appear several times.
	 */
	private ArrayList<Transition> createRandomTransitions(){
		ArrayList<Transition> transitions = new ArrayList<>();
		List<TransitionInfo> jsons = collectAvailableTransitions();
		Random random = new Random();
		Transition transition;
		int count = jsons.size();
		if (isApply2All) {
			for (int i = 0; i < repeat; i++) {
				TransitionInfo item = jsons.get(random.nextInt(count));
				transition = buildRandomTransition(item);
				transitions.add(transition);
			}
		} else {
			TransitionInfo item = jsons.get(random.nextInt(count));
			transition = buildRandomTransition(item);
			transitions.add(transition);
		}
		return transitions;
	}

	private Transition buildRandomTransition(TransitionInfo item){
		Transition transition = TransitionManager2.getInstance().createSimpleTransition(getContext(), item, mTransitionCallback.getEditor());
		// Marks the tag as random, so initViews can restore the random button from tag.isRandom().
		if (transition.getTag() instanceof TransitionTagInfo) {
			((TransitionTagInfo) transition.getTag()).setRandom(true);
		}
		return transition;
	}

	/**
	 * 根据sort Id寻找分类
	 */
	private TypedItemList findSortById(String sortId){
		// Linear scan by category id; returns null when no group matches.
		int count = mList.size();
		TypedItemList list;
		for (int i = 0; i < count; i++) {
			list = mList.get(i);
			if (list.getType().getId().equals(sortId)) {
				return list;
			}
		}
		return null;
	}


	/**
	 * 设置排序列表
	 */
	private void setList() {
		// No-op until onSuccess has delivered data.
		if (mList == null || mList.size() <= 0) {
			return;
		}

		ArrayList<ISortApi> list = new ArrayList<>();
		int count = mList.size();

		// One category entry per group, in mList order.
		for (int i = 0; i < count; i++) {
			TypedItemList<TransitionInfo> group = mList.get(i);
			TypeBean groupType = group.getType();
			ISortApi api = new com.pelvovik.model.ISortApi();
			api.setName(groupType.getName());
			api.setId(groupType.getId());
			api.setDataList(group.getItems());
			list.add(api);
		}

		// The none entry goes in at 0 and shifts each group one place right, which is why
		// sortIndex is 1-based.
		list.add(0, new com.pelvovik.model.ISortApi("0", Integer.toString(R.drawable.vepub_edit_none_p), Integer.toString(R.drawable.vepub_edit_none_n)));
		mSortAdapter.setData(list, sortIndex);

		// Maps a category position back to an mList index. Example: sortIndex 3 gives mList[2],
		// while 0 or -1 (from the none tag) clamps to mList[0].
		int defaultPosition = sortIndex - 1;
		if (defaultPosition < 0) {
			defaultPosition = 0;
		}
		TypedItemList<TransitionInfo> defaultItem = mList.get(defaultPosition);
		mSelectSortId = defaultItem.getType().getId();
		mSortAdapter.setCheckedId(mSelectSortId);
		updateTransitionList(defaultItem.getItems());
	}

	/**
	 * 初始化
	 */
	private void initViews() {
		mSort = (RecyclerView) $(R.id.sort_transition);
		mGridView = (ParallaxRecyclerView)$(R.id.gridview_transition);
		mBtnRandom = (ExtTextView) $(R.id.btn_random);
		mTvTime = (TextView) $(R.id.tvTransitionDuration);
		mSbTime = (SeekBar) $(R.id.sbTransitionTime);
		// The loading dialog shown here is dismissed when updateTransitionList fills the item row.
		if (!TextUtils.isEmpty(materialPath)) {
			DialogUtils.showLoading(getContext(),R.string.isloading);
		}
		// Restores random mode from a transition that was created randomly.
		if (mTransition != null && mTransition.getTag() instanceof TransitionTagInfo) {
			TransitionTagInfo tag = (TransitionTagInfo) mTransition.getTag();
			isRandom = tag.isRandom();
		}
		syncRandomButton();
		mBtnRandom.setOnClickListener(this::onRandomClick);
		((CheckBox) $(R.id.cbTransitionApplyToAll)).setOnCheckedChangeListener(this::onApplyAllChanged);
		$(R.id.btnRight).setOnClickListener(this::onConfirmClick);
		$(R.id.btnLeft).setOnClickListener(this::onResetClick);

		mSbTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The host hears the new duration only when the touch ends, not on every step.
				mTransitionCallback.onProgressChanged(time, isApply2All);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
				if (fromUser) {
					// Example: max 100 and progress 50 give 0.5*1.9+0.1 = 1.05 s; full progress
					// gives 2.0 s.
					time = progress / (seekBar.getMax() + 0.0f) * limitTime + minTime;

					mTvTime.setText(getString(R.string.long_s, df.format(time)));
					TransitionFragment.this.time = time;
				}
			}
		});
		// Shows the starting duration set in onCreate.
		mTvTime.setText(getString(R.string.long_s, df.format(time)));
	}

	/**
	 * Three rules by item kind. Items with a core filter id match by local path or by that id.
	 * Otherwise a non-empty name must equal the tag path. Otherwise the built-in enum name must
	 * equal tag.getBuiltin(). A failed first rule never falls through to the later ones.
	 */
	private boolean matchesTag(TransitionInfo item, TransitionTagInfo tag){
		if (item.getCoreFilterId() != -1) {
			if (TextUtils.equals(item.getLocalPath(), tag.getPath()) || item.getCoreFilterId() == tag.getCoreFilterId()) {
				return true;
			}
		} else if (!TextUtils.isEmpty(item.getName()) && TextUtils.equals(item.getName(), tag.getPath())) {
			return true;
		} else if (item.getType() != null && TextUtils.equals(item.getType().name(), tag.getBuiltin())) {
			return true;
		}
		return false;
	}

	private void onRandomClick(View view){
		isRandom = !isRandom;
		if (!isUser) {
			isUser = true;
			return;
		}
		// Toggling clears the item highlight. Turning random off also reverts to the none
		// transition before pushing.
		mAdapter.setChecked(-1);
		syncRandomButton();
		if (!isRandom) {
			resetTransition();
		}
		applyTransition();
	}

	private void onApplyAllChanged(CompoundButton button, boolean isChecked){
		isApply2All = isChecked;
		// Re-applies only once material data has arrived.
		if (mList != null) {
			applyTransition();
		}
	}

	/**
	 * 还原
	 */
	public void reset() {
		// Restores the starting duration and tells the host, then closes; mTransition itself is
		// left unchanged.
		sortIndex = 1;
		mSortTopPosition = -1;
		selectPosition = -1;
		time = maxDuration;
		mTransitionCallback.onProgressChanged(maxDuration, isApply2All);
		mTvTime.setText(getString(R.string.long_s, df.format(maxDuration)));
		mTransitionCallback.onClose();
	}

	/**
	 * 设置初始效果及其索引
	 *
	 * @param applyIndex 当前显示的effect
	 * @param effect     对应的effect
	 */
	public void setInitialTransition(int applyIndex, Transition effect) {
		// Read in onCreate, where a null effect is replaced by a 1.0 s none transition whose
		// duration becomes maxDuration.
		this.applyIndex = applyIndex;
		mTransition = effect;
	}


	/**
	 * Runs on the main looper. For loadMessageWhat it shows group msg.arg1, reposting the same
	 * message every 1000 ms while that group is still empty. onDestroyView removes pending
	 * messages, which ends the polling.
	 */
	@SuppressLint("HandlerLeak")
	private Handler loadHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			if (what == loadMessageWhat) {
				int arg1 = msg.arg1;
				TypedItemList sort = mList.get(arg1);
				mSelectSortId = sort.getType().getId();
				mSortAdapter.setCheckedId(mSelectSortId);
				if (sort.getItems() == null || sort.getItems().size() <= 0) {
					msg = loadHandler.obtainMessage(loadMessageWhat, arg1, arg1);
					loadHandler.sendMessageDelayed(msg, 1 * 1000);
				} else {
					updateTransitionList(sort.getItems());
				}
			}
		}
	};

	/**
	 * 比较一层列表items与tag
	 * @param items  第一层元素与tag的index
	 * @param tag 当前transition的tag
	 * @return -1 代表不存在，>=0表示列表内索引
	 */
	private int indexOfTag(List<TransitionInfo> items,TransitionTagInfo tag){
		// The first matching item wins; a null list or tag yields -1.
		if(items!=null && tag!=null) {
			int count = items.size();
			for (int i = 0; i < count; i++) {
				if(matchesTag(items.get(i),tag)){
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * 指定位置获取资源
	 * @param position 索引
	 * @return 获取到的转场Transition
	 */
	private Transition loadTransitionAt(int position){
		// A file-based item that is neither typed nor built-in and whose file is missing is not
		// built. It either starts a download or toasts when checkNetworkInfo reports 0, and
		// returns null in both cases.
		TransitionInfo item = mAdapter.getItemAt(position);
		if(item!=null ){
			if(item.getType() == null && !resourceChecker.isBuiltIn(item.getName())){
				if (!item.isExistFile(getContext())) {
					int network = CoreUtils.checkNetworkInfo(getContext());
					if (network == 0) {
						onToast(R.string.please_check_network);
					} else {
						mLoader.download(getContext(), position, item);
					}
					return null;
				}
			}
			return buildTransition(item);
		}
		return null;
	}

	/**
	 * 创建一个Transition
	 */
	private Transition buildTransition(TransitionInfo item){
		// The category and item positions are passed on to createTransition along with the item.
		return TransitionManager2.getInstance().createTransition(getContext(), item, mSortTopPosition, selectPosition, mTransitionCallback.getEditor());
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mTransitionCallback = (TransitionCallback) context;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		TAG = "TransitionFragment";
		super.onCreate(savedInstanceState);
		// Paired with release() in onDestroy.
		TransitionDao.getInstance().init(getContext());
		mPageTitle = getString(R.string.transition);
		if (mAdapter == null) {
			mAdapter = new TransitionAdapter(getContext(), Glide.with(this));
		}
		// When no initial transition was supplied, a 1.0 s none transition is used, and its
		// duration seeds both maxDuration and time.
		if (mTransition == null) {
			mTransition = new Transition(TransitionType.TRANSITION_NULL);
			mTransition.setDuration(1.0f);
		}
		if (TextUtils.isEmpty(mTransition.getTitle())) {
			mTransition.setTitle(getString(R.string.none));
		}
		maxDuration = mTransition.getDuration();
		time = maxDuration;

		mLoader = new MaterialDownloadPresenter<>(getContext());
		mLoader.attach(this);
		// Results come back through onLoadStart, onSuccess and the download callbacks, since this
		// fragment is the attached callback.
		mLoader.loadMaterials(configPath, materialPath);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.vepub_fragment_transition, container, false);
		if (TextUtils.isEmpty(configPath) || TextUtils.isEmpty(materialPath)) {
			onToast(R.string.net_url_error);
			DialogUtils.dismiss();
		}
		// 初始化
		initViews();

		// A none tag yields sortIndex -1, which setList clamps to the first group.
		Object obj = mTransition.getTag();
		if (obj instanceof TransitionTagInfo) {
			sortIndex = ((TransitionTagInfo) obj).getSortId();
		} else {
			sortIndex = 1;
		}
		isRandom = false;
		((CheckBox) $(R.id.cbTransitionApplyToAll)).setChecked(false);

		mGridView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
		mGridView.setAdapter(mAdapter);
		mGridView.setListener(new ParallaxRecyclerView.ParallaxScrollListener() {

			@Override
			public void onNext() {
				mSortAdapter.moveNext();
			}

			@Override
			public void onPrevious() {
				mSortAdapter.movePrevious();
			}

			@Override
			public void onScrolled(int paramInt) {
			}
		});
		mAdapter.setListener((position, data) ->{
			onTransitionSelected(position,data);
		});
		mSort.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
		mSortAdapter = new SortAdapter(getContext(), Glide.with(this));
		mSort.setAdapter(mSortAdapter);
		// Default category position passed to buildTransition until a category is picked.
		mSortTopPosition = 1;
		mSortAdapter.setListener((position, data)->{
			onSortSelected(position,data);
		});

		return mRoot;
	}


	/**
	 * 设置网络传输所需url
	 */
	public void setUrls(String configPath, String materialPath) {
		this.configPath = configPath;
		this.materialPath = materialPath;
	}

	/**
	 * 设置重复次数
	 *
	 * @param repeat 重复次数
	 */
	public void setRepeatCount(int repeat) {
		this.repeat = repeat;
	}

	@Override
	public void onDestroy() {
		// Detaches before cancelling so a late result does not reach this fragment after teardown.
		mLoader.detach();
		mLoader.cancelRequest();
		mAdapter = null;
		super.onDestroy();
		TransitionDao.getInstance().release();
		mLoader = null;
		if (mList != null) {
			mList.clear();
			mList = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops pending retries so loadHandler stops touching views that no longer exist.
		loadHandler.removeMessages(loadMessageWhat);
		mLoader.detach();
		mLoader.cancelRequest();
	}

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

		// When shown again, the category comes from the current tag, with a sortId of 0 or less
		// falling back to 1, and then both rows are rebuilt.
		if(!hidden && mAdapter!=null) {
			if (mTransition != null) {
				TransitionTagInfo tag = (TransitionTagInfo) mTransition.getTag();
				if(tag!=null){
					int sortIndex = tag.getSortId();
					if(sortIndex <=0){
						this.sortIndex = 1;
					}else{
						this.sortIndex = sortIndex;
					}
				}
			}
			reloadView();
		}
    }

    @Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Re-attaches because onDestroyView detached the loader. If data has not arrived yet,
		// reloadView's setList returns early and onSuccess fills the rows later.
		mLoader.attach(this);
		reloadView();
	}
}
