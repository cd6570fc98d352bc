/*
 * Connects LanguageActivity's view fields and its back-button click to the inflated layout, and
 * undoes that on unbind. The constructor looks up each view by id and fails with an exception if
 * one is missing or of the wrong type. It routes ivLeft clicks through a debouncing listener to
 * onViewClicked. unbind clears the fields and the listener and may be called only once.
 */
package com.ve.demo;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LanguageActivity_ViewBinding implements Unbinder {
  private LanguageActivity target;

  private View ivLeftView;

  public LanguageActivity_ViewBinding(LanguageActivity target) {
    // Uses the window's decor view as the root, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public LanguageActivity_ViewBinding(final LanguageActivity target, View source) {
    this.target = target;

    target.mRbSys = Utils.findRequiredViewAsType(source, R.id.rbSys, "field 'mRbSys'", RadioButton.class);
    target.mRbSize1 = Utils.findRequiredViewAsType(source, R.id.rbSize_1, "field 'mRbSize1'", RadioButton.class);
    target.mRbSize2 = Utils.findRequiredViewAsType(source, R.id.rbSize_2, "field 'mRbSize2'", RadioButton.class);
    target.mLanguageRG = Utils.findRequiredViewAsType(source, R.id.languageRG, "field 'mLanguageRG'", RadioGroup.class);
    View view;
    view = Utils.findRequiredView(source, R.id.ivLeft, "field 'mIvLeft' and method 'onViewClicked'");
    target.mIvLeft = Utils.castView(view, R.id.ivLeft, "field 'mIvLeft'", ImageView.class);
    ivLeftView = view;
    // The debouncing listener drops a click that follows too closely on one already handled, so a
    // double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'mTvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    LanguageActivity target = this.target;
    // A second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRbSys = null;
    target.mRbSize1 = null;
    target.mRbSize2 = null;
    target.mLanguageRG = null;
    target.mIvLeft = null;
    target.mTvTitle = null;

    ivLeftView.setOnClickListener(null);
    ivLeftView = null;
  }
}
