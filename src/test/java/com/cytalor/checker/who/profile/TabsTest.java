/*
 * Robolectric tests of the tabbed screen's five pages, namely visitors, stalkers, people, Facebook
 * and WhatsApp, and of its purchase stores. The static helpers at the top are shared with the
 * other tab tests. They build the tabs, read a row's name, click a row and report the page it
 * started, read dialog text, count visible store rows and press load more. Tests turn pages with
 * viewPager.setCurrentItem and reach each page's fragment through tabsAdapter. Results that arrive
 * after a click are asserted through waitFor.
 */
package com.cytalor.checker.who.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.cytalor.checker.who.profile.billing.BillingHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import example.Host;
import profile.visitor.fb.fbook.stalker.R;
import standin.ContactsStandIn;
import standin.FacebookData;

public class TabsTest extends AppTestCase {
    /**
     * The first five ids are the tiers in the order of the tier keys, 10 up to 200; the sixth is
     * remove ads, which visibleStoreRows also counts.
     */
    static final int[] STORE_ROWS = {R.id.top_10, R.id.top_25, R.id.top_50, R.id.top_100, R.id.top_200, R.id.remove_ads};

    /** The tabs as the app opens them: the filled main list, then the fab with contacts granted. */
    static PagerTabsActivity tabsFromMain() throws Exception {
        MainActivity main = filledMain();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        main.findViewById(R.id.fab).performClick();
        return Host.next(main);
    }

    static PagerTabsActivity tabs() {
        return Robolectric.buildActivity(PagerTabsActivity.class).setup().get();
    }

    static String text(GridView grid, int position) {
        // getView with a null recycled view builds a fresh row, so the name reflects the adapter's
        // current state even for positions the grid never laid out.
        View row = grid.getAdapter().getView(position, null, grid);
        return ((TextView) row.findViewById(R.id.user_txtname)).getText().toString();
    }

    /** Clicks a row and answers the address of the page it opened, or null. */
    static String click(Activity activity, GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        // getNextStartedActivity consumes the intent, so a later click only sees activities
        // started after it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started == null ? null : started.getDataString();
    }

    static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static int visibleStoreRows(Dialog store) {
        int n = 0;
        // Only VISIBLE counts, so both GONE and INVISIBLE rows count as hidden.
        for (int id : STORE_ROWS) n += store.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        return n;
    }

    static void loadMore(Activity tabs) {
        tabs.findViewById(R.id.text_load_more).performClick();
    }

    @Test
    public void visitorsTabOpensRatesSharesSellsAndLoadsMore() throws Exception {
        final PagerTabsActivity tabs = tabsFromMain();
        final ProfileVisitorFragment visitors = tabs.tabsAdapter.firstFragment;
        final UserPrefs prefs = new UserPrefs(tabs);
        GridView grid = visitors.gridView;
        // The first page holds 10 rows, and each load more adds 10.
        assertEquals(10, grid.getAdapter().getCount());
        assertEquals(AppState.visibleUsers.get(0).getLabel(), text(grid, 0));
        assertEquals("https://www.facebook.com/" + AppState.visibleUsers.get(0).getUserName(), click(tabs, grid, 0));
        loadMore(tabs);
        assertEquals(20, grid.getAdapter().getCount());

        // With nothing stored, row 10 is the rate prompt.
        assertEquals(tabs.getString(R.string.rate1), text(grid, 10));
        final UserGridAdapter first = visitors.adapter;
        click(tabs, grid, 10);
        // Rating is answered later: the flag is saved and the market page is started, and the
        // adapter is then replaced by a new one, which the grid must be showing.
        assertTrue(waitFor(() -> prefs.isRateStar() && shadowOf(tabs).peekNextStartedActivity() != null));
        assertTrue(waitFor(() -> visitors.adapter != first));
        assertSame(visitors.adapter, grid.getAdapter());
        assertTrue(shadowOf(tabs).getNextStartedActivity().getDataString().startsWith("market://details"));
        // Cleared so that the null answer from the next click reflects only that click.
        shadowOf(tabs).clearNextStartedActivities();
        Dialog before = ShadowDialog.getLatestDialog();
        assertNull(click(tabs, grid, 10));
        assertNotSame(before, ShadowDialog.getLatestDialog());
        // Once rated, row 10 is locked, and its click opens a new store with five of the six rows
        // visible.
        assertEquals(5, visibleStoreRows(ShadowDialog.getLatestDialog()));

        assertEquals(tabs.getString(R.string.share_adapter), text(grid, 15));
        click(tabs, grid, 15);
        // The share flag is saved at once and the adapter is kept; only the progress dialog is
        // awaited.
        assertTrue(prefs.isFacebookShare());
        assertSame(visitors.adapter, grid.getAdapter());
        assertTrue(waitFor(() -> !visitors.progressDialog.isShowing()));
    }

