/*
 * Serializable bean for one row of the profile list, holding display strings, a numeric level and
 * several boolean flags. The fields are package-visible and default to empty strings, false or
 * zero. ProfileListAdapter reads getImageUrl, getLabel, getLevel and getLocked to decide whether a
 * row shows its photo or a lock prompt. The other fields are reached only through their accessors
 * or by same-package code.
 */
package com.cytalor.checker.who.profile;

import java.io.Serializable;

public class ProfileItem2 implements Serializable {
    String userName="";
    String imageUrl="";
    String label="";
    /**
     * note has no getter or setter, so only same-package code can read or change it.
     */
    String note="";
    /**
     * When true, ProfileListAdapter reveals this row in the isTime24 branches even when
     * isPurchase10 is false.
     */
    boolean locked=false;

    public String getExtra() {
        return extra;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    String extra="";
    boolean selected=false;
    String tag="";
    int icon=0;
    /**
     * Tier number that ProfileListAdapter compares against the bounds 9, 10, 15, 20, 25, 49, 50
     * and 100 to pick the unlock condition. Negative values fall into the lowest tier (level 9 and
     * below).
     */
    int level=0;
    String hint="";

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    boolean enabled=false;

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    public boolean getLocked() {
        return locked;
    }
    public int getLevel() {
        return level;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }



    public String getUserName() {
        return userName;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getLabel() {
        return label;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public int getIcon() {
        return icon;
    }

    public String getHint() {
        return hint;
    }

    public boolean getEnabled() {
        return enabled;
    }

    boolean checked=false;
    boolean marked=false;

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public boolean isMarked() {
        return marked;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getTag() {
        return tag;
    }

}
