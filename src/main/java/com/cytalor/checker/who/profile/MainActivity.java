/*
 * Shows a grid of up to 200 profiles taken from a page loaded into a hidden WebView, and gates
 * which of them can be opened behind in-app purchases, a store rating and a Facebook share.
 * onCreate fills the grid with placeholder rows, builds the dialogs, starts billing setup, then
 * runs RegisterTask on first launch or goes straight to loadWebPage. PageClient loads a first URL
 * and, on its first finish, a second one; HtmlBridge is exposed to the page's JavaScript and
 * starts ParseTask when processHTML receives a string. ParseTask finds the id list in that text
 * and hands it to processProfileData, which resolves names over HTTP on the background thread,
 * swaps the results into the grid on the UI thread and then lets showResults copy them into the
 * shared AppState lists by tier. The flags dataParsed, pageStarted, pageFinishedOnce and
 * pendingWebLoad keep each stage from repeating within one activity instance.
 */
package com.cytalor.checker.who.profile;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.cytalor.checker.who.profile.billing.BillingHelper;
import com.cytalor.checker.who.profile.billing.BillingResult;
import com.cytalor.checker.who.profile.billing.Inventory;
import com.cytalor.checker.who.profile.billing.Purchase;
import com.cytalor.checker.who.profile.lib.CircularProgress;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONException;
import org.json.JSONObject;

import profile.visitor.fb.fbook.stalker.R;

public class MainActivity extends Activity {
    /**
     * Static, so the count outlives a single activity instance and is not reset by onCreate;
     * showMoreUsers raises it by 10 while it is below maxUserCount, so it runs 10, 20, … up to 200
     * and then stays there.
     */
    public static int visibleCount = 10;
    ImageView logoutButton, fabButton, moreButton;
    WebView facebookWebView;
    RelativeLayout loadMoreLayout;
    ParseTask parseTask;
    ProfileListAdapter userAdapter;
    GridView userGrid;
    TextView percentText;
    View progressBottom;
    CircularProgress circularProgress;
    ImageView userImage;
    /**
     * Handed to BillingHelper in initBilling together with the activity; nothing else in this
     * class reads it.
     */
    static String publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAucJ9SyBPzMZvNMUEca0nx+7gwIgaaTA/6uHYGZqkFfLk1yNqCJUFzTdvrDtJYBTJlrjimbRcROgZRn8WRwer9xmYCklX6bEJlHP8d0/4OA8nHWD/rG6SKxVwlZaFJ2BAMPUk9NsjksSerrq/hxVEjbKWRTjFqeW25SxeGj2OWq+ml8LnIj7mFwfMZhK9+0IjpX4Wkkz402agHRKZtcTu/8DHkFtXp6qEjX1DfcJavswVr01JZtiOFoRtTEM8ni16APVFjeGBmIR5hrLjERC0SihDjnbEkXbY3wIU00kn2Ld6Q1yASc3BsjF0TyZW2oTeN9UCuSgYyGXfmnClzGMJJQIDAQAB";
    /**
     * Caps how many ids processProfileData accepts, sets how many placeholder rows onCreate
     * creates and is the upper bound for visibleCount in showMoreUsers.
     */
    private int maxUserCount = 200;
    boolean allLoaded = false;
    boolean resumed = false;
    boolean pageLoaded = false;
    boolean destroyed = false;
    /**
     * Product ids sent to launchPurchaseFlow from the purchase dialog rows; inventoryListener and
     * purchaseListener map each one back to its own UserPrefs flag (the 25-user id maps to the
     * plain setPurchase flag).
     */
    private String skuNoAds = "check_no_ads";
    private String sku10Users = "check_10_users";
    private String sku25Users = "check_25_users";
    private String sku50Users = "check_50_users";
    private String sku100Users = "check_100_users";
    private String sku200Users = "check_200_users";
    private BillingHelper billing;
    /**
     * Set only by the billing setup callback; while false, every purchase row shows the
     * cant_purchase message instead of starting a purchase.
     */
    private boolean billingReady = false;
    /**
     * Passed as the last argument of every launchPurchaseFlow call; starts empty and
     * storePurchaseToken overwrites it with the token of the most recently finished purchase.
     */
    private String purchaseToken = "";
    boolean loadingDone = false;
    boolean sharing;
    boolean pendingLoad = false;
    String lastRawData = "";
    /**
     * Set just before processProfileData is first called from ParseTask so the id list is
     * processed at most once; PageClient's progress timer also stops advancing once it is true.
     */
    boolean dataParsed = false;
    /**
     * Matches an optional minus sign, digits and an optional decimal part, so "1000123" matches
     * and "john.doe" does not; processProfileData uses it to decide whether a name lookup request
     * is made for a tier.
     */
    String numberRegex = "-?\\d+(\\.\\d+)?";

