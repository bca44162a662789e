/*
 * Tests how the people tab's HTML bridge turns a friends page into Globals.profiles. showPage
 * signs in, opens the tabs, selects tab 2 so the search starts, then calls the bridge directly
 * with the given HTML or with the page its WebView last loaded. It checks that the list is still
 * empty before the main looper runs and then waits for Globals.finished. The three tests cover a
 * full page, a page cut inside a person and a page without the block marker.
 */
package com.cytalor.checker.who.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import example.Host;
import profile.visitor.fb.fbook.stalker.R;
import standin.FacebookData;

public class KnowPeopleParseTest extends AppTestCase {
    PagerTabsActivity tabs;
    FragmentKnowPeople people;

    /** Opens the people tab and hands the given page to its JavaScript bridge (without the page's 8.8 s timer). */
    void showPage(String html) throws Exception {
        signedIn();
        tabs = TabsTest.tabs();
        tabs.viewPager.setCurrentItem(2);
        people = tabs.tabsAdapter.thirdFragment;
        // The bridge is fetched under the name getNativeKey33 returns, the name under which the
        // fragment registered it.
        Object bridge = shadowOf(people.webView).getJavascriptInterface(people.getNativeKey33());
        ((FragmentKnowPeople.HtmlBridge) bridge).processHTML(
                html != null ? html : Host.fetch(shadowOf(people.webView).getLastLoadedUrl()));
        // Sleeping without idling the main looper gives the bridge's work time to finish; an empty
        // list then shows the additions wait for the UI thread, and waitFor runs them.
        Thread.sleep(300);
        assertEquals("the grid's list changes on the UI thread only", 0, Globals.profiles.size());
        assertTrue(waitFor(() -> Globals.finished));
    }

    @Test
    public void mutualFriendsInsideAndAfterTheBlockLandOnTheirPeople() throws Exception {
        showPage(null);
        List<String[]> friends = FacebookData.load().friends;
        // A full page gives all 100 friends in the data file's order; a person is enabled exactly
        // when the friend's third field is non-empty.
        assertEquals(100, Globals.profiles.size());
        for (int i = 0; i < 100; i++) {
            String[] friend = friends.get(i);
            ProfileItem2 person = Globals.profiles.get(i);
            assertEquals(friend[0], person.getUserName());
            assertEquals(friend[0], friend[1], person.getLabel());
            assertEquals(friend[0], friend[2], person.getHint());
            assertEquals(friend[0], friend[2].length() > 0, person.getEnabled());
        }
        // With the first people tier bought, ProfileAdapter.opens unlocks rows below 15, so row 3,
        // the first past the three free rows, opens the profile dialog.
        new UserPrefs(tabs).setPurchasePeople(true);
        TabsTest.click(tabs, people.gridView, 3);
        Dialog profile = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.layout_mutual).getVisibility());
        // The mutual text is the friend's third field upper-cased, followed by " IS MUTUAL
        // FRIEND".
        assertEquals(friends.get(3)[2].toUpperCase() + " IS MUTUAL FRIEND", TabsTest.dialogText(profile, R.id.text_mutual));
    }

    @Test
    public void pageCutInsideAPersonKeepsThePeopleBefore() throws Exception {
        String page = Host.fetch("http://127.0.0.1:18080/people");
        String person = "<div class=\"standin-person\">";
        // Finds the start of the third person block by searching after the first and then the
        // second; cutting 100 characters into it leaves two whole people and a partial third that
        // is dropped.
        int third = page.indexOf(person, page.indexOf(person, page.indexOf(person) + 1) + 1);
        showPage(page.substring(0, third + 100));
        assertEquals(2, Globals.profiles.size());
        assertEquals(FacebookData.load().friends.get(1)[1], Globals.profiles.get(1).getLabel());
    }

    @Test
    public void pageWithoutTheBlockMarkerLogsOut() throws Exception {
        // A page without the block marker is handled as signed out: the tab starts the login
        // screen, clears the user id, finishes and adds nobody.
        showPage("<html><body><form action=\"/login\">Log in to continue</form></body></html>");
        Intent next = shadowOf(tabs).getNextStartedActivity();
        assertEquals(LoginActivityPager.class.getName(), next.getComponent().getClassName());
        // A second null shows the login screen was started only once.
        assertNull(shadowOf(tabs).getNextStartedActivity());
        assertEquals("", new UserPrefs(tabs).getUserId());
        assertTrue(tabs.isFinishing());
        assertEquals(0, Globals.profiles.size());
    }
}
