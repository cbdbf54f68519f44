/*
 * Wraps a WebView that loads the argument address in an AlertDialog with the app's dialog theme,
 * the argument title and a close button that dismisses it.
 */
package fi.welnevik.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import fi.welnevik.R;

/** A web page in a pop-up over the older app's page, titled, closed with its button. */
public class WebViewDialogFragment extends DialogFragment {
    private static final String ARG_URL = "url";
    private static final String ARG_TITLE = "title";

    public static WebViewDialogFragment newInstance(String url, @Nullable String title) {
        WebViewDialogFragment fragment = new WebViewDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        WebView webView = new WebView(requireContext());
        // The client keeps followed links inside the dialog's WebView; JavaScript is left at the
        // WebView default, off, unlike BrowserFragment.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(requireArguments().getString(ARG_URL));
        return new AlertDialog.Builder(requireContext(), R.style.Theme_Katsomo_Dialog)
                .setTitle(requireArguments().getString(ARG_TITLE))
                .setView(webView)
                .setPositiveButton(R.string.close, (dialog, which) -> dialog.dismiss())
                .create();
    }
}
