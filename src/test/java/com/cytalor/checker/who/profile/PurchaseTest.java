/*
 * Checks the purchase dialog and what each purchase unlocks. It covers which tier rows hide once a
 * tier is owned, and the messages for an owned tier, for billing not being ready and for a
 * finished purchase. It also checks that the interstitial ad timer stops after the no-ads purchase
 * and that the inventory read at startup restores each purchase flag.
 * BillingHelper.giveTestPurchase and clearTestPurchases set what billing reports. The helpers open
 * the dialog from image_more and read the text of the latest message dialog.
 */
package com.cytalor.checker.who.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cytalor.checker.who.profile.billing.BillingHelper;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import example.Host;
import profile.visitor.fb.fbook.stalker.R;

public class PurchaseTest extends AppTestCase {
    static Dialog openPurchaseDialog(MainActivity main) {
        main.findViewById(R.id.image_more).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    static String messageShown() {
        // The message is read from the latest dialog's dialog_text; MainClicksTest uses this
        // helper too.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString();
    }

    @Test
    public void purchaseDialogTiers() throws Exception {
        MainActivity main = filledMain();
        UserPrefs prefs = new UserPrefs(main);
        // Owning the 50 tier hides top_10, top_25 and top_50 and leaves the three rows after them
        // visible, hence i < 3.
        prefs.setPurchase50(true);
        Dialog dialog = openPurchaseDialog(main);
        int[] rows = {R.id.top_10, R.id.top_25, R.id.top_50, R.id.top_100, R.id.top_200, R.id.remove_ads};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(i < 3 ? View.GONE : View.VISIBLE, dialog.findViewById(rows[i]).getVisibility());
        }
        // Clicking a tier that is already owned closes the dialog and shows already_purchase.
        dialog.findViewById(R.id.top_50).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(main.getString(R.string.already_purchase), messageShown());

        // The private billingReady field is switched off by reflection to reach the cant_purchase
        // message, then switched back on.
        Field ready = MainActivity.class.getDeclaredField("billingReady");
        ready.setAccessible(true);
        ready.setBoolean(main, false);
        openPurchaseDialog(main).findViewById(R.id.top_100).performClick();
        assertEquals(main.getString(R.string.cant_purchase), messageShown());
        ready.setBoolean(main, true);

        GridView grid = (GridView) main.findViewById(R.id.gridview);
        // With 30 visible rows, rows 20 and 24 exist, and they lie in the tier that the 25
        // purchase opens.
        MainActivity.visibleCount = 30;
        dialog = openPurchaseDialog(main);
        // With nothing bought from billing, top_25 leaves the flag off and opens no new dialog, so
        // row 20 still shows the unlock prompt.
        dialog.findViewById(R.id.top_25).performClick();
        assertFalse(prefs.isPurchase());
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(main.getString(R.string.unlock_adapter), MainClicksTest.rowText(grid, 20));

        // Once billing reports check_25_users, the same click sets the flag, thanks the user and
        // shows the real labels in rows 20 and 24.
        BillingHelper.giveTestPurchase("check_25_users");
        openPurchaseDialog(main).findViewById(R.id.top_25).performClick();
        assertTrue(prefs.isPurchase());
        assertEquals(main.getString(R.string.thank_purchase), messageShown());
        assertEquals(AppState.allUsers.get(20).getLabel(), MainClicksTest.rowText(grid, 20));
        assertEquals(AppState.allUsers.get(24).getLabel(), MainClicksTest.rowText(grid, 24));
    }

    @Test
    public void adsUntilTheNoAdsPurchase() throws Exception {
        MainActivity main = filledMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.adView_1).getVisibility());
        // counts the interstitials that the app's 20 s ad timer shows
        final int[] shown = {0};
        // The interstitial ad is replaced by a subclass whose show() only counts calls.
        main.interstitialAd = new InterstitialAd(main) {
            @Override
            public void show() {
                shown[0]++;
            }
        };
        // Advancing the main looper by 20 s fires the ad timer once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(1, shown[0]);

        BillingHelper.giveTestPurchase("check_no_ads");
        openPurchaseDialog(main).findViewById(R.id.remove_ads).performClick();
        assertEquals(main.getString(R.string.thank_purchase), messageShown());
        // After the no-ads purchase, 40 more seconds bring no further interstitials.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertEquals(1, shown[0]);

        // The activity reached two starts after main must hide its banner and leave remove_ads out
        // of the purchase dialog.
        MainActivity restarted = Host.next(Host.next(main));
        assertEquals(View.INVISIBLE, restarted.findViewById(R.id.adView_1).getVisibility());
        assertEquals(View.GONE, openPurchaseDialog(restarted).findViewById(R.id.remove_ads).getVisibility());
    }

    @Test
    public void inventoryRestoresPurchaseFlags() throws Exception {
        // Each SKU's index matches the index of the preference key it should restore, and NEWADS
        // belongs to check_no_ads.
        String[] skus = {"check_10_users", "check_25_users", "check_50_users", "check_100_users", "check_200_users", "check_no_ads"};
        final String[] keys = {UserPrefs.purchase10Key, UserPrefs.purchaseKey, UserPrefs.purchase50Key,
                UserPrefs.purchase100Key, UserPrefs.purchase200Key, "NEWADS"};
        for (int i = 0; i < skus.length; i++) {
            final SharedPreferences prefs = signedIn().prefs;
            // Each round clears every key and every test purchase, so only the one SKU given can
            // set a flag.
            for (String key : keys) prefs.edit().putBoolean(key, false).commit();
            BillingHelper.clearTestPurchases();
            BillingHelper.giveTestPurchase(skus[i]);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            final String key = keys[i];
            // The inventory is read after startup, so the test waits until that SKU's key turns
            // true.
            assertTrue(skus[i], waitFor(() -> prefs.getBoolean(key, false)));
            // Only the key paired with this SKU may be true.
            for (int j = 0; j < keys.length; j++) assertEquals(skus[i] + " -> " + keys[j], i == j, prefs.getBoolean(keys[j], false));
            Intent next = shadowOf(main).getNextStartedActivity();
            // Only check_no_ads, at index 5, makes the screen start SplashActivity.
            assertEquals(i == 5, next != null && next.getComponent().getClassName().equals(SplashActivity.class.getName()));
        }
    }
}
