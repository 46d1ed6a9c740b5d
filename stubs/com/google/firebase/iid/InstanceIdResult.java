// Stand-in for Firebase instance ids (a sign-in service, not rebuilt): only what the app calls.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
