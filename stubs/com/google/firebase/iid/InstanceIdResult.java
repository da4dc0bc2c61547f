// Stand-in for Firebase instance ids, whose push server cannot be had here: carries the token.
package com.google.firebase.iid;

/**
 * Lacks getId(), which the Firebase interface also has.
 */
public interface InstanceIdResult {
    String getToken();
}
