/*
 * Stand-in for Firebase Dynamic Links: with no link server, the link that started the app is the
 * intent's own data; a task of null when the intent has none.
 */
package com.google.firebase.dynamiclinks;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {
    public static FirebaseDynamicLinks getInstance() {
        return new FirebaseDynamicLinks();
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        return Tasks.forResult(intent.getData() == null ? null : new PendingDynamicLinkData(intent.getData()));
    }
}
