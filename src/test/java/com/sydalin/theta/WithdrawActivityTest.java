/*
 * Checks the withdrawal screen reached from the dashboard. The screen shows the lifetime earning
 * from the Realtime Database and the progress toward a 1000 THETA threshold, and it follows later
 * changes while open. It also closes at once when no user is signed in.
 */
package com.sydalin.theta;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WithdrawActivityTest {
    @Test
    public void withdrawButtonShowsLifetimeEarningTowardTheThreshold() {
        // MainActivity schedules work when it is set up, so WorkManager must be installed first.
        TestSupport.startWorkManager();
        DatabaseReference lifetime = FirebaseDatabase.getInstance().getReference("users")
                .child(TestSupport.signUpNew()).child("lifetime_earning");
        // 250 gives an easy check: 250 / 1000 is 25 percent, and the status shows it to two
        // decimals.
        lifetime.setValue(250.0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.btnWithdraw).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WithdrawActivity.class.getName(), next.getComponent().getClassName());
        // Starting the screen from the intent the dashboard sent passes it whatever that intent
        // carries.
        WithdrawActivity activity = Robolectric.buildActivity(WithdrawActivity.class, next).setup().get();
        shadowOf(getMainLooper()).idle();

        ProgressBar progress = activity.findViewById(R.id.pbThreshold);
        assertEquals("250.0000 THETA", ((TextView) activity.findViewById(R.id.tvEarningValue)).getText().toString());
        assertEquals(25, progress.getProgress());
        assertEquals("250.00 / 1000.00 THETA", ((TextView) activity.findViewById(R.id.tvThresholdStatus)).getText().toString());

        // Live while open, and held at the threshold
        lifetime.setValue(1500.0);
        shadowOf(getMainLooper()).idle();
        assertEquals(100, progress.getProgress());

        activity.findViewById(R.id.btnWithdraw).performClick();
        assertEquals("Withdrawal process initiated!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closesWithoutSignedInUser() {
        FirebaseAuth.getInstance().signOut();
        // With no current user the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(WithdrawActivity.class).setup().get().isFinishing());
    }
}
