package com.alvaza.keyword;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

/**
 * The words a text-to-picture item searches pictures by: the most frequent first.
 */
public class KeyWordExtractorTest {

    @Test
    public void mostFrequentWordsFirst() {
        assertEquals(Arrays.asList("sea", "blue", "sky"),
                KeyWordExtractor.onSegment(null, "Blue sky, the sea; sea and a SEA. Blue!").subList(0, 3));
        assertEquals(Arrays.asList("大海", "海边"), KeyWordExtractor.onSegment(null, "大海，海边的大海").subList(0, 2));
    }
}
