/*
 * Static helpers shared across the app: a shuffled integer range, two setters that load a typeface
 * from the app's assets and apply it to a TextView, and a connectivity check. The static fields
 * items, index and placeholder are process-wide shared state. No method in this class reads or
 * writes them, so whoever uses them controls when they are filled or reset.
 */
package com.cytalor.checker.who.profile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppUtils {

    /**
     * Mutable, unsynchronized list that lives as long as the process. It starts empty.
     */
    public static ArrayList<ProfileItem> items=new ArrayList<ProfileItem>();
    static int index=0;
    static Drawable placeholder=null;

    /**
     * Builds the inclusive range start..stop and shuffles it in place. For start 1 and stop 3 the
     * result holds 1, 2 and 3 in random order. If stop is below start, the loop never runs and an
     * empty list is returned.
     */
    public static List<Integer> range(int start, int stop) {
        List<Integer> numbers = new ArrayList<Integer>();
        for (int i = start; i <= stop; i++)
            numbers.add(i);
        Collections.shuffle(numbers);
        return numbers;
    }

    /**
     * Reads sb.TTF from the activity's assets on every call instead of caching the Typeface.
     * createFromAsset throws if the asset is missing, and nothing here catches it.
     */
    public static void applyFont(TextView tv,Activity context) {
        final Typeface font = Typeface.createFromAsset(
                context.getAssets(),
                "sb.TTF");
        tv.setTypeface(font);

    }
    /**
     * Checks the mobile network first, then Wi-Fi, and returns true if either reports connected. A
     * null ConnectivityManager or any exception during the lookup ends in the final return false.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
{
                // Connected if either mobile data or wifi is connected
                NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo info2 = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                // A null NetworkInfo counts as not connected, so a device with no mobile radio
                // goes straight on to the Wi-Fi test.
                if (info == null || !info.isConnected()) {
                    if (info2 == null || !info2.isConnected()) {
                        return false;
                    }
                    else
                    {
                        // connected to wifi
                        return true;
                    }
                }
                else
                {
                    // connected to mobile data
                    return true;
                }
            }
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
        return false;
    }


    /**
     * Same steps as applyFont, but loads the asset sbb.TTF.
     */
    public static void applyAltFont(TextView tv,Activity context) {
        final Typeface font = Typeface.createFromAsset(
                context.getAssets(),
                "sbb.TTF");
        tv.setTypeface(font);

    }
}
