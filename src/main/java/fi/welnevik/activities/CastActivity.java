/*
 * Hosts one cast fragment, built from parceled start options in the launching intent. The fragment
 * is added only when none with its tag exists, so a recreated activity keeps the restored
 * fragment. Back is handed to that fragment when the intent carries both a partner and a return
 * URL.
 */
package fi.welnevik.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import fi.welnevik.R;
import fi.welnevik.cast.CastMediaController;
import fi.welnevik.fragments.CastFragment;

import org.parceler.Parcels;

import se.tv4.tv4play.ui.mobile.BaseActivity;

public class CastActivity extends BaseActivity {
    @Override
    public void onBackPressed() {
        // Both extras must be non-empty and the tagged fragment must be a CastFragment; in any
        // other case the default back handling runs.
        Fragment f = getSupportFragmentManager().findFragmentByTag("cast_fragment");
        if (f instanceof CastFragment) {
            String url = getIntent().getStringExtra("extra_return_url");
            String partner = getIntent().getStringExtra("extra_partner");
            if (!TextUtils.isEmpty(partner) && !TextUtils.isEmpty(url)) {
                ((CastFragment) f).returnToPartner(partner, url);
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cast);

        Log.d("CastActivity", "ON CREATE");

        // After recreation the fragment manager has already restored the tagged fragment, so
        // creating a new one here would duplicate it.
        if (getSupportFragmentManager().findFragmentByTag("cast_fragment") == null) {
            CastMediaController.CastStartOptions opts = Parcels.unwrap(
                    getIntent().getParcelableExtra("extra_cast_start_options"));
            Fragment f = CastFragment.newInstance(opts);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.mainContent, f, "cast_fragment")
                    .commit();
        }
    }
}
