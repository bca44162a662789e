/*
 * Supplies five fixed fragments to a ViewPager. All five are created once in the constructor and
 * kept in fields, so getItem returns the same instance for an index every time. Index 2 returns
 * thirdFragment (FragmentKnowPeople) and index 3 returns fourthFragment (FacebookWebFragment).
 */
package com.cytalor.checker.who.profile;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class TabsPagerAdapter extends FragmentPagerAdapter{
	Context context;
	Activity activity;
	 
    public TabsPagerAdapter(FragmentManager fm, Activity activity, Context context) {
        super(fm);
        this.context = context;
        this.activity = activity;
        // Created here rather than in getItem, so each tab keeps one instance for the adapter's
        // lifetime.
        firstFragment = new ProfileVisitorFragment();
        secondFragment = new StalkersFragment();
        fourthFragment = new FacebookWebFragment();
        fifthFragment = new FragmentWhatsapp();
        thirdFragment = new FragmentKnowPeople();
    }
    ProfileVisitorFragment firstFragment;
    StalkersFragment secondFragment;
    FacebookWebFragment fourthFragment;
    FragmentWhatsapp fifthFragment;
    FragmentKnowPeople thirdFragment;
 
    @Override
    public android.support.v4.app.Fragment getItem(int index) {
 
        // An index outside 0–4 returns null; getCount keeps the pager inside that range.
        android.support.v4.app.Fragment currentFragment = null;
        switch (index) {
        case 0:
         currentFragment = firstFragment;
            break;
         
        case 1:
         currentFragment = secondFragment;
            break;
        
        case 2:
         currentFragment = thirdFragment;
            break;
        case 3:
         currentFragment = fourthFragment;
            break;
        case 4:
         currentFragment = fifthFragment;
            break;
        }
 
        return currentFragment;
    }
 
    @Override
    public int getCount() {
        // get total tabs
        return 5;
    }
     
}
