package com.cytalor.checker.who.profile;

import android.app.Activity;
import android.content.Context;
import android.support.v4.b.r;
import android.support.v4.b.v;

public class TabsPagerAdapter extends v{
	Context context;
	Activity activity;
	 
    public TabsPagerAdapter(r fm, Activity activity, Context context) {
        super(fm);
        this.context = context;
        this.activity = activity;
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
    public android.support.v4.b.m a(int index) {
 
        android.support.v4.b.m currentFragment = null;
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
    public int b() {
        // get total tabs
        return 5;
    }
     
}
