/*
 * Deprecated class whose only member is an empty static method.
 */
package com.tradplus.ads;

@Deprecated
public class DeprecatedStub {

    public static void placeholder() {
    }
}
