/*
 * Deprecated class whose single static method does nothing.
 */
package com.dalrivio.lite.aetemplate;

@Deprecated
public class LegacyStub {
    public static void noOp() {
    }
}
