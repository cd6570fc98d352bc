/*
 * Non-cancelable dialog that lists recordings in a RecyclerView so the user can pick one;
 * confirming passes the checked item's path to an OnMoveListener. show builds the dialog, sets the
 * listener, copies the files and shows it. onCreate then inflates the layout, fills the adapter
 * and wires both buttons.
 */
package com.tradplus.ads;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.demo.recorder.adapter.MoveFileAdapter;
import com.pelvovik.demo.recorder.bean.RecordAudioInfo;
import com.pelvovik.listener.GenericCallback;

import java.util.ArrayList;

public class MoveFileDialog extends Dialog {

    private RecyclerView recyclerView;
    private MoveFileAdapter adapter;
    private Activity activity;
    private OnMoveListener listener;
    private ArrayList<RecordAudioInfo> files = new ArrayList<>();

    public MoveFileDialog(@NonNull Activity activity) {
        super(activity);
        this.activity = activity;
    }

    private void onSureClicked(View v) {
        int position = adapter.getChecked();
        // A negative checked position means nothing was picked, so confirming only dismisses the
        // dialog.
        if (position >= 0) {
            RecordAudioInfo info = files.get(position);
            listener.onPathChosen(info.getPath());
        }
        MoveFileDialog.this.dismiss();
    }

    private void onCancelClicked(View v) {
        MoveFileDialog.this.dismiss();
    }

    public static void show(Activity activity, ArrayList<RecordAudioInfo> files, OnMoveListener listener) {
        MoveFileDialog dialog = new MoveFileDialog(activity);
        dialog.listener = listener;
        // Back presses and outside taps don't close the dialog, which leaves the two buttons as
        // the only way out.
        dialog.setCancelable(false);
        // The files must be added before dialog.show(), because onCreate runs during the first
        // show and hands this list to the adapter.
        dialog.files.addAll(files);
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vemultitrack_move_file);
        ((TextView)findViewById(R.id.tv_title)).setText("移动到");
        recyclerView = findViewById(R.id.rc_file);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        adapter = new MoveFileAdapter();
        adapter.setData(files);
        recyclerView.setAdapter(adapter);
        adapter.setListener(new GenericCallback() {
            @Override
            public void onIndexed(int index, Object extension) {
            }
        });
        findViewById(R.id.tv_sure).setOnClickListener(this::onSureClicked);
        findViewById(R.id.tv_cancel).setOnClickListener(this::onCancelClicked);
        Window window = getWindow();
        // Transparent background, full width, content height, centered on screen.
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
    }

    public interface OnMoveListener {
        void onPathChosen(String path);
    }
}
