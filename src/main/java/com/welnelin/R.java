package com.welnelin;

public final class R {
    private R() {
    }
}