    @Test
    public void stalkersTabShowsAllUsersSellsAndLoadsMore() throws Exception {
        PagerTabsActivity tabs = tabsFromMain();
        tabs.viewPager.setCurrentItem(1);
        final StalkersFragment stalkers = tabs.tabsAdapter.secondFragment;
        GridView grid = stalkers.gridView;
        assertEquals(10, grid.getAdapter().getCount());
        // Unlike the visitors tab, this tab lists allUsers.
        assertEquals(AppState.allUsers.get(0).getLabel(), text(grid, 0));
        assertEquals("https://www.facebook.com/" + AppState.allUsers.get(0).getUserName(), click(tabs, grid, 0));
        loadMore(tabs);
        assertEquals(20, grid.getAdapter().getCount());
        final ProfileGridAdapter first = stalkers.adapter;
        stalkers.rateApp();
        assertTrue(waitFor(() -> stalkers.adapter != first));
        assertSame(stalkers.adapter, grid.getAdapter());
        shadowOf(tabs).clearNextStartedActivities();
        // The flag is set after the adapter swap, and row 10 is read afterwards, showing the
        // unlock prompt.
        new UserPrefs(tabs).setRateStar(true);
        assertEquals(tabs.getString(R.string.unlock_adapter), text(grid, 10));
        Dialog before = ShadowDialog.getLatestDialog();
        assertNull(click(tabs, grid, 10));
        assertNotSame(before, ShadowDialog.getLatestDialog());
    }

