package com.cytalor.checker.who.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.b.a.g_2;

import java.util.ArrayList;

import profile.visitor.fb.fbook.stalker.R;

/**
 * Rows of the people tab. A selected row, or one whose tier is bought, shows its picture and
 * name; a locked row shows its own count picture and tag text.
 */
public class ProfileAdapter extends BaseAdapter {
    PagerTabsActivity activity;
    LayoutInflater inflater;
    ArrayList<ProfileItem2> profiles;
    UserPrefs lockChecker;

    public ProfileAdapter(PagerTabsActivity activity, ArrayList<ProfileItem2> profiles) {
        this.activity = activity;
        this.profiles = profiles;
        this.inflater = LayoutInflater.from(activity);
        lockChecker = new UserPrefs(activity);
    }

    boolean opens(int position) {
        if (position < 3 || profiles.get(position).isSelected()) return true;
        if (position < 15) return lockChecker.isPurchasePeople();
        if (position < 25) return lockChecker.isPurchasePeople25();
        return lockChecker.isPurchasePeople50();
    }

    public int getCount() {
        return profiles.size();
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
        ProfileItem2 profile = profiles.get(position);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.imageview_player);
        TextView nameView = (TextView) convertView.findViewById(R.id.user_txtname);
        ((TextView) convertView.findViewById(R.id.txtnumber)).setText(String.valueOf(position + 1));
        if (opens(position)) {
            g_2.a(activity).a(profile.getImageUrl()).a(R.drawable.lock_icon).a(imageView);
            nameView.setText(profile.getLabel());
        } else {
            g_2.a(activity).a("https://").a(profile.getCount()).a(imageView);
            nameView.setText(profile.getTag());
        }
        return convertView;
    }
}
