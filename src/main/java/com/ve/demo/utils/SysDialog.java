/*
 * Shows a view built by the caller in a dialog docked to the bottom of the screen, using the
 * sysBottomDialog style and stretching the view across the window.
 */
package com.ve.demo.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.ve.demo.R;

public class SysDialog {
  /**
   * Shows the dialog at once and returns it so the caller can dismiss it later.
   */
  public static Dialog showBottomPopDialog(Context context, View view) {
    CustomViewDialog customViewDialog = new CustomViewDialog(context, view);
    customViewDialog.show();

    return customViewDialog;
  }

  static class CustomViewDialog extends Dialog {

    private Context context;
    private View view;

    public CustomViewDialog(Context context, View view) {
      super(context, R.style.sysBottomDialog);
      this.context = context;
      this.view = view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      // A minimum width of 10000 px makes the view ask for more width than any screen has, so it
      // takes all the width the window allows.
      view.setMinimumWidth(10000);
      setContentView(view);

      //获得window窗口的属性
      android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
      //设置dialog的位置在底部
      params.gravity = Gravity.BOTTOM;
      //将属性设置给窗体
      onWindowAttributesChanged(params);
    }
  }
}
