/*
 * Checks the friends list that MainActivity builds once its page has loaded. The progress text
 * must reach 100%, and the first ten rows must show the first ten friends' names. A row picture
 * must replace the lock icon. AppState.visibleUsers must hold every friend once, each kept within
 * the tier of their position and numbered by their place in the list.
 */
package com.cytalor.checker.who.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import profile.visitor.fb.fbook.stalker.R;
import standin.FacebookData;

public class MainListTest extends AppTestCase {
    static int tier(int index) {
        // Maps a position to its tier: 0 to 19 is tier 0, 20 to 49 is tier 1, 50 to 99 is tier 2,
        // and 100 or more is tier 3, so 49 gives 1 and 50 gives 2.
        return index < 20 ? 0 : index < 50 ? 1 : index < 100 ? 2 : 3;
    }

    @Test
    public void friendsPageFillsRowsProgressAndTiers() throws Exception {
        final MainActivity main = filledMain();
        List<String[]> friends = FacebookData.load().friends;
        // The bottom progress bar hides once loading ends, and only then is the percentage text
        // final.
        assertTrue(waitFor(() -> main.findViewById(R.id.progress_bottom).getVisibility() == View.GONE));
        assertEquals("100%", ((TextView) main.findViewById(R.id.text_per)).getText().toString());

        GridView grid = (GridView) main.findViewById(R.id.gridview);
        // Only the first ten of the loaded friends are shown as rows to begin with.
        assertEquals(10, grid.getAdapter().getCount());
        for (int i = 0; i < 10; i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            assertEquals(friends.get(i)[1], ((TextView) row.findViewById(R.id.user_txtname)).getText().toString());
        }
        final ImageView picture = (ImageView) grid.getAdapter().getView(0, null, grid)
                .findViewById(R.id.imageview_player);
        // the lock icon stays in place until the picture from the stand-in arrives
        assertTrue(waitFor(() -> picture.getDrawable() != null
                && shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.lock_icon));

        // AppState.visibleUsers: tiers 0-19, 20-49, 50-99 and 100 on, each shuffled within itself
        assertEquals(friends.size(), AppState.visibleUsers.size());
        Set<String> seen = new HashSet<String>();
        for (int i = 0; i < friends.size(); i++) {
            ProfileItem2 p = AppState.visibleUsers.get(i);
            int at = 0;
            while (!friends.get(at)[0].equals(p.getUserName())) at++;
            // Set.add returns false on a repeat, so each friend must appear only once among the
            // visitors.
            assertTrue(seen.add(p.getUserName()));
            // Shuffling stays within a tier, so a visitor at position 25 must come from friend
            // index 20 to 49.
            assertEquals("visitor " + i, tier(i), tier(at));
            // Each visitor's level equals its position in the visible list.
            assertEquals(i, p.getLevel());
            assertEquals(friends.get(at)[1], p.getLabel());
        }
    }
}
