package com.tradplus.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * A sentence of the text to read out (up to its pause mark) and the pieces it is split into for
 * the speech engine, in reading order.
 */
public class SpeechSegment {
    private final String text;
    private final List<SpeechPiece> pieces = new ArrayList<>();

    public SpeechSegment(String text) {
        this.text = text;
    }

    public void addPiece(SpeechPiece piece) {
        pieces.add(piece);
    }

    public List<SpeechPiece> getPieces() {
        return pieces;
    }

    public String getText() {
        return text;
    }
}
