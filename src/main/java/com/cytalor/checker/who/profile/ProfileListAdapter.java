/*
 * Supplies list rows for ProfileItem2 entries, each row showing either the entry's photo and label
 * or a lock icon with an unlock prompt. getCount caps the row count at MainActivity.visibleCount.
 * getView picks a branch first by that count (exactly 10, exactly 20, or 30 and up), then by the
 * entry's level, then by flags read from a UserPrefs instance. A final block guarded by
 * isPurchase200 then runs for every row and can overwrite what the tier branches set. Rows are
 * recycled through a ViewHolder kept in each view's tag.
 */
package com.cytalor.checker.who.profile;

import android.util.Log;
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

public class ProfileListAdapter extends BaseAdapter{
    /**
     * Glide.with(activity) ties every image request in getView to this activity's lifecycle.
     */
    MainActivity activity;
    LayoutInflater inflater;
    /**
     * After the constructor this holds the caller's own list object, not a copy. Changes the
     * caller makes are seen here, but the list only redraws after notifyDataSetChanged.
     */
    ArrayList<ProfileItem2> profiles=new ArrayList<ProfileItem2>();
    String filter="";
    /**
     * Source of every unlock flag in getView. The flags are queried on each row bind rather than
     * cached in the adapter, so a changed flag shows once the rows are drawn again.
     */
    UserPrefs lockChecker;

