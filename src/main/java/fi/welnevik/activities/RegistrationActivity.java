/*
 * Shows the registration screen by inflating its layout and adding a RegisterFragment to the
 * registration_fragment container on first creation; pressing back reports a cancelled result to
 * the caller.
 */
package fi.welnevik.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import fi.welnevik.R;
import fi.welnevik.fragments.RegisterFragment;
import se.tv4.tv4play.ui.mobile.BaseActivity;

public class RegistrationActivity extends BaseActivity {

    public static String registrationFragmentTag = "registration_fragment";

    @Override
    public void onBackPressed() {
        // The result is set before the superclass call, which finishes the activity, so the caller
        // sees RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        FragmentManager fm = this.getSupportFragmentManager();

        // After recreation the fragment manager restores the existing fragment, so this check
        // keeps a second copy from being added.
        if (fm.findFragmentById(R.id.registration_fragment) == null) {
            RegisterFragment fragment = RegisterFragment.newInstance();
            fm.beginTransaction().replace(R.id.registration_fragment, fragment, registrationFragmentTag).commit();
        }
    }
}
