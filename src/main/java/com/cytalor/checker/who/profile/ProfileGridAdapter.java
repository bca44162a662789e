/*
 * Grid rows of the stalkers tab and the base of the visitors and people adapters, which override
 * tierKeys, pageSize or bind. getView inflates a row or reuses convertView, writes its 1-based
 * number and calls bind. bind asks prompt whether the row is locked and either loads the profile's
 * picture and label or shows the lock with the prompt text. The lock checks read flags and
 * purchases through UserPrefs, which PagerTabsActivity updates before calling
 * notifyDataSetChanged.
 */
package com.cytalor.checker.who.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.StreamBitmapDecoder;

import java.util.ArrayList;

import profile.visitor.fb.fbook.stalker.R;

/**
 * Rows of the stalkers tab, as many as PagerTabsActivity.pageSizeC. A row shows its picture and
 * label where its click opens the profile, else the lock and the prompt its click leads to.
 */
public class ProfileGridAdapter extends BaseAdapter {
    PagerTabsActivity activity;
    LayoutInflater inflater;
    ArrayList<ProfileItem2> profiles;
    UserPrefs lockChecker;

    public ProfileGridAdapter(PagerTabsActivity activity, ArrayList<ProfileItem2> profiles) {
        this.activity = activity;
        this.profiles = profiles;
        this.inflater = LayoutInflater.from(activity);
        lockChecker = new UserPrefs(activity);
    }

    /** The purchase keys of the tiers 0-9, 10-24, 25-49, 50-99 and 100 on. */
    String[] tierKeys() {
        return PagerTabsActivity.stalkersKeys;
    }

    int pageSize() {
        return PagerTabsActivity.pageSizeC;
    }

    /** The prompt of a locked row, or null where the row opens the profile. */
    String prompt(int position) {
        // Checks run in order, with earlier ones winning: rows 0-9 lock only once isTime24 holds
        // and keys[0] is not owned; 10-14 first need the rating and 15-19 the share; past those
        // the row needs its tier key. Row 12 after rating needs keys[1]; row 30 needs keys[2].
        String[] keys = tierKeys();
        if (position <= 9) {
            return lockChecker.isTime24() && !owns(keys[0]) ? activity.getString(R.string.unlock_adapter) : null;
        }
        if (position <= 14 && !lockChecker.isRateStar()) {
            return activity.getString(R.string.rate1);
        }
        // Row 17 without a share shows the share prompt even when keys[1] is owned.
        if (position >= 15 && position <= 19 && !lockChecker.isFacebookShare()) {
            return activity.getString(R.string.share_adapter);
        }
        String key = position <= 24 ? keys[1] : position <= 49 ? keys[2] : position <= 99 ? keys[3] : keys[4];
        return owns(key) ? null : activity.getString(R.string.unlock_adapter);
    }

    /**
     * A key never stored reads false, so on a fresh install no tier is owned.
     */
    boolean owns(String key) {
        return lockChecker.prefs.getBoolean(key, false);
    }

    public int getCount() {
        // Caps the rows at the page size: 100 profiles with a page size of 10 show 10 rows, and
        // raising the page size shows more.
        return Math.min(pageSize(), profiles.size());
    }

    public Object getItem(int position) {
        return profiles.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item, null);
        }
        ((TextView) convertView.findViewById(R.id.txtnumber)).setText(String.valueOf(position + 1));
        bind(position, (ImageView) convertView.findViewById(R.id.imageview_player),
                (TextView) convertView.findViewById(R.id.user_txtname));
        return convertView;
    }

    void bind(int position, ImageView imageView, TextView nameView) {
        String prompt = prompt(position);
        if (prompt == null) {
            // An open row's picture is decoded as ARGB_8888, sized to 300x300 and center-cropped,
            // with the lock icon shown until it loads.
            Glide.with(activity).load(profiles.get(position).getImageUrl()).asBitmap()
                    .imageDecoder(new StreamBitmapDecoder(imageView.getContext(), DecodeFormat.PREFER_ARGB_8888))
                    .override(300, 300).centerCrop().placeholder(R.drawable.lock_icon).into(imageView);
            nameView.setText(profiles.get(position).getLabel());
        } else {
            // A new request into the same ImageView replaces the one a reused row had, so a locked
            // row drops its earlier picture and shows the lock.
            Glide.with(activity).load("https://").placeholder(R.drawable.lock_icon).into(imageView);
            nameView.setText(prompt);
        }
    }
}
