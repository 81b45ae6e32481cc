/*
 * Stand-in for the Facebook Android SDK's ProfileTracker (Facebook login is a sign-in service that
 * can't be had here). Once started it is told each change of the current Profile, on the thread
 * that set it, until it is stopped.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker {

    private static final List<ProfileTracker> trackers = new ArrayList<ProfileTracker>();

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {
        synchronized (trackers) {
            if (!trackers.contains(this)) {
                trackers.add(this);
            }
        }
    }

    public void stopTracking() {
        synchronized (trackers) {
            trackers.remove(this);
        }
    }

    public boolean isTracking() {
        synchronized (trackers) {
            return trackers.contains(this);
        }
    }

    static void profileChanged(Profile oldProfile, Profile currentProfile) {
        List<ProfileTracker> started;
        synchronized (trackers) {
            started = new ArrayList<ProfileTracker>(trackers);
        }
        // A tracker may stop itself (or another) while being told.
        for (ProfileTracker tracker : started) {
            if (tracker.isTracking()) {
                tracker.onCurrentProfileChanged(oldProfile, currentProfile);
            }
        }
    }
}
