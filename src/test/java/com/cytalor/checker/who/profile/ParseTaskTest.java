/*
 * Feeds hand-built friends pages to MainActivity's JavaScript bridge and checks what the
 * background parse leaves in AppState and in the grid. loadingMain waits until the WebView has
 * been asked for a page, and handPage then calls the bridge's processHTML directly. page and ids
 * build a script that holds the ids in an items array or in an others array. The tests cover both
 * shapes, lists of several sizes, the grid keeping its old rows until the UI thread updates it,
 * and a page without the friends marker sending the user back to the login screen.
 */
package com.cytalor.checker.who.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;

import profile.visitor.fb.fbook.stalker.R;
import standin.FacebookData;

public class ParseTaskTest extends AppTestCase {
    /** A signed-in main screen that has asked its WebView for the friends page. */
    static MainActivity loadingMain() throws Exception {
        signedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final WebView web = (WebView) main.findViewById(R.id.webview_facebook);
        // A loaded URL shows the screen has begun its page load, so the page handed over
        // afterwards is the answer it waits for.
        assertTrue(waitFor(() -> shadowOf(web).getLastLoadedUrl() != null));
        return main;
    }

    /** Hands the page to the app's JavaScript bridge, as the page's script would. */
    static void handPage(MainActivity main, String html) {
        WebView web = (WebView) main.findViewById(R.id.webview_facebook);
        ((MainActivity.HtmlBridge) shadowOf(web).getJavascriptInterface(main.getNativeKey3())).processHTML(html);
    }

    static String page(String friendsObject) {
        // The friends object is assigned to standinFriends inside a script tag, the marker the
        // parse looks for.
        return "<html><body><script>var standinFriends = " + friendsObject + ";</script></body></html>";
    }

    static String ids(List<String[]> friends) {
        StringBuilder b = new StringBuilder();
        // Ids are joined with commas and each gets a -2 suffix, so ids a and b give "a-2","b-2";
        // assertRows then expects the rows to carry the bare ids.
        for (String[] f : friends) b.append(b.length() > 0 ? "," : "").append('"').append(f[0]).append("-2\"");
        return b.toString();
    }

    /** Every row has its friend's id and the name from its batch of 50; visitors are the same people. */
    static void assertRows(List<String[]> friends) {
        // Row i must hold friend i's bare id and name, in page order.
        assertEquals(friends.size(), AppState.allUsers.size());
        Set<String> expected = new HashSet<String>();
        for (int i = 0; i < friends.size(); i++) {
            assertEquals(friends.get(i)[0], AppState.allUsers.get(i).getUserName());
            assertEquals("row " + i, friends.get(i)[1], AppState.allUsers.get(i).getLabel());
            expected.add(friends.get(i)[0]);
        }
        Set<String> visitors = new HashSet<String>();
        for (ProfileItem2 p : AppState.visibleUsers) visitors.add(p.getUserName());
        // Visitors are compared as sets, since their order is shuffled.
        assertTrue("visitors are this page's friends", visitors.equals(expected));
    }

    @Test
    public void itemsAndOthersShapesWithNameBatches() throws Exception {
        List<String[]> friends = FacebookData.load().friends;
        // 110 ids take more than two batches of 50 names, so the last batch is a partial one.
        final List<String[]> items = friends.subList(0, 110);
        handPage(loadingMain(), page("{\"items\":[" + ids(items) + "]}"));
        assertTrue(waitFor(() -> AppState.visibleUsers.size() == items.size()));
        assertRows(items);

        // a second start in the same process, with the third shape
        final List<String[]> others = friends.subList(10, 124);
        // An empty items array with the ids under others is the third shape; AppState must then
        // hold these 114 rows, not add them to the earlier 110.
        handPage(loadingMain(), page("{\"items\":[],\"others\":[" + ids(others) + "]}"));
        assertTrue(waitFor(() -> AppState.visibleUsers.size() == others.size()));
        assertRows(others);
    }

    @Test
    public void fifteenAndHundredFriendsFillTheList() throws Exception {
        List<String[]> friends = FacebookData.load().friends;
        // Both a list smaller than a batch and a list of exactly two batches are checked on fresh
        // screens.
        for (int count : new int[] {15, 100}) {
            List<String[]> items = friends.subList(0, count);
            final MainActivity main = loadingMain();
            handPage(main, page("{\"items\":[" + ids(items) + "]}"));
            // Waiting for both conditions means loading is over and the visitors are filled.
            assertTrue(waitFor(() -> main.findViewById(R.id.progress_bottom).getVisibility() == View.GONE
                    && !AppState.visibleUsers.isEmpty()));
            assertEquals(count, AppState.allUsers.size());
            GridView grid = (GridView) main.findViewById(R.id.gridview);
            // Only the rows the grid shows so far are checked, each against its friend's name in
            // page order.
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                View row = grid.getAdapter().getView(i, null, grid);
                assertEquals(items.get(i)[1], ((TextView) row.findViewById(R.id.user_txtname)).getText().toString());
            }
            // Every visitor must have a name, so no batch was left unnamed.
            for (ProfileItem2 p : AppState.visibleUsers) assertTrue(p.getLabel().length() > 0);
        }
    }

    @Test
    public void gridKeepsItsRowsUntilTheUiThreadTakesTheNewOnes() throws Exception {
        final List<String[]> items = FacebookData.load().friends.subList(0, 5);
        MainActivity main = loadingMain();
        final GridView grid = (GridView) main.findViewById(R.id.gridview);
        handPage(main, page("{\"items\":[" + ids(items) + "]}"));
        // the background parse names every row while the UI thread does not run
        long end = System.currentTimeMillis() + 30000;
        // The test thread sleeps in 50 ms steps for up to 30 s and never runs the main looper, so
        // any grid update posted to the UI thread stays pending.
        while ((AppState.allUsers.size() < 5 || !items.get(4)[1].equals(AppState.allUsers.get(4).getLabel()))
                && System.currentTimeMillis() < end) Thread.sleep(50);
        // The grid and its adapter must still agree on the row count, so the new rows have not
        // been pushed under the grid.
        assertEquals(grid.getCount(), grid.getAdapter().getCount());
        // Once the UI thread runs, both counts become 5.
        assertTrue(waitFor(() -> grid.getCount() == 5 && grid.getAdapter().getCount() == 5));
    }

    @Test
    public void pageWithoutMarkerLogsOut() throws Exception {
        final MainActivity main = loadingMain();
        // A login form without the standinFriends marker makes the screen finish, start the login
        // screen and clear the stored user id.
        handPage(main, "<html><body><form action=\"/login\">Log in to continue</form></body></html>");
        assertTrue(waitFor(() -> main.isFinishing()));
        assertEquals(LoginActivityPager.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", new UserPrefs(main).getUserId());
    }
}
