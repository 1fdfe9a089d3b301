/*
 * Shows the signed-in user's lifetime earnings, read from the Realtime Database node users/<uid>,
 * and the progress toward a fixed threshold of 1000. onCreate leaves at once when nobody is signed
 * in; otherwise it binds the views and attaches a persistent value listener that rewrites the
 * earnings text, status text and progress bar on every change. onDestroy detaches that listener.
 * The withdraw button only shows a toast.
 */
package com.sydalin.theta;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Locale;

public class WithdrawActivity extends AppCompatActivity {
    /**
     * In the same units as lifetime_earning; drives both the progress percentage and the status
     * text.
     */
    private static final double MIN_WITHDRAW_THRESHOLD = 1000.0d;
    private Button btnWithdraw;
    private FirebaseAuth mAuth;
    private ProgressBar pbThreshold;
    private TextView tvEarningValue;
    private TextView tvThresholdStatus;
    private DatabaseReference userDbRef;
    private ValueEventListener userListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        this.mAuth = FirebaseAuth.getInstance();
        // Finishing here skips building the reference and listener, so both stay null; onDestroy
        // checks for that case.
        if (this.mAuth.getCurrentUser() == null) {
            finish();
            return;
        }
        this.userDbRef = FirebaseDatabase.getInstance().getReference("users").child(this.mAuth.getCurrentUser().getUid());
        this.tvEarningValue = findViewById(R.id.tvEarningValue);
        this.tvThresholdStatus = findViewById(R.id.tvThresholdStatus);
        this.pbThreshold = findViewById(R.id.pbThreshold);
        this.btnWithdraw = findViewById(R.id.btnWithdraw);
        this.btnWithdraw.setOnClickListener(v -> {
            // The button only shows this message.
            Toast.makeText(WithdrawActivity.this, "Withdrawal process initiated!", Toast.LENGTH_SHORT).show();
        });
        // A maximum of 100 lets the progress value be set directly as a percentage.
        this.pbThreshold.setMax(100);
        loadWithdrawData();
    }

    private void loadWithdrawData() {
        this.userListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // A missing node or a missing lifetime_earning value leaves the views as they
                // were.
                if (snapshot.exists()) {
                    Double lifetimeEarning = snapshot.child("lifetime_earning").getValue(Double.class);
                    if (lifetimeEarning != null) {
                        tvEarningValue.setText(String.format(Locale.getDefault(), "%.4f THETA", lifetimeEarning));
                        // Percentage of the withdrawal threshold reached, capped at 100
                        double progress = (lifetimeEarning / MIN_WITHDRAW_THRESHOLD) * 100.0d;
                        // Example: 250 gives 25; 1500 gives 150, capped to 100; 12.5 becomes 12
                        // because the cast truncates.
                        pbThreshold.setProgress((int) Math.min(progress, 100.0d));
                        // Formatting uses the device locale, so the decimal separator follows the
                        // user's settings.
                        tvThresholdStatus.setText(String.format(Locale.getDefault(), "%.2f / %.2f THETA", lifetimeEarning, MIN_WITHDRAW_THRESHOLD));
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                Toast.makeText(WithdrawActivity.this, "Error fetching data: " + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };
        // Fires once with the current data and again on each change until removed in onDestroy.
        this.userDbRef.addValueEventListener(this.userListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks cover the early finish when nobody was signed in.
        if (this.userDbRef != null && this.userListener != null) {
            this.userDbRef.removeEventListener(this.userListener);
        }
    }
}
