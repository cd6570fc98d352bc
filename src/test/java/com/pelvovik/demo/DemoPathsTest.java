package com.pelvovik.demo;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.lite.TestMedia;
import com.pelvovik.R;
import com.pelvovik.activity.EditActivity;
import com.pelvovik.fragment.edit.EditorPanelTest;
import com.pelvovik.fragment.edit.TransitionFragment;
import com.pelvovik.fragment.edit.TransitionRoleFragment;
import com.pelvovik.model.CollageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The editor's transition panel's role page (its global button), opened from the clip strip's join
 * or from the Edit menu's Transition with no clip current: a picture in picture over the first two
 * clips' join is cut at the join, each piece bound to the clip it plays over.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoPathsTest extends EditorPanelTest {

    @Test
    public void theRolePageBindsAPictureInPictureOverTheJoinToBothClips() throws Exception {
        EditActivity editor = editorWithAPictureInPictureOverTheJoin();
        // the join's icon on the clip strip (drawn once so that its tap areas are placed) opens the transition panel
        View strip = editor.findViewById(R.id.thumbnail);
        strip.draw(new Canvas(Bitmap.createBitmap(strip.getWidth(), strip.getHeight(), Bitmap.Config.ARGB_8888)));
        RectF join = ReflectionHelpers.<List<RectF>>getField(strip, "transitionRects").get(0);
        long now = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, join.centerX(), join.centerY(), 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, join.centerX(), join.centerY(), 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        bindsItCutAtTheJoin(editor, shown(editor.getSupportFragmentManager(), TransitionFragment.class));
    }

    @Test
    public void theRolePageOpenedFromTheEditMenuBindsAroundTheJoinAfterTheClipUnderThePlayhead() throws Exception {
        EditActivity editor = editorWithAPictureInPictureOverTheJoin();
        // the Edit menu's Transition with no clip current is the transition after the clip under the playhead (the first)
        bindsItCutAtTheJoin(editor, click(editor, TransitionFragment.class, R.id.rb_edit, R.id.btn_transition));
    }

    /** The editor on two 2 s clips with a picture in picture from 1.5 s to 2.5 s, over their join. */
    private EditActivity editorWithAPictureInPictureOverTheJoin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EditActivity editor = openEditor(TestMedia.mp4(new File(app.getFilesDir(), "clip.mp4"), 320, 240, 2000, true), 2);
        CollageInfo pip = new CollageInfo(new MediaObject(editor, TestMedia.mp4(folder.newFile("pip.mp4"), 320, 240, 2000, true)
                .getAbsolutePath()), null, null);
        pip.updateLineTime(1.5f, 2.5f);
        editor.getParamHandler().addCollageWithUi(pip, false);
        return editor;
    }

    /** The transition panel's Global, then its role page's Bind: the picture in picture is cut at the join, a piece on each clip. */
    private static void bindsItCutAtTheJoin(EditActivity editor, TransitionFragment panel) throws Exception {
        panel.getView().findViewById(R.id.btnGlobal).performClick();
        ShadowLooper.idleMainLooper();
        TransitionRoleFragment roles = shown(panel.getChildFragmentManager(), TransitionRoleFragment.class);
        roles.getView().findViewById(R.id.btn_role).performClick();

        ArrayList<CollageInfo> pieces = editor.getParamHandler().getCollages();
        waitFor(() -> pieces.size() == 2 && pieces.get(0).isBindScene() && pieces.get(1).isBindScene());
        Scene first = editor.getSceneList().get(0);
        Scene second = editor.getSceneList().get(1);
        CollageInfo onFirst = pieces.get(0).getBindScene() == first ? pieces.get(0) : pieces.get(1);
        CollageInfo onSecond = pieces.get(0).getBindScene() == first ? pieces.get(1) : pieces.get(0);
        assertEquals(second, onSecond.getBindScene());
        // cut at the join (2 s): 1.5 s to 2 s over the first clip, 2 s to 2.5 s over the second
        assertEquals(1500, onFirst.getStart(), 20);
        assertEquals(2000, onFirst.getEnd(), 20);
        assertEquals(2000, onSecond.getStart(), 20);
        assertEquals(2500, onSecond.getEnd(), 20);
    }
}
