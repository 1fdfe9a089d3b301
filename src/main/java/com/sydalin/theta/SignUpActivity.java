/*
 * Collects a name, email, password and country, checks them, creates an email/password account
 * with FirebaseAuth, then writes a profile document to the Firestore "users" collection and opens
 * MainActivity. The steps chain through asynchronous callbacks: handleSignUp starts account
 * creation, and only on success does saveUserToFirestore run, using the new account's uid. Inputs
 * stay disabled from the moment the request starts until either the Firestore write completes or
 * onSignUpFailed runs. The screen also offers a clickable terms phrase that opens TermsActivity
 * and a sign-in link that replaces this screen.
 */
package com.sydalin.theta;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Map;

public class SignUpActivity extends AppCompatActivity {

    /**
     * Bound in initViews; every other method dereferences these, so initViews must run before any
     * listener can fire.
     */
    private TextInputEditText etName, etEmail, etPassword;
    private AutoCompleteTextView autoCountry;
    private MaterialButton btnSignUp;
    private ProgressBar progressBar;

    private FirebaseAuth mAuth;
    private FirebaseFirestore db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        // Order matters: the views must be bound before the dropdown, the terms text and the click
        // listeners touch them.
        initFirebase();
        initViews();
        setupCountryDropdown();
        setupTermsText();

        btnSignUp.setOnClickListener(v -> handleSignUp());