    /** The rate answers of the visitors and stalkers tabs and the people page's timers, after the tabs are gone. */
    @Test
    public void workOutlivingTheTabsDoesNotCrash() throws Exception {
        final List<Throwable> crashes = new ArrayList<Throwable>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions from any thread are collected, and the previous handler is put back in the
        // finally block.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        ActivityController<PagerTabsActivity> controller = Robolectric.buildActivity(PagerTabsActivity.class).setup();
        TabsPagerAdapter fragments = controller.get().tabsAdapter;
        controller.get().viewPager.setCurrentItem(2);
        WebView page = fragments.thirdFragment.webView;
        // The page's start and finish callbacks are fired by hand to set off the people page's
        // timers before the tabs are destroyed.
        shadowOf(page).getWebViewClient().onPageStarted(page, shadowOf(page).getLastLoadedUrl(), null);
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        controller.pause().stop().destroy();
        try {
            fragments.firstFragment.sendRatingUpdate();
            fragments.secondFragment.updateServer();
            // Host.waitFor must give false here, meaning that no crash was collected within 1500.
            assertFalse(Host.waitFor(() -> !crashes.isEmpty(), 1500));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void peopleTabListsThePeoplePageWithNames() throws Exception {
        signedIn();
        PagerTabsActivity tabs = tabs();
        tabs.viewPager.setCurrentItem(2);
        final FragmentKnowPeople people = tabs.tabsAdapter.thirdFragment;
        assertTrue(waitFor(() -> shadowOf(people.webView).getLastLoadedUrl() != null));
        Host.playPage(people.webView, 20000);
        assertTrue(waitFor(() -> Globals.finished));
        List<String[]> friends = FacebookData.load().friends;
        // Index 1 of each friends entry is the name the page must list, and all 100 friends
        // appear.
        assertEquals(100, people.gridView.getAdapter().getCount());
        assertEquals(friends.get(99)[1], Globals.profiles.get(99).getLabel());
        assertEquals(friends.get(0)[1], text(people.gridView, 0));

        click(tabs, people.gridView, 0);
        Dialog profile = ShadowDialog.getLatestDialog();
        // A person's row opens a profile dialog showing the name in upper case.
        assertEquals(friends.get(0)[1].toUpperCase(), dialogText(profile, R.id.text_alone));
        click(tabs, people.gridView, 3);
        assertNotSame(profile, ShadowDialog.getLatestDialog());
        // Row 3 instead opens a new dialog, the people store, with three tier rows.
        assertEquals(3, visibleStoreRows(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void facebookTabLoadsTheHomePage() throws Exception {
        PagerTabsActivity tabs = tabs();
        tabs.viewPager.setCurrentItem(3);
        // The home page is loaded during the page turn, so no wait is needed.
        assertEquals("https://m.facebook.com/home.php",
                shadowOf(tabs.tabsAdapter.fourthFragment.webView).getLastLoadedUrl());
    }

    @Test
    public void whatsappTabPagesWhatsappContactsByFive() throws Exception {
        Robolectric.setupContentProvider(ContactsStandIn.class, "com.android.contacts");
        // The contact from another account must not be listed; only the 11 WhatsApp contacts are
        // paged.
        ContactsStandIn.add("Other Account", "+4930000", "com.google", null);
        for (int i = 0; i < 11; i++) ContactsStandIn.add("Contact " + i, "+493000" + i, "com.whatsapp", null);
        PagerTabsActivity tabs = tabs();
        tabs.viewPager.setCurrentItem(4);
        GridView grid = tabs.tabsAdapter.fifthFragment.gridView;
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals("Contact 0", text(grid, 0));
        loadMore(tabs);
        assertEquals(10, grid.getAdapter().getCount());
        loadMore(tabs);
        // Pages of five: 5, then 10, then the remaining 1 for 11.
        assertEquals(11, grid.getAdapter().getCount());
        assertEquals("Contact 10", text(grid, 10));
        Dialog before = ShadowDialog.getLatestDialog();
        // With nothing left to load, load more opens the no-users dialog.
        loadMore(tabs);
        Dialog end = ShadowDialog.getLatestDialog();
        assertNotSame(before, end);
        assertEquals(tabs.getString(R.string.no_users), dialogText(end, R.id.dialog_text));
    }

    @Test
    public void storesSellOnlyGivenPurchasesAndHideOwnedTiers() throws Exception {
        final PagerTabsActivity tabs = tabs();
        UserPrefs prefs = new UserPrefs(tabs);
        // An array, so the observer can count inside its anonymous class.
        final int[] changes = {0};
        DataSetObserver observer = new DataSetObserver() {
            public void onChanged() {
                changes[0]++;
            }
        };
        tabs.tabsAdapter.firstFragment.adapter.registerDataSetObserver(observer);
        tabs.tabsAdapter.secondFragment.adapter.registerDataSetObserver(observer);
        tabs.tabsAdapter.thirdFragment.adapter.registerDataSetObserver(observer);
        Runnable[] stores = {tabs::showAdmireStore, tabs::showStalkersStore, tabs::showStrangersDialog};
        String[] skus = {UserPrefs.admire25Key, UserPrefs.stalkers100Key, UserPrefs.purchasePeople50Key};
        // Indexes into STORE_ROWS for each store: the 25 tier, the 100 tier and the 50 tier.
        int[] rows = {1, 3, 2};
        // The visitors and stalkers stores show five rows; the people store shows three.
        int[] tiers = {5, 5, 3};
        for (int s = 0; s < 3; s++) {
            stores[s].run();
            Dialog store = ShadowDialog.getLatestDialog();
            assertEquals(tiers[s], visibleStoreRows(store));
            store.findViewById(STORE_ROWS[rows[s]]).performClick();
            // Without a test purchase, the click stores nothing and no further dialog replaces the
            // store.
            assertFalse(prefs.prefs.getBoolean(skus[s], false));
            assertSame(store, ShadowDialog.getLatestDialog());

            BillingHelper.giveTestPurchase(skus[s]);
            stores[s].run();
            int seen = changes[0];
            ShadowDialog.getLatestDialog().findViewById(STORE_ROWS[rows[s]]).performClick();
            assertTrue(skus[s], prefs.prefs.getBoolean(skus[s], false));
            // A completed purchase raises three change notifications in all, one for each observed
            // adapter.
            assertEquals(seen + 3, changes[0]);
            assertEquals(tabs.getString(R.string.thank_purchase), dialogText(ShadowDialog.getLatestDialog(), R.id.dialog_text));

            stores[s].run();
            store = ShadowDialog.getLatestDialog();
            // Reopened, the store has one row fewer, and the bought tier is GONE.
            assertEquals(tiers[s] - 1, visibleStoreRows(store));
            assertEquals(View.GONE, store.findViewById(STORE_ROWS[rows[s]]).getVisibility());
        }
    }
}
