package com.tradplus.ads;

import com.alvaza.tts.TextNode;

import java.util.List;

/**
 * One piece of a text read out by the speech engine: its text, the number of characters it stands
 * for in the edited text (line padding included), the pause after it, and once synthesized its
 * audio file and word timings. Its start and end on the read-out timeline are set by the player
 * that lines the pieces up.
 */
public class SpeechPiece {
    private final String text;
    private final int length;
    private final float pause;
    private String audioPath;
    private List<TextNode> textNodes;
    private float startTime;
    private float endTime;

    public SpeechPiece(String text, int length, float pause) {
        this.text = text;
        this.length = length;
        this.pause = pause;
    }

    public String getText() {
        return text;
    }

    public int getLength() {
        return length;
    }

    /**
     * @return the pause after the piece, in seconds
     */
    public float getPause() {
        return pause;
    }

    /**
     * @return the synthesized audio file, or null before synthesis
     */
    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    /**
     * @return the word timings the engine reported, or null before synthesis
     */
    public List<TextNode> getTextNodes() {
        return textNodes;
    }

    public void setTextNodes(List<TextNode> textNodes) {
        this.textNodes = textNodes;
    }

    /**
     * @return where the piece starts on the read-out timeline, in seconds
     */
    public float getStartTime() {
        return startTime;
    }

    public void setStartTime(float startTime) {
        this.startTime = startTime;
    }

    /**
     * @return where the piece ends on the read-out timeline, in seconds (0 until it is placed)
     */
    public float getEndTime() {
        return endTime;
    }

    public void setEndTime(float endTime) {
        this.endTime = endTime;
    }
}