        // finish() removes this screen, so pressing back from sign-in does not return here.
        findViewById(R.id.tvSignIn).setOnClickListener(v -> {
            startActivity(new Intent(this, SignInActivity.class));
            finish();
        });
    }

    private void initFirebase() {
        mAuth = FirebaseAuth.getInstance();
        db = FirebaseFirestore.getInstance();
    }

    private void initViews() {
        etName = findViewById(R.id.etName);
        etEmail = findViewById(R.id.etEmail);
        etPassword = findViewById(R.id.etPassword);
        autoCountry = findViewById(R.id.autoCountry);
        btnSignUp = findViewById(R.id.btnSignUp);
        progressBar = findViewById(R.id.progressBar);
    }

    private void setupCountryDropdown() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this,
                R.array.countries_array,
                android.R.layout.simple_dropdown_item_1line
        );
        autoCountry.setAdapter(adapter);
        // Selection only: no typing, tapping opens the list
        autoCountry.setKeyListener(null);
        autoCountry.setOnClickListener(v -> autoCountry.showDropDown());
    }

    private void handleSignUp() {
        // A null getText() becomes an empty string, which then fails validation instead of
        // throwing. Email is lowercased before both account creation and the stored profile, so
        // both get the same form. The password is trimmed too, so "  abc123  " is sent as
        // "abc123".
        final String name = etName.getText() != null ? etName.getText().toString().trim() : "";
        final String email = etEmail.getText() != null ? etEmail.getText().toString().trim().toLowerCase() : "";
        final String password = etPassword.getText() != null ? etPassword.getText().toString().trim() : "";
        final String country = autoCountry.getText() != null ? autoCountry.getText().toString().trim() : "";

        hideKeyboard();

        // Returns before any network call; the UI is only locked for inputs that passed every
        // check.
        if (!validateInputs(name, email, password, country)) return;

        setInputsEnabled(false);
        progressBar.setVisibility(View.VISIBLE);

        // The callback runs later on completion; until then the button stays disabled, so a second
        // tap cannot start another request.
        mAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(task -> {
                    // The uid comes from the now signed-in user, which is why the profile write
                    // has to wait for this callback.
                    if (task.isSuccessful() && mAuth.getCurrentUser() != null) {
                        saveUserToFirestore(name, email, country, mAuth.getCurrentUser().getUid());
                    } else {
                        onSignUpFailed(task.getException() != null ? task.getException().getMessage() : "Unknown error");
                    }
                });
    }

    /**
     * Checks run in order name, email, password, country, and the first failure marks its field,
     * focuses it and returns false, so only one error shows per tap; an empty name with a bad
     * email reports just the name.
     */
    private boolean validateInputs(String name, String email, String password, String country) {
        if (TextUtils.isEmpty(name)) {
            etName.setError("Enter your name");
            etName.requestFocus();
            return false;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            etEmail.setError("Enter a valid email");
            etEmail.requestFocus();
            return false;
        }
        // Length is counted after trimming: "12345" (5 characters) fails, "123456" passes.
        if (password.length() < 6) {
            etPassword.setError("Password must be at least 6 characters");
            etPassword.requestFocus();
            return false;
        }
        // The field accepts no typing, so it is only non-empty once an entry from the country list
        // was picked.
        if (TextUtils.isEmpty(country)) {
            autoCountry.setError("Select your country");
            autoCountry.requestFocus();
            return false;
        }
        return true;
    }

    private void saveUserToFirestore(String name, String email, String country, String userId) {
        // The document id is the auth uid, giving one profile per account; set() writes the whole
        // map at that id.
        DocumentReference docRef = db.collection("users").document(userId);

        Map<String, Object> user = new HashMap<>();
        user.put("uid", userId);
        user.put("name", name);
        user.put("email", email);
        user.put("country", country);
        user.put("created_at", Timestamp.now());
        // All five earnings counters start at 0.0 as doubles.
        user.put("today_earning", 0.0);
        user.put("yesterday_earning", 0.0);
        user.put("last_7_days_earning", 0.0);
        user.put("last_28_days_earning", 0.0);
        user.put("lifetime_earning", 0.0);

        // The progress bar and inputs are restored before branching, so both outcomes leave the
        // form usable.
        docRef.set(user)
                .addOnCompleteListener(task -> {
                    progressBar.setVisibility(View.GONE);
                    setInputsEnabled(true);

                    if (task.isSuccessful()) {
                        Toast.makeText(SignUpActivity.this, "Account created successfully!", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(SignUpActivity.this, MainActivity.class));
                        finish();
                    } else {
                        // Falls back to a fixed message when the task carries no exception.
                        onSignUpFailed(task.getException() != null ? task.getException().getMessage() : "Failed to save user data");
                    }
                });
    }

    /**
     * Shared failure path for both the account step and the profile write: restores the form and
     * shows a long toast.
     */
    private void onSignUpFailed(String errorMessage) {
        progressBar.setVisibility(View.GONE);
        setInputsEnabled(true);
        Toast.makeText(SignUpActivity.this, "Sign-up failed: " + errorMessage, Toast.LENGTH_LONG).show();
    }

    private void setInputsEnabled(boolean enabled) {
        etName.setEnabled(enabled);
        etEmail.setEnabled(enabled);
        etPassword.setEnabled(enabled);
        autoCountry.setEnabled(enabled);
        btnSignUp.setEnabled(enabled);
    }

    /**
     * Needs a focused view for its window token; with nothing focused the keyboard is left alone.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    private void setupTermsText() {
        String termsText = "By signing up, you agree to our Terms and Conditions";
        SpannableString spannable = new SpannableString(termsText);

        // start is where "Terms" first occurs and end adds the 20-character phrase length, so the
        // span covers "Terms and Conditions": here start is 32 and end is 52, the full string
        // length.
        int start = termsText.indexOf("Terms");
        int end = start + "Terms and Conditions".length();

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Any exception thrown while launching the terms screen is turned into a short
                // toast.
                try {
                    startActivity(new Intent(SignUpActivity.this, TermsActivity.class));
                } catch (Exception e) {
                    Toast.makeText(SignUpActivity.this, "Terms screen not available.", Toast.LENGTH_SHORT).show();
                }
            }
        };

        spannable.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView tvTerms = findViewById(R.id.tvTerms);
        tvTerms.setText(spannable);
        // Without a LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        tvTerms.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
