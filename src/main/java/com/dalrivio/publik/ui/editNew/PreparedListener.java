/*
 * Callback that VideoComposer.prepareAsync invokes once its video build has ended.
 */
package com.dalrivio.publik.ui.editNew;

public interface PreparedListener {
    void prepared();
}
