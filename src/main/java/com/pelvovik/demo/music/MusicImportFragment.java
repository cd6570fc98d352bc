/*
 * Shows a text field and a button; pressing the button reads the entered text and shows a long
 * toast, one message when the field is empty and another otherwise. bindViews calls neither
 * initRecycler nor initLoading, so the inherited list members stay unset.
 */
package com.pelvovik.demo.music;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvovik.R;

public class MusicImportFragment extends MusicBaseFragment {
  private EditText uriInput;

  public static MusicImportFragment newInstance() {
    return new MusicImportFragment();
  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_music_import;
  }

  @Override
  public void bindViews(View contentView) {
    uriInput =
        (EditText)
            $(
                R.id.editUri);
    $(R.id.btnDownload)
        .setOnClickListener(
            view -> {
              onDownloadClick(view);
            });
  }

  private void onDownloadClick(View view) {
    String uri = uriInput.getText().toString();
    if (TextUtils.isEmpty(uri)) {
      Toast.makeText(getContext(), "请输入音乐地址", Toast.LENGTH_LONG).show();
    } else {
      Toast.makeText(getContext(), "未实现下载", Toast.LENGTH_LONG).show();
    }
  }
}
