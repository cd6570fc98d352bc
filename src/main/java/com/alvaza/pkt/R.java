package com.alvaza.pkt;

public final class R {
    private R() {
    }
}
