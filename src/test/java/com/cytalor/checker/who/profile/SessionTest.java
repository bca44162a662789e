/*
 * Covers leaving MainActivity. Logout clears the user id, the token and the service flag, then
 * hands over to LoginActivityPager. The back key opens an exit dialog: its work button sends a
 * mail, its later button finishes, and its love button saves the rating and opens the store page.
 * Once the rating is saved, back leaves at once without asking.
 */
package com.cytalor.checker.who.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import example.Host;
import profile.visitor.fb.fbook.stalker.R;

public class SessionTest extends AppTestCase {

    static MainActivity startedMain() {
        // The service flag is set first so that logout can be seen clearing it.
        signedIn().setServiceCalled(true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static Dialog pressBack(MainActivity main) {
        // onKeyDown must consume the back key; the latest dialog is returned, which may be an
        // earlier, already closed one.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void logoutClearsTheSettingsAndOpensTheLoginScreen() throws Exception {
        MainActivity main = startedMain();
        main.findViewById(R.id.image_logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_log_out).performClick();
        assertFalse(dialog.isShowing());
        UserPrefs prefs = new UserPrefs(main);
        assertEquals("", prefs.getUserId());
        assertEquals("", prefs.getFacebookToken());
        assertFalse(prefs.isServiceCalled());
        assertTrue(main.isFinishing());
        // Host.next gives the activity that main started, which must be a still running login
        // screen.
        Activity login = Host.next(main);
        assertTrue(login instanceof LoginActivityPager);
        assertFalse(login.isFinishing());
    }

    @Test
    public void backWithoutRatingAsksLaterLoveOrWork() throws Exception {
        MainActivity main = startedMain();
        Dialog exit = pressBack(main);
        assertTrue(exit.isShowing());
        // The work button starts a mail to the feedback address and keeps the screen open.
        exit.findViewById(R.id.dialog_work).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertFalse(main.isFinishing());
        exit.findViewById(R.id.dialog_later).performClick();
        assertFalse(exit.isShowing());
        assertTrue(main.isFinishing());

        // A second start in the same process: no rating is saved yet, so back asks again.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog exitAgain = pressBack(again);
        assertTrue(exitAgain.isShowing());
        exitAgain.findViewById(R.id.dialog_love).performClick();
        assertFalse(exitAgain.isShowing());
        // The love button stores "true" under rate in the rating preferences and then opens this
        // package's store page.
        assertEquals("true", again.getSharedPreferences("rating", 0).getString("rate", ""));
        Intent store = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + again.getPackageName(), store.getDataString());
        assertFalse(again.isFinishing());

        // rating saved: back no longer asks, it leaves
        assertFalse(pressBack(again).isShowing());
        assertTrue(again.isFinishing());
    }
}
