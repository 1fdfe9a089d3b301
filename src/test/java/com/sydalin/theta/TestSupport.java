/*
 * Helpers shared by the Robolectric tests. They create and sign in a unique account, read which
 * activity a given activity launched, and install a fresh WorkManager before tests whose screens
 * schedule work.
 */
package com.sydalin.theta;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.firebase.auth.FirebaseAuth;

import org.robolectric.RuntimeEnvironment;

final class TestSupport {
    private TestSupport() {
    }

    /** Signs in a new account: the auth stand-in keeps its accounts for the whole test run. */
    static String signUpNew() {
        // The email is time-based because a taken address would fail creation. getCurrentUser
        // would then return whichever user was current before, or null.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("user" + System.nanoTime() + "@example.com", "secret1");
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** The class of the activity that activity started last. */
    static String nextStarted(Activity activity) {
        // Each call takes the next intent from Robolectric's record, so a second call sees a later
        // start. If nothing was started, the result is null and this line throws
        // NullPointerException.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Starts WorkManager for this test's application, with its database in memory. On a device the
     * manifest's InitializationProvider starts it once; Robolectric starts no provider, and keeps
     * WorkManager's instance from test to test.
     */
    static void startWorkManager() {
        Configuration configuration = new Configuration.Builder().build();
        // setDelegate replaces the process-wide instance, so each test gets its own WorkManager.
        // The final true is what keeps its database in memory.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(RuntimeEnvironment.getApplication(), configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
    }
}
