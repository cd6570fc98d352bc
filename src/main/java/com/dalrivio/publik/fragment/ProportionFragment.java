/*
 * Lets the user pick a frame aspect ratio from six buttons, one of which means "original" (ratio
 * 0). Each click highlights one button, writes its ratio into the mix factor provider and restarts
 * the preview from progress 0. When the view opens, the stored ratio is mapped back to a button
 * id, and that button is clicked 100 ms later so the current choice is shown and applied. The host
 * activity must implement both EditorHost and ConfigProvider.
 */
package com.dalrivio.publik.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalrivio.publik.EditorHost;
import com.dalrivio.publik.R;
import com.dalrivio.publik.utils.ConfigProvider;
import com.dalrivio.publik.utils.PreviewController;

/**
 * 画面比例
 */

public class ProportionFragment extends BaseFragment {

	private EditorHost editorHost;
	private boolean isInit;
	private ConfigProvider settingsProvider;
	private EditPanelListener callback;
	private RadioGroup radioGroup;
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			changeProportionId(id);
		}
	};
	/**
	 * Button to click when the view opens and when the user cancels; starts at the original-ratio
	 * button.
	 */
	private int selectId = R.id.rbProportionOri;

	/**
	 * Maps a stored ratio back to its button by exact float equality. This works because
	 * changeProportionId stores the same float expressions, so 16 / 9f read back compares equal.
	 * Any other value, such as 1.5, falls back to the original-ratio button.
	 */
	private void initCheckId(float asp) {
		// 设置默认画面比列
		if (asp == 0) {
			selectId = R.id.rbProportionOri;
		} else if (asp == 1) {
			selectId = R.id.rbProportion1x1;
		} else if (asp == 16 / 9f) {
			selectId = R.id.rbProportion169;
		} else if (asp == 9 / 16f) {
			selectId = R.id.rbProportion916;
		} else if (asp == 3 / 4f) {
			selectId = R.id.rbProportion34;
		} else if (asp == 4 / 3f) {
			selectId = R.id.rbProportion43;
		} else {
			selectId = R.id.rbProportionOri;
		}
	}

	private Runnable enableGroup = new Runnable() {
		@Override
		public void run() {
			radioGroup.setEnabled(true);
		}
	};

	/**
	 * Highlights only the pressed button, using the selected state rather than the checked state,
	 * and saves its ratio. An id outside the six leaves asp at 0, meaning the original ratio.
	 */
	private void changeProportionId(int id) {
		clearChecked();
		float asp = 0;
		if (id == R.id.rbProportionOri) {
			$(R.id.rbProportionOri).setSelected(true);
			asp = 0;
		} else if (id == R.id.rbProportion1x1) {
			$(R.id.rbProportion1x1).setSelected(true);
			asp = 1;
		} else if (id == R.id.rbProportion169) {
			$(R.id.rbProportion169).setSelected(true);
			asp = 16 / 9f;
		} else if (id == R.id.rbProportion916) {
			$(R.id.rbProportion916).setSelected(true);
			asp = 9 / 16f;
		} else if (id == R.id.rbProportion34) {
			$(R.id.rbProportion34).setSelected(true);
			asp = 3 / 4f;
		} else if (id == R.id.rbProportion43) {
			$(R.id.rbProportion43).setSelected(true);
			asp = 4 / 3f;
		}
		settingsProvider.getMixFactorProvider().setProportionAsp(asp);
		// Seeks the preview to the start before refreshing, so playback restarts under the new
		// ratio.
		PreviewController.getInstance().setProgress(0);
		PreviewController.refresh();
	}

	private void clearChecked() {
		$(R.id.rbProportionOri).setSelected(false);
		$(R.id.rbProportion1x1).setSelected(false);
		$(R.id.rbProportion169).setSelected(false);
		$(R.id.rbProportion916).setSelected(false);
		$(R.id.rbProportion34).setSelected(false);
		$(R.id.rbProportion43).setSelected(false);
	}

	/**
	 * Runs from onCreateView after the layout is assigned to view, so every lookup here finds its
	 * widget.
	 */
	private void initView() {
		isInit = true;
		radioGroup = $(R.id.rgProportionLine1);

		TextView tvTitle = $(R.id.tvBottomTitle);
		tvTitle.setText(R.string.more_orientation);
		$(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The group's checked id becomes the value that a later cancel or reopen clicks.
				selectId = radioGroup.getCheckedRadioButtonId();
				editorHost.onSure();
				if (callback != null)
					callback.onEditFinished();
			}
		});
		$(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCancel();
			}
		});
		// Must run before the delayed click is posted, because that click reads selectId.
		initCheckId(settingsProvider.getMixFactorProvider().getProportionAsp());

		$(R.id.rbProportionOri).setOnClickListener(onClickListener);
		$(R.id.rbProportion1x1).setOnClickListener(onClickListener);
		$(R.id.rbProportion169).setOnClickListener(onClickListener);
		$(R.id.rbProportion916).setOnClickListener(onClickListener);
		$(R.id.rbProportion34).setOnClickListener(onClickListener);
		$(R.id.rbProportion43).setOnClickListener(onClickListener);

		// The 100 ms post runs the click after onCreateView has returned, which re-applies the
		// stored ratio and resets the preview.
		radioGroup.postDelayed(new Runnable() {
			@Override
			public void run() {
				$(selectId).performClick();
			}
		}, 100);
	}

	/**
	 * Clicking the saved button writes its ratio back and refreshes the preview, which undoes any
	 * unconfirmed change before returning to the host.
	 */
	public void onCancel() {
		$(selectId).performClick();
		editorHost.onBack();
		if (callback != null)
			callback.onEditFinished();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Both casts throw ClassCastException if the host activity lacks either interface.
		editorHost = (EditorHost) context;
		settingsProvider = (ConfigProvider) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.vepub_fragment_proportion, container, false);
		initView();
		return view;
	}

}
