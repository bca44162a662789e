/*
 * Shows visitor profiles in a grid, unlocks taps on each row by position using rating, sharing and
 * purchase flags kept in UserPrefs, and opens an unlocked profile in the Facebook app or a
 * browser. Tapping positions 10–14 or 15–19 starts the rate or share flow. Both flows end in
 * UpdateRateTask, which posts to a server off the UI thread and then, on failure or a ResponseCode
 * of 0 or 1, records the flag (and opens the store page for rating). After a flag changes, the
 * grid adapter is rebuilt over AppState.visitors so the grid redraws. loadMoreUsers raises the
 * shared PagerTabsActivity.pageSizeB by ten per call and shows a dialog from showMessageDialog
 * once nothing remains.
 */
package com.cytalor.checker.who.profile;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileVisitorFragment extends android.support.v4.app.Fragment {

    /**
     * Picks both the server action and the flag that sendRatingUpdate writes. The rate tap sets it
     * to false and shareListener sets it to true, each just before UpdateRateTask runs.
     */
    boolean isShared = false;
    /**
     * Replaced whenever an unlock flag changes; loadMoreUsers calls notifyDataSetChanged on
     * whichever instance is current.
     */
    public UserGridAdapter adapter;
    PagerTabsActivity tabsActivity;
    /**
     * Replaced on every showMessageDialog call; callers call show() on it right afterwards.
     */
    Dialog messageDialog;

    /**
     * Created in UpdateRateTask.onPreExecute and dismissed in its onPostExecute.
     */
    ProgressDialog progressDialog;


    public GridView gridView;
    View rootView;

    /**
     * Holds the unlock flags that the click listener reads and that the rate, share and timer
     * paths write.
     */
    UserPrefs statusStore;
    SimpleFacebook facebook;

    RelativeLayout contentLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(profile.visitor.fb.fbook.stalker.R.layout.layout5, null);

        statusStore = new UserPrefs(getActivity());

        facebook = SimpleFacebook.getInstance();

        // The host activity must be a PagerTabsActivity; any other host throws ClassCastException
        // here.
        tabsActivity = (PagerTabsActivity) getActivity();

        gridView = (GridView) rootView.findViewById(profile.visitor.fb.fbook.stalker.R.id.player_list5);


        contentLayout = (RelativeLayout) rootView.findViewById(profile.visitor.fb.fbook.stalker.R.id.layout);

        // The adapter and the click listener both use AppState.visitors, so a tapped position
        // indexes the same entry the grid shows.
        adapter = new UserGridAdapter(tabsActivity, AppState.visitors);
        gridView.setAdapter(adapter);

        // Later rows open only after rating, sharing or the matching unlock
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int id,
                    long arg3) {

                // Positions 0–9 open directly unless isTime24 is set, in which case isAdmire10 is
                // also needed.
                if (id <= 9) {
                    if (statusStore.isTime24()) {

                        if (!statusStore.isAdmire10()) {
                            tabsActivity.showAdmireStore();
                        } else {
                            Intent intent = ProfileVisitorFragment
                                    .facebookProfileIntent(getActivity(), AppState.visitors.get(id)
                                            .getUserName());
                            startActivity(intent);

                        }
                    } else {

                        Intent intent = ProfileVisitorFragment
                                .facebookProfileIntent(getActivity(), AppState.visitors.get(id).getUserName());
                        startActivity(intent);

                    }

                } else if (id >= 10 && id <= 14) {
                    // Positions 10–14: until rating is recorded, a tap starts the rate flow; after
                    // that these rows also need isAdmire25.
                    if (!statusStore.isRateStar()) {
                        isShared = false;
                        new UpdateRateTask().execute();
                    } else {
                        if (!statusStore.isAdmire25()) {
                            tabsActivity.showAdmireStore();
                        } else {
                            Intent intent = ProfileVisitorFragment
                                    .facebookProfileIntent(getActivity(), AppState.visitors.get(id)
                                            .getUserName());
                            startActivity(intent);

                        }
                    }

                } else if (id >= 15 && id <= 19) {
                    // Positions 15–19: until a share is recorded, a tap starts the Facebook share;
                    // after that these rows also need isAdmire25.
                    if (!statusStore.isFacebookShare()) {
                        shareOnFacebook();
                    } else {
                        if (!statusStore.isAdmire25()) {
                            tabsActivity.showAdmireStore();
                        } else {
                            Intent intent = ProfileVisitorFragment
                                    .facebookProfileIntent(getActivity(), AppState.visitors.get(id)
                                            .getUserName());
                            startActivity(intent);

                        }
                    }

                } else if (id >= 20 && id <= 24) {

                    Log.e("id", "id " + id);

                    // Positions 20–24 need only isAdmire25, with no rate or share step.
                    if (!statusStore.isAdmire25()) {
                        tabsActivity.showAdmireStore();
                    } else {
                        Intent intent = ProfileVisitorFragment
                                .facebookProfileIntent(getActivity(), AppState.visitors.get(id)
                                        .getUserName());
                        startActivity(intent);

                    }

                } else if (id >= 25 && id <= 49) {

                    Log.e("id", "id " + id);

                    // For example, position 30 falls here and opens only when isAdmire50 is set;
                    // otherwise the purchase screen is shown.
                    if (!statusStore.isAdmire50()) {
                        tabsActivity.showAdmireStore();
                    } else {
                        Intent intent = ProfileVisitorFragment
                                .facebookProfileIntent(getActivity(), AppState.visitors.get(id)
                                        .getUserName());
                        startActivity(intent);

                    }

                } else if (id >= 50 && id <= 99) {

                    Log.e("id", "id " + id);

                    // Positions 50–99 need isAdmire100.
                    if (!statusStore.isAdmire100()) {
                        tabsActivity.showAdmireStore();
                    } else {
                        Intent intent = ProfileVisitorFragment
                                .facebookProfileIntent(getActivity(), AppState.visitors.get(id)
                                        .getUserName());
                        startActivity(intent);

                    }

                } else if (id >= 100) {

                    Log.e("id", "id " + id);

                    // This tier has no upper bound, so every position from 100 onward is gated by
                    // isAdmire200.
                    if (!statusStore.isAdmire200()) {
                        tabsActivity.showAdmireStore();
                    } else {
                        Intent intent = ProfileVisitorFragment
                                .facebookProfileIntent(getActivity(), AppState.visitors.get(id)
                                        .getUserName());
                        startActivity(intent);

                    }

                }

            }
        });

        return rootView;
    }

    /**
     * Builds a view intent for the given user name, preferring the app's profile deep link over
     * the web page.
     */
    public static Intent facebookProfileIntent(Context context, String id) {

        Log.e("in intent", "id " + id);

        Intent intent = null;

        // getPackageInfo throws when the package is not installed, which sends control to the
        // catch. Because the catch takes any Exception, every failure here falls back to the web
        // address.
        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana",
                                                       0);
            // The Facebook app is installed, so open the profile in it
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/"
                                                              + id));

        } catch (Exception e) {
            // The Facebook app is not available, so open the profile's web page instead

            intent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse("https://www.facebook.com/" + id));

        }

        return intent;
    }

    public void openRatePage() {

        // Guards against the fragment being detached before the runnable posted by
        // sendRatingUpdate runs; getActivity would then return null.
        if (!isAdded()) return;

        String packageName = getActivity().getPackageName();

        try {
            // The market scheme is handled by the store app; if no activity accepts it,
            // ActivityNotFoundException switches to the web store page.
            startActivity(new Intent(Intent.ACTION_VIEW,
                         Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                              + packageName)));
        }

        String packageName5 = getActivity().getPackageName();

        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                         Uri.parse("market://details?id=" + packageName5)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="
                              + packageName5)));
        }

        // Timer runs on its own background thread. After 2000 ms it records the rating and
        // refreshes the grid, giving the store page time to open first.
        final Timer timer = new Timer();

        timer.schedule(new TimerTask() {

            @Override
            public void run() {

                // Cancelling inside run ends the timer thread after this single run.
                timer.cancel();
                // Views may only be changed on the UI thread, so the flag write and the adapter
                // swap are posted to the activity.
                tabsActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        statusStore.setRateStar(true);
                        adapter = new UserGridAdapter(tabsActivity, AppState.visitors);
                        gridView.setAdapter(adapter);
                    }
                });

            }
        }, 2000);

    }

    public void loadMoreUsers() {

        // When offline, only the connectivity dialog is shown and pageSizeB stays unchanged.
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            showMessageDialog(getActivity().getResources().getString(profile.visitor.fb.fbook.stalker.R.string.no_connectivity));
            messageDialog.show();
        } else if (AppState.hasUsers) {
            // Show ten more users per call until the whole list is visible

            if (AppState.users.size() == 200 && PagerTabsActivity.pageSizeB < 200) {
                // This branch only applies to a list of exactly 200 with fewer than 200 shown, for
                // example 190 becoming 200. On the next call pageSizeB is no longer below 200, so
                // the 100–200 branch finds them equal and shows the no-users dialog.
                PagerTabsActivity.pageSizeB += 10;
                adapter.notifyDataSetChanged();
                // Posting delays setSelection until the grid has handled the data change, so the
                // scroll targets the enlarged list.
                gridView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Select the last row so it will scroll into view...
                        gridView.setSelection(adapter.getCount() - 1);
                    }
                });
            } else if (AppState.users.size() >= 100 && AppState.users.size() <= 200) {

                // Every size tier below uses the same three-way rule. For example, with 45 users
                // and pageSizeB at 40, the size is 40+10=50. The next call finds 50 above 45,
                // clamps to 45 and shows no_users. The call after that finds them equal and shows
                // only the dialog. Boundary sizes 100, 50 and 30 fall into the first matching
                // tier, which gives the same outcome.
                if (PagerTabsActivity.pageSizeB <= AppState.users.size() && PagerTabsActivity.pageSizeB != AppState.users.size()) {

                    PagerTabsActivity.pageSizeB += 10;
                    adapter.notifyDataSetChanged();

                } else if (PagerTabsActivity.pageSizeB <= AppState.users.size() && PagerTabsActivity.pageSizeB == AppState.users.size()) {

                    showMessageDialog(getActivity().getResources().getString(profile.visitor.fb.fbook.stalker.R.string.no_users));
                    messageDialog.show();

                } else {
                    PagerTabsActivity.pageSizeB = AppState.users.size();
                    adapter.notifyDataSetChanged();
                    showMessageDialog(getActivity().getResources().getString(profile.visitor.fb.fbook.stalker.R.string.no_users));
                    messageDialog.show();
                }

            } else if (AppState.users.size() >= 50 && AppState.users.size() <= 100) {

                if (PagerTabsActivity.pageSizeB <= AppState.users.size() && PagerTabsActivity.pageSizeB != AppState.users.size()) {

                    PagerTabsActivity.pageSizeB += 10;
                    adapter.notifyDataSetChanged();

                } else if (PagerTabsActivity.pageSizeB <= AppState.users.size() && PagerTabsActivity.pageSizeB == AppState.users.size()) {

                    showMessageDialog(getActivity().getResources().getString(profile.visitor.fb.fbook.stalker.R.string.no_users));
                    messageDialog.show();

                } else {

                    PagerTabsActivity.pageSizeB = AppState.users.size();
                    adapter.notifyDataSetChanged();
                    showMessageDialog(getActivity().getResources().getString(profile.visitor.fb.fbook.stalker.R.string.no_users));
                    messageDialog.show();
                }

            } else if (AppState.users.size() >= 30 && AppState.users.size() <= 50) {

                if (PagerTabsActivity.pageSizeB <= AppState.users.size() && PagerTabsActivity.pageSizeB != AppState.users.size()) {

                    PagerTabsActivity.pageSizeB += 10;
                    adapter.notifyDataSetChanged();

                } else if (PagerTabsActivity.pageSizeB <= AppState.users.size() && PagerTabsActivity.pageSizeB == AppState.users.size()) {

                    showMessageDialog(getActivity().getResources().getString(profile.visitor.fb.fbook.stalker.R.string.no_users));
                    messageDialog.show();

                } else {
                    PagerTabsActivity.pageSizeB = AppState.users.size();
                    adapter.notifyDataSetChanged();
                    showMessageDialog(getActivity().getResources().getString(profile.visitor.fb.fbook.stalker.R.string.no_users));
                    messageDialog.show();
                }

            } else if (AppState.users.size() <= 30) {

                if (PagerTabsActivity.pageSizeB <= AppState.users.size() && PagerTabsActivity.pageSizeB != AppState.users.size()) {

                    PagerTabsActivity.pageSizeB += 10;
                    adapter.notifyDataSetChanged();

                } else if (PagerTabsActivity.pageSizeB <= AppState.users.size() && PagerTabsActivity.pageSizeB == AppState.users.size()) {

                    showMessageDialog(getActivity().getResources().getString(profile.visitor.fb.fbook.stalker.R.string.no_users));
                    messageDialog.show();

                } else {
                    PagerTabsActivity.pageSizeB = AppState.users.size();
                    adapter.notifyDataSetChanged();
                    showMessageDialog(getActivity().getResources().getString(profile.visitor.fb.fbook.stalker.R.string.no_users));
                    messageDialog.show();
                }
            } else {
                // Reached only with more than 200 users; pageSizeB is left unchanged.
                showMessageDialog(getActivity().getResources().getString(profile.visitor.fb.fbook.stalker.R.string.no_users));
                messageDialog.show();
            }

        } else {
            // Reached when AppState.hasUsers is false.
            showMessageDialog(getActivity().getResources().getString(profile.visitor.fb.fbook.stalker.R.string.no_users));
            messageDialog.show();
        }

    }

    public void showContentLayout() {
        contentLayout.setVisibility(View.VISIBLE);
        AppState.contentVisible = true;
    }

    /**
     * Runs sendRatingUpdate off the UI thread while a progress dialog is shown. onPreExecute runs
     * on the UI thread before doInBackground, so progressDialog exists by the time onPostExecute
     * dismisses it.
     */
    public class UpdateRateTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            sendRatingUpdate();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please wait");
            progressDialog.show();
        }
    }

    /**
     * Called by SimpleFacebook once the feed post is published. It records the share, posts a
     * toast and an adapter rebuild to the UI thread, then reports the share to the server.
     */
    OnPublishListener shareListener = new OnPublishListener() {

        @Override
        public void onComplete(String response) {

            statusStore.setFacebookShare(true);

            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    Toast.makeText(getActivity(), "Link shared on Facebook", Toast.LENGTH_SHORT).show();
                    statusStore.setFacebookShare(true);
                    adapter = new UserGridAdapter(tabsActivity, AppState.visitors);
                    gridView.setAdapter(adapter);
                }
            });

            // Must be set before execute so sendRatingUpdate picks the share action and writes the
            // share flag.
            isShared = true;
            new UpdateRateTask().execute();

        }
    };

    /**
     * Runs on the UpdateRateTask background thread because it does blocking network I/O. It sends
     * a POST naming the share or rate action with the stored user id, reads the body as UTF-8, and
     * leaves result null on any I/O error.
     */
    public void sendRatingUpdate() {

        URL url = null;
        HttpURLConnection urlConnection = null;
        String result = null;

        try {

            if (isShared) {
                url = new URL(
                        "http://api.example/profile.visitor.fb.fbook.stalker/action.php?do=update_share&face_id="
                        + statusStore.getUserId());
            } else {
                url = new URL(
                        "http://api.example/profile.visitor.fb.fbook.stalker/action.php?do=update_rate&face_id="
                        + statusStore.getUserId());
            }

            Log.e("url", "url " + url);

            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setRequestMethod("POST");

            // getResponseCode sends the request. For an error status, getInputStream throws
            // IOException, which leaves result null.
            int responseCode = urlConnection.getResponseCode();
            System.out.println("Response Code: " + responseCode);

            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            result = org.apache.commons.io.IOUtils.toString(in, "UTF-8");

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        } finally {
            // Runs on both success and failure, so the connection is released either way.
            if (urlConnection != null) urlConnection.disconnect();
        }

        // A null result means the request failed. The flag is still recorded, and the rating path
        // still opens the store page, so the unlock does not wait on the server.
        if (result == null) {

            if (isShared) {
                statusStore.setFacebookShare(true);
            } else {

                statusStore.setRateStar(true);

                // openRatePage starts activities and changes views, so it is posted from this
                // background thread to the UI thread.
                tabsActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        openRatePage();
                    }
                });

            }

        } else {

            try {
                JSONObject jObj = new JSONObject(result);

                // ResponseCode "1" and "0" are handled the same way; any other value changes no
                // flag. A missing key throws JSONException, which the catch below absorbs.
                if (jObj.getString("ResponseCode").equals("1")) {

                    if (isShared) {
                        statusStore.setFacebookShare(true);
                    } else {

                        statusStore.setRateStar(true);
                        tabsActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                openRatePage();
                            }
                        });
                    }

                } else if (jObj.getString("ResponseCode").equals("0")) {

                    if (isShared) {
                        statusStore.setFacebookShare(true);
                    } else {
                        statusStore.setRateStar(true);
                        tabsActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                openRatePage();
                            }
                        });
                    }

                }

            } catch (JSONException e) {
                // A malformed response is ignored
            }

        }

    }

    /**
     * Builds a feed post linking to this app's store page and publishes it through SimpleFacebook.
     * Completion is handled by shareListener.
     */
    public void shareOnFacebook() {

        Feed feed = new Feed.Builder()
                .setMessage("Let's check Who Viewed Me On Facebook")
                .setName("Let's check Who Viewed Me On Facebook")
                .setCaption("Let's check Who Viewed Me On Facebook")
                .setDescription("Let's check Who Viewed Me On Facebook")
                .setPicture(
                        "https://lh3.googleusercontent.com/Ye8C-FgZoonQgh2wf4usin29Nx7-OTQEAcgLHQzQZS58qTHVul87ixSWOXEivkgyG1I=w300-rw")
                .setLink(
                        "https://play.google.com/store/apps/details?id="
                        + FacebookSdk.getApplicationContext().getPackageName())
                .build();

        // Nothing records the share here; only shareListener.onComplete sets the flag.
        facebook.publish(feed, true, shareListener);

    }

    /**
     * Builds the dialog but does not show it; each caller calls messageDialog.show() afterwards.
     */
    public void showMessageDialog(String message) {
        messageDialog = new Dialog(getActivity());
        messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With both cancel paths turned off, back presses and outside touches leave the dialog
        // open, so only the OK button closes it.
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.setCancelable(false);
        // A transparent window background lets the dialog layout's own background be the visible
        // frame.
        messageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        messageDialog.setContentView(profile.visitor.fb.fbook.stalker.R.layout.dialog_no_users);
        TextView dialogText = (TextView) messageDialog.findViewById(profile.visitor.fb.fbook.stalker.R.id.dialog_text);
        dialogText.setText(message);

        messageDialog.findViewById(profile.visitor.fb.fbook.stalker.R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                messageDialog.dismiss();

            }
        });

    }

}
