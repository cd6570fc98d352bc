/*
 * Declares no methods; it serves only as a marker type.
 */
package com.pelvovik.listener;

public interface MarkerListener {
}
