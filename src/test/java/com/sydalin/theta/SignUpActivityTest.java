package com.sydalin.theta;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {
    private SignUpActivity activity;

    @Before
    public void open() {
        FirebaseAuth.getInstance().signOut();
        activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
    }

    private void submit(String name, String email, String password, String country) {
        ((TextView) activity.findViewById(R.id.etName)).setText(name);
        ((TextView) activity.findViewById(R.id.etEmail)).setText(email);
        ((TextView) activity.findViewById(R.id.etPassword)).setText(password);
        ((TextView) activity.findViewById(R.id.autoCountry)).setText(country);
        activity.findViewById(R.id.btnSignUp).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private CharSequence error(int id) {
        return ((TextView) activity.findViewById(id)).getError();
    }

    @Test
    public void validFormCreatesAccountAndProfileThenOpensMain() {
        AutoCompleteTextView country = activity.findViewById(R.id.autoCountry);
        // Taking the adapter's first entry gives a country from the list without depending on what
        // the list contains.
        String firstCountry = country.getAdapter().getItem(0).toString();
        String email = "ada" + System.nanoTime() + "@example.com";

        // The padded name and upper-case email check that the profile stores "Ada" and the
        // lower-cased address.
        submit(" Ada ", " " + email.toUpperCase() + " ", "secret1", firstCountry);

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<String, Object> profile = FirebaseFirestore.getInstance().collection("users").document(uid).get().getResult().getData();
        assertEquals("Ada", profile.get("name"));
        assertEquals(email, profile.get("email"));
        assertEquals(firstCountry, profile.get("country"));
        for (String earning : new String[]{"today_earning", "yesterday_earning", "last_7_days_earning", "last_28_days_earning", "lifetime_earning"}) {
            // The expected 0.0 is boxed as a Double, so these checks also require the earnings to
            // be stored as doubles; an integer 0 would not be equal.
            assertEquals(earning, 0.0, profile.get(earning));
        }
        assertEquals(MainActivity.class.getName(), TestSupport.nextStarted(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void invalidFieldsAreReportedInFieldOrder() {
        // Only the first failing field gets an error. The other fields stay null here even though
        // the email and the password are also bad.
        submit("", "bad", "123", "");
        assertEquals("Enter your name", error(R.id.etName));
        assertNull(error(R.id.etEmail));
        assertNull(error(R.id.etPassword));
        assertNull(error(R.id.autoCountry));

        submit("Ada", "bad", "123", "");
        assertEquals("Enter a valid email", error(R.id.etEmail));

        // " 12345 " trims to five characters and fails the six-character minimum, which shows that
        // the length is checked after trimming.
        submit("Ada", "ada@example.com", " 12345 ", "");
        assertEquals("Password must be at least 6 characters", error(R.id.etPassword));

        submit("Ada", "ada@example.com", "secret1", "");
        assertEquals("Select your country", error(R.id.autoCountry));
        // A form stopped by validation never reaches account creation.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void emailInUseShowsTheFailureAndKeepsTheFormUsable() {
        String email = "taken" + System.nanoTime() + "@example.com";
        // Creating this account also signs it in, so it is signed out again to leave the screen
        // with no current user.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        FirebaseAuth.getInstance().signOut();

        submit("Ada", email, "secret1", "Kenya");

        // Passing the toast as the assertion message shows the actual text when the prefix does
        // not match.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Sign-up failed: "));
        assertTrue(activity.findViewById(R.id.btnSignUp).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void termsLinkOpensTheTerms() {
        TextView terms = activity.findViewById(R.id.tvTerms);
        Spanned text = (Spanned) terms.getText();
        // The test assumes the first clickable span in the text is the terms link, and it checks
        // that assumption against the linked words.
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals("Terms and Conditions", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());

        // The span is clicked directly, because the test taps no screen position.
        link.onClick(terms);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TermsActivity.class.getName(), next.getComponent().getClassName());
        // Building TermsActivity from the captured intent checks that the intent is enough to show
        // the terms_content string.
        TermsActivity termsActivity = Robolectric.buildActivity(TermsActivity.class, next).setup().get();
        assertEquals(activity.getString(R.string.terms_content),
                ((TextView) termsActivity.findViewById(R.id.tvTermsContent)).getText().toString());
    }

    @Test
    public void signInLinkOpensSignIn() {
        activity.findViewById(R.id.tvSignIn).performClick();
        assertEquals(SignInActivity.class.getName(), TestSupport.nextStarted(activity));
    }
}
