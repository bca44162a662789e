// Stand-in for SimpleFacebook's OnPublishListener.
package com.sromku.simple.fb.listeners;

public interface OnPublishListener {
    void onComplete(String postId);
}
