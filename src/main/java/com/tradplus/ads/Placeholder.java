/*
 * An empty class with no state or behavior of its own.
 */
package com.tradplus.ads;

public class Placeholder {

}
