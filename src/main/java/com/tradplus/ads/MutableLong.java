/*
 * Mutable holder for one long, read and written directly.
 */
package com.tradplus.ads;

public final class MutableLong {
  public long value;
}
