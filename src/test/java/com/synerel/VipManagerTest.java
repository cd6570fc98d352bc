/*
 * Checks that the VIP flag follows the purchases the billing client reports. Each test seeds the
 * subscription list and runs syncWithBilling. It then reads VipManager and AppConfig. The
 * after-hook resets the list and recycles the VipManager singleton.
 */
package com.synerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.synerel.utils.AppConfiguration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/**
 * The VIP state follows what billing reports: nothing bought, no VIP; a purchase the test puts
 * into the store, VIP; a pending one, no VIP.
 */
@RunWith(RobolectricTestRunner.class)
public class VipManagerTest {

    /**
     * Runs after every test, so the next test starts with the seeded list reset and a recycled
     * VipManager singleton.
     */
    @After
    public void clearStore() {
        BillingClient.setPurchasesForTest(BillingClient.SkuType.SUBS, null);
        VipManager.getInstance().recycle();
    }

    private void syncWithBilling() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FunctionManager.getInstance().updateToken(activity);
        // Idles the main looper so that any work updateToken posted there runs before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unpaidIsNoVip() {
        syncWithBilling();
        assertFalse(VipManager.getInstance().isVip());
        assertFalse(AppConfig.isVip());
    }

    @Test
    public void purchasedSubscriptionIsVipAndSaved() throws Exception {
        // Seeds one purchase whose JSON has a product id, token, purchase state and acknowledged
        // flag. The test expects that id saved in AppConfiguration's sub list and one entry in the
        // subscription purchase history.
        BillingClient.setPurchasesForTest(BillingClient.SkuType.SUBS, Collections.singletonList(new Purchase(
                "{\"productId\":\"pid_vlever_1_year\",\"purchaseToken\":\"t1\",\"purchaseState\":0,\"acknowledged\":true}", "")));
        syncWithBilling();
        assertTrue(AppConfig.isVip());
        assertEquals(Collections.singletonList("pid_vlever_1_year"), AppConfiguration.getSubList());
        assertEquals(1, FunctionManager.getInstance().getPurchaseHistoryAsyncSubs().size());
    }

    @Test
    public void pendingPurchaseIsNoVip() throws Exception {
        // The flow is the same as above, but the purchase has a different purchaseState and no
        // acknowledged flag. The test expects this state not to grant VIP.
        BillingClient.setPurchasesForTest(BillingClient.SkuType.SUBS, Arrays.asList(new Purchase(
                "{\"productId\":\"pid_vlever_1_month\",\"purchaseToken\":\"t2\",\"purchaseState\":4}", "")));
        syncWithBilling();
        assertFalse(AppConfig.isVip());
    }
}
