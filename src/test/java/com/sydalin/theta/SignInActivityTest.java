package com.sydalin.theta;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {
    private final FirebaseAuth auth = FirebaseAuth.getInstance();
    private final String email = "miner" + System.nanoTime() + "@example.com";
    private SignInActivity activity;

    @Before
    public void open() {
        auth.createUserWithEmailAndPassword(email, "secret1");
        auth.signOut();
        activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
    }

    private void submit(String email, String password) {
        ((TextView) activity.findViewById(R.id.etEmail)).setText(email);
        ((TextView) activity.findViewById(R.id.etPassword)).setText(password);
        activity.findViewById(R.id.btnSignIn).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void existingAccountSignsInAndOpensMain() {
        // The padded, upper-case address can match only because the activity trims and lower-cases
        // what it reads.
        submit(" " + email.toUpperCase() + " ", "secret1");

        assertNotNull(auth.getCurrentUser());
        assertEquals(MainActivity.class.getName(), TestSupport.nextStarted(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheFailureAndKeepsTheFormUsable() {
        submit(email, "secret2");

        assertEquals("Sign-in failed: The password is invalid.", ShadowToast.getTextOfLatestToast());
        assertNull(auth.getCurrentUser());
        assertTrue(activity.findViewById(R.id.btnSignIn).isEnabled());
        assertTrue(activity.findViewById(R.id.etEmail).isEnabled());
    }

    @Test
    public void badFieldsAreReportedAndNothingIsSent() {
        submit("miner@", "secret1");
        assertEquals("Enter a valid email", ((TextView) activity.findViewById(R.id.etEmail)).getError());

        // A single space is trimmed to an empty password and is caught before any request is made.
        submit(email, " ");
        assertEquals("Enter your password", ((TextView) activity.findViewById(R.id.etPassword)).getError());
        // No toast shows that no sign-in request reached its completion listener.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(auth.getCurrentUser());

        activity.findViewById(R.id.tvSignUp).performClick();
        assertEquals(SignUpActivity.class.getName(), TestSupport.nextStarted(activity));
    }
}
