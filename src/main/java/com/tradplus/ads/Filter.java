package com.tradplus.ads;

import androidx.annotation.Nullable;

/** Represents a filter for the provided class. */
public interface Filter {

  /** Returns true if the given object is matched as spec'd by the implementation. */
  boolean matches(@Nullable Object data);
}
