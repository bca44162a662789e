/*
 * Tests AppUtils.range and AppUtils.isNetworkAvailable, each starting from the fresh-install state
 * of AppTestCase.
 */
package com.cytalor.checker.who.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

public class AppUtilsTest extends AppTestCase {

    /**
     * Sorting a copy leaves the list under test in its own order, so contents can be compared
     * apart from that order.
     */
    static List<Integer> sorted(List<Integer> numbers) {
        List<Integer> copy = new ArrayList<Integer>(numbers);
        Collections.sort(copy);
        return copy;
    }

    @Test
    public void rangeHoldsBothEndsShuffled() {
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), sorted(AppUtils.range(1, 5)));
        // Both ends are included, so 7 to 7 gives one number, while a start above the end gives an
        // empty list.
        assertEquals(Arrays.asList(7), AppUtils.range(7, 7));
        assertTrue(AppUtils.range(20, 9).isEmpty());
        List<Integer> hundred = AppUtils.range(0, 99);
        assertEquals(100, hundred.size());
        // in order with odds of 1 in 100!
        assertNotEquals(sorted(hundred), hundred);
    }

    /**
     * Builds a NetworkInfo whose detailed state and state agree, with subtype 0 and marked
     * available.
     */
    static NetworkInfo network(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0,
                true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void networkIsAvailableOnConnectedMobileOrWifi() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        int mobile = ConnectivityManager.TYPE_MOBILE;
        int wifi = ConnectivityManager.TYPE_WIFI;

        cm.setNetworkInfo(mobile, network(mobile, true));
        cm.setNetworkInfo(wifi, null);
        assertTrue(AppUtils.isNetworkAvailable(app));

        cm.setNetworkInfo(mobile, network(mobile, false));
        cm.setNetworkInfo(wifi, network(wifi, true));
        assertTrue(AppUtils.isNetworkAvailable(app));

        // A missing mobile entry does not matter while wifi is connected.
        cm.setNetworkInfo(mobile, null);
        assertTrue(AppUtils.isNetworkAvailable(app));

        // A disconnected network counts as none: with mobile absent and wifi down the result is
        // false.
        cm.setNetworkInfo(wifi, network(wifi, false));
        assertFalse(AppUtils.isNetworkAvailable(app));

        // With no entry for either type the check returns false.
        cm.setNetworkInfo(wifi, null);
        assertFalse(AppUtils.isNetworkAvailable(app));
    }
}