    public ProfileListAdapter(MainActivity activity,ArrayList<ProfileItem2> profiles) {
        lockChecker=new UserPrefs(activity);
        this.profiles=profiles;
        this.activity=activity;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * No bounds check: a position outside 0..size-1 throws IndexOutOfBoundsException from
     * ArrayList.get.
     */
    public ProfileItem2 getProfile(int position) {

        return this.profiles.get(position);
    }

    /**
     * Returns the smaller of MainActivity.visibleCount and the list size, so rows past
     * visibleCount are never requested. Example: visibleCount 20 with 8 profiles gives 8, and
     * visibleCount 10 with 50 profiles gives 10.
     */
    public int getCount() {
        if(MainActivity.visibleCount<=profiles.size()){
            return MainActivity.visibleCount;
        }else{
            return profiles.size();
        }


    }

    public Object getItem(int position) {
        return getProfile(position);
    }

    /**
     * The position doubles as the id, so an entry's id shifts when items are inserted or removed
     * before it.
     */
    public long getItemId(int position) {
        return position;
    }
    /**
     * Caches the row's child views so findViewById runs only once per inflated row, not on every
     * bind.
     */
    private class ViewHolder {
        TextView timesView,numberView;
        TextView nameView;

        ImageView imageView;

    }
    /**
     * Binds one row. Branches are tested in this order: visibleCount, then level, then UserPrefs
     * flags, then the isPurchase200 block, which runs whatever happened above. A visibleCount
     * other than 10, 20 or 30 and up skips every tier branch. In that case only the isPurchase200
     * block and the row number touch the row, and an unlocked row from earlier recycling can stay
     * visible.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // With a null parent, the layout_* attributes on the root of list_item are not applied
            // against the list.
            convertView = inflater.inflate(R.layout.list_item, null);
            holder.timesView= convertView.findViewById(R.id.user_times);
            holder.numberView=convertView.findViewById(R.id.txtnumber);
            holder.nameView = convertView.findViewById(R.id.user_txtname);
           holder.imageView=convertView.findViewById(R.id.imageview_player);
            // Set only when a row is first inflated; recycled rows keep this software layer.
            holder.imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // The else branch below recovers the holder from this tag. Any other object stored in
            // the row's tag would make that cast fail.
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        // With exactly 10 visible rows, level is not consulted. While isTime24 is true, a row is
        // revealed only if isPurchase10 is true or the entry is locked; otherwise it gets the
        // prompt. While isTime24 is false, every row is revealed.
        if(MainActivity.visibleCount==10){
            if(lockChecker.isTime24()){
                if(lockChecker.isPurchase10()){
                    // Reveal path, repeated in every shown branch. It decodes as an ARGB_8888
                    // bitmap and resizes and center-crops to 300x300, about 300*300*4 = 360,000
                    // bytes per image. The lock icon is the placeholder while loading.
                    Glide.with(activity)
                            .load(profiles.get(position).getImageUrl())
                            .asBitmap()


                            .imageDecoder(new StreamBitmapDecoder(holder.imageView.getContext(), DecodeFormat.PREFER_ARGB_8888))
                            .override(300, 300).centerCrop()
                            .placeholder(R.drawable.lock_icon)
                            .into(holder.imageView);
                    holder.nameView.setText(profiles.get(position).getLabel());
                }else if(profiles.get(position).getLocked()){
                    Glide.with(activity)
                            .load(profiles.get(position).getImageUrl())

                            .asBitmap()


                            .imageDecoder(new StreamBitmapDecoder(holder.imageView.getContext(), DecodeFormat.PREFER_ARGB_8888))
                            .override(300, 300).centerCrop()
                            .placeholder(R.drawable.lock_icon)

                            .into(holder.imageView);
                    holder.nameView.setText(profiles.get(position).getLabel());
                }else{

                    // Prompt path: the label text is replaced by a fixed call to action.
                    holder.nameView.setText("Buy to unlock");

                    // Loading a bare scheme with no host replaces any earlier request on this
                    // recycled ImageView. The lock placeholder then covers the previous row's
                    // photo instead of leaving it visible.
                    Glide.with(activity)
                            .load("https://")
                            .placeholder(R.drawable.lock_icon)
                            .into(holder.imageView);
                }
            }else{
                // isTime24 false: the row is revealed whatever the purchase flags or locked say.
                Glide.with(activity)
                        .load(profiles.get(position).getImageUrl())

                        .asBitmap()


                        .imageDecoder(new StreamBitmapDecoder(holder.imageView.getContext(), DecodeFormat.PREFER_ARGB_8888))
                        .override(300, 300).centerCrop()
                        .placeholder(R.drawable.lock_icon)

                        .into(holder.imageView);
                holder.nameView.setText(profiles.get(position).getLabel());
            }
        }else if (MainActivity.visibleCount==20){
            // With exactly 20 visible rows, the levels are handled this way in this branch. Level
            // 9 and below follow the same rule as the 10-row case. Levels 10..14 depend on
            // isRateStar and isPurchase. Levels 15..19 depend on isFacebookShare and isPurchase.
            // Level 20 and up are always revealed.
            if(profiles.get(position).getLevel()<=9){
                if(lockChecker.isTime24()){
                    if(lockChecker.isPurchase10()){
                        Glide.with(activity)
                                .load(profiles.get(position).getImageUrl())
                                .asBitmap()


                                .imageDecoder(new StreamBitmapDecoder(holder.imageView.getContext(), DecodeFormat.PREFER_ARGB_8888))
                                .override(300, 300).centerCrop()
                                .placeholder(R.drawable.lock_icon)
                                .into(holder.imageView);
                        holder.nameView.setText(profiles.get(position).getLabel());
                    }else if(profiles.get(position).getLocked()){
                        Glide.with(activity)
                                .load(profiles.get(position).getImageUrl())

                                .asBitmap()


                                .imageDecoder(new StreamBitmapDecoder(holder.imageView.getContext(), DecodeFormat.PREFER_ARGB_8888))
                                .override(300, 300).centerCrop()
                                .placeholder(R.drawable.lock_icon)

                                .into(holder.imageView);
                        holder.nameView.setText(profiles.get(position).getLabel());
                    }else{

                        holder.nameView.setText("Buy to unlock");

                        Glide.with(activity)
                                .load("https://")
                                .placeholder(R.drawable.lock_icon)
                                .into(holder.imageView);
                    }
                }else{
                    Glide.with(activity)
                            .load(profiles.get(position).getImageUrl())

                            .asBitmap()


                            .imageDecoder(new StreamBitmapDecoder(holder.imageView.getContext(), DecodeFormat.PREFER_ARGB_8888))
                            .override(300, 300).centerCrop()
                            .placeholder(R.drawable.lock_icon)

                            .into(holder.imageView);
                    holder.nameView.setText(profiles.get(position).getLabel());
                }
            }else if(profiles.get(position).getLevel()>=10 && profiles.get(position).getLevel()<15){
                // With isRateStar false, isPurchase chooses between the photo and the "Rate 5
                // star" prompt. With isRateStar true, the row shows "Buy to unlock". Example:
                // level 12, isRateStar false and isPurchase false gives "Rate 5 star".
                if(!lockChecker.isRateStar()){
                    if(lockChecker.isPurchase()){
                        Glide.with(activity)
                                .load(profiles.get(position).getImageUrl())
                                .asBitmap()
                                .imageDecoder(new StreamBitmapDecoder(holder.imageView.getContext(), DecodeFormat.PREFER_ARGB_8888))
                                .override(300, 300).centerCrop()
                                .placeholder(R.drawable.lock_icon)
                                .into(holder.imageView);
                        holder.nameView.setText(profiles.get(position).getLabel());
                    }else{
                        holder.nameView.setText("Rate 5 star");

                        Glide.with(activity)
                                .load("https://")
                                .placeholder(R.drawable.lock_icon)
                                .into(holder.imageView);
                    }
                }else{
                    holder.nameView.setText("Buy to unlock");

                    Glide.with(activity)
                            .load("https://")
                            .placeholder(R.drawable.lock_icon)
                            .into(holder.imageView);
                }
            }else if(profiles.get(position).getLevel()>=15 && profiles.get(position).getLevel()<20){
                // With isFacebookShare false, isPurchase chooses between the photo and the "Share
                // Application" prompt. With it true, the real photo loads but the name text reads
                // "Buy to unlock" instead of the label.
                if(!lockChecker.isFacebookShare()){
                    if(lockChecker.isPurchase()){
                        Glide.with(activity)
                                .load(profiles.get(position).getImageUrl())
                                .asBitmap()


                                .imageDecoder(new StreamBitmapDecoder(holder.imageView.getContext(), DecodeFormat.PREFER_ARGB_8888))
                                .override(300, 300).centerCrop()
                                .placeholder(R.drawable.lock_icon)
                                .into(holder.imageView);
                        holder.nameView.setText(profiles.get(position).getLabel());
                    }else{
                        holder.nameView.setText("Share Application");

                        Glide.with(activity)
                                .load("https://")
                                .placeholder(R.drawable.lock_icon)
                                .into(holder.imageView);
                    }
                }else{
                    Glide.with(activity)
                            .load(profiles.get(position).getImageUrl())
                            .asBitmap()
                            .imageDecoder(new StreamBitmapDecoder(holder.imageView.getContext(), DecodeFormat.PREFER_ARGB_8888))
                            .override(300, 300).centerCrop()
                            .placeholder(R.drawable.lock_icon)

                            .into(holder.imageView);
                    holder.nameView.setText("Buy to unlock");
                }
            }else{
                // Covers every level of 20 and up when 20 rows are visible.
                Glide.with(activity)
                        .load(profiles.get(position).getImageUrl())
                        .asBitmap()


                        .imageDecoder(new StreamBitmapDecoder(holder.imageView.getContext(), DecodeFormat.PREFER_ARGB_8888))
                        .override(300, 300).centerCrop()
                        .placeholder(R.drawable.lock_icon)

                        .into(holder.imageView);
                holder.nameView.setText(profiles.get(position).getLabel());
            }

        }else if (MainActivity.visibleCount>=30){

            // With 30 or more visible rows, levels up to 19 follow the same rules as the 20-row
            // case, and higher levels add paid tiers. Levels 20..24 need isPurchase, 25..49 need
            // isPurchase50, 50..99 need isPurchase100, and 100 and up need isPurchase200.
            if(profiles.get(position).getLevel()<=9){
                if(lockChecker.isTime24()){
                    if(lockChecker.isPurchase10()){
                        Glide.with(activity)
                                .load(profiles.get(position).getImageUrl())
                                .asBitmap()


                                .imageDecoder(new StreamBitmapDecoder(holder.imageView.getContext(), DecodeFormat.PREFER_ARGB_8888))
                                .override(300, 300).centerCrop()
                                .placeholder(R.drawable.lock_icon)
                                .into(holder.imageView);
                        holder.nameView.setText(profiles.get(position).getLabel());
                    }else if(profiles.get(position).getLocked()){
                        Glide.with(activity)
                                .load(profiles.get(position).getImageUrl())

                                .asBitmap()


                                .imageDecoder(new StreamBitmapDecoder(holder.imageView.getContext(), DecodeFormat.PREFER_ARGB_8888))
                                .override(300, 300).centerCrop()
                                .placeholder(R.drawable.lock_icon)

                                .into(holder.imageView);
                        holder.nameView.setText(profiles.get(position).getLabel());
                    }else{

                        holder.nameView.setText("Buy to unlock");

                        Glide.with(activity)
                                .load("https://")
                                .asBitmap()
                                .placeholder(R.drawable.lock_icon)
                                .into(holder.imageView);
                    }
                }else{
                    Glide.with(activity)
                            .load(profiles.get(position).getImageUrl())

                            .asBitmap()


                            .imageDecoder(new StreamBitmapDecoder(holder.imageView.getContext(), DecodeFormat.PREFER_ARGB_8888))
                            .override(300, 300).centerCrop()
                            .placeholder(R.drawable.lock_icon)

                            .into(holder.imageView);
                    holder.nameView.setText(profiles.get(position).getLabel());
                }
            }else if(profiles.get(position).getLevel()>=10 && profiles.get(position).getLevel()<15){
                if(!lockChecker.isRateStar()){
                    if(lockChecker.isPurchase()){
                        Glide.with(activity)
                                .load(profiles.get(position).getImageUrl())
                                .asBitmap()
                                .imageDecoder(new StreamBitmapDecoder(holder.imageView.getContext(), DecodeFormat.PREFER_ARGB_8888))
                                .override(300, 300).centerCrop()
                                .placeholder(R.drawable.lock_icon)
                                .into(holder.imageView);
                        holder.nameView.setText(profiles.get(position).getLabel());
                    }else{
                        holder.nameView.setText("Rate 5 star");

                        Glide.with(activity)
                                .load("https://")
                                .placeholder(R.drawable.lock_icon)
                                .into(holder.imageView);
                    }
                }else{
                    holder.nameView.setText("Buy to unlock");

                    Glide.with(activity)
                            .load("https://")
                            .placeholder(R.drawable.lock_icon)
                            .into(holder.imageView);
                }
            }else if(profiles.get(position).getLevel()>=15 && profiles.get(position).getLevel()<20){
                if(!lockChecker.isFacebookShare()){
                    if(lockChecker.isPurchase()){
                        Glide.with(activity)
                                .load(profiles.get(position).getImageUrl())
                                .asBitmap()


                                .imageDecoder(new StreamBitmapDecoder(holder.imageView.getContext(), DecodeFormat.PREFER_ARGB_8888))
                                .override(300, 300).centerCrop()
                                .placeholder(R.drawable.lock_icon)
                                .into(holder.imageView);
                        holder.nameView.setText(profiles.get(position).getLabel());
                    }else{
                        holder.nameView.setText("Share Application");

                        Glide.with(activity)
                                .load("https://")
                                .placeholder(R.drawable.lock_icon)
                                .into(holder.imageView);
                    }
                }else{
                    Glide.with(activity)
                            .load(profiles.get(position).getImageUrl())
                            .asBitmap()
                            .imageDecoder(new StreamBitmapDecoder(holder.imageView.getContext(), DecodeFormat.PREFER_ARGB_8888))
                            .override(300, 300).centerCrop()
                            .placeholder(R.drawable.lock_icon)

                            .into(holder.imageView);
                    holder.nameView.setText("Buy to unlock");
                }
            }else if(profiles.get(position).getLevel()>=20 && profiles.get(position).getLevel()<25){
                //20 to 25
                if(lockChecker.isPurchase()){
                    // Levels 20..24 unlock with the same isPurchase flag that gates the prompt
                    // rows of levels 10..19.
                    Glide.with(activity)
                            .load(profiles.get(position).getImageUrl())
                            .asBitmap()


                            .imageDecoder(new StreamBitmapDecoder(holder.imageView.getContext(), DecodeFormat.PREFER_ARGB_8888))
                            .override(300, 300).centerCrop()
                            .placeholder(R.drawable.lock_icon)

                            .into(holder.imageView);
                    holder.nameView.setText(profiles.get(position).getLabel());

                }else{
                    holder.nameView.setText("Buy to unlock");

                    Glide.with(activity)
                            .load("https://")
                            .placeholder(R.drawable.lock_icon)
                            .into(holder.imageView);
                }
            }
            else if(profiles.get(position).getLevel()>=25){
                //25 to 49
                Log.e(">25", ">25");
                // The level is already 25 or more here. 25..49 is gated by isPurchase50, 50..99 by
                // isPurchase100, and the final else covers 100 and above.
                if(profiles.get(position).getLevel()<=49){
                    // These Log.e calls run on every bind of a row in the range, so scrolling
                    // through such rows writes repeatedly to the error log.
                    Log.e("49", "49");
                    if(lockChecker.isPurchase50()){
                        Glide.with(activity)
                                .load(profiles.get(position).getImageUrl())
                                .asBitmap()
                                .imageDecoder(new StreamBitmapDecoder(holder.imageView.getContext(), DecodeFormat.PREFER_ARGB_8888))
                                .override(300, 300).centerCrop()
                                .placeholder(R.drawable.lock_icon)
                                .into(holder.imageView);
                        holder.nameView.setText(profiles.get(position).getLabel());
                    }else{
                        holder.nameView.setText("Buy to unlock");

                        Glide.with(activity)
                                .load("https://")
                                .placeholder(R.drawable.lock_icon)
                                .into(holder.imageView);
                    }

                }else if (profiles.get(position).getLevel()>=50 && profiles.get(position).getLevel()<100){
                    Log.e("50 to 100", "50 to 100");
                    // Example: level 60 with isPurchase100 false shows "Buy to unlock" here,
                    // unless the isPurchase200 block below reveals it.
                    if(lockChecker.isPurchase100()){
                        Glide.with(activity)
                                .load(profiles.get(position).getImageUrl())
                                .asBitmap()
                                .imageDecoder(new StreamBitmapDecoder(holder.imageView.getContext(), DecodeFormat.PREFER_ARGB_8888))
                                .override(300, 300).centerCrop()
                                .placeholder(R.drawable.lock_icon)
                                .into(holder.imageView);
                        holder.nameView.setText(profiles.get(position).getLabel());
                    }else{
                        holder.nameView.setText("Buy to unlock");

                        Glide.with(activity)
                                .load("https://")
                                .placeholder(R.drawable.lock_icon)
                                .into(holder.imageView);
                    }
                }else{
                    // Level 100 and above: the row is revealed only when isPurchase200 is true.
                    // Example: level 150 with isPurchase200 false ends on "Buy to unlock".
                    if(lockChecker.isPurchase200()){
                        Log.e("100 to 200", "10 to 200");
                        if(profiles.get(position).getLevel()>=10 && profiles.get(position).getLevel()<15){
                            if(!lockChecker.isRateStar()){

                                holder.nameView.setText("Rate 5 star");

                                Glide.with(activity)
                                        .load("https://")
                                        .placeholder(R.drawable.lock_icon)
                                        .into(holder.imageView);
                                holder.timesView.setText("");
                            }else{
                                Glide.with(activity)
                                        .load(profiles.get(position).getImageUrl())
                                        .asBitmap()
                                        .imageDecoder(new StreamBitmapDecoder(holder.imageView.getContext(), DecodeFormat.PREFER_ARGB_8888))
                                        .override(300, 300).centerCrop()
                                        .placeholder(R.drawable.lock_icon)
                                        .into(holder.imageView);
                                holder.nameView.setText(profiles.get(position).getLabel());
                            }
                        }else if(profiles.get(position).getLevel()>=15 && profiles.get(position).getLevel()<20){
                            if(!lockChecker.isFacebookShare()){

                                holder.nameView.setText("Share Application");

                                Glide.with(activity)
                                        .load("https://")
                                        .placeholder(R.drawable.lock_icon)
                                        .into(holder.imageView);
                                holder.timesView.setText("");
                            }else{
                                Glide.with(activity)
                                        .load(profiles.get(position).getImageUrl())
                                        .asBitmap()
                                        .imageDecoder(new StreamBitmapDecoder(holder.imageView.getContext(), DecodeFormat.PREFER_ARGB_8888))
                                        .override(300, 300).centerCrop()
                                        .placeholder(R.drawable.lock_icon)
                                        .into(holder.imageView);
                                holder.nameView.setText(profiles.get(position).getLabel());
                            }
                        }
                        else {
                            Glide.with(activity)
                                    .load(profiles.get(position).getImageUrl())
                                    .asBitmap()
                                    .imageDecoder(new StreamBitmapDecoder(holder.imageView.getContext(), DecodeFormat.PREFER_ARGB_8888))
                                    .override(300, 300).centerCrop()
                                    .placeholder(R.drawable.lock_icon)
                                    .into(holder.imageView);
                            holder.nameView.setText(profiles.get(position).getLabel());
                        }
                    }else{
                        Log.e("else to 200", "else to 200");
                        holder.nameView.setText("Buy to unlock");

                        Glide.with(activity)
                                .load("https://")
                                .placeholder(R.drawable.lock_icon)
                                .into(holder.imageView);
                    }

                }


            }

        }



        // The 200-item purchase overrides the tier-based result above
        if(lockChecker.isPurchase200()){
            // With isPurchase200 true, this block decides every row whatever visibleCount is. A
            // level 10..14 row then depends only on isRateStar, and a level 15..19 row only on
            // isFacebookShare. Example: visibleCount 30, level 60 and isPurchase100 false first
            // gets "Buy to unlock" from the tier block, then the final else here reloads its photo
            // and label.
            if(profiles.get(position).getLevel()>=10 && profiles.get(position).getLevel()<15){
                if(!lockChecker.isRateStar()){

                    holder.nameView.setText("Rate 5 star");

                    Glide.with(activity)
                            .load("https://")
                            .placeholder(R.drawable.lock_icon)
                            .into(holder.imageView);
                    // timesView is written only in these prompt branches. Everywhere else it keeps
                    // the text from the layout or from an earlier bind of the recycled row.
                    holder.timesView.setText("");
                }else{
                    Glide.with(activity)
                            .load(profiles.get(position).getImageUrl())
                            .asBitmap()
                            .imageDecoder(new StreamBitmapDecoder(holder.imageView.getContext(), DecodeFormat.PREFER_ARGB_8888))
                            .override(300, 300).centerCrop()
                            .placeholder(R.drawable.lock_icon)
                            .into(holder.imageView);
                    holder.nameView.setText(profiles.get(position).getLabel());
                }
            }else if(profiles.get(position).getLevel()>=15 && profiles.get(position).getLevel()<20){
                if(!lockChecker.isFacebookShare()){

                    holder.nameView.setText("Share Application");

                    Glide.with(activity)
                            .load("https://")
                            .placeholder(R.drawable.lock_icon)
                            .into(holder.imageView);
                    holder.timesView.setText("");
                }else{
                    Glide.with(activity)
                            .load(profiles.get(position).getImageUrl())
                            .asBitmap()
                            .imageDecoder(new StreamBitmapDecoder(holder.imageView.getContext(), DecodeFormat.PREFER_ARGB_8888))
                            .override(300, 300).centerCrop()
                            .placeholder(R.drawable.lock_icon)
                            .into(holder.imageView);
                    holder.nameView.setText(profiles.get(position).getLabel());
                }
            }
            else {
                // Every level outside 10..19, including negative levels and rows the tier block
                // left locked, is revealed while isPurchase200 is true.
                Glide.with(activity)
                        .load(profiles.get(position).getImageUrl())
                        .asBitmap()
                        .imageDecoder(new StreamBitmapDecoder(holder.imageView.getContext(), DecodeFormat.PREFER_ARGB_8888))
                        .override(300, 300).centerCrop()
                        .placeholder(R.drawable.lock_icon)
                        .into(holder.imageView);
                holder.nameView.setText(profiles.get(position).getLabel());
            }
        }

        // Row number is 1-based and set on every bind whatever the lock state, so position 0 shows
        // "1".
        holder.numberView.setText(String.valueOf(position + 1));



        return convertView;
    }

}
