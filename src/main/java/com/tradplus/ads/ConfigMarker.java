/*
 * Declares an empty marker interface with no methods or constants.
 */
package com.tradplus.ads;

public interface ConfigMarker {
}
