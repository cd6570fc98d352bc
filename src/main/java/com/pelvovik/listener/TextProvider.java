/*
 * Supplies one String on request through getText.
 */
package com.pelvovik.listener;

public interface TextProvider {
    String getText();
}
