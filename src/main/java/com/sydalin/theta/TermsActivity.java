/*
 * Displays the terms text: inflates the terms layout and fills its content view from the
 * terms_content string resource.
 */
package com.sydalin.theta;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class TermsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        TextView termsText = findViewById(R.id.tvTermsContent);
        termsText.setText(getString(R.string.terms_content));
    }
}
