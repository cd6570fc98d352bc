package com.tradplus.ads;

/**
 * Hands a list the search word its items are marked with.
 */
public interface KeywordProvider {
    String getKeyword();
}
