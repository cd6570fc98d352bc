/*
 * Each test starts with a fake store. A package is installed under the store app's name, and one
 * yearly subscription is set on BillingClient's test hook, which @After clears so later tests see
 * no products. Every test opens VipActivity and idles the main looper so the billing answer
 * reaches the screen. It then acts on the plans, on the links inside the vipMsg text, or on the
 * promo video's mute button. It reads toasts, the VipManager singleton and started intents. For
 * the video, the test prepares a shadow MediaPlayer itself and hands it to the VideoView's
 * prepared listener, as the view would.
 */
package com.ve.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.synerel.VipManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/**
 * The VIP screen shows the store's plans; buying one from a store that sells nothing leaves the
 * user without VIP and says the purchase failed, and restore says there is nothing to restore. Its
 * mute button silences the promo video and brings its sound back.
 */
@RunWith(RobolectricTestRunner.class)
public class VipActivityTest {

    @Before
    public void storeWithAYearPlan() throws Exception {
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        // Installing a bare PackageInfo makes the package manager report the store app's package
        // as present on the device.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playStore);
        // The product is one subscription with one offer whose single pricing phase is "$9.99" per
        // "P1Y". The screen must render these as "$9.99 / year".
        BillingClient.setProductsForTest(Collections.singletonList(new ProductDetails(
                "{\"productId\":\"pid_vlever_1_year\",\"type\":\"subs\",\"title\":\"Year\",\"subscriptionOfferDetails\":"
                        + "[{\"offerIdToken\":\"o1\",\"pricingPhases\":[{\"formattedPrice\":\"$9.99\",\"billingPeriod\":\"P1Y\","
                        + "\"billingCycleCount\":0,\"recurrenceMode\":1}]}]}")));
    }

    @After
    public void emptyStore() {
        // Null empties the static test product list, so the next test class does not inherit this
        // plan.
        BillingClient.setProductsForTest(null);
    }

    @Test
    public void buyingFromAnUnpaidStoreFails() {
        VipActivity activity = Robolectric.buildActivity(VipActivity.class).setup().get();
        // The product query answers through posted main-looper work. Without this idle the plans
        // would still be hidden and the price unset.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vipPlans).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.vipActiveText).getVisibility());
        // The price text joins formattedPrice with the period, so "P1Y" reads as "year".
        assertEquals("$9.99 / year", ((TextView) activity.findViewById(R.id.vipYearPrice)).getText().toString());

        activity.findViewById(R.id.vipYear).performClick();
        // The year plan is selected first and then bought. The idle after it runs the purchase
        // callback, which here must end in the buy_failed toast with VIP still off and the screen
        // still open.
        activity.findViewById(R.id.vipBuy).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.buy_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(VipManager.getInstance().isVip());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void eachAgreementLinkOpensThePageItNames() {
        VipActivity activity = Robolectric.buildActivity(VipActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = activity.findViewById(R.id.vipMsg);
        Spanned text = (Spanned) message.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The spans are sorted by where they start so indexes follow reading order: 0 and 1 are
        // the two agreement links and 2 is restore.
        Arrays.sort(links, (a, b) -> text.getSpanStart(a) - text.getSpanStart(b));

        // Each click records exactly one started intent, and getNextStartedActivity consumes it,
        // so each pass reads the intent of its own link.
        for (int i = 0; i < 2; i++) {
            links[i].onClick(message);
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(UserAgreementActivity.class.getName(), opened.getComponent().getClassName());
            UserAgreementActivity page = Robolectric.buildActivity(UserAgreementActivity.class, opened).setup().get();
            // The link's own text, with surrounding spaces trimmed, must equal the opened page's
            // title, so each link opens the page it names.
            String label = text.subSequence(text.getSpanStart(links[i]), text.getSpanEnd(links[i])).toString().trim();
            assertEquals(label, ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
        }
    }

    @Test
    public void restoreWithNothingBoughtSaysThereIsNothingToRestore() {
        VipActivity activity = Robolectric.buildActivity(VipActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = activity.findViewById(R.id.vipMsg);
        Spanned text = (Spanned) message.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        Arrays.sort(links, (a, b) -> text.getSpanStart(a) - text.getSpanStart(b));

        // The third link in reading order is restore. The idle runs its query for past purchases.
        links[2].onClick(message);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.restore_success_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(VipManager.getInstance().isVip());
        // A failed restore starts nothing, so the queue of started intents is empty.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void muteSilencesThePromoVideoAndATapMoreBringsItsSoundBack() throws Exception {
        VipActivity activity = Robolectric.buildActivity(VipActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the promo video prepared, as the platform's player reports it
        String promo = new File(activity.getCacheDir(), "vip.mp4").getAbsolutePath();
        // This registers an 8000 ms clip with zero preparation delay for the promo path, so
        // prepare() below completes at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(promo), new ShadowMediaPlayer.MediaInfo(8000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(promo);
        player.prepare();
        // The listener the activity set on the VideoView gets this player directly, so the mute
        // taps below act on it.
        shadowOf((VideoView) activity.findViewById(R.id.vipVideo)).getOnPreparedListener().onPrepared(player);
        ImageView mute = activity.findViewById(R.id.vipMute);

        mute.performClick();
        // Muting sets both channels to exactly 0, with a zero tolerance.
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        assertEquals(0f, shadowOf(player).getRightVolume(), 0f);
        // The icon is checked through the resource id its drawable was created from: the mute
        // image after the first tap, buy_music_original_n after the second.
        assertEquals(R.drawable.buy_music_original_mute, shadowOf(mute.getDrawable()).getCreatedFromResId());

        mute.performClick();
        // A second tap restores full volume, 1 on both channels.
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0f);
        assertEquals(1f, shadowOf(player).getRightVolume(), 0f);
        assertEquals(R.drawable.buy_music_original_n, shadowOf(mute.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aMutedPromoStaysSilentWhenItsPlayerIsPreparedAgain() throws Exception {
        VipActivity activity = Robolectric.buildActivity(VipActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String promo = new File(activity.getCacheDir(), "vip.mp4").getAbsolutePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(promo), new ShadowMediaPlayer.MediaInfo(8000, 0));
        // The listener is captured once and given both players, as a VideoView reuses its listener
        // when it prepares again.
        MediaPlayer.OnPreparedListener prepared = shadowOf((VideoView) activity.findViewById(R.id.vipVideo)).getOnPreparedListener();
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(promo);
        player.prepare();
        prepared.onPrepared(player);
        activity.findViewById(R.id.vipMute).performClick();

        // back from the background the video view plays through a new player, at full volume
        MediaPlayer again = new MediaPlayer();
        again.setDataSource(promo);
        again.prepare();
        // Starting the new player at full volume shows that the listener itself applies the saved
        // muted state; the player carries none over.
        again.setVolume(1f, 1f);
        prepared.onPrepared(again);
        assertEquals(0f, shadowOf(again).getLeftVolume(), 0f);
        assertEquals(0f, shadowOf(again).getRightVolume(), 0f);
    }
}
