/*
 * Stand-in for Firebase App Check's debug provider (com.google.firebase:firebase-appcheck-debug),
 * which no registry serves here. It provides no tokens.
 */
package com.google.firebase.appcheck.debug;

import com.google.firebase.appcheck.AppCheckProviderFactory;

public class DebugAppCheckProviderFactory implements AppCheckProviderFactory {

    private static final DebugAppCheckProviderFactory instance = new DebugAppCheckProviderFactory();

    public static DebugAppCheckProviderFactory getInstance() {
        return instance;
    }
}
