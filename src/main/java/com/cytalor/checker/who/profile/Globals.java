/*
 * Static flags and lists of the people tab's search, shared by PagerTabsActivity, which sets
 * loading before starting it, and the tests, which clear them.
 */
package com.cytalor.checker.who.profile;

import java.util.ArrayList;

/**
 * State of the people tab's search.
 */
public class Globals {
    public static ArrayList<ProfileItem2> profiles = new ArrayList<ProfileItem2>();
    public static ArrayList<ProfileItem2> pending = new ArrayList<ProfileItem2>();
    public static ArrayList<ProfileItem2> stored = new ArrayList<ProfileItem2>();
    public static boolean finished = false;
    public static boolean searched = false;
    public static boolean loading = false;
}
