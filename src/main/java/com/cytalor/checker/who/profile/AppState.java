package com.cytalor.checker.who.profile;

import java.util.ArrayList;

/**
 * Lists and flags shared by MainActivity and the tabs. visitors is the same list as visibleUsers;
 * users and profileItems are the same list as allUsers.
 */
public class AppState {
    public static ArrayList<ProfileItem2> allUsers = new ArrayList<ProfileItem2>();
    public static ArrayList<ProfileItem2> copiedUsers = new ArrayList<ProfileItem2>();
    public static ArrayList<ProfileItem2> visibleUsers = new ArrayList<ProfileItem2>();
    public static ArrayList<ProfileItem2> users = allUsers;
    public static ArrayList<ProfileItem2> visitors = visibleUsers;
    public static ArrayList<ProfileItem2> profileItems = allUsers;

    /** Only a failed parse sets it false. */
    public static boolean hasUsers = true;
    public static boolean whatsappInstalled = false;
    public static boolean contactsGranted = false;
    public static boolean contentVisible = false;
    public static boolean contentShown = false;
}
