// Stand-in for SimpleFacebook's OnProfileListener.
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

public interface OnProfileListener {
    void onComplete(Profile profile);
}
