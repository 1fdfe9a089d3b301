/*
 * Runs the signed-in user's simulated mining screen. A one-second handler loop adds a fixed amount
 * to today's earning and writes it both to SharedPreferences and to the user's Realtime Database
 * node. A value listener on that node feeds the earning labels and resyncs the in-memory counter.
 * On each launch, if the locally stored date differs from today, the node's earnings are rolled
 * over one day. A second handler loop fills a five-line simulated log, and starting mining may
 * show a Unity Ads rewarded ad at most once per ten minutes, while pausing the screen stops mining
 * and saves the total.
 */
package com.sydalin.theta;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.android.material.button.MaterialButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity {

    private static final String PREFS_NAME = "theta_mining_prefs";
    private static final String LAST_UPDATE_DATE_KEY = "last_update_date";
    private static final String MINING_AMOUNT_KEY = "mining_amount"; // Today's earning, which MiningUpdateWorker rolls over

    private static final long AD_INTERVAL_MILLIS = 10 * 60 * 1000; // Show an ad every 10 minutes

    private TextView tvTodayEarning, tvYesterdayEarning, tvLast7Days, tvLast28Days, tvLifetimeEarning, tvMiningLog, tvStatus;
    private MaterialButton btnMining;
    private Button btnWithdraw, btnLogout;

    private FirebaseAuth mAuth;
    private DatabaseReference userDbRef;
    /**
     * Kept so onDestroy can detach the listener that loadMiningData attaches.
     */
    private ValueEventListener miningDataListener;

    private Handler miningHandler;
    private Runnable miningRunnable;
    /**
     * Guards start and stop, so repeated clicks or onPause never register a second tick loop or
     * save twice.
     */
    private boolean isMining = false;
    /**
     * In-memory today's earning: each tick increments it, the database listener overwrites it
     * whenever today_earning is reported, and the daily shift zeroes it.
     */
    private double currentMiningAmount = 0;
    /**
     * Added once per one-second tick, so an hour of uninterrupted mining adds 3600 × 0.00075 =
     * 2.7.
     */
    private final double MINING_RATE_PER_SECOND = 0.0007500000000000001;

    private Handler logHandler;
    private Runnable logRunnable;
    /**
     * Lines currently shown in the log view; the log loop caps them at MAX_LOG_LINES.
     */
    private List<String> logMessages = new ArrayList<>();
    private final int MAX_LOG_LINES = 5;

    private String unityGameID = "YOUR_UNITY_GAME_ID";
    private Boolean testMode = false;
    private String adUnitId = "Rewarded_Android";

    /**
     * Set when an ad is shown; it starts at 0, so the first start of mining after launch is
     * eligible for an ad.
     */
    private long lastAdTime = 0;
    /**
     * Set by the load callbacks; displayAd shows an ad only while this is true and otherwise
     * requests a new load.
     */
    private boolean isAdLoaded = false;
    private SharedPreferences sharedPreferences;

    private final Random random = new Random();
    /**
     * The log loop picks from this pool uniformly at random on each tick, so repeats are possible.
     */
    private final List<String> blockMessages = Arrays.asList(
            "Block found and validated.",
            "New block added to the blockchain.",
            "Transaction confirmed. New block generated.",
            "Peer-to-peer connection established.",
            "Mining successful! New block in queue.",
            "Synchronizing with network...",
            "Validating previous transactions.",
            "New transaction pool created.",
            "Block header and Merkle root computed.",
            "Proof-of-work puzzle solved, block ready for broadcast.",
            "Consensus reached with network peers.",
            "Block successfully verified and appended to the chain.",
            "Memory pool cleared, awaiting new transactions."
    );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Without a signed-in user, hand off to sign-in and return before anything below
        // dereferences the user or builds the database reference.
        mAuth = FirebaseAuth.getInstance();
        if (mAuth.getCurrentUser() == null) {
            startActivity(new Intent(this, SignInActivity.class));
            finish();
            return;
        }

        // Every read and write on this screen goes to the users/<uid> node, so each user sees only
        // their own counters.
        userDbRef = FirebaseDatabase.getInstance().getReference("users").child(mAuth.getCurrentUser().getUid());

        tvTodayEarning = findViewById(R.id.tvTodayEarning);
        tvYesterdayEarning = findViewById(R.id.tvYesterdayEarning);
        tvLast7Days = findViewById(R.id.tvLast7Days);
        tvLast28Days = findViewById(R.id.tvLast28Days);
        tvLifetimeEarning = findViewById(R.id.tvLifetimeEarning);
        btnMining = findViewById(R.id.btnMining);
        btnWithdraw = findViewById(R.id.btnWithdraw);
        btnLogout = findViewById(R.id.btnLogout);
        tvMiningLog = findViewById(R.id.tvMiningLog);
        tvStatus = findViewById(R.id.tvStatus);

        // Both handlers bind to the looper of the thread running onCreate (the main thread), so
        // the tick and log runnables can touch views directly.
        miningHandler = new Handler();
        logHandler = new Handler();

        sharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // Both calls are asynchronous; when a rollover happens, its updateChildren write reaches
        // the labels through the listener attached next, like any other change.
        checkAndShiftDailyEarnings();
        loadMiningData();

        // Once a day, the first a day from now, keeping the work already scheduled
        WorkManager.getInstance(this).enqueueUniquePeriodicWork("mining_update", ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(MiningUpdateWorker.class, 1, TimeUnit.DAYS).setInitialDelay(1, TimeUnit.DAYS).build());

        tvStatus.setText("Mining is currently stopped.");
        tvMiningLog.setText("> Waiting for mining start...");

        // If initialization fails nothing is loaded, so isAdLoaded stays false and every display
        // attempt just toasts and retries loading.
        UnityAds.initialize(this, unityGameID, testMode, new IUnityAdsInitializationListener() {
            @Override
            public void onInitializationComplete() {
                loadAd();
            }

            @Override
            public void onInitializationFailed(final UnityAds.UnityAdsInitializationError error, final String message) {
            }
        });

        btnMining.setOnClickListener(v -> {
            if (isMining) {
                stopMining();
            } else {
                startMining();
                // Checked after mining starts, so a missing ad never blocks mining; with a 600000
                // ms interval, an ad is offered at most once per ten minutes of wall time.
                if (System.currentTimeMillis() - lastAdTime >= AD_INTERVAL_MILLIS) {
                    displayAd();
                }
            }
        });

        btnWithdraw.setOnClickListener(v -> startActivity(new Intent(this, WithdrawActivity.class)));

        // Signs out, then replaces this screen with sign-in; finishing leads to onPause, which
        // stops any running mining and saves its total.
        btnLogout.setOnClickListener(v -> {
            mAuth.signOut();
            startActivity(new Intent(this, SignInActivity.class));
            finish();
        });
    }

    /**
     * Requests the rewarded placement; the outcome only sets isAdLoaded, and a failure is also
     * shown as a toast.
     */
    private void loadAd() {
        UnityAds.load(adUnitId, new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                isAdLoaded = true;
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                isAdLoaded = false;
                Toast.makeText(MainActivity.this, "Ad failed to load: " + message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Rolls the user's database counters forward one day when the stored date (yyyy-MM-dd in the
     * default locale) is not today. It reads the node once, moves today's earning into yesterday
     * and lifetime, adjusts the 7- and 28-day totals incrementally, and pushes today's amount onto
     * the comma-separated daily_earnings history.
     */
    private void checkAndShiftDailyEarnings() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String todayDate = sdf.format(System.currentTimeMillis());
        // A missing stored date counts as a different day, so a first launch also rolls over.
        String lastUpdateDate = sharedPreferences.getString(LAST_UPDATE_DATE_KEY, "");

        if (!todayDate.equals(lastUpdateDate)) {
            userDbRef.get().addOnCompleteListener(task -> {
                // On a failed read or a missing node nothing changes and no date is stored, so the
                // next onCreate tries again.
                if (task.isSuccessful() && task.getResult().exists()) {
                    DataSnapshot snapshot = task.getResult();

                    Double todayEarning = snapshot.child("today_earning").getValue(Double.class);
                    Double last7DaysEarning = snapshot.child("last_7_days_earning").getValue(Double.class);
                    Double last28DaysEarning = snapshot.child("last_28_days_earning").getValue(Double.class);
                    Double lifetimeEarning = snapshot.child("lifetime_earning").getValue(Double.class);
                    String dailyEarnings = snapshot.child("daily_earnings").getValue(String.class); // Shifted days, newest first

                    // Absent fields count as zero, so the arithmetic below never unboxes null.
                    if (todayEarning == null) todayEarning = 0.0;
                    if (last7DaysEarning == null) last7DaysEarning = 0.0;
                    if (last28DaysEarning == null) last28DaysEarning = 0.0;
                    if (lifetimeEarning == null) lifetimeEarning = 0.0;

                    // The shifted day enters the totals, and the day 7 or 28 days before it leaves them
                    List<String> days = new ArrayList<>();
                    // days[0] is the amount being shifted, and days[k] is the day shifted k runs
                    // earlier, so indexes 7 and 28 are the days leaving each window.
                    days.add(String.valueOf(todayEarning));
                    if (dailyEarnings != null && !dailyEarnings.isEmpty()) days.addAll(Arrays.asList(dailyEarnings.split(",")));
                    // Example: history "1,2,3,4,5,6,7,8", today 0.5 and a 7-day total of 28 give
                    // days [0.5,1,…,8]. days.get(7) is 7, so the total becomes 28 + 0.5 − 7 =
                    // 21.5, the sum of 0.5 through 6. With 28 or fewer entries, nothing leaves the
                    // 28-day total.
                    last28DaysEarning = last28DaysEarning + todayEarning - (days.size() > 28 ? Double.parseDouble(days.get(28)) : 0);
                    last7DaysEarning = last7DaysEarning + todayEarning - (days.size() > 7 ? Double.parseDouble(days.get(7)) : 0);

                    Map<String, Object> updates = new HashMap<>();
                    updates.put("today_earning", 0.0);
                    updates.put("yesterday_earning", todayEarning);
                    updates.put("last_7_days_earning", last7DaysEarning);
                    updates.put("last_28_days_earning", last28DaysEarning);
                    updates.put("lifetime_earning", lifetimeEarning + todayEarning);
                    // Keeps at most the 28 newest entries, exactly what the next shift needs to
                    // find index 28 after prepending.
                    updates.put("daily_earnings", TextUtils.join(",", days.subList(0, Math.min(days.size(), 28))));

                    // Sent without waiting for completion; the date below is stored right away, so
                    // a failed write is not attempted again that day.
                    userDbRef.updateChildren(updates);

                    sharedPreferences.edit().putString(LAST_UPDATE_DATE_KEY, todayDate).apply();
                    // Keeps the next tick from adding to the pre-shift amount and writing it back
                    // over the zeroed today_earning.
                    currentMiningAmount = 0;
                }
            });
        }
    }

    /**
     * Starts a self-reposting tick on miningHandler; the isMining guard prevents a second loop
     * from doubling the rate.
     */
    private void startMining() {
        if (!isMining) {
            isMining = true;
            btnMining.setText("Stop Mining");
            tvStatus.setText("Mining is running...");
            startLogSimulation();

            miningRunnable = new Runnable() {
                @Override
                public void run() {
                    currentMiningAmount += MINING_RATE_PER_SECOND;
                    tvTodayEarning.setText(String.format(Locale.getDefault(), "Today's Earning: %.4f THETA", currentMiningAmount));

                    // Stored as a float under the key MiningUpdateWorker reads, so the daily
                    // worker can roll the amount over from local storage; the cast narrows the
                    // double.
                    sharedPreferences.edit().putFloat(MINING_AMOUNT_KEY, (float) currentMiningAmount).apply();
                    // Save to database with a listener
                    userDbRef.child("today_earning")
                            .setValue(currentMiningAmount)
                            .addOnCompleteListener(saveTask -> {
                                // A failure toasts for that tick only; the next tick writes the
                                // newer amount anyway.
                                if (!saveTask.isSuccessful()) {
                                    Toast.makeText(MainActivity.this, "Database update failed: " + saveTask.getException().getMessage(), Toast.LENGTH_LONG).show();
                                }
                            });
                    // Reposting itself keeps the loop ticking about once per second until
                    // stopMining removes it.
                    miningHandler.postDelayed(this, 1000);
                }
            };
            // post runs the first tick on the next main-loop pass, so the first increment comes
            // immediately rather than after one second.
            miningHandler.post(miningRunnable);
            Toast.makeText(this, "Mining Started!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Removes the tick loop first so no later tick can overwrite the final save, then writes the
     * current amount and reports the result.
     */
    private void stopMining() {
        if (isMining) {
            isMining = false;
            btnMining.setText("Start Mining");
            tvStatus.setText("Mining is currently stopped.");
            miningHandler.removeCallbacks(miningRunnable);

            userDbRef.child("today_earning").setValue(currentMiningAmount).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    Toast.makeText(this, "Mining stopped and earnings saved.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Failed to save earnings: " + task.getException().getMessage(), Toast.LENGTH_LONG).show();
                }
            });

            stopLogSimulation();
        }
    }

    /**
     * Shows the rewarded ad only if one is loaded, recording the show time for the ten-minute
     * check. Every outcome (show failure, completion, or no ad ready) ends in loadAd, so an ad can
     * be ready for the next start.
     */
    private void displayAd() {
        if (isAdLoaded) {
            lastAdTime = System.currentTimeMillis();
            UnityAds.show(this, adUnitId, new IUnityAdsShowListener() {
                @Override
                public void onUnityAdsShowFailure(String adUnitId, UnityAds.UnityAdsShowError error, String message) {
                    Toast.makeText(MainActivity.this, "Ad Show Failed: " + message, Toast.LENGTH_SHORT).show();
                    loadAd();
                }

                @Override
                public void onUnityAdsShowStart(String adUnitId) {
                }

                @Override
                public void onUnityAdsShowClick(String adUnitId) {
                }

                @Override
                public void onUnityAdsShowComplete(String adUnitId, UnityAds.UnityAdsShowCompletionState state) {
                    // Only a fully watched ad gets the completion toast; a skipped one just
                    // triggers a reload.
                    if (state.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED)) {
                        Toast.makeText(MainActivity.this, "Ad Completed! You can reward the user here.", Toast.LENGTH_SHORT).show();
                    }
                    loadAd(); // Reload for the next ad
                }
            });
        } else {
            Toast.makeText(this, "Ad not loaded. Please try again in a moment.", Toast.LENGTH_SHORT).show();
            loadAd();
        }
    }

    /**
     * Attaches a persistent listener to the user node; it fires with the current data and again on
     * every change, including the writes this screen makes each second.
     */
    private void loadMiningData() {
        miningDataListener = userDbRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    Double today = snapshot.child("today_earning").getValue(Double.class);
                    Double yesterday = snapshot.child("yesterday_earning").getValue(Double.class);
                    Double last7 = snapshot.child("last_7_days_earning").getValue(Double.class);
                    Double last28 = snapshot.child("last_28_days_earning").getValue(Double.class);
                    Double lifetime = snapshot.child("lifetime_earning").getValue(Double.class);

                    // Each label updates only when its field exists, so a missing field leaves the
                    // previous text in place.
                    if (today != null) {
                        // Resyncs the counter with the stored value so mining continues from it,
                        // for example after the daily shift sets it to 0.
                        currentMiningAmount = today;
                        tvTodayEarning.setText(String.format(Locale.getDefault(), "Today's Earning: %.4f THETA", today));
                    }
                    if (yesterday != null) {
                        tvYesterdayEarning.setText(String.format(Locale.getDefault(), "Yesterday's Earning: %.4f THETA", yesterday));
                    }
                    if (last7 != null) {
                        tvLast7Days.setText(String.format(Locale.getDefault(), "Last 7 Days: %.4f THETA", last7));
                    }
                    if (last28 != null) {
                        tvLast28Days.setText(String.format(Locale.getDefault(), "Last 28 Days: %.4f THETA", last28));
                    }
                    if (lifetime != null) {
                        tvLifetimeEarning.setText(String.format(Locale.getDefault(), "Lifetime Earning: %.4f THETA", lifetime));
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(MainActivity.this, "Error fetching data: " + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Seeds two startup lines and starts a loop that appends one random message every 3 seconds,
     * dropping the oldest once five lines are shown.
     */
    private void startLogSimulation() {
        logMessages.clear();
        logMessages.add("> Starting mining simulation...");
        logMessages.add("> Synchronizing with network...");
        tvMiningLog.setText(">");

        logRunnable = new Runnable() {
            @Override
            public void run() {
                // Removing before adding keeps at most MAX_LOG_LINES lines: the two seed lines
                // grow to five after three ticks, and each later tick replaces the oldest.
                if (logMessages.size() >= MAX_LOG_LINES) {
                    logMessages.remove(0);
                }
                String newMessage = blockMessages.get(random.nextInt(blockMessages.size()));
                logMessages.add("> " + newMessage);

                StringBuilder logBuilder = new StringBuilder();
                for (String line : logMessages) {
                    logBuilder.append(line).append("\n");
                }
                tvMiningLog.setText(logBuilder.toString());

                logHandler.postDelayed(this, 3000);
            }
        };
        logHandler.post(logRunnable);
    }

    /**
     * Cancels the pending log tick and leaves a single stopped line in the view.
     */
    private void stopLogSimulation() {
        logHandler.removeCallbacks(logRunnable);
        logMessages.clear();
        logMessages.add("> Mining process stopped.");
        tvMiningLog.setText(logMessages.get(0));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops and saves whenever the screen leaves the foreground, so earnings accrue only while
        // it is visible; the isMining guard makes this a no-op when onCreate returned early.
        stopMining();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate returned early for a signed-out user, in which case userDbRef was
        // never set either.
        if (miningDataListener != null) {
            userDbRef.removeEventListener(miningDataListener);
        }
    }
}
