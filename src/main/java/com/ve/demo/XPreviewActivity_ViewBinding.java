/*
 * Binds the ivAudioThumb view into XPreviewActivity: the constructor finds it in the given view,
 * which defaults to the window's decor view, and unbind() clears the field.
 */
package com.ve.demo;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class XPreviewActivity_ViewBinding implements Unbinder {
  private XPreviewActivity target;

  public XPreviewActivity_ViewBinding(XPreviewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public XPreviewActivity_ViewBinding(XPreviewActivity target, View source) {
    this.target = target;

    target.mIvAudioThumb = Utils.findRequiredViewAsType(source, R.id.ivAudioThumb, "field 'mIvAudioThumb'", ImageView.class);
  }

  @Override
  public void unbind() {
    XPreviewActivity target = this.target;
    // A second unbind() throws because target was already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvAudioThumb = null;
  }
}
