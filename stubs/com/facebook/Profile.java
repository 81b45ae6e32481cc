/*
 * Stand-in for the Facebook Android SDK's Profile (Facebook login is a sign-in service that can't
 * be had here). Made from the user id and name of the sign-in result; setting the current profile
 * tells the started ProfileTrackers.
 */
package com.facebook;

import android.net.Uri;

public class Profile {

    private static Profile currentProfile;

    private final String id;
    private final String name;
    private final String firstName;
    private final String middleName;
    private final String lastName;

    /** The name is split at spaces: first word, last word, and what lies between. */
    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
        String[] parts = name == null ? new String[0] : name.trim().split("\\s+");
        firstName = parts.length > 0 && parts[0].length() > 0 ? parts[0] : null;
        lastName = parts.length > 1 ? parts[parts.length - 1] : null;
        String middle = null;
        for (int i = 1; i < parts.length - 1; i++) {
            middle = middle == null ? parts[i] : middle + " " + parts[i];
        }
        middleName = middle;
    }

    public static Profile getCurrentProfile() {
        synchronized (Profile.class) {
            return currentProfile;
        }
    }

    public static void setCurrentProfile(Profile profile) {
        Profile oldProfile;
        synchronized (Profile.class) {
            oldProfile = currentProfile;
            currentProfile = profile;
        }
        if (oldProfile != profile) {
            ProfileTracker.profileChanged(oldProfile, profile);
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public Uri getProfilePictureUri(int width, int height) {
        return new Uri.Builder()
                .scheme("https")
                .authority("graph.facebook.com")
                .appendPath(id)
                .appendPath("picture")
                .appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height))
                .build();
    }

    @Override
    public String toString() {
        return "{Profile id:" + id + " name:" + name + "}";
    }
}
