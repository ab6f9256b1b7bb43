package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication, a sign-in service: the signed-in user's phone number is the
 * Java system property auth.phone (e.g. +201001234567); when it is unset, nobody is signed in.
 */
public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        // Read on every call, unlike Firebase, which keeps its own sign-in state.
        String phone = System.getProperty("auth.phone");
        return phone == null ? null : new FirebaseUser(phone);
    }
}
