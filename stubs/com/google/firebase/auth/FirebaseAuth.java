// Stand-in for Firebase Authentication (a sign-in service): the signed-in user's uid is the
// system property talkwee.uid, read on every call; with none set, nobody is signed in.
package com.google.firebase.auth;

public class FirebaseAuth {
    static final String UID_PROPERTY = "talkwee.uid";
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user, or null when the property is unset or empty. */
    public FirebaseUser getCurrentUser() {
        String uid = System.getProperty(UID_PROPERTY);
        return uid == null || uid.isEmpty() ? null : new FirebaseUser(uid);
    }

    public void signOut() {
        System.clearProperty(UID_PROPERTY);
    }
}
