/*
 * Drives the login screen end to end under Robolectric. It first checks the three-slide pager, its
 * indicator and the first slide's text. It then removes both mobile and Wi-Fi, so the first
 * sign-in click only shows the no-connectivity dialog and starts nothing. After Wi-Fi is restored,
 * the second click signs in. The test compares the stored token, id, name, email and picture URL
 * with the account from FacebookData.load(), and expects MainActivity to start and the login
 * screen to finish.
 */
package com.cytalor.checker.who.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import me.relex.circleindicator.CircleIndicator;
import profile.visitor.fb.fbook.stalker.R;

public class LoginTest extends AppTestCase {

    @Test
    public void slidesThenOfflineDialogThenSignInSavesTheAccountAndOpensMain() throws Exception {
        LoginActivityPager login = Robolectric.buildActivity(LoginActivityPager.class).setup().get();
        ViewPager pager = (ViewPager) login.findViewById(R.id.activity_main_viewPager);
        // The pager adapter and the CircleIndicator must agree on three pages, one indicator dot
        // per slide.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((CircleIndicator) login.findViewById(R.id.indicator)).getChildCount());
        // Child 0 of the pager is the first slide, so its text_desc must hold login_msg_1.
        TextView firstText = (TextView) pager.getChildAt(0).findViewById(R.id.text_desc);
        assertEquals(login.getString(R.string.login_msg_1), firstText.getText().toString());

        ShadowConnectivityManager network = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        // With both network types set to null there is no active network, which the click treats
        // as offline.
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        login.findViewById(R.id.button_login1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(login.getString(R.string.no_connectivity),
                ((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString());
        // getNextStartedActivity pops the started-activity queue, so null here proves the offline
        // click started nothing.
        assertNull(shadowOf(login).getNextStartedActivity());
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertFalse(dialog.isShowing());

        // A connected, available Wi-Fi network is enough for the next click to go ahead with
        // sign-in.
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        login.findViewById(R.id.button_login1).performClick();
        // The account array is read as id, username, email, in the order the assertions below use
        // it.
        String[] account = standin.FacebookData.load().account;
        UserPrefs prefs = new UserPrefs(login);
        SharedPreferences saved = login.getSharedPreferences(UserPrefs.prefsName, Context.MODE_PRIVATE);
        assertFalse(prefs.getFacebookToken().isEmpty());
        assertEquals(account[0], prefs.getUserId());
        assertEquals(account[1], saved.getString(UserPrefs.usernameKey, ""));
        assertEquals(account[2], prefs.getUserEmail());
        assertEquals("http://127.0.0.1:18080/picture/" + account[0] + ".png", saved.getString("IMAGE", ""));
        // The queue was empty after the offline click, so the first activity started after sign-in
        // must be MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
