/*
 * Wraps the private SharedPreferences file named by prefsName, with a setter and usually a getter
 * for each key. Each setter opens a new editor through startEdit and commits it synchronously, so
 * the value is written when the call returns. Some setters also copy the value into a public
 * field, but every getter reads the stored value, not those fields. Missing keys read as false, 0
 * or an empty string, except in getUserEmail, which falls back to a fixed text. clear removes
 * every key in the file.
 */
package com.cytalor.checker.who.profile;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPrefs {
	
	/**
	 * These mirrors change only through their setters during this object's life. The constructor
	 * does not load them from the file, so a fresh instance shows defaults here even when values
	 * are stored.
	 */
	public String userName="";
	public String userEmail="";
	public String image="";
	public String userId="";
	public String facebookToken ="";
	
	
	/**
	 * Updated by setFacebookShare, setContact and setRateStar respectively. Read the stored value
	 * through the getters instead.
	 */
	public boolean facebookShared=false;
	public boolean contact=false;
	public boolean rateStar=false;
	public boolean pending = false;

	/**
	 * Updated only by setPurchase.
	 */
	public boolean purchased = false;
	
	/**
	 * Updated only by setTime; getTime reads the stored long instead.
	 */
	public long timeValue=0;
	
	/**
	 * The keys are static but not final, so reassigning one sends every later read and write to a
	 * different entry.
	 */
	public static String prefsName = "UserDetail";
	public static String facebookShareKey = "facebookshare";
	public static String usernameKey = "username";
	public static String emailKey = "useremail";
	public static String userIdKey = "userid";
	public static String facebookTokenKey = "facebooktoken";
	public static String purchaseAdsKey = "purchaseads";
	public static String purchaseKey = "purchase";
	
	public static String purchase50Key = "purchase50";
	public static String purchase100Key = "purchase100";
	public static String purchase200Key = "purchase200";
	public static String purchase10Key = "purchase10";
	
	public static String time24Key = "time24";
	
	public static String admireKey = "admire";
	public static String stalkersKey = "stalkers";
	public static String timeKey = "time";
	
	public static String stalkers10Key = "stalkers_10";
	public static String stalkers25Key = "stalkers_25";
	public static String stalkers50Key = "stalkers_50";
	public static String stalkers100Key = "stalkers_100";
	public static String stalkers200Key = "stalkers_200";
	
	public static String admire10Key = "admire_10";
	public static String admire25Key = "admire_25";
	public static String admire50Key = "admire_50";
	public static String admire100Key = "admire_100";
	public static String admire200Key = "admire_200";
	
	public static String purchasePeopleKey = "purchase_people";
	public static String purchasePeople25Key = "purchase_people_25";
	public static String purchasePeople50Key = "purchase_people_50";
	
	public static String fbSharingKey = "fb_sharing";
	
	public static String rateStarKey = "ratestar";
	public static String ratingChangedKey = "ratingchanged";
	
	/**
	 * Holds the latest editor from startEdit. Each setter calls startEdit first, so it writes
	 * through a fresh editor.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	Context context;
	
	public UserPrefs(Context context)
	{
		this.context = context;
		// MODE_PRIVATE limits the file to this app. Every instance opens the same file by name, so
		// a write made through one instance is seen by the getters of another.
		prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		}
	/**
	 * StalkersFragment checks this flag for positions 25–49.
	 */
	public boolean isStalkers50()
	{
		return prefs.getBoolean(stalkers50Key, false);
	}
	/**
	 * StalkersFragment checks this flag for positions 50–99.
	 */
	public boolean isStalkers100()
	{
		return prefs.getBoolean(stalkers100Key, false);
	}
	/**
	 * StalkersFragment checks this flag for position 100 and up.
	 */
	public boolean isStalkers200()
	{
		return prefs.getBoolean(stalkers200Key, false);
	}
	public boolean isNewAds()
	{
		// Uses a literal key, not a constant; setNewAds writes the same literal, so the two must
		// stay identical.
		return prefs.getBoolean("NEWADS", false);
	}
	
	public boolean isKnow()
	{
		return prefs.getBoolean("KNOW", false);
	}
	public boolean isPurchasePeople()
	{
		return prefs.getBoolean(purchasePeopleKey, false);
	}
	public boolean isPurchasePeople25()
	{
		return prefs.getBoolean(purchasePeople25Key, false);
	}
	public boolean isPurchasePeople50()
	{
		return prefs.getBoolean(purchasePeople50Key, false);
	}
	public boolean isAllItems()
	{
		return prefs.getBoolean("ALLITEMS", false);
	}
	public void setTime(long time)
	{
		this.startEdit();
		// commit writes synchronously. timeValue is updated only after the write.
		editor.putLong(timeKey, time).commit();
		timeValue = time;
	}
	public void setToken(String token)
	{
		this.startEdit();
		// "TOKEN" is a different key from facebookTokenKey, so setToken and setFacebookToken store
		// separate values.
		editor.putString("TOKEN",token).commit();
	}
	public void setServiceCalled(boolean called)
	{
		this.startEdit();
		editor.putBoolean("SERVICECALLED",called).commit();
	}
	public void setFacebookCalled(boolean called)
	{
		this.startEdit();
		editor.putBoolean("FACEBOOKCALLED",called).commit();
	}
	public boolean isServiceCalled()
	{
		return prefs.getBoolean("SERVICECALLED", false);
	}
	public void setFacebookToken(String token)
	{
		this.startEdit();
		editor.putString(facebookTokenKey,token).commit();
		this.facebookToken = token; 
	}
	public void setContact(boolean contact)
	{
		this.startEdit();
		editor.putBoolean("CONTACT", contact).commit();
		this.contact = contact;
		
	}
	public boolean isContact()
	{
		return prefs.getBoolean("CONTACT", false);
	}
	public void setUserId(String userId)
	{
		this.startEdit();
		editor.putString(userIdKey,userId).commit();
		this.userId = userId;
	}
	/**
	 * StalkersFragment sets this after a feed publish and again in updateServer. isFacebookShare
	 * decides what positions 15–19 do.
	 */
	public void setFacebookShare(boolean shared)
	{
		this.startEdit();
		editor.putBoolean(facebookShareKey,shared).commit();
		this.facebookShared = shared;
	}

	public boolean isFacebookShare()
	{
		return prefs.getBoolean(facebookShareKey, false);
	}
	public String getToken()
	{
		return prefs.getString("TOKEN", "");
	}
	public void setUserName(String userName)
	{
		this.startEdit();
		editor.putString(usernameKey,userName).commit();
		this.userName = userName;
	}
	
	/**
	 * Set from updateServer whatever the server's reply. isRateStar decides what positions 10–14
	 * do.
	 */
	public void setRateStar(boolean rateStar)
	{
		this.startEdit();
		editor.putBoolean(rateStarKey, rateStar).commit();
		this.rateStar = rateStar;
	}
	public void setUserEmail(String userEmail)
	{
		this.startEdit();
		editor.putString(emailKey,userEmail).commit();
		this.userEmail = userEmail;
	}
	public void setPurchase(boolean purchase)
	{
		this.startEdit();
		editor.putBoolean(purchaseKey,purchase).commit();
		this.purchased = purchase;
	}
	
	public boolean isRateStar()
	{
		return prefs.getBoolean(rateStarKey, false);
	}
	public void setImage(String imageUrl)
	{
		this.startEdit();
		editor.putString("IMAGE",imageUrl).commit();
		this.image = imageUrl;
	}
	public void setPurchase50(boolean purchase)
	{
		this.startEdit();
		editor.putBoolean(purchase50Key,purchase).commit();
	}
	public boolean isFbSharing()
	{
		return prefs.getBoolean(fbSharingKey, false);
	}
	public void setPurchase100(boolean purchase)
	{
		this.startEdit();
		editor.putBoolean(purchase100Key,purchase).commit();
	}
	public boolean isRatingChanged()
	{
		return prefs.getBoolean(ratingChangedKey,false);
	}
	public String getFacebookToken()
	{
		return prefs.getString(facebookTokenKey, "");
	}	
	public void setPurchase200(boolean purchase)
	{
		this.startEdit();
		editor.putBoolean(purchase200Key,purchase).commit();
	}
	public String getUserId()
	{
		return prefs.getString(userIdKey, "");
	}
	public void setPurchase10(boolean purchase)
	{
		this.startEdit();
		editor.putBoolean(purchase10Key,purchase).commit();
	}
	/**
	 * Unlike the other string getters, this one defaults to a fixed text instead of an empty
	 * string.
	 */
	public String getUserEmail()
	{
		return prefs.getString(emailKey, "not available");
	}
	public void setTime24(boolean purchase)
	{
		this.startEdit();
		editor.putBoolean(time24Key,purchase).commit();
	}
	/**
	 * Returns nothing. Callers reach the new editor through the editor field, so this must run
	 * right before each put and commit.
	 */
	public void startEdit()
	{
		editor = prefs.edit();
	}
	public void setAdmire10(boolean purchase)
	{
		this.startEdit();
		editor.putBoolean(admire10Key,purchase).commit();
	}
	/**
	 * Removes every key in the file, but the public mirror fields keep their current values.
	 */
	public void clear()
	{
		editor = prefs.edit();
		editor.clear();
		editor.commit();
	}
	public void setAdmire25(boolean purchase)
	{
		this.startEdit();
		editor.putBoolean(admire25Key,purchase).commit();
	}
	public void setAdmire50(boolean purchase)
	{
		this.startEdit();
		editor.putBoolean(admire50Key,purchase).commit();
	}
	public boolean isPurchase()
	{
		return prefs.getBoolean(purchaseKey, false);
	}
	public void setAdmire100(boolean purchase)
	{
		this.startEdit();
		editor.putBoolean(admire100Key,purchase).commit();
	}
	public boolean isPurchase50()
	{
		return prefs.getBoolean(purchase50Key, false);
	}
	public void setAdmire200(boolean purchase)
	{
		this.startEdit();
		editor.putBoolean(admire200Key,purchase).commit();
	}
	public boolean isPurchase100()
	{
		return prefs.getBoolean(purchase100Key, false);
	}
	public void setStalkers10(boolean purchase)
	{
		this.startEdit();
		editor.putBoolean(stalkers10Key,purchase).commit();
	}
	public boolean isPurchase200()
	{
		return prefs.getBoolean(purchase200Key, false);
	}
	public void setStalkers25(boolean purchase)
	{
		this.startEdit();
		editor.putBoolean(stalkers25Key,purchase).commit();
	}
	public boolean isPurchase10()
	{
		return prefs.getBoolean(purchase10Key, false);
	}
	public long getTime()
	{
		return prefs.getLong(timeKey, 0);
	}	
	public void setStalkers50(boolean purchase)
	{
		this.startEdit();
		editor.putBoolean(stalkers50Key,purchase).commit();
	}
	public void setStalkers100(boolean purchase)
	{
		this.startEdit();
		editor.putBoolean(stalkers100Key,purchase).commit();
	}
	/**
	 * Decides whether positions 0–9 in StalkersFragment check isStalkers10 at all.
	 */
	public boolean isTime24()
	{
		return prefs.getBoolean(time24Key,false);
	}
	public void setStalkers200(boolean purchase)
	{
		this.startEdit();
		editor.putBoolean(stalkers200Key,purchase).commit();
	}
	public boolean isAdmire10()
	{
		return prefs.getBoolean(admire10Key,false);
	}
	public void setNewAds(boolean newAds)
	{
		this.startEdit();
		editor.putBoolean("NEWADS", newAds).commit();
	}
	public boolean isAdmire25()
	{
		return prefs.getBoolean(admire25Key,false);
	}
	public void setShareKnow(boolean newAds)
	{
		this.startEdit();
		editor.putBoolean("SHAREKNOW", newAds).commit();
	}
	public boolean isAdmire50()
	{
		return prefs.getBoolean(admire50Key,false);
	}
	public void setKnow(boolean know)
	{
		this.startEdit();
		editor.putBoolean("KNOW", know).commit();
	}
	public boolean isAdmire100()
	{
		return prefs.getBoolean(admire100Key,false);
	}
	public void setPurchasePeople(boolean purchase)
	{
		this.startEdit();
		editor.putBoolean(purchasePeopleKey,purchase).commit();
	}
	public boolean isAdmire200()
	{
		return prefs.getBoolean(admire200Key,false);
	}
	public void setPurchasePeople25(boolean purchase)
	{
		this.startEdit();
		editor.putBoolean(purchasePeople25Key,purchase).commit();
	}
	/**
	 * StalkersFragment reads this flag for positions 0–9, but only while isTime24 is true.
	 */
	public boolean isStalkers10()
	{
		return prefs.getBoolean(stalkers10Key,false);
	}
	public void setPurchasePeople50(boolean purchase)
	{
		this.startEdit();
		editor.putBoolean(purchasePeople50Key,purchase).commit();
	}
	/**
	 * Gates three tiers in StalkersFragment: positions 10–14, 15–19 and 20–24.
	 */
	public boolean isStalkers25()
	{
		return prefs.getBoolean(stalkers25Key,false);
	}
}
