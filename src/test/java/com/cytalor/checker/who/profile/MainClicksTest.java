/*
 * Exercises what MainActivity's grid rows, load-more text, floating button and rating or sharing
 * flows do when clicked, with boolean flags in UserPrefs' preferences deciding which rows are
 * open. Helpers build a signed-in screen, take the device offline, set the six rating, share and
 * purchase flags, render a row, click it, and classify a click by what it started or showed.
 * rowTiersMatchClickTiers joins the two halves: for several flag states and for positions on each
 * side of the tier bounds, the text a row shows must predict what a click on it does.
 */
package com.cytalor.checker.who.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import example.Host;
import profile.visitor.fb.fbook.stalker.R;
import standin.FacebookData;

public class MainClicksTest extends AppTestCase {
    /**
     * Preference keys of the six flags that flags() switches; each test sets them through flags()
     * rather than UserPrefs setters.
     */
    static final String RATED = UserPrefs.rateStarKey, SHARED = UserPrefs.facebookShareKey, P25 = UserPrefs.purchaseKey,
            P50 = UserPrefs.purchase50Key, P100 = UserPrefs.purchase100Key, P200 = UserPrefs.purchase200Key;

    static MainActivity plainMain() {
        // Signs in before building, so MainActivity starts for a signed-in user; setup() runs
        // create, start and resume.
        signedIn();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing both network types leaves no active network for the rest of the test.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
    }

    /** Sets the rating, sharing and purchase flags: the given ones on, the others off. */
    static void flags(Context context, String... on) {
        // Mode 0 is MODE_PRIVATE, the same preferences file UserPrefs reads, so the activity sees
        // these flags.
        SharedPreferences.Editor e = context.getSharedPreferences(UserPrefs.prefsName, 0).edit();
        // Every flag is cleared first, so flags(main) with no keys turns all six off, and the keys
        // passed in then win.
        for (String key : new String[]{RATED, SHARED, P25, P50, P100, P200}) e.putBoolean(key, false);
        for (String key : on) e.putBoolean(key, true);
        // commit writes synchronously, so a row rendered right after this call already reflects
        // the new flags.
        e.commit();
    }

    static String rowText(GridView grid, int position) {
        // A null convertView makes the adapter build a fresh row, so the text reflects the current
        // flags rather than a recycled view.
        View row = grid.getAdapter().getView(position, null, grid);
        return ((TextView) row.findViewById(R.id.user_txtname)).getText().toString();
    }

