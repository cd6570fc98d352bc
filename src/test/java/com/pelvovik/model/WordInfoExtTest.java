package com.pelvovik.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.os.Parcel;

import com.alvaza.models.Scene;
import com.alvaza.models.caption.CaptionItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A text of the editor as a draft keeps it and as the timeline moves it. */
@RunWith(RobolectricTestRunner.class)
public class WordInfoExtTest {

    @Test
    public void textSurvivesADraftWithItsTimeBindingAndAnimations() {
        WordInfoExt text = new WordInfoExt();
        text.initDefault("Hello", "Type here", 0, false);
        text.setTimeline(1000, 4000);
        text.setShowRectF(new RectF(0.2f, 0.4f, 0.8f, 0.5f));
        text.setAngle(15);
        AnimInfo in = new AnimInfo(AnimInfo.TYPE_IN, 0.5f);
        text.setAnim(in, null, null);
        Scene scene = new Scene();
        scene.identifier = "scene-1";
        text.setApplyScene(scene, false);
        // Everything moves by 1.5 s, as the editor does when a cover is put before the video.
        text.offset(1.5f);
        assertEquals(2500, text.getStart());
        assertEquals(3000, text.getDuration());

        Parcel parcel = Parcel.obtain();
        text.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        WordInfoExt back = WordInfoExt.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("Hello", back.getText());
        assertEquals("Type here", back.getHintText());
        assertEquals(5500, back.getEnd());
        assertEquals(15f, back.getAngle(), 1e-4);
        assertEquals(0.8f, back.getShowRectF().right, 1e-4);
        // The binding outlives the scene object; the restorer binds it again by identifier.
        assertTrue(back.isBindScene());
        assertEquals("scene-1", back.getIdentifierScene());
        // A restored text's animations are handed back for download.
        assertNotNull(back.getRecoverInAnim());
        assertNull(back.getRecoverOutAnim());
        assertEquals(text.getId(), back.copy().getId());
    }

    @Test
    public void aLabelsExitAnimationIsGoneOnceTheLabelsAnimationsAreReset() {
        WordInfoExt text = new WordInfoExt();
        text.initDefault("Hello", "Type here", 0, false);
        AnimInfo out = new AnimInfo(AnimInfo.TYPE_OUT, 0.5f);
        out.setAnimId(7);
        text.setAdvanceAnim(0, out);
        CaptionItem label = text.getCaption().getCaptionAll().get(0);
        assertEquals(7, label.getAnimationId(CaptionItem.ANIM_OUT));

        // what the text panel does before it puts back the labels' animations it keeps
        text.resetAdvanceAnim();
        assertEquals(0, label.getAnimationId(CaptionItem.ANIM_OUT));
    }
}
