/* Stand-in for Firebase (its clients work against Google's servers and Play Services): nothing to set up. */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    public static void initializeApp(Context context) {
    }
}
