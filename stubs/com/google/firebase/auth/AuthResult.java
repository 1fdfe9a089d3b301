/* Stand-in for Firebase Authentication's sign-in result, which the app only names: see FirebaseAuth. */
package com.google.firebase.auth;

/**
 * It declares no members, unlike Firebase's AuthResult, which gives getUser.
 */
public interface AuthResult {
}
