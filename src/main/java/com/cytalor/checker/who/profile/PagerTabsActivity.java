/*
 * Hosts the five tab fragments in a ViewPager together with the bottom progress, the load-more
 * button and the purchase dialogs they share. onCreate wires the views, starts billing setup whose
 * result sets billingReady, and attaches a page listener that starts a tab's work on selection.
 * showStore builds a dialog of tier rows whose clicks launch a purchase; a successful purchase
 * stores its SKU as a true boolean in the UserPrefs prefs and refreshes the first three tabs'
 * adapters. onActivityResult gives results to the billing helper before the superclass.
 */
package com.cytalor.checker.who.profile;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cytalor.checker.who.profile.billing.BillingHelper;
import com.cytalor.checker.who.profile.billing.BillingResult;
import com.cytalor.checker.who.profile.billing.Purchase;
import com.cytalor.checker.who.profile.lib.CircularProgress;

import profile.visitor.fb.fbook.stalker.R;

/**
 * The five tabs: visitors, stalkers, people you may know, Facebook and WhatsApp.
 */
public class PagerTabsActivity extends FragmentActivity {
    /**
     * Static page sizes that UserGridAdapter and ProfileGridAdapter read through pageSize(); being
     * static they outlive the activity, and the tests set them back to 10.
     */
    public static int pageSizeB = 10;
    public static int pageSizeC = 10;
    ViewPager viewPager;
    TabsPagerAdapter tabsAdapter;
    View progressLayout;
    TextView percentText;
    CircularProgress circularProgress;
    UserPrefs settings;
    BillingHelper billing;
    /**
     * Stays false until setup reports success; until then a tier click shows cant_purchase instead
     * of starting the purchase flow.
     */
    boolean billingReady = false;
    /**
     * Makes the WhatsApp tab's grid set up only on its first selection.
     */
    boolean whatsappShown = false;

    /** The purchase keys of the visitors' and the stalkers' tiers 0-9, 10-24, 25-49, 50-99 and 100 on. */
    static final String[] admireKeys = {UserPrefs.admire10Key, UserPrefs.admire25Key, UserPrefs.admire50Key,
            UserPrefs.admire100Key, UserPrefs.admire200Key};
    static final String[] stalkersKeys = {UserPrefs.stalkers10Key, UserPrefs.stalkers25Key, UserPrefs.stalkers50Key,
            UserPrefs.stalkers100Key, UserPrefs.stalkers200Key};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager_tabs);
        settings = new UserPrefs(this);
        progressLayout = findViewById(R.id.progress_bottom);
        percentText = (TextView) findViewById(R.id.text_per);
        circularProgress = (CircularProgress) findViewById(R.id.circle_progress);
        circularProgress.setTextSize(getResources().getInteger(R.integer.progress_text));
        billing = new BillingHelper(this, MainActivity.publicKey);
        billing.startSetup(new BillingHelper.InitListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                billingReady = result.isSuccess();
            }
        });
        tabsAdapter = new TabsPagerAdapter(getSupportFragmentManager(), this, getApplicationContext());
        viewPager = (ViewPager) findViewById(R.id.pager);
        // With five pages, an offscreen limit of 4 keeps every fragment alive, so the tabsAdapter
        // fragment fields called by the listeners below still have their views.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(tabsAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The people search starts only once: loading is set before reset, so selecting
                // tab 2 again while it runs, or after it has searched, does nothing; tab 3 instead
                // reloads its home page on every selection.
                if (position == 2 && !Globals.searched && !Globals.loading) {
                    Globals.loading = true;
                    tabsAdapter.thirdFragment.reset();
                } else if (position == 3) {
                    tabsAdapter.fourthFragment.loadHomePage();
                } else if (position == 4 && !whatsappShown) {
                    whatsappShown = true;
                    tabsAdapter.fifthFragment.setupGrid();
                }
            }
        });
        findViewById(R.id.text_load_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Load more acts on the current tab only; on tabs 2 and 3 the click does nothing.
                int tab = viewPager.getCurrentItem();
                if (tab == 0) {
                    tabsAdapter.firstFragment.loadMoreUsers();
                } else if (tab == 1) {
                    tabsAdapter.secondFragment.loadMore();
                } else if (tab == 4) {
                    tabsAdapter.fifthFragment.loadMore();
                }
            }
        });
    }

    /**
     * The percent is shown both as text and as the ring; 40 gives "40%" and a 144 degree arc.
     */
    public void showProgress(int percent) {
        progressLayout.setVisibility(View.VISIBLE);
        percentText.setText(percent + "%");
        circularProgress.setProgress(percent, "%");
    }

    public void hideProgress() {
        progressLayout.setVisibility(View.GONE);
    }

    public void showAdmireStore() {
        showStore(admireKeys);
    }

    public void showStalkersStore() {
        showStore(stalkersKeys);
    }

    public void showStrangersDialog() {
        // The three people keys fill the top_10, top_25 and top_50 rows; the other three rows are
        // hidden because i reaches skus.length.
        showStore(new String[]{UserPrefs.purchasePeopleKey, UserPrefs.purchasePeople25Key,
                UserPrefs.purchasePeople50Key});
    }

    /** The purchase dialog with one row a tier; the SKUs are UserPrefs' keys, owned ones hidden. */
    void showStore(String[] skus) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_new);
        // Rows pair with SKUs by index; with five admire or stalkers keys the sixth row,
        // remove_ads, has no SKU and is hidden for each store opened above.
        int[] rows = {R.id.top_10, R.id.top_25, R.id.top_50, R.id.top_100, R.id.top_200, R.id.remove_ads};
        for (int i = 0; i < rows.length; i++) {
            View row = dialog.findViewById(rows[i]);
            // A row is also hidden when its key is already true in the prefs, so a bought tier is
            // never offered again.
            if (i >= skus.length || settings.prefs.getBoolean(skus[i], false)) {
                row.setVisibility(View.GONE);
                continue;
            }
            // Copying the SKU into a final local makes each row's listener keep its own SKU.
            final String sku = skus[i];
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (billingReady) {
                        // The purchase's result comes back through onActivityResult below, which
                        // hands it to the billing helper first.
                        billing.launchPurchaseFlow(PagerTabsActivity.this, sku, 10001, purchaseListener, "");
                    } else {
                        showMessage(getString(R.string.cant_purchase));
                    }
                }
            });
        }
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    BillingHelper.PurchaseFinishedListener purchaseListener = new BillingHelper.PurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase info) {
            // On failure the prefs are left untouched and info is not read.
            if (result.isFailure()) return;
            // each SKU is the UserPrefs key that records it
            settings.prefs.edit().putBoolean(info.getSku(), true).commit();
            // Refreshing the adapters makes their rows rerun their lock checks, which read the key
            // just stored.
            tabsAdapter.firstFragment.adapter.notifyDataSetChanged();
            tabsAdapter.secondFragment.adapter.notifyDataSetChanged();
            tabsAdapter.thirdFragment.adapter.notifyDataSetChanged();
            showMessage(getString(R.string.thank_purchase));
        }
    };

    /** The message dialog of the visitors tab, the same one it shows its own messages in. */
    void showMessage(String message) {
        // Needs the first tab's fragment to exist; its own message dialog is reused for these
        // messages.
        tabsAdapter.firstFragment.showMessageDialog(message);
        tabsAdapter.firstFragment.messageDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing gets the first look; only results it does not handle, or any result when billing
        // is null, reach the superclass.
        if (billing == null || !billing.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
