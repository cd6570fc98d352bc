/*
 * Wraps an AbstractZipEntryStream through WrappedInputStream without adding any behaviour.
 */
package com.tradplus.ads;

class ShapeKeyframeAnimation extends WrappedInputStream {

  public ShapeKeyframeAnimation(AbstractZipEntryStream input) {
    super(input);
  }

}
