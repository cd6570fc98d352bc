/*
 * Checks that EditHistory records an added sound as one undo step and records nothing while
 * recording is suppressed. EditHistory is a per-application singleton. The test first turns
 * recording on and undoes every existing step so it starts from an empty stack.
 */
package com.tradplus.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.pelvovik.model.SoundInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The editor's undo history: each change is a step with its label and data, except while the
 * panels suppress recording.
 */
@RunWith(RobolectricTestRunner.class)
public class EditHistoryTest {

    @Test
    public void changesBecomeStepsUnlessSuppressed() {
        Application app = RuntimeEnvironment.getApplication();
        EditHistory history = EditHistory.getInstance(app);
        history.setSuppressRecord(false);
        // Empties any undo stack left by earlier use of the shared singleton.
        while (history.peekUndo() != null) {
            history.undo();
        }
        SoundInfo sound = new SoundInfo();
        sound.setId(7);

        history.addSound(sound);

        EditOperation step = history.peekUndo();
        // The step's type must be 32 and its label addLabel, with the added sound as its only
        // data.
        assertEquals(32, step.getType());
        assertEquals(EditHistory.addLabel, step.getLabel());
        assertEquals(1, step.getData().size());
        assertEquals(1, history.getSounds().size());

        // While recording is suppressed the removal still takes effect but adds no step. The add
        // stays on top, and one undo empties the stack.
        history.setSuppressRecord(true);
        history.removeSound(sound);
        history.setSuppressRecord(false);

        assertEquals(0, history.getSounds().size());
        assertEquals(step, history.peekUndo());
        history.undo();
        assertNull(history.peekUndo());
    }
}
