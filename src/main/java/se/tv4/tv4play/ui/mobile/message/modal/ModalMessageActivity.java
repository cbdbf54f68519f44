/*
 * Shows a message screen with a title and a WebView loading the URL from ModalMessageParams. The
 * params come from saved state when there is any, otherwise from the launch intent, and they are
 * saved again each time state is saved. A blocking message hides the close button and makes back
 * go to the home screen.
 */
package se.tv4.tv4play.ui.mobile.message.modal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import fi.welnevik.R;

import se.tv4.tv4play.ui.mobile.BaseActivity;
import se.tv4.tv4play.ui.mobile.web.WebViewClientFactory;

public class ModalMessageActivity extends BaseActivity {

    public ModalMessageParams params;
    public WebView webView;

    @Override
    public final void onBackPressed() {
        // Back first steps through the page's own history.
        if (webView.canGoBack()) {
            webView.goBack();
        } else if (params.isBlocking) {
            // For a blocking message, back opens the launcher home screen and finishes this
            // activity, so it never returns to the previous screen.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tv4play_modal_message);

        // Restored params take priority, so the same message survives recreation.
        if (savedInstanceState != null) {
            params = savedInstanceState.getParcelable("se.tv4.tv4play.EXTRA_MODAL_MESSAGE");
        } else {
            params = getIntent().getParcelableExtra("se.tv4.tv4play.EXTRA_MODAL_MESSAGE");
        }

        webView = findViewById(R.id.messageWebView);
        webView.setWebViewClient(WebViewClientFactory.create());

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Overview mode with a wide viewport fits the page to the screen width, and zoom stays
        // available.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);

        webView.loadUrl(params.url);

        TextView titleTextView = findViewById(R.id.messageTitle);
        titleTextView.setText(params.message);

        Button closeButton = findViewById(R.id.closeButton);
        // The close button is shown only when the message is not blocking.
        closeButton.setVisibility(params.isBlocking ? View.GONE : View.VISIBLE);
        closeButton.setOnClickListener(v -> finish());
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("se.tv4.tv4play.EXTRA_MODAL_MESSAGE", params);
    }
}
