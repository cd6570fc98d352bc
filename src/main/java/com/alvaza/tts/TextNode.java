package com.alvaza.tts;

/**
 * A word of synthesized speech and when it is spoken, in 100 ns units from the audio's start.
 */
public class TextNode {
    private final long start;
    private final String text;

    public TextNode(long start, String text) {
        this.start = start;
        this.text = text;
    }

    public long getStart() {
        return start;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return "TextNode{" + start + ", '" + text + "'}";
    }
}
