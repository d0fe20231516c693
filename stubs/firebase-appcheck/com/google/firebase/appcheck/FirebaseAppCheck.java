/*
 * Stand-in for Firebase App Check (com.google.firebase:firebase-appcheck), which no registry
 * serves here. It keeps the provider factory the app installs and attests nothing.
 */
package com.google.firebase.appcheck;

public class FirebaseAppCheck {

    private static final FirebaseAppCheck instance = new FirebaseAppCheck();

    private AppCheckProviderFactory providerFactory;

    public static FirebaseAppCheck getInstance() {
        return instance;
    }

    public void installAppCheckProviderFactory(AppCheckProviderFactory factory) {
        providerFactory = factory;
    }
}
