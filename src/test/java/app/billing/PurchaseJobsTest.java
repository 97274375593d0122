/*
 * Robolectric tests that drive the app's own screens against StandInBillingService, which start
 * installs before launching; a test needing other store behaviour replaces the store field before
 * calling start. assertUnpaid checks both the stored adRemoved preference and
 * billingManager.state, showing counts visible dialogs containing a message, and waitForText polls
 * for short-lived text such as a snackbar. Purchase tests read store.buyRequests to tell whether
 * the store was asked at all, and the Retry steps check that failure dialogs do not pile up.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.music.ui.ThemeFragment;
import app.playlist2.FileUtils;

import com.bridania.xdplayer.activities.FileExplorerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import player.videoplayer.xdplayer.Device;
import player.videoplayer.xdplayer.R;
import standin.billing.StandInBillingService;

/**
 * Buying "remove ads", restoring purchases and unlocking a theme, from the screens that offer
 * them, against the stand-in store: the product is listed, nothing is owned, a purchase is
 * refused. Every path must end unpaid and say so; a paid state comes only from a test's store.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest {
    private final Device device = new Device();
    /**
     * Not final: tests swap in a subclass before start, which installs whichever instance is
     * current.
     */
    private StandInBillingService store = new StandInBillingService();
    private FileExplorerActivity explorer;

    @Before
    public void grantStorage() {
        Device.allowStorage();
    }

    private void start() {
        // Installed before launchApp so the explorer's billing client finds this store while the
        // app starts.
        Device.installStore(store);
        Activity top = device.launchApp();
        explorer = (FileExplorerActivity) top;
    }

    private void openSettings() {
        // Opens Settings through its options menu item, and settle runs the pending work before
        // the Premium section is checked.
        shadowOf(explorer).clickMenuItem(R.id.setting);
        device.settle();
        assertTrue(device.texts().toString(), device.texts().contains("Premium"));
    }

    private void assertUnpaid() {
        // Both the persisted preference and the live billing state are checked, so neither may
        // report the purchase.
        assertFalse(FileUtils.getPrefBoolean("adRemoved", false));
        assertFalse(explorer.billingManager.state.adRemoved);
    }

    @Test
    public void buyFromSettingsEndsUnpaidWithTheFailureDialog() {
        start();
        assertTrue(explorer.billingManager.state.connected);
        openSettings();
        device.tap("Remove ads");
        // The VIP dialog offers the product at the store's price.
        device.tap("Remove ads for " + StandInBillingService.PRICE);
        // Exactly one buy request, for the ad-free product id, shows the tap reached the store
        // instead of failing inside the app.
        assertEquals(Collections.singletonList(PurchaseController.ACTIVE_SUB_ADFREE), store.buyRequests);
        List<String> texts = device.texts();
        assertTrue(texts.toString(), texts.contains(explorer.getString(R.string.purchase_failed_ads)));
        // Counting visible dialogs with that message catches a duplicate that a plain text check
        // would miss.
        assertEquals("one failure dialog", 1, showing(R.string.purchase_failed_ads));
        assertUnpaid();
        // Retry goes to the store again, fails again and says so again.
        device.tap("Retry");
        // Retry sends a second buy request; the count of failure dialogs staying at 1 means the
        // earlier one was not left stacked underneath.
        assertEquals(2, store.buyRequests.size());
        assertEquals(1, showing(R.string.purchase_failed_ads));
        assertUnpaid();
    }

    @Test
    public void aProductTheStoreDoesNotListEndsWithTheFailureDialog() {
        // offers returns false for every sku, so the store lists no product and sends back no
        // price.
        store = new StandInBillingService() {
            @Override
            protected boolean offers(String sku) {
                return false;
            }
        };
        start();
        openSettings();
        device.tap("Remove ads");
        // No price came back, so the dialog offers the purchase without one.
        device.tap(explorer.getString(R.string.vip_remove_ads));
        // The purchase fails before anything is sent to the store, yet the same failure dialog is
        // shown.
        assertTrue(store.buyRequests.isEmpty());
        assertEquals(1, showing(R.string.purchase_failed_ads));
        assertUnpaid();
    }

    @Test
    public void buyFromTheMusicTabMenuEndsUnpaid() {
        start();
        device.tap("Music");
        // The entry is offered only once the store is connected and ads are on.
        shadowOf(Looper.getMainLooper()).idle();
        explorer.invalidateOptionsMenu();
        device.settle();
        assertNotNull(shadowOf(explorer).getOptionsMenu().findItem(R.id.remove_ad));
        shadowOf(explorer).clickMenuItem(R.id.remove_ad);
        device.settle();
        device.tap("Remove ads for " + StandInBillingService.PRICE);
        assertEquals(1, store.buyRequests.size());
        assertTrue(device.texts().contains(explorer.getString(R.string.purchase_failed_ads)));
        assertUnpaid();
    }

    @Test
    public void restoreFindsNothingToRestore() {
        start();
        openSettings();
        // tapQuickly lets almost no time pass, so waitForText can poll for the result message
        // while it is still up.
        tapQuickly("Restore purchase");
        // The expected message is the not-purchased string formatted with the app name.
        String expected = explorer.getString(R.string.pro_restore_not_purchased, explorer.getString(R.string.app_name));
        assertTrue(waitForText(expected));
        assertUnpaid();
        // The Settings screen still offers the purchase.
        assertTrue(device.texts().contains("Remove ads"));
    }

    @Test
    public void withoutAStoreNothingIsOfferedOrGranted() {
        // No store is bound: the client reports billing unavailable.
        Activity top = device.launchApp();
        explorer = (FileExplorerActivity) top;
        assertFalse(explorer.billingManager.state.connected);
        openSettings();
        device.tap("Remove ads");
        // Both taps match the same label; afterwards no purchase-failure dialog may be showing
        // without a store.
        device.tap("Remove ads");
        assertEquals(0, showing(R.string.purchase_failed_ads));
        tapQuickly("Restore purchase");
        // False after waitForText's 50 rounds means no restore-failed message appeared.
        assertFalse(waitForText(explorer.getString(R.string.restore_failed)));
        assertUnpaid();
    }

    @Test
    public void anOwnedPurchaseIsRestoredOnStartAndOnlyThatProduct() {
        // A paid state, from this test's own store: the user owns the product.
        store = new StandInBillingService() {
            @Override
            protected List<String> ownedPurchases(String type) {
                List<String> owned = new ArrayList<>();
                if ("inapp".equals(type)) {
                    owned.add("{\"productId\":\"" + PurchaseController.ACTIVE_SUB_ADFREE
                            + "\",\"purchaseToken\":\"t1\",\"purchaseState\":0,\"orderId\":\"o1\"}");
                }
                return owned;
            }
        };
        start();
        // Restored during start without any tap: the stored preference and the live state both
        // read paid.
        assertTrue(FileUtils.getPrefBoolean("adRemoved", false));
        assertTrue(explorer.billingManager.state.adRemoved);
        openSettings();
        assertTrue(device.texts().contains(explorer.getString(R.string.premium_member)));
    }

    @Test
    public void anotherProductOwnedGrantsNothing() {
        store = new StandInBillingService() {
            @Override
            protected List<String> ownedPurchases(String type) {
                // Every type returns one purchase of a product other than the ad-free one, which
                // must leave the user unpaid.
                return Collections.singletonList("{\"productId\":\"other\",\"purchaseToken\":\"t2\",\"purchaseState\":0}");
            }
        };
        start();
        assertTrue(explorer.billingManager.state.connected);
        assertUnpaid();
    }

    @Test
    public void lockedThemeRewardedVideoFailsAndPurchaseEndsUnpaid() {
        start();
        openSettings();
        device.tap("Theme");
        ThemeFragment page = (ThemeFragment) explorer.getSupportFragmentManager().findFragmentById(R.id.body);
        int locked = -1;
        // Picks the first theme whose available flag is true; the test takes that flag as locked,
        // and later asserts it is still true to show nothing was unlocked.
        for (int i = 0; i < page.themes.size() && locked < 0; i++) {
            if (page.themes.get(i).available) {
                locked = i;
            }
        }
        assertTrue("a locked theme", locked >= 0);
        int selected = page.selectedPosition;
        tapThemeRow(page, locked);
        assertTrue(device.texts().contains(explorer.getString(R.string.unlock_theme_title)));

        // The rewarded video: no network fills, so the failure dialog comes, the theme stays locked.
        device.tap(explorer.getString(R.string.unlock_watch_video));
        assertTrue(device.texts().toString(), device.texts().contains(explorer.getString(R.string.unlock_failed_tip)));
        // The 60 s wait for a video must not unlock it behind the failure dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(130));
        assertTrue(page.themes.get(locked).available);
        assertEquals(selected, page.selectedPosition);
        device.tap(explorer.getString(R.string.cancel));

        // The purchase: the VIP dialog, then the store refuses, the theme page's failure message.
        tapThemeRow(page, locked);
        // The second attempt goes through unlock all themes into the same VIP dialog that Settings
        // opens.
        device.tap(explorer.getString(R.string.unlock_all_themes));
        device.tap("Remove ads for " + StandInBillingService.PRICE);
        assertEquals(1, store.buyRequests.size());
        assertTrue(device.texts().contains(explorer.getString(R.string.purchase_failed_themes)));
        device.tap("Retry");
        assertEquals(2, store.buyRequests.size());
        // The theme page uses its own failure message, purchase_failed_themes, still shown once
        // after Retry.
        assertEquals(1, showing(R.string.purchase_failed_themes));
        assertTrue(page.themes.get(locked).available);
        assertEquals(selected, page.selectedPosition);
        assertUnpaid();
    }

    private void tapThemeRow(ThemeFragment page, int position) {
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        // Scrolling, idling, then measuring and laying out at 1080 by 1920 makes the row laid out,
        // since findViewHolderForAdapterPosition returns null for a row that is not.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        // Clicks the row's item view directly, then settles so the unlock dialog is on screen for
        // the next check.
        holder.itemView.performClick();
        device.settle();
    }

    /** Taps a row and lets only a little time pass, so a short snackbar is still up. */
    private void tapQuickly(String text) {
        View view = Device.find(device.window(), text);
        assertNotNull(text, view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private boolean waitForText(String text) {
        // Up to 50 rounds of 20 ms looper time plus 20 ms of sleep, about one second of each; it
        // returns true as soon as the text is found in the explorer's window or the device's
        // current window.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (Device.find(explorer.getWindow().getDecorView(), text) != null || Device.find(device.window(), text) != null) {
                return true;
            }
            // The real sleep gives work on other threads time to post its results to the looper.
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored rather than dropped, and polling goes on.
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }

    private int showing(int message) {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getShownDialogs also lists dialogs shown earlier and since dismissed, so isShowing
            // limits the count to those still up.
            if (dialog.isShowing() && Device.find(dialog.getWindow().getDecorView(), explorer.getString(message)) != null) {
                count++;
            }
        }
        return count;
    }
}
