// Stand-in for SimpleFacebook's OnLogoutListener.
package com.sromku.simple.fb.listeners;

public interface OnLogoutListener {
    void onLogout();
}
