/*
 * Receives a progress value with its suffix; CircularProgress implements it.
 */
package com.cytalor.checker.who.profile.lib;

public interface ProgressUpdater {
    void setProgress(int progress, String suffix);
}