    static void click(GridView grid, int position) {
        // The freshly rendered row is passed as the clicked view, and the position also serves as
        // the item id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /** What a click on the row leads to: open, buy, rate or share; waits until it has done. */
    static String clickOutcome(MainActivity main, final GridView grid, int position) throws Exception {
        UserPrefs prefs = new UserPrefs(main);
        // The share flag is read before the click, so a share shows up as the flag changing from
        // false to true.
        boolean shared = prefs.isFacebookShare();
        // The latest dialog is kept so that a dialog opened by this click can be told apart by
        // identity.
        Dialog before = ShadowDialog.getLatestDialog();
        // A rating replaces the grid's adapter, so the old one is kept to detect that change.
        final ListAdapter adapter = grid.getAdapter();
        // Clearing the queue means getNextStartedActivity below returns only what this click
        // started.
        shadowOf(main).clearNextStartedActivities();
        click(grid, position);
        Intent started = shadowOf(main).getNextStartedActivity();
        final Dialog after = ShadowDialog.getLatestDialog();
        if (started != null) {
            // A Facebook URL counts as opening the profile; any other intent is returned as text,
            // so the failing assertion shows it.
            return started.getDataString().startsWith("https://www.facebook.com/") ? "open" : started.toString();
        } else if (!shared && prefs.isFacebookShare()) {
            assertTrue(waitFor(() -> !after.isShowing()));
            return "share";
        } else if (after != before && after.findViewById(R.id.top_25) != null) {
            after.dismiss();
            return "buy";
        } else if (after != before && after instanceof ProgressDialog) {
            // the rating ends with a 2 s timer that marks it rated and renews the adapter
            assertTrue(waitFor(() -> grid.getAdapter() != adapter));
            return "rate";
        }
        // No started activity, no share flag change and no new dialog means the click did nothing
        // visible.
        return "nothing";
    }

    @Test
    public void rowClicksOpenProfileOrPurchaseDialog() throws Exception {
        MainActivity main = filledMain();
        GridView grid = (GridView) main.findViewById(R.id.gridview);
        // All flags are off, so only the first tier of rows opens profiles.
        flags(main);
        // Without the Facebook app installed, row 9 opens a web URL ending in the id of friend 9
        // from FacebookData.
        click(grid, 9);
        assertEquals("https://www.facebook.com/" + FacebookData.load().friends.get(9)[0],
                shadowOf(main).getNextStartedActivity().getDataString());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(main.getPackageManager()).installPackage(facebook);
        click(grid, 9);
        assertEquals("fb://profile/" + FacebookData.load().friends.get(9)[0],
                shadowOf(main).getNextStartedActivity().getDataString());

        // Row 20 lies beyond the open tier and no purchase is set, so its click shows the purchase
        // dialog with a top_25 row.
        click(grid, 20);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.top_25));
    }

    @Test
    public void loadMoreAddsTenRowsUpTo200() throws Exception {
        MainActivity main = filledMain();
        GridView grid = (GridView) main.findViewById(R.id.gridview);
        View loadMore = main.findViewById(R.id.text_load_more);
        // The screen starts with 10 rows, and load-more is visible.
        assertEquals(View.VISIBLE, loadMore.getVisibility());
        loadMore.performClick();
        assertEquals(20, grid.getAdapter().getCount());
        // Each click adds ten rows: 10 at the start plus 19 clicks of 10 gives 200, which is all
        // of AppState.allUsers.
        for (int i = 0; i < 18; i++) loadMore.performClick();
        assertEquals(AppState.allUsers.size(), grid.getAdapter().getCount());
        // One more click past the end leaves visibleCount at 200 and shows the no_users message
        // dialog.
        loadMore.performClick();
        assertEquals(200, MainActivity.visibleCount);
        assertEquals(main.getString(R.string.no_users), PurchaseTest.messageShown());
    }

    @Test
    public void rateAndShareReachTheBackend() throws Exception {
        final MainActivity main = filledMain();
        final GridView grid = (GridView) main.findViewById(R.id.gridview);
        UserPrefs prefs = new UserPrefs(main);
        // a user that the backend stand-in knows but that has neither rated nor shared
        String id = "9" + System.nanoTime();
        // The id comes from nanoTime, so the backend holds no earlier rated or shared record for
        // it.
        prefs.setUserId(id);
        String addUser = "http://backend.example/profile.visitor.fb.fbook.stalker/gcm.php?do=add_user&email=a@b.c&face_id=" + id;
        // add_user registers the id with the backend so that the rating and sharing calls below
        // update this user.
        Host.fetch(addUser);
        flags(main);

        final ListAdapter adapter = grid.getAdapter();
        // Row 10 with no flags set starts the rating: it opens the store page for this package and
        // sets the rate flag.
        click(grid, 10);
        assertTrue(waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(prefs.isRateStar());
        // The rating's timer later replaces the adapter; waiting for it lets the next click see
        // the renewed rows.
        assertTrue(waitFor(() -> grid.getAdapter() != adapter));

        // Row 15 shares instead: it shows a toast, sets the share flag at once and closes a
        // progress dialog when done.
        click(grid, 15);
        assertEquals("Link shared on Facebook", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.isFacebookShare());
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(waitFor(() -> !progress.isShowing()));
        // Calling add_user again returns the stored record, which must now mark the user as both
        // shared and rated.
        String answer = Host.fetch(addUser);
        assertTrue(answer, answer.contains("\"shared\":\"1\"") && answer.contains("\"rated\":\"1\""));
    }

    @Test
    public void offlineMainScreenAsksForInternet() throws Exception {
        goOffline();
        MainActivity main = plainMain();
        // Offline, the list load never runs, so the bottom progress bar stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.progress_bottom).getVisibility());

        main.findViewById(R.id.fab).performClick();
        Dialog internet = ShadowDialog.getLatestDialog();
        assertTrue(internet.isShowing());
        // The settings button closes the internet dialog and opens the system settings screen.
        internet.findViewById(R.id.dialog_settings).performClick();
        assertFalse(internet.isShowing());
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // Load-more shows the same dialog object again, which is why it is checked through the
        // earlier reference.
        main.findViewById(R.id.text_load_more).performClick();
        assertTrue(internet.isShowing());
        // Closing the internet dialog with dialog_close also finishes the main screen.
        internet.findViewById(R.id.dialog_close).performClick();
        assertFalse(internet.isShowing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void internetDialogAfterCancelledLogoutDialog() throws Exception {
        MainActivity main = plainMain();
        main.findViewById(R.id.image_logout).performClick();
        // The logout dialog is cancelled before going offline, and the internet dialog must still
        // open afterwards.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        goOffline();
        main.findViewById(R.id.fab).performClick();
        assertNotNull("internet dialog", ShadowDialog.getLatestDialog().findViewById(R.id.dialog_settings));
    }

    @Test
    public void fabAsksForContactsThenOpensTabs() throws Exception {
        MainActivity main = plainMain();
        ShadowActivity shadow = shadowOf(main);
        UserPrefs prefs = new UserPrefs(main);
        String tabs = PagerTabsActivity.class.getName();

        // Without READ_CONTACTS granted, the floating button asks for that one permission instead
        // of opening the tabs.
        main.findViewById(R.id.fab).performClick();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, request.requestedPermissions);
        // The queue is cleared so that only the activity started by the permission result is read.
        shadow.clearNextStartedActivities();
        // A denied result still opens PagerTabsActivity but leaves both AppState.contactsGranted
        // and the contact preference false.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(tabs, shadow.getNextStartedActivity().getComponent().getClassName());
        assertFalse(AppState.contactsGranted);
        assertFalse(prefs.isContact());

        // A granted result opens the tabs too, and sets both the static flag and the stored
        // preference.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(tabs, shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppState.contactsGranted);
        assertTrue(prefs.isContact());

        // Once the permission is already granted, the button opens the tabs without asking again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        main.findViewById(R.id.fab).performClick();
        assertEquals(tabs, shadow.getNextStartedActivity().getComponent().getClassName());
    }

    /** A row shows its picture and label where its click opens the profile, else the prompt of what its click does. */
    @Test
    public void rowTiersMatchClickTiers() throws Exception {
        MainActivity main = filledMain();
        GridView grid = (GridView) main.findViewById(R.id.gridview);
        // Setting 200 visible rows lets every tested position, up to 100, be rendered and clicked.
        MainActivity.visibleCount = 200;
        // an id the backend stand-in does not know, so that its shared account stays unrated
        new UserPrefs(main).setUserId("not-registered");
        // Three flag states are tested: nothing set, rated plus shared plus the 50 purchase, and
        // only the 100 purchase.
        String[][] states = {{}, {RATED, SHARED, P50}, {P100}};
        for (String[] state : states) {
            // Positions come in pairs on each side of 10, 15, 20, 25, 50 and 100, where a row may
            // change tier.
            for (int position : new int[]{9, 10, 14, 15, 19, 20, 24, 25, 49, 50, 99, 100}) {
                // Flags are reset before each position, because a rate or share click turns its
                // own flag on.
                flags(main, state);
                String shown = rowText(grid, position);
                // The row text maps to an outcome: the user's label means open, rate1 means rate,
                // share_adapter means share and unlock_adapter means buy; any other text is kept,
                // so the assertion fails with it shown.
                String expected = shown.equals(main.users.get(position).getLabel()) ? "open"
                        : shown.equals(main.getString(R.string.rate1)) ? "rate"
                        : shown.equals(main.getString(R.string.share_adapter)) ? "share"
                        : shown.equals(main.getString(R.string.unlock_adapter)) ? "buy" : shown;
                assertEquals(Arrays.toString(state) + " row " + position + " shows " + shown, expected,
                        clickOutcome(main, grid, position));
            }
        }
    }
}
