/*
 * Holds everything produced for one line of article text. Its index and text are fixed at
 * construction; the other fields start null and are filled in later. ItemFetchTask sets the sound
 * and background paths. TextImageActivityViewModel.generateScenes then derives the sound info, the
 * scene and the subtitle from those paths. toString prints every field for logging.
 */
package com.pelvovik.demo.textimage;

import com.pelvovik.whisper.ResultText;
import com.alvaza.models.Scene;

public class ItemBean {
    private String content;
    private int index;
    /**
     * Local image file; left null when no image was searched for or obtained.
     */
    private String bgPath;
    private String soundPath;
    private ResultText resultText;
    private ExtSoundInfo soundInfo;
    private Scene scene;

    /**
     * index is the line's position in the split article and is what the listener reports back on
     * completion.
     */
    public ItemBean(int index, String content) {
        this.index = index;
        this.content = content;
    }

    public String getBgPath() {
        return bgPath;
    }

    public String getContent() {
        return content;
    }

    public int getIndex() {
        return index;
    }

    public ResultText getResultText() {
        return resultText;
    }

    public Scene getScene() {
        return scene;
    }

    public ExtSoundInfo getSoundInfo() {
        return soundInfo;
    }

    public String getSoundPath() {
        return soundPath;
    }

    public void setBgPath(String bgPath) {
        this.bgPath = bgPath;
    }

    public void setResultText(ResultText resultText) {
        this.resultText = resultText;
    }

    public void setScene(Scene scene) {
        this.scene = scene;
    }

    public void setSoundInfo(ExtSoundInfo soundInfo) {
        this.soundInfo = soundInfo;
    }

    public void setSoundPath(String soundPath) {
        this.soundPath = soundPath;
    }

    @Override
    public String toString() {
        return "ItemBean{" +
                "content='" + content + '\'' +
                ", index=" + index +
                ", bg='" + bgPath + '\'' +
                ", soundPath='" + soundPath + '\'' +
                ", mScene=" + scene +
                ", mResultText=" + resultText +
                ", mSoundInfo=" + soundInfo +
                '}';
    }
}
