/*
 * Callback for the chosen Music; MusicPanel passes null when the choice is cleared.
 */
package com.dalrivio.camera.fragment;

import com.alvaza.Music;

public interface MusicSelectListener {
    void onMusicSelected(Music music);
}
