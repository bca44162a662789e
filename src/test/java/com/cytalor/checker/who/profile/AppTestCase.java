package com.cytalor.checker.who.profile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.GridView;

import com.cytalor.checker.who.profile.billing.BillingHelper;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import example.Host;
import profile.visitor.fb.fbook.stalker.R;
import standin.ContactsStandIn;
import standin.StandInServers;

/**
 * Base of the tests: one Robolectric configuration for all (the keys library loads once per JVM),
 * the stand-in servers running, and the app's static state as on a fresh install.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void freshInstall() throws Exception {
        // the launcher, always the first class a start loads, loads the keys library
        Class.forName(LoginActivityPager.class.getName(), true, getClass().getClassLoader());
        StandInServers.start();
        AppState.allUsers.clear();
        AppState.copiedUsers.clear();
        AppState.visibleUsers.clear();
        AppState.hasUsers = true;
        AppState.whatsappInstalled = false;
        AppState.contactsGranted = false;
        Globals.profiles.clear();
        Globals.finished = false;
        Globals.searched = false;
        Globals.loading = false;
        AppUtils.items.clear();
        MainActivity.visibleCount = 10;
        PagerTabsActivity.pageSizeB = 10;
        PagerTabsActivity.pageSizeC = 10;
        BillingHelper.clearTestPurchases();
        ContactsStandIn.clear();
    }

    /** The settings that a sign-in leaves: the account of the Facebook stand-in's data file. */
    static UserPrefs signedIn() {
        UserPrefs prefs = new UserPrefs(RuntimeEnvironment.getApplication());
        String[] account = standin.FacebookData.load().account;
        prefs.setUserId(account[0]);
        prefs.setUserName(account[1]);
        prefs.setUserEmail(account[2]);
        prefs.setFacebookToken("token");
        return prefs;
    }

    static boolean waitFor(Callable<Boolean> condition) throws Exception {
        return Host.waitFor(condition, 30000);
    }

    /** A signed-in user's main screen with its list filled from the friends page. */
    static MainActivity filledMain() throws Exception {
        signedIn();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final WebView web = (WebView) main.findViewById(R.id.webview_facebook);
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(web).getLastLoadedUrl() != null;
            }
        }));
        Host.playPage(web, 30000);
        final GridView grid = (GridView) main.findViewById(R.id.gridview);
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppState.visibleUsers.size() > 0
                        && ((ProfileItem2) grid.getAdapter().getItem(0)).getLabel().length() > 0;
            }
        }));
        return main;
    }
}
