/*
 * Robolectric tests of the app's start-up: a signed-in user moving from the login pager through
 * the splash screen to the main screen, the login pager saving the Firebase token, and the main
 * screen registering with the backend. In that registration the response code decides the stored
 * email and the share and rate flags. Each test builds real activities and reads the outcome back
 * through UserPrefs, using waitFor for results that arrive after setup returns.
 */
package com.cytalor.checker.who.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import example.Host;
import profile.visitor.fb.fbook.stalker.R;

public class StartupTest extends AppTestCase {

    /** A face_id the backend stand-in has not seen in this JVM. */
    static String newFaceId() {
        // The leading 1 keeps the id non-empty, and nanoTime gives each call a different id within
        // the run, so each test registers a face_id the backend treats as new.
        return "1" + System.nanoTime();
    }

    @Test
    public void returningUserGoesThroughSplashToMain() throws Exception {
        signedIn();
        LoginActivityPager login = Robolectric.buildActivity(LoginActivityPager.class).setup().get();
        assertTrue(login.isFinishing());
        // With a signed-in user the login pager finishes during setup; the activity it started
        // must be the splash screen, which also finishes at once.
        Activity splash = Host.next(login);
        assertTrue(splash instanceof SplashActivity);
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tokenFetchTaskStoresTheFirebaseToken() throws Exception {
        UserPrefs prefs = new UserPrefs(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(LoginActivityPager.class).setup();
        // The token is saved after setup returns, so the test waits for a non-empty value and then
        // compares it with the one token Firebase answers for the process.
        assertTrue(waitFor(() -> !prefs.getToken().isEmpty()));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs.getToken());
    }

    @Test
    public void firstStartRegistersWithTheBackendThenLoadsThePage() throws Exception {
        UserPrefs prefs = signedIn();
        // a plus sign reaches the backend as sent
        prefs.setUserEmail("robin+visitors@example.com");
        // Read back so the final check compares with what UserPrefs stored rather than with the
        // literal address.
        String email = prefs.getUserEmail();
        prefs.setUserId(newFaceId());
        // a new user: the backend answers shared and rated as not done
        prefs.setFacebookShare(true);
        prefs.setRateStar(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = (WebView) main.findViewById(R.id.webview_facebook);
        assertTrue(waitFor(() -> shadowOf(web).getLastLoadedUrl() != null));
        assertEquals("http://127.0.0.1:18080/friends", shadowOf(web).getLastLoadedUrl());
        assertTrue(prefs.isServiceCalled());
        assertEquals(email, prefs.getUserEmail());
        assertFalse(prefs.isFacebookShare());
        assertFalse(prefs.isRateStar());
    }

    @Test
    public void registerUserFollowsTheResponseCode() throws Exception {
        UserPrefs prefs = signedIn();
        String email = prefs.getUserEmail();
        String faceId = newFaceId();
        prefs.setUserId(faceId);
        // Set before setup, unlike the first-start test, so the outcomes below are checked only
        // against the explicit registerUser calls.
        prefs.setServiceCalled(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // 2, a new face_id: email back, flags reset
        prefs.setFacebookShare(true);
        prefs.setRateStar(true);
        main.registerUser();
        assertEquals(email, prefs.getUserEmail());
        assertFalse(prefs.isFacebookShare());
        assertFalse(prefs.isRateStar());

        // 1, a known face_id: the backend's email, shared (after update_share) and rated (not yet)
        main.sharing = true;
        // Records the share with the backend for this face_id, which is why the next registration
        // answers shared.
        main.updateShareOrRate();
        // Local values are set opposite to the backend's, so each one the registration overwrites
        // shows in the checks.
        prefs.setUserEmail("changed@mail.example");
        prefs.setFacebookShare(false);
        prefs.setRateStar(true);
        main.registerUser();
        assertEquals(email, prefs.getUserEmail());
        assertTrue(prefs.isFacebookShare());
        assertFalse(prefs.isRateStar());

        // other (0 for an empty face_id): flags reset, email kept
        prefs.setUserId("");
        prefs.setUserEmail("kept@mail.example");
        prefs.setRateStar(true);
        main.registerUser();
        assertEquals("kept@mail.example", prefs.getUserEmail());
        assertFalse(prefs.isFacebookShare());
        assertFalse(prefs.isRateStar());
    }
}
