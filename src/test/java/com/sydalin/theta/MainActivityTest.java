package com.sydalin.theta;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The toast text whose presence the tests take as proof that the rewarded ad was shown and
     * finished.
     */
    private static final String AD_COMPLETED = "Ad Completed! You can reward the user here.";

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("theta_mining_prefs", Context.MODE_PRIVATE);

    /**
     * MainActivity schedules its daily work when it is set up, so WorkManager has to be installed
     * before any test builds it.
     */
    @Before
    public void startWorkManager() {
        TestSupport.startWorkManager();
    }

    /**
     * Points at users/<uid>, the node where MainActivity keeps the earning fields that these tests
     * seed and read back.
     */
    private static DatabaseReference userNode(String uid) {
        return FirebaseDatabase.getInstance().getReference("users").child(uid);
    }

    @Test
    public void launcherWithoutUserOpensSignInAndFinishes() {
        FirebaseAuth.getInstance().signOut();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Confirms that MainActivity is the manifest's launcher entry, so the redirect tested here
        // is the one a real start takes.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertEquals(SignInActivity.class.getName(), TestSupport.nextStarted(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void miningGrowsTodaysEarningAndStopSavesIt() {
        DatabaseReference user = userNode(TestSupport.signUpNew());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        View mining = activity.findViewById(R.id.btnMining);

        mining.performClick();
        // This three-second advance of the looper clock sets the expected figure of 0.0030.
        // Changing the tick interval or the step size changes the label, the database value and
        // the preference together.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));

        // One step at once, then one a second
        assertEquals("Today's Earning: 0.0030 THETA", ((TextView) activity.findViewById(R.id.tvTodayEarning)).getText().toString());
        // Today's earning is mirrored in three places: the label, the database node and the
        // "mining_amount" preference. The float preference is compared with a looser tolerance.
        assertEquals(0.003, user.child("today_earning").get().getResult().getValue(Double.class), 1e-9);
        assertEquals(0.003f, prefs.getFloat("mining_amount", 0), 1e-6f);
        String log = ((TextView) activity.findViewById(R.id.tvMiningLog)).getText().toString();
        // Passing the log as the assertion message shows the whole log text when the prefix does
        // not match.
        assertTrue(log, log.startsWith("> Starting mining simulation...\n> Synchronizing with network...\n> "));
        assertEquals("Mining is running...", ((TextView) activity.findViewById(R.id.tvStatus)).getText().toString());

        // A second click on the same button stops mining.
        mining.performClick();
        shadowOf(getMainLooper()).idle();

        assertEquals("Mining stopped and earnings saved.", ShadowToast.getTextOfLatestToast());
        // Stopping replaces the log with a single line rather than appending to it.
        assertEquals("> Mining process stopped.", ((TextView) activity.findViewById(R.id.tvMiningLog)).getText().toString());

        // A closed dashboard no longer listens to the earnings
        controller.pause().stop().destroy();
        user.child("today_earning").setValue(1.0);
        shadowOf(getMainLooper()).idle();
        assertEquals("Today's Earning: 0.0030 THETA", ((TextView) activity.findViewById(R.id.tvTodayEarning)).getText().toString());
    }

    @Test
    public void newDateShiftsTheEarningsOnce() {
        DatabaseReference user = userNode(TestSupport.signUpNew());
        Map<String, Object> earnings = new HashMap<>();
        earnings.put("today_earning", 2.0);
        earnings.put("yesterday_earning", 1.0);
        earnings.put("last_7_days_earning", 5.0);
        earnings.put("last_28_days_earning", 20.0);
        earnings.put("lifetime_earning", 50.0);
        earnings.put("daily_earnings", "1.0,1.0,1.0,1.0,1.0,1.0,3.0");
        user.updateChildren(earnings);
        // A stored date in the past makes MainActivity treat this start as the first of a new day.
        prefs.edit().putString("last_update_date", "2000-01-01").commit();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();

        DataSnapshot shifted = user.get().getResult();
        // Traced: today's 2.0 moves to yesterday and to the front of daily_earnings, and it is
        // added to the totals. Lifetime becomes 50 + 2 = 52 and the 28-day total 20 + 2 = 22. The
        // 7-day total becomes 5 + 2 − 3 = 4, because the 3.0 at the end of the list has dropped
        // out. Today is reset to 0.
        assertEquals(0.0, shifted.child("today_earning").getValue(Double.class), 1e-9);
        assertEquals(2.0, shifted.child("yesterday_earning").getValue(Double.class), 1e-9);
        // The day that is now 8 days old leaves the 7-day total; none is 29 days old yet
        assertEquals(4.0, shifted.child("last_7_days_earning").getValue(Double.class), 1e-9);
        assertEquals(22.0, shifted.child("last_28_days_earning").getValue(Double.class), 1e-9);
        // The list grows by one entry rather than being trimmed to seven.
        assertEquals("2.0,1.0,1.0,1.0,1.0,1.0,1.0,3.0", shifted.child("daily_earnings").getValue(String.class));
        assertEquals(52.0, shifted.child("lifetime_earning").getValue(Double.class), 1e-9);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(System.currentTimeMillis()),
                prefs.getString("last_update_date", ""));
        assertEquals("Lifetime Earning: 52.0000 THETA", ((TextView) activity.findViewById(R.id.tvLifetimeEarning)).getText().toString());

        // The same date again: nothing moves
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        assertEquals(2.0, user.child("yesterday_earning").get().getResult().getValue(Double.class), 1e-9);
    }

    @Test
    public void firstStartShowsTheAdAndNoneAgainWithinTenMinutes() {
        TestSupport.signUpNew();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        View mining = activity.findViewById(R.id.btnMining);

        // The first start of mining for a new account shows the ad.
        mining.performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast(AD_COMPLETED));

        // This click stops mining. The reset clears the toast record, so only a toast from the
        // restart that follows is checked, and that restart falls within ten minutes of the ad.
        mining.performClick();
        ShadowToast.reset();
        mining.performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(ShadowToast.showedToast(AD_COMPLETED));
    }

    @Test
    public void logoutSignsOutAndOpensSignIn() {
        TestSupport.signUpNew();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.findViewById(R.id.btnLogout).performClick();

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(SignInActivity.class.getName(), TestSupport.nextStarted(activity));
        assertTrue(activity.isFinishing());
    }
}
