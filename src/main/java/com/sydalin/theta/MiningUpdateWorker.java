/*
 * A daily background job that rolls the signed-in user's earnings over one day in a Cloud
 * Firestore users/<uid> document, using local state shared with MainActivity through the
 * theta_mining_prefs preferences. It takes today's amount from the mining_amount float that the
 * activity writes each tick and prepends it to a locally stored comma-separated history. From that
 * history it derives the yesterday, 7-day and 28-day totals, and it adds today's amount to the
 * document's lifetime earning. Local state is reset only after the Firestore write completes, and
 * read or write failures ask WorkManager to retry.
 */
package com.sydalin.theta;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class MiningUpdateWorker extends Worker {

    private static final String PREFS_NAME = "theta_mining_prefs";
    private static final String DAILY_EARNINGS_KEY = "daily_earnings"; // Key for a comma-separated string of daily earnings, newest first
    private static final String MINING_AMOUNT_KEY = "mining_amount"; // Key for the 'today_earning' stored in SharedPreferences
    /**
     * Upper bound on the history entries that count toward the totals.
     */
    private static final int DAYS_TO_STORE = 28;

    public MiningUpdateWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseFirestore db = FirebaseFirestore.getInstance();

        if (mAuth.getCurrentUser() != null) {
            String userId = mAuth.getCurrentUser().getUid();
            DocumentReference userDocRef = db.collection("users").document(userId);
            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

            // Retrieve the mining amount from 'Today's Earning' in local SharedPreferences
            double todayEarning = sharedPreferences.getFloat(MINING_AMOUNT_KEY, 0);

            // Get the previous days' earnings from SharedPreferences
            String dailyEarningsString = sharedPreferences.getString(DAILY_EARNINGS_KEY, "");
            List<Double> dailyEarnings = new ArrayList<>();
            // Unparsable entries are dropped rather than counted as zero, which moves later
            // entries one position closer to today.
            if (!dailyEarningsString.isEmpty()) {
                String[] earningsArray = dailyEarningsString.split(",");
                for (String earning : earningsArray) {
                    try {
                        dailyEarnings.add(Double.parseDouble(earning));
                    } catch (NumberFormatException e) {
                        // Malformed entries are skipped
                    }
                }
            }

            // Add today's mining amount to the list
            dailyEarnings.add(0, todayEarning); // Add to the beginning of the list

            // Trim the list to the last 28 days
            if (dailyEarnings.size() > DAYS_TO_STORE) {
                // subList keeps a view of the newest 28, so older entries fall out of both totals.
                dailyEarnings = dailyEarnings.subList(0, DAYS_TO_STORE);
            }

            // Calculate the new earning fields
            double yesterdayEarning = todayEarning; // Today's earnings become "yesterday" on the next run
            double last7DaysEarning = 0;
            // Example: stored "2,3" and today 1 give [1, 2, 3], so the 7-day and 28-day totals are
            // both 6 and yesterday is 1.
            for (int i = 0; i < Math.min(dailyEarnings.size(), 7); i++) {
                last7DaysEarning += dailyEarnings.get(i);
            }
            double last28DaysEarning = 0;
            for (double earning : dailyEarnings) {
                last28DaysEarning += earning;
            }

            // Prepends today's amount to the stored string as read, not to the parsed list, so
            // unparsable or beyond-28 entries stay stored and are dropped again on each parse.
            String finalDailyEarningsString = todayEarning + "," + dailyEarningsString;

            // Fetch the current lifetime earning and update all fields, waiting for the read and the
            // write, so that success means the profile is rolled and a failure is retried
            try {
                // A missing document skips the update and leaves local state untouched, yet the
                // run still reports success.
                DocumentSnapshot documentSnapshot = Tasks.await(userDocRef.get());
                if (documentSnapshot.exists()) {
                    Double currentLifetime = documentSnapshot.getDouble("lifetime_earning");
                    if (currentLifetime == null) {
                        currentLifetime = 0.0;
                    }

                    Map<String, Object> updates = new HashMap<>();
                    updates.put("today_earning", 0.0); // Reset today's earnings
                    updates.put("yesterday_earning", yesterdayEarning); // Set to yesterday's earnings
                    updates.put("last_7_days_earning", last7DaysEarning);
                    updates.put("last_28_days_earning", last28DaysEarning);
                    updates.put("lifetime_earning", currentLifetime + todayEarning);

                    // Merging overwrites only these five fields and leaves the document's other
                    // fields as they are.
                    Tasks.await(userDocRef.set(updates, SetOptions.merge()));

                    // Save the updated daily earnings and reset mining amount in SharedPreferences
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Reached only after the write succeeded; on an exception the amount stays in
                    // preferences and the retried run rolls it over again from the start.
                    editor.putFloat(MINING_AMOUNT_KEY, 0);
                    editor.putString(DAILY_EARNINGS_KEY, finalDailyEarningsString);
                    editor.apply();
                }
            } catch (ExecutionException | InterruptedException e) {
                return Result.retry();
            }

            return Result.success();
        } else {
            return Result.failure();
        }
    }
}
