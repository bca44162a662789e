/*
 * Checks, for several sets of stored flags, what the sampled rows of the visitors and stalkers
 * grids show and what a click on each one does. check writes the flags as booleans into the app's
 * SharedPreferences. expect then walks the sampled rows and matches each against one code letter
 * from a string of the same length as ROWS. A row coded O or U is also clicked, and a U row's
 * store must hide exactly the tiers already owned.
 */
package com.cytalor.checker.who.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import profile.visitor.fb.fbook.stalker.R;

public class TabAdapterTiersTest extends AppTestCase {
    /**
     * Pairs on each side of 10, 15, 20, 25, 50 and 100, so every boundary between prompts and
     * tiers is hit from below and from above.
     */
    static final int[] ROWS = {9, 10, 14, 15, 19, 20, 24, 25, 49, 50, 99, 100};
    static final String[] ADMIRE = {"admire_10", "admire_25", "admire_50", "admire_100", "admire_200"};
    static final String[] STALKERS = {"stalkers_10", "stalkers_25", "stalkers_50", "stalkers_100", "stalkers_200"};
    /**
     * The trailing space lets more keys be appended; check splits the string on spaces.
     */
    static final String RATED_SHARED_24 = "ratestar facebookshare time24 ";

    PagerTabsActivity tabs;
    SharedPreferences prefs;

    /**
     * Per row of ROWS: O shows the person and its click opens the profile, U shows the unlock prompt and
     * its click opens the tab's store, R and S show the rate and share prompts (their clicks go to the
     * backend and Facebook, not followed here).
     */
    @Test
    public void rowsShowWhatTheirClicksDo() throws Exception {
        // 120 people fill both lists, so every sampled row up to 100 has a person behind it.
        for (int i = 0; i < 120; i++) {
            ProfileItem2 p = new ProfileItem2();
            p.setUserName(String.valueOf(100000 + i));
            p.setLabel("Person " + i);
            AppState.allUsers.add(p);
            AppState.visibleUsers.add(p);
        }
        // Set above the largest sampled row before the tabs are built.
        PagerTabsActivity.pageSizeB = 200;
        PagerTabsActivity.pageSizeC = 200;
        tabs = TabsTest.tabs();
        prefs = new UserPrefs(tabs).prefs;
        // With no flags: row 9 shows the person, rows 10 and 14 ask to rate, rows 15 and 19 ask to
        // share, and rows 20 and beyond are locked on both tabs.
        check("", "ORRSSUUUUUUU", "ORRSSUUUUUUU");
        check("ratestar", "OUUSSUUUUUUU", "OUUSSUUUUUUU");
        check("facebookshare time24 stalkers_10", "URRUUUUUUUUU", "ORRUUUUUUUUU");
        check(RATED_SHARED_24, "UUUUUUUUUUUU", "UUUUUUUUUUUU");
        // The codes trace tiers as ranges: admire_10 opens row 9, admire_50 opens rows 25 and 49,
        // and admire_200 opens row 100. On the stalkers tab, stalkers_25 opens rows 10 to 24 and
        // stalkers_100 opens rows 50 and 99.
        check(RATED_SHARED_24 + "admire_10 admire_50 admire_200 stalkers_25 stalkers_100",
                "OUUUUUUOOUUO", "UOOOOOOUUOOU");
        check(RATED_SHARED_24 + "admire_25 admire_100 stalkers_10 stalkers_50 stalkers_200",
                "UOOOOOOUUOOU", "OUUUUUUOOUUO");
    }

    void check(String flags, String visitors, String stalkers) {
        // clear drops the last check's flags, and commit writes synchronously, so the adapters
        // read only this set.
        SharedPreferences.Editor editor = prefs.edit().clear();
        // Empty keys are skipped, so an empty flag string stores nothing.
        for (String key : flags.split(" ")) if (!key.isEmpty()) editor.putBoolean(key, true);
        editor.commit();
        expect(tabs.tabsAdapter.firstFragment.gridView, ADMIRE, visitors, flags);
        expect(tabs.tabsAdapter.secondFragment.gridView, STALKERS, stalkers, flags);
    }

    void expect(GridView grid, String[] keys, String codes, String flags) {
        for (int i = 0; i < ROWS.length; i++) {
            int row = ROWS[i];
            char code = codes.charAt(i);
            String what = keys[0] + " tab, row " + row + ", flags [" + flags + "]";
            String shown = code == 'O' ? AppState.allUsers.get(row).getLabel()
                    : tabs.getString(code == 'R' ? R.string.rate1 : code == 'S' ? R.string.share_adapter : R.string.unlock_adapter);
            assertEquals(what, shown, TabsTest.text(grid, row));
            if (code == 'R' || code == 'S') continue;
            Dialog before = ShadowDialog.getLatestDialog();
            String page = TabsTest.click(tabs, grid, row);
            Dialog store = ShadowDialog.getLatestDialog();
            if (code == 'O') {
                assertNotNull(what, page);
                // An open row must start a page and leave the latest dialog unchanged.
                assertSame(what, before, store);
                continue;
            }
            assertNull(what, page);
            assertNotSame(what, before, store);
            // Only the five tier keys are compared; the sixth store row, remove ads, is not
            // checked here.
            for (int t = 0; t < keys.length; t++) {
                int visibility = prefs.getBoolean(keys[t], false) ? View.GONE : View.VISIBLE;
                assertEquals(what + ", store row " + t, visibility, store.findViewById(TabsTest.STORE_ROWS[t]).getVisibility());
            }
            // Dismissed so the next locked row's store is compared with a closed one.
            store.dismiss();
        }
    }
}
