/*
 * Tests MiningUpdateWorker, the daily job that rolls today's earning into the user's Firestore
 * profile and the local preferences, and also the dashboard's scheduling of that job. runWorker
 * enqueues real work through WorkManager and pumps the main looper until the work finishes.
 * succeedsOnlyOnceTheProfileIsRolled instead calls doWork directly on another thread and leaves
 * the main looper idle, so its result must not depend on anything the main looper would have to
 * run. Both paths seed a profile and the "theta_mining_prefs" values first and then check what the
 * worker left in each.
 */
package com.sydalin.theta;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class MiningUpdateWorkerTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("theta_mining_prefs", Context.MODE_PRIVATE);

    @Before
    public void startWorkManager() {
        TestSupport.startWorkManager();
    }

    /** Runs the worker through WorkManager, whose worker starts on the main thread. */
    private WorkInfo.State runWorker() throws Exception {
        OneTimeWorkRequest request = OneTimeWorkRequest.from(MiningUpdateWorker.class);
        WorkManager workManager = WorkManager.getInstance(app);
        workManager.enqueue(request);
        WorkInfo info;
        // Waiting on the future alone would never let the worker progress, because it starts on
        // this thread's looper. The loop therefore runs queued main-thread work every 10 ms and
        // checks the state again.
        do {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
            info = workManager.getWorkInfoById(request.getId()).get();
        } while (!info.getState().isFinished());
        // A last idle runs callbacks posted as the work finished, so the writes they make are
        // visible to the assertions.
        shadowOf(getMainLooper()).idle();
        return info.getState();
    }

    @Test
    public void rollsTodaysEarningIntoTheProfile() throws Exception {
        DocumentReference profile = FirebaseFirestore.getInstance().collection("users").document(TestSupport.signUpNew());
        Map<String, Object> earnings = new HashMap<>();
        earnings.put("today_earning", 0.5);
        earnings.put("lifetime_earning", 10.0);
        profile.set(earnings);
        prefs.edit().putFloat("mining_amount", 0.5f).putString("daily_earnings", "1.0,2.0,3.0,4.0,5.0,6.0,7.0,8.0").commit();

        assertEquals(WorkInfo.State.SUCCEEDED, runWorker());

        // Traced with 0.5 as the day's amount: yesterday becomes 0.5 and the stored list becomes
        // 0.5 followed by 1.0 to 8.0. The 7-day total is 0.5 + 1 + 2 + 3 + 4 + 5 + 6 = 21.5, and
        // the 28-day total covers all nine entries, 0.5 + 36 = 36.5. Lifetime becomes 10 + 0.5 =
        // 10.5.
        Map<String, Object> rolled = profile.get().getResult().getData();
        assertEquals(0.0, rolled.get("today_earning"));
        assertEquals(0.5, rolled.get("yesterday_earning"));
        assertEquals(21.5, rolled.get("last_7_days_earning"));
        assertEquals(36.5, rolled.get("last_28_days_earning"));
        assertEquals(10.5, rolled.get("lifetime_earning"));
        // The default of -1 tells a reset to 0 apart from a key that was removed.
        assertEquals(0f, prefs.getFloat("mining_amount", -1f), 0f);
        assertEquals("0.5,1.0,2.0,3.0,4.0,5.0,6.0,7.0,8.0", prefs.getString("daily_earnings", ""));
    }

    @Test
    public void succeedsOnlyOnceTheProfileIsRolled() throws Exception {
        DocumentReference profile = FirebaseFirestore.getInstance().collection("users").document(TestSupport.signUpNew());
        profile.set(Collections.singletonMap("lifetime_earning", 1.0));
        prefs.edit().putFloat("mining_amount", 0.5f).commit();
        // Parameters are built by hand with empty input data, because doWork is called here
        // without WorkManager.
        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, null, null, null, null, null);

        // Off the main thread, as WorkManager runs it, and with nothing run on the main thread meanwhile
        ListenableWorker.Result result = Executors.newSingleThreadExecutor().submit(new MiningUpdateWorker(app, parameters)::doWork).get();

        assertEquals(ListenableWorker.Result.success(), result);
        // This profile has no today_earning field, so the 0.5 added to the lifetime of 1.0 can
        // only come from the "mining_amount" preference.
        assertEquals(1.5, profile.get().getResult().getDouble("lifetime_earning"), 1e-9);
    }

    @Test
    public void dashboardSchedulesTheDailyWorkOnce() throws Exception {
        TestSupport.signUpNew();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Two dashboards must leave a single entry under the unique name "mining_update".
        // Scheduling therefore has to keep the existing work rather than add another, and ENQUEUED
        // shows that the work waits rather than running at once.
        Robolectric.buildActivity(MainActivity.class).setup();

        List<WorkInfo> scheduled = WorkManager.getInstance(app).getWorkInfosForUniqueWork("mining_update").get();
        assertEquals(1, scheduled.size());
        assertEquals(WorkInfo.State.ENQUEUED, scheduled.get(0).getState());
    }

    @Test
    public void failsWithoutSignedInUser() throws Exception {
        FirebaseAuth.getInstance().signOut();
        // With no current user the worker reports failure rather than success.
        assertEquals(WorkInfo.State.FAILED, runWorker());
    }
}
