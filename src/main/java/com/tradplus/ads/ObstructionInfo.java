/*
 * Read-only holder that pairs an obstruction's owner view with its vendor URL, description and
 * FriendlyObstructionPurpose from the Open Measurement library, and it exposes only getters.
 */
package com.tradplus.ads;

import com.iab.omid.library.vungle.adsession.FriendlyObstructionPurpose;

public class ObstructionInfo {
    private ObstructionView owner;
    private String vendorUrl;
    private String description;
    private FriendlyObstructionPurpose purpose;

    public String getDescription() {
        return description;
    }

    public FriendlyObstructionPurpose getPurpose() {
        return purpose;
    }

    public ObstructionView getOwner() {

        return owner;
    }

    public String getVendorUrl() {
        return vendorUrl;
    }
}
