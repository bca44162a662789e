package com.cytalor.checker.who.profile;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import profile.visitor.fb.fbook.stalker.R;

/**
 * Rows of the people tab, all of them. A selected row, or one whose tier is bought, shows its
 * picture and name; a locked row shows its own icon and tag text.
 */
public class ProfileAdapter extends ProfileGridAdapter {

    public ProfileAdapter(PagerTabsActivity activity, ArrayList<ProfileItem2> profiles) {
        super(activity, profiles);
    }

    boolean opens(int position) {
        if (position < 3 || profiles.get(position).isSelected()) return true;
        if (position < 15) return lockChecker.isPurchasePeople();
        if (position < 25) return lockChecker.isPurchasePeople25();
        return lockChecker.isPurchasePeople50();
    }

    @Override
    public int getCount() {
        return profiles.size();
    }

    @Override
    void bind(int position, ImageView imageView, TextView nameView) {
        ProfileItem2 profile = profiles.get(position);
        if (opens(position)) {
            Glide.with(activity).load(profile.getImageUrl()).placeholder(R.drawable.lock_icon).into(imageView);
            nameView.setText(profile.getLabel());
        } else {
            Glide.with(activity).load("https://").placeholder(profile.getIcon()).into(imageView);
            nameView.setText(profile.getTag());
        }
    }
}
