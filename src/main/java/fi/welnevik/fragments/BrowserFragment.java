/*
 * Builds a WebView in code rather than from a layout, loads the address from the arguments into it
 * and, when a title was given, puts that title on the host activity.
 */
package fi.welnevik.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/** The older app's full-screen in-app browser page: the given address, its links followed in place. */
public class BrowserFragment extends Fragment {
    private static final String ARG_URL = "url";
    private static final String ARG_TITLE = "title";

    public static BrowserFragment newInstance(String url, @Nullable String title) {
        BrowserFragment fragment = new BrowserFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        // Without a WebViewClient a tapped link would be handed to another app; with the default
        // client the WebView loads it itself.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(requireArguments().getString(ARG_URL));
        // A null title leaves the activity's current title in place.
        if (getActivity() != null && requireArguments().getString(ARG_TITLE) != null) {
            getActivity().setTitle(requireArguments().getString(ARG_TITLE));
        }
        return webView;
    }
}