    /**
     * Counts tier lookups that got a parseable response; the progress ring shows 60 plus 10 per
     * success, so two successes display 80%.
     */
    int loadedCount = 0;
    /**
     * Lets PageClient load the second URL only on the very first page finish; nothing in this
     * class resets it after onCreate.
     */
    boolean pageFinishedOnce = false;
    /**
     * Reset to false before each loadUrl so that the next onPageStarted restarts the simulated
     * progress timer exactly once.
     */
    boolean pageStarted = false;
    /**
     * Set before the first URL is loaded and consumed by PageClient on the first finish, which
     * then loads the second URL.
     */
    boolean pendingWebLoad = false;
    /**
     * Running count of accepted ids; its value when an id is accepted picks the tier string that
     * id joins (0–49, 50–99, 100–149, 150 and up).
     */
    int addedCount = 0;
    /**
     * Filled by ParseTask.showResults with grid positions per tier; the second to fourth lists
     * stay null when there are too few users to need them.
     */
    List<Integer> firstTierIndexes, secondTierIndexes, thirdTierIndexes, fourthTierIndexes;
    InterstitialAd interstitialAd;
    AdRequest adRequest;
    AdView adView;
    /**
     * Started in ParseTask.showResults after parsing ends and cancelled in onDestroy; each tick
     * may show an interstitial.
     */
    AdTimer adTimer;
    UserPrefs settings;
    Dialog exitDialog, internetDialog, messageDialog;
    ProgressDialog progressDialog;
    SimpleFacebook facebookHelper;
    SharedPreferences defaultPrefs;
    List<String> userIds, userNames;
    /**
     * Backing list of userAdapter; processProfileData replaces its contents in place on the UI
     * thread, so the adapter keeps the same list object.
     */
    ArrayList<ProfileItem2> users;
    /**
     * Used as a set: processProfileData clears it for each run and checks it to drop repeated ids.
     */
    HashMap<String, String> seenIds;
    SharedPreferences ratingPrefs;
    Timer timer;
    /**
     * Once true, AdTimer stops showing interstitials; it becomes true when the floating button is
     * tapped with a connection, after any contacts permission result and in onDestroy.
     */
    boolean contactsRequested = false;
    /**
     * Called by SimpleFacebook after a publish finishes; it shows a toast, stores the share flag,
     * rebuilds the grid and then reports the share to the backend through ShareRateTask.
     */
    OnPublishListener shareCallback = new OnPublishListener() {
        @Override
        public void onComplete(String id) {
            onShared(id);
        }

        public void onShared(String id) {
            // Toast, preference write and adapter swap are posted to the UI thread because the
            // grid may only be touched there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "Link shared on Facebook", Toast.LENGTH_SHORT).show();
                    settings.setFacebookShare(true);
                    // A new adapter over the same list makes the grid rebuild every row after the
                    // share flag changes.
                    userGrid.setAdapter(new ProfileListAdapter(MainActivity.this, users));
                }
            });
            // Must be true before ShareRateTask runs because updateShareOrRate reads it on the
            // background thread to choose the share endpoint over the rate endpoint.
            sharing = true;
            new ShareRateTask().execute();
        }

    };
    /**
     * Receives the result of queryInventoryAsync started in initBilling; only when the query
     * succeeded and billing is ready does it turn each owned product into its UserPrefs flag and
     * redraw the grid, so purchases made on another install or before a reinstall unlock again.
     */
    BillingHelper.InventoryListener inventoryListener = new BillingHelper.InventoryListener() {
        @Override
        public void onInventoryQueried(BillingResult result,
                                       Inventory inventory) {
            // A failed query or unready billing leaves all purchase flags as they are; nothing is
            // cleared here.
            if (!result.isFailure() && billingReady) {
                List<Purchase> purchaseList = inventory.getPurchases();
                if (purchaseList != null && purchaseList.size() > 0) {
                    if (inventory.hasPurchase(sku10Users)) {
                        purchaseList.add(inventory.getPurchase(sku10Users));
                        if (!settings.isPurchase10()) {
                            settings.setPurchase10(true);
                        }
                        userGrid.setAdapter(new ProfileListAdapter(MainActivity.this, users));
                    }
                    if (inventory.hasPurchase(sku25Users)) {
                        purchaseList.add(inventory.getPurchase(sku25Users));
                        if (!settings.isPurchase()) {
                            settings.setPurchase(true);
                        }
                        userGrid.setAdapter(new ProfileListAdapter(MainActivity.this, users));
                    }
                    if (inventory.hasPurchase(sku50Users)) {
                        purchaseList.add(inventory.getPurchase(sku50Users));
                        if (!settings.isPurchase50()) {
                            settings.setPurchase50(true);
                        }
                        userGrid.setAdapter(new ProfileListAdapter(MainActivity.this, users));
                    }
                    if (inventory.hasPurchase(sku100Users)) {
                        purchaseList.add(inventory.getPurchase(sku100Users));
                        if (!settings.isPurchase100()) {
                            settings.setPurchase100(true);
                        }
                        userGrid.setAdapter(new ProfileListAdapter(MainActivity.this, users));
                    }
                    if (inventory.hasPurchase(sku200Users)) {
                        purchaseList.add(inventory.getPurchase(sku200Users));
                        if (!settings.isPurchase200()) {
                            settings.setPurchase200(true);
                        }
                        userGrid.setAdapter(new ProfileListAdapter(MainActivity.this, users));
                    }
                    // The no-ads product restarts the app only the first time its flag is found
                    // false; on the next launch the flag is already set, so this branch does not
                    // restart again and again.
                    if (inventory.hasPurchase(skuNoAds)) {
                        purchaseList.add(inventory.getPurchase(skuNoAds));
                        if (!settings.isNewAds()) {
                            settings.setNewAds(true);
                            // finishAffinity closes this task's activities and SplashActivity then
                            // starts fresh, so screens are rebuilt with ads hidden.
                            finishAffinity();

                            Intent i = new Intent(MainActivity.this, SplashActivity.class);
                            startActivity(i);
                        }
                    }
                }
            }
        }
    };

    /**
     * Chooses how to open a profile: if getPackageInfo finds the Facebook app the intent uses the
     * app's profile scheme with the given id, otherwise any exception, including
     * NameNotFoundException, falls back to the web profile page for the same id.
     */
    public static Intent buildProfileIntent(Context c, String userName) {

        Intent intent;
        try {
            c.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/" + userName));
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + userName));
        } // end try-catch

        return intent;

    }

    /**
     * Runs on ParseTask's background thread: splits the extracted text into ids, trims and
     * de-duplicates them, sorts them into four tier strings of up to 50 ids, asks the lookup
     * endpoint for names once per tier, and at the end posts the new list to the UI thread to
     * replace the grid's rows.
     */
    private void processProfileData(String rawData) {
        // the rows are built here, off the UI thread; the grid's list takes them on the UI thread below
        final ArrayList<ProfileItem2> users = new ArrayList<ProfileItem2>();
        if (rawData != null) {
            // Clears the shared AppState list and the duplicate set so a run starts from nothing;
            // addedCount is not reset here and keeps its earlier value.
            AppState.allUsers.clear();
            seenIds.clear();

            List<String> tempIds = new ArrayList<String>();

            List<String> tempNames = new ArrayList<String>();
            // String.split treats the native separator as a regular expression; the same separator
            // joins the tier strings, so splitting them later gives back the same ids.
            String[] firstPass = rawData.split(getsplit());
            int feedOrder = 0;
            if (firstPass[0] != null || !firstPass[0].equals("")) {
                String tierList1 = "", tierList2 = "", tierList3 = "", tierList4 = "";
                for (String item : firstPass) {
                    if (destroyed) break;
                    // entries shorter than 4 chars are ignored
                    if (item != null && item.length() >= 4) {
                        // Drops the first character and the last three, so a 15-character entry
                        // becomes 11 characters; the length check below then keeps it, while a
                        // 14-character entry becomes 10 and is skipped.
                        item = item.substring(1, item.length() - 3);
                        if (!tempIds.contains(item)) {
                            // The level is set before the checks, but feedOrder only grows when an
                            // id is accepted, so accepted rows get levels 0, 1, 2, … in list
                            // order.
                            ProfileItem2 p = new ProfileItem2();
                            p.setLevel(feedOrder);
                            p.setUserName(item);
                            p.setImageUrl(getimage() + item + getimage1());
                            // Ids of 10 characters or fewer and ids already in seenIds are
                            // skipped; only accepted ids are added to both lists and counted.
                            if (item.length() > 10 && !seenIds.containsKey(item)) {
                                seenIds.put(item, item);
                                // The tier follows the count before this id: the 1st to 50th
                                // accepted ids go to tierList1, so the 51st (addedCount 50) starts
                                // tierList2 and the 151st starts tierList4.
                                if (addedCount < 50) {
                                    if (tierList1.length() == 0)
                                        tierList1 = item;
                                    else
                                        tierList1 = tierList1 + getsplit() + item;
                                } else if (addedCount > 49 && addedCount < 100) {
                                    if (tierList2.length() == 0)
                                        tierList2 = item;
                                    else
                                        tierList2 = tierList2 + getsplit() + item;
                                } else if (addedCount > 99 && addedCount < 150) {
                                    if (tierList3.length() == 0)
                                        tierList3 = tierList3 + item;
                                    else
                                        tierList3 = tierList3 + getsplit() + item;
                                } else {
                                    if (tierList4.length() == 0)
                                        tierList4 = tierList4 + item;
                                    else
                                        tierList4 = tierList4 + getsplit() + item;
                                }
                                users.add(p);
                                AppState.allUsers.add(p);
                                addedCount = addedCount + 1;

                                feedOrder = feedOrder + 1;

                            }
                            // Scanning stops once maxUserCount ids are accepted, so at most 200
                            // rows come back.
                            if (addedCount >= maxUserCount)
                                break;
                        }
                    }
                }
                // The ring jumps to 50% once the id scan is done; the update runs on the UI thread
                // because percentText and circularProgress are views.
                runOnUiThread(new Runnable() {
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                percentText.setText(50 + "%");
                                circularProgress.setProgress(50, "%");
                            }
                        });

                    }
                });
                // One lookup per tier, at most four, each stopping early once the activity is
                // destroyed; a tier is skipped when the list has fewer than i + 1 rows or row i's
                // id is not numeric.
                loadedCount = 0;
                for (int i = 0; i < 4 && !destroyed; i++) {
                    // only numeric user ids are looked up
                    if (i < users.size() && users.get(i).getUserName().matches(numberRegex)) {
                        // A new client per tier; its connection manager is shut down in the
                        // finally block after the body is read, so no connection carries over to
                        // the next tier.
                        HttpClient client = new DefaultHttpClient();
                        BasicHttpContext localContext = new BasicHttpContext();

                        if (i < users.size()) {
                            HttpGet get = null;
                            if (i == 0) {
                                // The request URL is the native prefix, the tier's joined ids, the
                                // native middle part and the stored Facebook token, in that order.
                                get = new HttpGet(geturl() + tierList1 + geturl1() + settings.getFacebookToken());
                            } else if (i == 1) {
                                get = new HttpGet(geturl() + tierList2 + geturl1() + settings.getFacebookToken());
                            } else if (i == 2) {
                                get = new HttpGet(geturl() + tierList3 + geturl1() + settings.getFacebookToken());
                            } else if (i == 3) {
                                get = new HttpGet(geturl() + tierList4 + geturl1() + settings.getFacebookToken());
                            }
                            HttpResponse response = null;
                            // Any failure to send the request skips this tier: its rows keep their
                            // placeholder labels and loadedCount does not grow.
                            try {
                                response = client.execute(get, localContext);
                            } catch (ClientProtocolException e) {

                                e.printStackTrace();
                                continue;
                            } catch (IOException e) {

                                e.printStackTrace();
                                continue;
                            } catch (Exception e) {

                                e.printStackTrace();
                                continue;
                            }
                            BufferedReader reader = null;
                            String jsonString = "";
                            try {
                                reader = new BufferedReader(
                                        new InputStreamReader(response.getEntity().getContent()));

                                String line = "";
                                // Reads the whole body line by line into jsonString, adding a
                                // newline after each line.
                                while ((line = reader.readLine()) != null) {
                                    jsonString += line + "\n";
                                }
                                if (jsonString == null) continue;
                            } catch (IllegalStateException e) {

                                e.printStackTrace();
                                continue;
                            } catch (IOException e) {

                                e.printStackTrace();
                                continue;
                            } finally {
                                client.getConnectionManager().shutdown();
                            }
                            // The response is read as one JSON object keyed by id, each value
                            // holding a name under the native field key; a name found for the j-th
                            // id of tier i goes to row i * 50 + j, which is where that id was
                            // placed, so the 3rd id of the second tier lands on row 52.
                            String[] apiList1, apiList2, apiList3, apiList4;
                            try {
                                apiList1 = tierList1.split(getsplit());
                                apiList2 = tierList2.split(getsplit());
                                apiList3 = tierList3.split(getsplit());
                                apiList4 = tierList4.split(getsplit());
                                if (i == 0) {
                                    for (int j = 0; j < apiList1.length; j++) {
                                        // getString throws when the name field is missing, and the
                                        // catch below then abandons the rest of this tier while
                                        // labels already set stay in place.
                                        JSONObject jsonObject = new JSONObject(jsonString);
                                        if (jsonObject.has(apiList1[j])) {
                                            String profileName = jsonObject.getJSONObject(apiList1[j]).getString(getconstant());
                                            if (profileName != null) {
                                                if (i < users.size()) {
                                                    tempNames.add(profileName);
                                                    users.get(j).setLabel(profileName);
                                                    AppState.allUsers.get(j).setLabel(profileName);
                                                }
                                            } else {
                                                if (i < users.size()) {
                                                    users.get(j).setLabel("");
                                                    AppState.allUsers.get(j).setLabel("");
                                                    tempNames.add("");
                                                }

                                            }
                                        }
                                    }
                                } else if (i == 1) {

                                    for (int j = 0; j < apiList2.length; j++) {
                                        JSONObject jsonObject = new JSONObject(jsonString);
                                        if (jsonObject.has(apiList2[j])) {
                                            String profileName = jsonObject.getJSONObject(apiList2[j]).getString(getconstant());
                                            if (profileName != null) {
                                                if (i < users.size()) {
                                                    tempNames.add(profileName);
                                                    users.get(j + 50).setLabel(profileName);
                                                    AppState.allUsers.get(j + 50).setLabel(profileName);

                                                }
                                            } else {
                                                if (i < users.size()) {
                                                    users.get(j + 50).setLabel("");
                                                    AppState.allUsers.get(j + 50).setLabel("");
                                                    tempNames.add("");
                                                }

                                            }
                                        }
                                    }


                                } else if (i == 2) {

                                    for (int j = 0; j < apiList3.length; j++) {
                                        JSONObject jsonObject = new JSONObject(jsonString);
                                        if (jsonObject.has(apiList3[j])) {
                                            String profileName = jsonObject.getJSONObject(apiList3[j]).getString(getconstant());
                                            if (profileName != null) {
                                                if (i < users.size()) {
                                                    tempNames.add(profileName);
                                                    users.get(j + 100).setLabel(profileName);
                                                    AppState.allUsers.get(j + 100).setLabel(profileName);

                                                }
                                            } else {
                                                if (i < users.size()) {
                                                    users.get(j + 100).setLabel("");
                                                    AppState.allUsers.get(j + 100).setLabel("");
                                                    tempNames.add("");
                                                }

                                            }
                                        }
                                    }

                                } else if (i == 3) {

                                    for (int j = 0; j < apiList4.length; j++) {
                                        JSONObject jsonObject = new JSONObject(jsonString);
                                        if (jsonObject.has(apiList4[j])) {
                                            String profileName = jsonObject.getJSONObject(apiList4[j]).getString(getconstant());
                                            if (profileName != null) {
                                                if (i < users.size()) {
                                                    tempNames.add(profileName);
                                                    users.get(j + 150).setLabel(profileName);
                                                    AppState.allUsers.get(j + 150).setLabel(profileName);

                                                }
                                            } else {
                                                if (i < users.size()) {
                                                    users.get(j + 150).setLabel("");
                                                    AppState.allUsers.get(j + 150).setLabel("");
                                                    tempNames.add("");
                                                }

                                            }
                                        }
                                    }

                                }


                            } catch (JSONException e) {
                                // Invalid JSON skips the rest of this tier without counting it.
                                continue;
                            }
                            if (i < users.size()) {
                                // One id per successful tier is recorded here, while tempNames
                                // gets every name found, so the two lists usually differ in
                                // length.
                                tempIds.add(users.get(i).getUserName());
                            }
                            if (i == users.size() - 1) allLoaded = true;
                            loadedCount++;
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    // With loadedCount 1 to 4 the ring shows 70% to 100%.
                                    percentText.setText((10 * loadedCount + 60) + "%");
                                    circularProgress.setProgress(10 * loadedCount + 60, "%");
                                }
                            });
                        }
                    }
                }
                // The shared id and name lists are replaced only when both got entries, so a run
                // where every lookup fails keeps the earlier lists.
                if (tempIds.size() > 0 && tempNames.size() > 0) {
                    userIds.clear();
                    userNames.clear();
                    userIds.addAll(tempIds);
                    userNames.addAll(tempNames);
                }

            } else {
                AppState.hasUsers = false;
                showMessageDialog(getResources().getString(R.string.no_users));
                messageDialog.show();
            }
        }
        // Swapping the rows on the UI thread keeps the adapter's list from changing while the grid
        // reads it; when rawData is null the local list is empty and the grid is emptied too.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.users.clear();
                MainActivity.this.users.addAll(users);
                if (AppState.hasUsers) {
                    userAdapter.notifyDataSetChanged();
                    // The progress panel is hidden and the grid shown in both branches; only the
                    // no-users case adds the message dialog.
                    if (progressBottom.isShown()) {
                        progressBottom.setVisibility(View.GONE);
                        userGrid.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (progressBottom.isShown()) {
                        progressBottom.setVisibility(View.GONE);
                        userGrid.setVisibility(View.VISIBLE);
                    }
                    showMessageDialog(getResources().getString(R.string.no_users));
                    messageDialog.show();
                }
            }
        });
    }

    /**
     * True when PackageManager knows the package; NameNotFoundException is turned into false.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Shows the bottom progress panel at 0% and styles the ring; onCreate calls this before
     * checking the network so the panel exists even when it is hidden right after.
     */
    private void setupProgressViews() {
        progressBottom = findViewById(R.id.progress_bottom);
        progressBottom.setVisibility(View.VISIBLE);
        percentText = (TextView) progressBottom.findViewById(R.id.text_per);

        circularProgress = (CircularProgress) progressBottom.findViewById(R.id.circle_progress);
        percentText.setText("0" + "%");
        circularProgress.setProgress(0, "%");
        circularProgress.setTextSize(getResources().getInteger(R.integer.progress_text));
        circularProgress.setProgressColor(ContextCompat.getColor(this, R.color.new_color));
    }

    /**
     * The native methods supply the strings this class builds its requests and searches from: the
     * lookup URL parts, the image URL wrapper, the id separator, the JSON name key, the page
     * markers and numeric offsets used by ParseTask, the JavaScript bridge name, the user agent
     * and the two page URLs.
     */
    public native String geturl();

    public native String geturl1();

    public native String getNativeKey1();

    public native String getimage();

    public native String getimage1();

    public native String getNativeKey3();

    public native String getNativeKey5();

    public native String getNativeKey6();

    public native String getsplit();

    public native String getconstant();

    public native String getstringvalue();

    public native String getstringvalue2();

    public native String getstringvalue3();

    public native String getstringvalue4();

    public native String getNativeKey7();

    public native String getNativeKey8();

    /**
     * Runs on RegisterTask's background thread and sends the stored email, user id and token, each
     * URL-encoded, as query parameters of a POST.
     */
    public void registerUser() {

        String output = null;
        try {

            URL url = null;

            url = new URL("http://backend.example/profile.visitor.fb.fbook.stalker/gcm.php?do=add_user&email=" + URLEncoder.encode(settings.getUserEmail(), "UTF-8") + "&face_id=" + URLEncoder.encode(settings.getUserId(), "UTF-8") + "&gcm_id=" + URLEncoder.encode(settings.getToken(), "UTF-8"));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            // getResponseCode sends the request; getInputStream then throws IOException for an
            // HTTP error status, which leaves output null.
            System.out.println("Response Code: " + conn.getResponseCode());
            InputStream in = new BufferedInputStream(conn.getInputStream());
            output = IOUtils.toString(in, "UTF-8");
            in.close();
            conn.disconnect();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // No response clears the shared and rated flags, so those rows stay locked until the user
        // shares or rates again.
        if (output == null) {
            settings.setFacebookShare(false);
            settings.setRateStar(false);
        } else {
            try {
                JSONObject obj = new JSONObject(output);

                // ResponseCode "1" restores email and both flags from the server, "2" stores the
                // email and clears both flags, and any other code clears both flags.
                if (obj.getString("ResponseCode").equals("1")) {

                    settings.setUserEmail(obj.getString("email"));
                    if (obj.getString("shared").equals("1")) {
                        settings.setFacebookShare(true);
                    } else {
                        settings.setFacebookShare(false);
                    }
                    if (obj.getString("rated").equals("1")) {
                        settings.setRateStar(true);
                    } else {
                        settings.setRateStar(false);
                    }
                } else if (obj.getString("ResponseCode").equals("2")) {
                    settings.setUserEmail(obj.getString("email"));
                    settings.setFacebookShare(false);
                    settings.setRateStar(false);
                } else {
                    settings.setFacebookShare(false);
                    settings.setRateStar(false);
                }

            } catch (JSONException e) {

            }
        }
    }

    /**
     * Clears all stored settings, asks SimpleFacebook to log out, closes this screen and opens
     * LoginActivityPager; the logout callback does nothing.
     */
    public void logout(Context context) {
        settings.clear();
        facebookHelper = SimpleFacebook.getInstance(this);
        facebookHelper.logout(new OnLogoutListener() {
            @Override
            public void onLogout() {

            }
        });

        finish();

        startActivity(new Intent(getApplicationContext(), LoginActivityPager.class));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SimpleFacebook sees every result first so login and publish dialogs can finish, even
        // when the result belongs to billing.
        facebookHelper.onActivityResult(requestCode, resultCode, data);
        // Billing may still be null if the activity returned before initBilling ran.
        if (billing == null) return;

        if (!billing.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come first because almost every later step reads or writes these settings.
        settings = new UserPrefs(this);
        loadedCount = 0;
        dataParsed = false;
        destroyed = false;
        pageFinishedOnce = false;
        pageStarted = false;
        pendingWebLoad = false;
        pageLoaded = false;
        setContentView(R.layout.activity_main_new);
        // Stores the result in shared AppState so other screens can read whether the messaging app
        // is installed.
        if (isPackageInstalled("com.whatsapp")) {
            AppState.whatsappInstalled = true;
        } else {
            AppState.whatsappInstalled = false;
        }

        // The internet dialog must exist before any click handler or check below can show it.
        showInternetDialog();
        setupProgressViews();

        // Without a connection only the progress panel is hidden; the page load further down still
        // runs and shows the no_connectivity message itself.
        if (!AppUtils.isNetworkAvailable(this.getApplicationContext())) {
            this.progressBottom.setVisibility(View.GONE);
        }
        loadMoreLayout = (RelativeLayout) findViewById(R.id.text_load_more);
        fabButton = (ImageView) findViewById(R.id.fab);

        fabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isNetworkAvailable(MainActivity.this.getApplicationContext())) {
                    internetDialog.show();
                } else {
                    // Setting this before asking for contacts stops AdTimer from showing
                    // interstitials; checkContactsPermission ends in PagerTabsActivity whatever
                    // the user answers.
                    contactsRequested = true;
                    checkContactsPermission();
                }
            }
        });
        adRequest = new AdRequest.Builder().build();
        adView = (AdView) findViewById(R.id.adView_1);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_intersitials));
        // Runs for 100,000,000 ms (about 27.8 hours) with a tick every 20,000 ms, so up to 5,000
        // ticks; it only starts after parsing finishes.
        adTimer = new AdTimer(100000000, 20000);

        if (settings.isNewAds()) {
            // INVISIBLE hides the banner but keeps its space in the layout.
            adView.setVisibility(View.INVISIBLE);
        }
        logoutButton = (ImageView) findViewById(R.id.image_logout);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                showLogoutDialog();
            }
        });

        resumed = false;

        allLoaded = false;

        pendingLoad = false;
        timer = new Timer();
        loadingDone = false;

        facebookHelper = SimpleFacebook.getInstance(this);
        users = new ArrayList<ProfileItem2>();
        // Fills the grid with 200 placeholder rows so it shows a full list before data arrives;
        // processProfileData later replaces all of them with the parsed users.
        for (int i = 0; i < maxUserCount; i++) {
            ProfileItem2 p = new ProfileItem2();
            p.setLabel("JOHN DOE");
            p.setUserName("");
            p.setImageUrl("http:");
            p.setChecked(false);
            users.add(p);
        }
        seenIds = new HashMap<String, String>();

        // Billing setup finishes asynchronously, so purchase flags may be restored after the grid
        // is already shown.
        initBilling();
        // Builds exitDialog, which onKeyDown shows on back; ratingPrefs is assigned just after and
        // is only read later from click and key handlers.
        showRateDialog();
        ratingPrefs = getSharedPreferences("rating", Context.MODE_PRIVATE);
        userIds = new ArrayList<String>();
        userNames = new ArrayList<String>();
        // The adapter wraps the same users list, so in-place changes followed by
        // notifyDataSetChanged reach the grid without a new adapter.
        userAdapter = new ProfileListAdapter(this, users);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A task object exists from the start so onDestroy can always cancel one; HtmlBridge
        // replaces it before parsing.
        parseTask = new ParseTask();
        facebookWebView = (WebView) findViewById(R.id.webview_facebook);

        userGrid = (GridView) findViewById(R.id.gridview);

        userGrid.setAdapter(userAdapter);
        WebSettings webSettings = facebookWebView.getSettings();

        // The user agent comes from native code; images are not fetched and JavaScript must be on,
        // since the page calls processHTML through the bridge.
        webSettings.setUserAgentString(this.mainweb());
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLoadsImagesAutomatically(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        facebookWebView.setWebViewClient(new PageClient());
        // The bridge is registered under the name returned by getNativeKey3, so the page script
        // has to call processHTML under that name.
        facebookWebView.addJavascriptInterface(new HtmlBridge(), this.getNativeKey3());
        userImage = (ImageView) findViewById(R.id.user_image);
        userImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Loads the signed-in user's own picture by wrapping the stored user id in the same image
        // URL parts used for the rows.
        Glide.with(this).load(this.getimage() + settings.getUserId() + this.getimage1()).into(userImage);

        // Load more needs a connection and parsed users; otherwise it shows the internet dialog or
        // the no-users message.
        loadMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!AppUtils.isNetworkAvailable(MainActivity.this.getApplicationContext())) {


                    internetDialog.show();
                } else if (AppState.hasUsers) {
                    showMoreUsers();
                } else {
                    showMessageDialog(getResources().getString(R.string.no_users));
                    messageDialog.show();
                }
            }
        });
        moreButton = (ImageView) findViewById(R.id.image_more);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (AppState.hasUsers) {
                    showPurchaseDialog();
                } else {
                    showMessageDialog(getResources().getString(R.string.no_users));
                    messageDialog.show();
                }
            }
        });
        // Position decides the gate: 0–9 open freely unless the 24-hour flag is set, in which case
        // an unlocked row needs the 10-user purchase; 10–14 first need a rating, 15–19 first need
        // a share, and both then need the 25-user purchase like 20–24; 25–49 need the 50-user
        // purchase, 50–99 the 100-user one and 100 and up the 200-user one. Tapping row 30 with
        // only the 25-user purchase shows the purchase dialog.
        userGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (position <= 9) {
                    if (settings.isTime24()) {
                        if (!settings.isPurchase10() && !users.get(position).getLocked()) {
                            showPurchaseDialog();
                        } else {
                            Intent intent = buildProfileIntent(MainActivity.this, users.get(position).getUserName());
                            startActivity(intent);
                        }
                    } else {

                        Intent intent = buildProfileIntent(MainActivity.this, users.get(position).getUserName());
                        startActivity(intent);
                    }

                } else if (position >= 10 && position <= 14) {
                    if (!settings.isRateStar()) {
                        // sharing false sends updateShareOrRate to the rate endpoint, and it then
                        // opens the store page.
                        sharing = false;
                        new ShareRateTask().execute();
                    } else {
                        if (!settings.isPurchase()) {
                            showPurchaseDialog();

                        } else {
                            Intent intent = buildProfileIntent(MainActivity.this, users.get(position).getUserName());
                            startActivity(intent);
                        }
                    }
                } else if (position >= 15 && position <= 19) {

                    if (!settings.isFacebookShare()) {
                        shareOnFacebook();
                    } else {
                        if (!settings.isPurchase()) {
                            showPurchaseDialog();

                        } else {
                            Intent intent = buildProfileIntent(MainActivity.this, users.get(position).getUserName());
                            startActivity(intent);
                        }
                    }
                } else if (position >= 20 && position <= 24) {
                    if (!settings.isPurchase()) {
                        showPurchaseDialog();
                    } else {
                        Intent intent = buildProfileIntent(MainActivity.this, users.get(position).getUserName());
                        startActivity(intent);
                    }

                } else if (position >= 25 && position <= 49) {
                    if (!settings.isPurchase50()) {
                        showPurchaseDialog();
                    } else {
                        Intent intent = buildProfileIntent(MainActivity.this, users.get(position).getUserName());
                        startActivity(intent);
                    }
                } else if (position >= 50 && position <= 99) {
                    if (!settings.isPurchase100()) {
                        showPurchaseDialog();

                    } else {
                        Intent intent = buildProfileIntent(MainActivity.this, users.get(position).getUserName());
                        startActivity(intent);
                    }
                } else if (position >= 100) {
                    if (!settings.isPurchase200()) {
                        showPurchaseDialog();
                    } else {

                        Intent intent = buildProfileIntent(MainActivity.this, users.get(position).getUserName());
                        startActivity(intent);
                    }
                }
            }
        });

        // The first launch registers with the backend and RegisterTask then marks the service as
        // called and loads the page; later launches load the page at once.
        if (!settings.isServiceCalled()) {

            new RegisterTask().execute();
        } else {

            loadWebPage();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The destroyed flag stops processProfileData's loops on its background thread; the page
        // task is cancelled with interruption and contactsRequested blocks any interstitial from a
        // late tick.
        destroyed = true;
        adTimer.cancel();
        adTimer = null;
        interstitialAd = null;
        parseTask.cancel(true);
        timer.cancel();
        contactsRequested = true;
    }

    /**
     * On API 23 and up without the contacts grant, either an explanation dialog requests the
     * permission when dismissed or the request is made at once, both with request code 1; with the
     * grant already given, or below API 23, PagerTabsActivity opens directly.
     */
    public void checkContactsPermission() {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_CONTACTS)) {

                    AlertDialog.Builder builder = new AlertDialog.Builder( this);
                    builder.setTitle("Contacts access needed");
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setMessage("please confirm Contacts access");
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @TargetApi(Build.VERSION_CODES.M)
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // requestPermissions on Activity exists only from API 23, which is why
                            // the handler carries TargetApi; it is reached only inside the version
                            // check above.
                            requestPermissions( new String[]{android.Manifest.permission.READ_CONTACTS}
                                    , 1);
                        }
                    });
                    builder.show();

                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(this,
                            new String[]{android.Manifest.permission.READ_CONTACTS},
                            1);

                    // 1 is an
                    // app-defined int constant. The callback method gets the
                    // result of the request.
                }
            } else {
                // Permission has already been granted
                startActivity(new Intent(this, PagerTabsActivity.class));
            }
        } else {
            startActivity(new Intent(this, PagerTabsActivity.class));
        }


    }
    /**
     * Both outcomes store the answer in AppState and UserPrefs and open PagerTabsActivity, so a
     * refusal does not block the tabs screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    contactsRequested = true;

                    // permission was granted
                    AppState.contactsGranted = true;
                    settings.setContact(true);
                    startActivity(new Intent(this, PagerTabsActivity.class));

                } else {
                    AppState.contactsGranted = false;
                    settings.setContact(false);
                    contactsRequested = true;
                    startActivity(new Intent(this, PagerTabsActivity.class));
                }
                return;
            }

            // other 'case' lines to check for other
            // permissions this app might request
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held back key is handled; repeats go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            // While the "rate" preference is empty, back shows the rating dialog instead of
            // leaving; once "love" has stored "true", back leaves normally.
            if (ratingPrefs.getString("rate", "").contentEquals("")) {
                exitDialog.show();
            } else {
                onBackPressed();
            }
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Gets the SimpleFacebook instance again with this activity so later publish and logout
        // calls use the resumed activity.
        facebookHelper = SimpleFacebook.getInstance(this);
        resumed = false;

    }

    /**
     * Shows ten more rows per call, e.g. visibleCount 10 becomes 20, then scrolls to the end; once
     * the count has reached maxUserCount the no-users message is shown instead.
     */
    public void showMoreUsers() {

        if ((MainActivity.visibleCount < maxUserCount)) {
            MainActivity.visibleCount = MainActivity.visibleCount + 10;
            userAdapter.notifyDataSetChanged();
            // Posting defers the scroll until the grid has handled the data change, so the count
            // used for the selection is the updated one.
            userGrid.post(new Runnable() {
                @Override
                public void run() {
                    userGrid.setSelection(userAdapter.getCount() - 1);

                }
            });
        } else {
            showMessageDialog(getResources().getString(R.string.no_users));
            messageDialog.show();
        }


    }

    /**
     * Builds a new non-cancelable dialog with the given text and stores it in messageDialog
     * without showing it; callers call show, and only the OK button dismisses it.
     */
    public void showMessageDialog(String mes) {
        messageDialog = new Dialog(this);
        messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.setCancelable(false);
        messageDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        messageDialog.setContentView(R.layout.dialog_no_users);
        TextView dialogText = (TextView) messageDialog.findViewById(R.id.dialog_text);
        dialogText.setText(mes);
        messageDialog.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                messageDialog.dismiss();
            }
        });
    }

    public void shareOnFacebook() {

        // The feed carries fixed text, a picture and the store page for this package name; the
        // outcome is reported to shareCallback.
        Feed feed = new Feed.Builder()
                .setMessage("Let's check Who Viewed Me On Facebook")
                .setName("Let's check Who Viewed Me On Facebook")
                .setCaption("Let's check Who Viewed Me On Facebook")
                .setDescription(
                        "Let's check Who Viewed Me On Facebook")
                .setPicture(
                        "https://images.example/share.png")
                .setLink("https://play.google.com/store/apps/details?id="
                        + getApplicationContext().getPackageName()).build();

        facebookHelper.publish(feed, true, this.shareCallback);
    }

    /**
     * Tries the store app's scheme first and falls back to the web store page when no activity
     * handles it.
     */
    public void openStoreForRating() {
        String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                    + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {

            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
                    + appPackageName)));
        }

        // Two seconds later the rated flag is stored and the grid rebuilt on the UI thread; the
        // Timer cancels itself in its only run so its thread ends.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        settings.setRateStar(true);
                        userGrid.setAdapter(new ProfileListAdapter(MainActivity.this, users));
                    }
                });
            }
        }, 2000);
    }

    /**
     * Builds the purchase dialog, hiding rows for tiers already owned; each row shows
     * cant_purchase while billing is not ready, already_purchase when its flag is set, and
     * otherwise starts the purchase with request code 10001, whose result goes to
     * purchaseListener. Every row closes the dialog after its click.
     */
    public void showPurchaseDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_new);
        ImageView cancel = (ImageView) dialog.findViewById(R.id.cancel);
        LinearLayout top10 = (LinearLayout) dialog.findViewById(R.id.top_10);
        LinearLayout top25 = (LinearLayout) dialog.findViewById(R.id.top_25);
        LinearLayout top50 = (LinearLayout) dialog.findViewById(R.id.top_50);
        LinearLayout top100 = (LinearLayout) dialog.findViewById(R.id.top_100);
        LinearLayout top200 = (LinearLayout) dialog.findViewById(R.id.top_200);
        LinearLayout removeAds = (LinearLayout) dialog.findViewById(R.id.remove_ads);
        // Owning the no-ads product hides its row.
        if (settings.isNewAds()) {
            removeAds.setVisibility(View.GONE);
        }

        // Each owned tier hides its own row together with rows for smaller tiers.
        if (settings.isPurchase10()) {
            top10.setVisibility(View.GONE);

        }
        if (settings.isPurchase()) {
            top10.setVisibility(View.GONE);
            top25.setVisibility(View.GONE);
        }
        if (settings.isPurchase50()) {
            top10.setVisibility(View.GONE);
            top25.setVisibility(View.GONE);
            top50.setVisibility(View.GONE);

        }
        if (settings.isPurchase100()) {
            top10.setVisibility(View.GONE);

            top50.setVisibility(View.GONE);
            top100.setVisibility(View.GONE);

        }
        if (settings.isPurchase200()) {
            top10.setVisibility(View.GONE);
            top25.setVisibility(View.GONE);
            top50.setVisibility(View.GONE);
            top100.setVisibility(View.GONE);
            top200.setVisibility(View.GONE);

        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        top10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (billingReady) {
                    if (!settings.isPurchase()) {
                        billing.launchPurchaseFlow(MainActivity.this, sku10Users, 10001,
                                purchaseListener, purchaseToken);
                    } else {
                        showMessageDialog(MainActivity.this.getResources().getString(R.string.already_purchase));
                        messageDialog.show();
                    }
                } else {
                    showMessageDialog(MainActivity.this.getResources().getString(R.string.cant_purchase));
                    messageDialog.show();
                }
                dialog.dismiss();
            }
        });
        top25.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (billingReady) {
                    if (!settings.isPurchase()) {
                        billing.launchPurchaseFlow(MainActivity.this, sku25Users, 10001,
                                purchaseListener, purchaseToken);
                    } else {
                        showMessageDialog(MainActivity.this.getResources().getString(R.string.already_purchase));
                        messageDialog.show();
                    }
                } else {
                    showMessageDialog(MainActivity.this.getResources().getString(R.string.cant_purchase));
                    messageDialog.show();
                }
                dialog.dismiss();
            }
        });
        top50.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (billingReady) {
                    if (!settings.isPurchase50()) {
                        billing.launchPurchaseFlow(MainActivity.this, sku50Users, 10001,
                                purchaseListener, purchaseToken);
                    } else {
                        showMessageDialog(MainActivity.this.getResources().getString(R.string.already_purchase));
                        messageDialog.show();
                    }
                } else {
                    showMessageDialog(MainActivity.this.getResources().getString(R.string.cant_purchase));
                    messageDialog.show();
                }
                dialog.dismiss();
            }
        });
        top100.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (billingReady) {
                    if (!settings.isPurchase100()) {
                        billing.launchPurchaseFlow(MainActivity.this, sku100Users, 10001,
                                purchaseListener, purchaseToken);
                    } else {
                        showMessageDialog(MainActivity.this.getResources().getString(R.string.already_purchase));
                        messageDialog.show();
                    }
                } else {
                    showMessageDialog(MainActivity.this.getResources().getString(R.string.cant_purchase));
                    messageDialog.show();
                }
                dialog.dismiss();
            }
        });
        top200.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (billingReady) {
                    if (!settings.isPurchase200()) {
                        billing.launchPurchaseFlow(MainActivity.this, sku200Users,
                                10001, purchaseListener, purchaseToken);
                    } else {
                        showMessageDialog(MainActivity.this.getResources().getString(R.string.already_purchase));
                        messageDialog.show();
                    }
                } else {
                    showMessageDialog(MainActivity.this.getResources().getString(R.string.cant_purchase));
                    messageDialog.show();
                }
                dialog.dismiss();
            }
        });
        removeAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (billingReady) {
                    if (!settings.isNewAds()) {
                        billing.launchPurchaseFlow(MainActivity.this, skuNoAds,
                                10001, purchaseListener, purchaseToken);
                    } else {
                        showMessageDialog(MainActivity.this.getResources().getString(R.string.already_purchase));
                        messageDialog.show();
                    }

                } else {
                    showMessageDialog(MainActivity.this.getResources().getString(R.string.cant_purchase));
                    messageDialog.show();
                }
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Builds exitDialog, which onKeyDown shows on back: "later" closes the activity, "love"
     * records the rating and opens the store, and "work" opens an email composer; taps outside and
     * the back key cannot close it.
     */
    public void showRateDialog() {
        exitDialog = new Dialog(this);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        exitDialog.setCanceledOnTouchOutside(false);
        exitDialog.setCancelable(false);
        exitDialog.setContentView(R.layout.dialog_exit);
        // set dialog content and listeners

        exitDialog.findViewById(R.id.dialog_later).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        exitDialog.dismiss();
                        finish();
                    }
                });
        exitDialog.findViewById(R.id.dialog_love).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // commit writes at once, so the non-empty "rate" value onKeyDown tests is
                        // stored before the store opens.
                        SharedPreferences.Editor editor = ratingPrefs.edit();
                        editor.putString("rate", "true");
                        editor.commit();
                        String appPackageName = getPackageName();
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                                    + appPackageName)));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
                                    + appPackageName)));
                        }

                        exitDialog.dismiss();
                    }
                });
        exitDialog.findViewById(R.id.dialog_work).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        // The intent is sent as is, so the system lets the user pick any app that
                        // accepts this send action.
                        emailIntent.setType("plain/text");
                        emailIntent.putExtra(Intent.EXTRA_EMAIL,
                                new String[]{"feedback@mail.example"});

                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "improvement");
                        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                        startActivity(emailIntent);
                    }
                });
    }

    /**
     * Creates the billing helper and starts setup; on success billingReady turns true and the
     * inventory query starts at once to restore owned products, and on failure purchases stay
     * disabled.
     */
    public void initBilling() {
        billing = new BillingHelper(this, publicKey);
        billing.enableDebugLogging(true);
        billing.startSetup(new BillingHelper.InitListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                if (!result.isSuccess()) {
                    // Problem setting up in-app billing: result.getResponse()
                    // Therefore, disable in-app billing functionality.
                    billingReady = false;
                } else {
                    billingReady = true;
                    billing.queryInventoryAsync(inventoryListener);
                }
            }
        });
    }

    /**
     * Handles the outcome of launchPurchaseFlow: a missing helper or a failed result is ignored,
     * otherwise the token is stored and the product id is mapped to its UserPrefs flag, the grid
     * is redrawn and a thank-you message shown.
     */
    BillingHelper.PurchaseFinishedListener purchaseListener = new BillingHelper.PurchaseFinishedListener() {


        @Override
        public void onPurchaseFinished(BillingResult result, Purchase info) {
            if (billing == null) return;
            if (result.isFailure()) {
                return;

            }

            if (!storePurchaseToken(info)) {
                showMessageDialog(getResources().getString(R.string.erro_purchase));
                messageDialog.show();

            } else if (info.getSku().equals(sku10Users)) {

                settings.setPurchase10(true);
                // Posting to the UI thread keeps the adapter swap on the main thread whatever
                // thread delivers this callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        userGrid.setAdapter(new ProfileListAdapter(MainActivity.this, users));
                    }
                });
                showMessageDialog(getResources().getString(R.string.thank_purchase));
                messageDialog.show();
            } else if (info.getSku().equals(sku25Users)) {

                settings.setPurchase(true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        userGrid.setAdapter(new ProfileListAdapter(MainActivity.this, users));
                    }
                });
                showMessageDialog(getResources().getString(R.string.thank_purchase));
                messageDialog.show();
            } else if (info.getSku().equals(sku50Users)) {

                settings.setPurchase50(true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        userGrid.setAdapter(new ProfileListAdapter(MainActivity.this, users));
                    }
                });
                showMessageDialog(getResources().getString(R.string.thank_purchase));
                messageDialog.show();
            } else if (info.getSku().equals(sku100Users)) {

                settings.setPurchase100(true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        userGrid.setAdapter(new ProfileListAdapter(MainActivity.this, users));
                    }
                });
                showMessageDialog(getResources().getString(R.string.thank_purchase));
                messageDialog.show();
            } else if (info.getSku().equals(sku200Users)) {
                settings.setPurchase200(true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        userGrid.setAdapter(new ProfileListAdapter(MainActivity.this, users));
                    }
                });
                showMessageDialog(getResources().getString(R.string.thank_purchase));
                messageDialog.show();
            } else if (info.getSku().equals(skuNoAds)) {
                // Buying no-ads closes this task and restarts from SplashActivity so screens
                // rebuild without ads.
                settings.setNewAds(true);
                finishAffinity();
                Intent i = new Intent(MainActivity.this, SplashActivity.class);
                startActivity(i);
                showMessageDialog(getResources().getString(R.string.thank_purchase));
                messageDialog.show();
            }


        }
    };

    /**
     * Keeps the token of the last finished purchase in purchaseToken, which the next
     * launchPurchaseFlow call passes on.
     */
    boolean storePurchaseToken(Purchase purchase) {
        purchaseToken = purchase.getPurchaseToken();
        return true;
    }

    /**
     * Runs only above API 10; without a connection it shows no_connectivity, otherwise it resets
     * pageStarted and sets pendingWebLoad before loading the first URL so PageClient restarts its
     * progress timer and follows up with the second URL. When the stored id and name lists are
     * missing or differ in length they are cleared first; otherwise they are kept and the load is
     * posted to the main handler, running after the current message.
     */
    public void loadWebPage() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {

            if (!(userIds.size() == userNames.size()) || userIds.size() <= 0) {
                if (!AppUtils.isNetworkAvailable(MainActivity.this.getApplicationContext())) {
                    showMessageDialog(MainActivity.this.getResources().getString(R.string.no_connectivity));
                    messageDialog.show();
                } else {
                    userIds.clear();
                    userNames.clear();
                    pageStarted = false;
                    pendingWebLoad = true;
                    facebookWebView.loadUrl(MainActivity.this.getNativeKey1());

                }
            } else {
                if (!AppUtils.isNetworkAvailable(MainActivity.this.getApplicationContext())) {
                    showMessageDialog(MainActivity.this.getResources().getString(R.string.no_connectivity));
                    messageDialog.show();
                } else {

                    pageStarted = false;
                    pendingWebLoad = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            facebookWebView.loadUrl(MainActivity.this.getNativeKey1());
                        }
                    }, 0);
                }
            }
        }
    }

    /**
     * Returns the user agent string that onCreate sets on the WebView.
     */
    public native String mainweb();

    /**
     * Builds and shows a non-cancelable logout dialog; "cancel" only closes it and "log out"
     * closes it and then calls logout.
     */
    public void showLogoutDialog() {
        final Dialog logoutDialog = new Dialog(this);
        logoutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        logoutDialog.setCanceledOnTouchOutside(false);
        logoutDialog.setCancelable(false);
        logoutDialog.setContentView(R.layout.dialog_logout);
        // set dialog content and listeners

        logoutDialog.findViewById(R.id.dialog_cancel).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        logoutDialog.dismiss();
                    }
                });
        logoutDialog.findViewById(R.id.dialog_log_out).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        logoutDialog.dismiss();
                        logout(MainActivity.this);
                    }
                });
        logoutDialog.show();
    }

    /**
     * Runs on ShareRateTask's background thread and reports a share or a rating, chosen by
     * sharing, as a POST whose query holds the stored user id.
     */
    public void updateShareOrRate() {
        String output = null;
        try {

            URL url = null;
            if (sharing) {
                url = new URL("http://backend.example/profile.visitor.fb.fbook.stalker/action.php?do=update_share&face_id=" + settings.getUserId());
            } else {
                url = new URL("http://backend.example/profile.visitor.fb.fbook.stalker/action.php?do=update_rate&face_id=" + settings.getUserId());
            }
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            System.out.println("Response Code: " + conn.getResponseCode());
            InputStream in = new BufferedInputStream(conn.getInputStream());
            output = IOUtils.toString(in, "UTF-8");
            in.close();
            conn.disconnect();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // No response and ResponseCode "1" or "0" all set the local flag; a rating then also opens
        // the store on the UI thread, which two seconds later rebuilds the grid.
        if (output == null) {
            if (sharing) {
                settings.setFacebookShare(true);
            } else {
                settings.setRateStar(true);

                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openStoreForRating();
                    }
                });
            }
        } else {
            try {
                JSONObject obj = new JSONObject(output);

                if (obj.getString("ResponseCode").equals("1")) {

                    if (sharing) {
                        settings.setFacebookShare(true);
                    } else {
                        settings.setRateStar(true);

                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                openStoreForRating();
                            }
                        });
                    }

                } else if (obj.getString("ResponseCode").equals("0")) {
                    if (sharing) {
                        settings.setFacebookShare(true);
                    } else {
                        settings.setRateStar(true);

                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                openStoreForRating();
                            }
                        });
                    }
                }

            } catch (JSONException e) {

            }
        }
    }

    /**
     * Builds the non-cancelable offline dialog: "close" ends the activity and "settings" opens the
     * system settings screen in a new task and closes the dialog.
     */
    public void showInternetDialog() {
        internetDialog = new Dialog(this);
        internetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        internetDialog.setCanceledOnTouchOutside(false);
        internetDialog.setCancelable(false);
        internetDialog.setContentView(R.layout.dialog_internet);
        // set dialog content and listeners

        internetDialog.findViewById(R.id.dialog_close).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        internetDialog.dismiss();
                        finish();
                    }
                });
        internetDialog.findViewById(R.id.dialog_settings).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent dialogIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(dialogIntent);
                        internetDialog.dismiss();
                    }
                });
    }

    /**
     * doInBackground hands the page text to parsePage on a worker thread, and onPostExecute hands
     * off to showResults on the UI thread once parsing returns.
     */
    public class ParseTask extends AsyncTask<String, Void, Void> {
        String pageSource = "";

        protected Void parsePage(String... pages) {
            pageSource = pages[0];

            if (pageSource != null) {


                pageLoaded = true;
                // Without the native marker the page is taken as signed out: the lists are cleared
                // and logout runs on the UI thread.
                int index = pageSource.indexOf(MainActivity.this.getNativeKey5());
                if (index < 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            userIds.clear();
                            userNames.clear();
                            logout(MainActivity.this);
                        }
                    });
                } else {


                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            percentText.setText("50%");
                            circularProgress.setProgress(50, "%");
                        }
                    });
                    // Only a window of getstringvalue() characters after the marker is searched
                    // for the quoted key followed by a bracket; when found, the list runs from 8
                    // characters past the key's start to the next "]", so a match at 1000 with "]"
                    // at 1500 gives characters 1008 to 1499.
                    String substr = pageSource.substring(index, Integer.parseInt(getstringvalue()) + index);
                    String p = "\"" + MainActivity.this.getNativeKey6() + "" + "\":[";
                    if (substr.contains(p)) {

                        int packPoint1 = pageSource.indexOf(p, index);

                        int packPoint2 = pageSource.indexOf("]", packPoint1);
                        String result = pageSource.substring(packPoint1 + 8,
                                packPoint2);
                        // lastRawData always holds the latest extracted text, while dataParsed
                        // makes sure only the first extraction is processed.
                        lastRawData = result;
                        if (!dataParsed) {
                            dataParsed = true;

                            processProfileData(result);
                        }
                        return null;
                    }
                    // Fallback search: from the first "{" after the marker it finds the
                    // getNativeKey7 text and takes characters from getstringvalue2() past that
                    // match up to the next "]".
                    int ind = pageSource.indexOf("{", index);
                    int packPoint1 = pageSource.indexOf(MainActivity.this.getNativeKey7(),
                            ind);
                    int packPoint2 = pageSource.indexOf("]", packPoint1);
                    String result = pageSource.substring(packPoint1
                                    + Integer.parseInt(getstringvalue2()),
                            packPoint2);
                    lastRawData = result;
                    // An empty result triggers a third search for the quoted getNativeKey8 text:
                    // the closing "]" is searched from its length plus getstringvalue3() past the
                    // match, and the list starts at its length plus getstringvalue4() past it, so
                    // a 6-character key found at 200 with an offset of 3 searches from 209.
                    if (result.equals("")) {
                        String required_String = MainActivity.this.getNativeKey8();
                        int index1 = pageSource.indexOf("\"" + required_String + "\"");
                        int index2 = pageSource.indexOf("]", required_String.length() + index1 + Integer.parseInt(getstringvalue3()));
                        String v = pageSource.substring(required_String.length() + index1 + Integer.parseInt(getstringvalue4()), index2);

                        if (!dataParsed) {
                            dataParsed = true;
                            processProfileData(v);
                        }
                    } else if (!dataParsed) {
                        dataParsed = true;

                        processProfileData(result);
                    }

                }
            }
            return null;
        }

        /**
         * Runs on the UI thread, so runOnUiThread runs its block at once: the load-more row
         * appears, both ads load and AdTimer starts. processProfileData posted its row swap before
         * doInBackground returned, so by this point users already holds the parsed rows.
         */
        protected void showResults(Void rawHTML) {
            super.onPostExecute(rawHTML);
            pendingWebLoad = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    loadMoreLayout.setVisibility(View.VISIBLE);

                    interstitialAd.loadAd(adRequest);
                    adView.loadAd(adRequest);
                    adTimer.start();

                }
            });

            // now group the users into tiers


            firstTierIndexes = AppUtils.range(0, Math.min(users.size(), 20) - 1);

            // Tier bounds come from the grid list size: for 75 users the first tier covers
            // positions 0–19, the second 20–49 and the third 50–74.
            if (users.size() > 20 && users.size() <= 50) {
                secondTierIndexes = AppUtils.range(20, users.size() - 1);
            } else if (users.size() > 50 && users.size() <= 100) {
                secondTierIndexes = AppUtils.range(20, 49);
                thirdTierIndexes = AppUtils.range(50, users.size() - 1);
            } else if (users.size() > 100 && users.size() <= 200) {
                secondTierIndexes = AppUtils.range(20, 49);
                thirdTierIndexes = AppUtils.range(50, 99);
                fourthTierIndexes = AppUtils.range(100, users.size() - 1);
            }
            AppState.visibleUsers.clear();
            AppState.copiedUsers.clear();
            // Rows are copied so the level changes below alter only AppState.copiedUsers, never
            // the grid's own rows.
            for (int i = 0; i < users.size(); i++) {
                ProfileItem2 p = new ProfileItem2();
                p.setLevel(users.get(i).getLevel());
                p.setImageUrl(users.get(i).getImageUrl());
                p.setUserName(users.get(i).getUserName());
                p.setMarked(users.get(i).isMarked());
                p.setLabel(users.get(i).getLabel());
                p.setChecked(users.get(i).isChecked());
                AppState.copiedUsers.add(p);
            }
            // The first tier is always published; levels restart per tier at 0, 20, 50 and 100, so
            // the third row of the second tier gets level 22.
            for (int i = 0; i < firstTierIndexes.size(); i++) {
                System.out.println("index " + firstTierIndexes.get(i));
                AppState.copiedUsers.get(firstTierIndexes.get(i)).setLevel(i);
                AppState.visibleUsers.add(AppState.copiedUsers.get(firstTierIndexes.get(i)));
            }


            // The second tier is published only when more than 50 users were accepted, and the
            // third and fourth only above 100.
            if (AppState.allUsers.size() > 50) {
                for (int i = 0; i < secondTierIndexes.size(); i++) {
                    System.out.println("index " + secondTierIndexes.get(i));
                    AppState.copiedUsers.get(secondTierIndexes.get(i)).setLevel(20 + i);
                    AppState.visibleUsers.add(AppState.copiedUsers.get(secondTierIndexes.get(i)));
                }
            }
            if (AppState.allUsers.size() > 100) {
                for (int i = 0; i < thirdTierIndexes.size(); i++) {
                    System.out.println("index " + thirdTierIndexes.get(i));
                    AppState.copiedUsers.get(thirdTierIndexes.get(i)).setLevel(50 + i);
                    AppState.visibleUsers.add(AppState.copiedUsers.get(thirdTierIndexes.get(i)));
                }
                for (int i = 0; i < fourthTierIndexes.size(); i++) {
                    System.out.println("index " + fourthTierIndexes.get(i));
                    AppState.copiedUsers.get(fourthTierIndexes.get(i)).setLevel(100 + i);
                    AppState.visibleUsers.add(AppState.copiedUsers.get(fourthTierIndexes.get(i)));
                }
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(String... page) {
            return parsePage(page);
        }

        @Override
        protected void onPostExecute(Void rawHTML) {
            showResults(rawHTML);
        }
    }


    /**
     * Counts down and acts only on ticks; onFinish does nothing.
     */
    public class AdTimer extends CountDownTimer {


        public AdTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {


        }

        @Override
        public void onTick(long arg0) {
            // Each tick requests and shows an interstitial unless no-ads was bought or
            // contactsRequested is set.
            if (!settings.isNewAds() && !contactsRequested) {

                interstitialAd.loadAd(adRequest);
                interstitialAd.show();
            }
        }
    }

    /**
     * Shows a wait dialog, registers the user in the background, then dismisses the dialog, marks
     * registration done and starts the page load.
     */
    public class RegisterTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(MainActivity.this);

            progressDialog.setMessage("Please wait");

            progressDialog.show();
        }

        protected void onRegistered(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // onPostExecute already runs on the UI thread, so this block runs at once; setting the
            // flag first keeps later launches from registering again.
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    settings.setServiceCalled(true);
                    loadWebPage();
                }
            });
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return registerInBackground(voids);
        }

        @Override
        protected void onPostExecute(Void result) {
            onRegistered(result);
        }

        protected Void registerInBackground(Void... params) {

            registerUser();
            return null;
        }
    }

    /**
     * Shows a wait dialog while updateShareOrRate reports the share or rating in the background
     * and dismisses it afterwards.
     */
    public class ShareRateTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(MainActivity.this);

            progressDialog.setMessage("Please wait");

            progressDialog.show();
        }

        protected void dismissProgress(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            return shareOrRate(voids);
        }

        @Override
        protected void onPostExecute(Void result) {
            dismissProgress(result);
        }

        protected Void shareOrRate(Void... params) {

            updateShareOrRate();
            return null;
        }
    }

    /**
     * Returns the second URL, which PageClient loads after the first page finishes for the first
     * time.
     */
    public native String finalkey();


    /**
     * Drives the progress ring while pages load and chains the first URL to the second; loadTimer
     * and loadProgress belong to this client and are reused across pages.
     */
    private class PageClient extends WebViewClient {
        Timer loadTimer = new Timer();
        int loadProgress = 5;

        @Override
        public void onPageFinished(WebView view, String url) {
            // A cancelled Timer cannot schedule again, which is why onPageStarted creates a new
            // one each time it restarts the timer.
            loadTimer.cancel();
            // Each finish fixes the ring at 40%, the value the timer stops at.
            loadProgress = 40;
            percentText.setText(loadProgress + "%");
            circularProgress.setProgress(loadProgress, "%");
            // Only the first finish in this activity's life loads the second URL, and only if a
            // load was requested; later finishes just reset the ring.
            if (!pageFinishedOnce) {
                pageFinishedOnce = true;

                if (pendingWebLoad) {
                    pendingWebLoad = false;

                    facebookWebView.loadUrl(MainActivity.this.finalkey());
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view,
                                                String url) {
            // Returning false lets the WebView follow every navigation itself instead of passing
            // links to other apps.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The timer starts only on the first page start after loadWebPage resets pageStarted,
            // so redirects do not start more timers.
            if (!pageStarted) {
                loadProgress = 5;
                loadTimer = new Timer();
                pageStarted = true;
                percentText.setText(loadProgress + "%");
                circularProgress.setProgress(loadProgress, "%");
                // After a 1-second delay and then every 1.5 seconds the ring grows by 5 from 5%,
                // reaching 40% at the 7th tick, about 10 seconds in, unless parsing has finished
                // first.
                loadTimer.scheduleAtFixedRate(new TimerTask() {

                    @Override
                    public void run() {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadProgress < 40) {
                                    if (dataParsed) {
                                        loadTimer.cancel();
                                    } else {
                                        loadProgress = loadProgress + 5;
                                        percentText.setText(loadProgress + "%");
                                        circularProgress.setProgress(loadProgress, "%");
                                    }
                                } else {
                                    loadTimer.cancel();
                                }

                            }
                        });
                    }
                }, 1000, 1500);
            }

        }
    }

    /**
     * processHTML is called from the page's JavaScript on a WebView background thread, so view
     * updates are posted to the UI thread; the handled flag makes only the first call count.
     */
    class HtmlBridge {
        boolean handled = false;

        @JavascriptInterface
        public void processHTML(String html) {
            if (!handled) {
                handled = true;
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        percentText.setText("45%");
                        circularProgress.setProgress(45, "%");
                    }
                });
                // A new ParseTask each time, since an AsyncTask object can run only once.
                parseTask = new ParseTask();

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                    if (!AppUtils.isNetworkAvailable(MainActivity.this.getApplicationContext())) {
                        showMessageDialog(MainActivity.this.getResources().getString(R.string.no_connectivity));
                        messageDialog.show();
                    } else {
                        // The thread pool executor lets parsing run beside other AsyncTasks, such
                        // as ShareRateTask, instead of queueing behind them.
                        parseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, html);
                    }
                } else {
                    if (!AppUtils.isNetworkAvailable(MainActivity.this.getApplicationContext())) {
                        showMessageDialog(MainActivity.this.getResources().getString(R.string.no_connectivity));
                        messageDialog.show();
                    } else {
                        parseTask.execute(html);
                    }
                }
            }
        }
    }

}
