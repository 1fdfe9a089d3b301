/*
 * Signs a user in with an email and password and then opens the dashboard. onCreate looks up the
 * views and wires two paths: the sign-in button runs handleSignIn, and the sign-up link swaps this
 * screen for SignUpActivity. handleSignIn normalises and checks the fields locally, and only a
 * form that passes reaches FirebaseAuth. From then until the completion listener runs, the form is
 * disabled and the progress bar is shown. The listener then either opens MainActivity and
 * finishes, or re-enables the form and shows the error in a toast.
 */
package com.sydalin.theta;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Sign-in screen. It signs in with Firebase Auth and opens MainActivity once that succeeds.
 */
public class SignInActivity extends AppCompatActivity {

    private TextInputEditText etEmail, etPassword;
    private MaterialButton btnSignIn;
    private ProgressBar progressBar;

    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        mAuth = FirebaseAuth.getInstance();
        etEmail = findViewById(R.id.etEmail);
        etPassword = findViewById(R.id.etPassword);
        btnSignIn = findViewById(R.id.btnSignIn);
        progressBar = findViewById(R.id.progressBar);

        btnSignIn.setOnClickListener(v -> handleSignIn());

        findViewById(R.id.tvSignUp).setOnClickListener(v -> {
            startActivity(new Intent(this, SignUpActivity.class));
            // Finishing here means Back from the sign-up screen does not return to this one.
            finish();
        });
    }

    private void handleSignIn() {
        // Read as SignUpActivity reads them, so an account signs in with what created it.
        final String email = etEmail.getText() != null ? etEmail.getText().toString().trim().toLowerCase() : "";
        final String password = etPassword.getText() != null ? etPassword.getText().toString().trim() : "";

        // The check runs on the trimmed, lower-cased text, and an empty field fails here. The
        // password check is therefore reached only with a well-formed address; "miner@", for
        // example, stops at this point.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            etEmail.setError("Enter a valid email");
            etEmail.requestFocus();
            return;
        }
        // The password was trimmed above, so a password made only of spaces counts as empty and is
        // rejected here.
        if (TextUtils.isEmpty(password)) {
            etPassword.setError("Enter your password");
            etPassword.requestFocus();
            return;
        }

        // Disabling the inputs before the request keeps a second tap from sending another sign-in
        // while this one is pending.
        setInputsEnabled(false);
        progressBar.setVisibility(View.VISIBLE);

        mAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(task -> {
                    // Both outcomes restore the form first, so after a failure the user can
                    // correct the fields and submit again.
                    progressBar.setVisibility(View.GONE);
                    setInputsEnabled(true);

                    if (task.isSuccessful()) {
                        startActivity(new Intent(SignInActivity.this, MainActivity.class));
                        // Finishing keeps this screen off the back stack, so Back from
                        // MainActivity does not return to the sign-in form.
                        finish();
                    } else {
                        // A failed task may carry no exception, and the fallback text keeps the
                        // toast from reading "null".
                        String message = task.getException() != null ? task.getException().getMessage() : "Unknown error";
                        Toast.makeText(SignInActivity.this, "Sign-in failed: " + message, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Toggles all three controls together, and the callers pair each call with a change to the
     * progress bar's visibility.
     */
    private void setInputsEnabled(boolean enabled) {
        etEmail.setEnabled(enabled);
        etPassword.setEnabled(enabled);
        btnSignIn.setEnabled(enabled);
    }
}
