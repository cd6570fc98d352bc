/*
 * String route constants built by joining a group prefix to a name, e.g. "/xpp/" + "vip" gives
 * "/xpp/vip".
 */
package com.synerel.interfaces;

public final class RoutePath {

    private static final String Group1 = "/uisdk/";
    private static final String Group2 = "/xpp/";

    public static final String EXPORT_PATH = Group1 + "export";

    public static String getVipPath(){
        return Group2 + "vip";
    }
    public static final String VIP_PATH = Group2 + "vip";
}
