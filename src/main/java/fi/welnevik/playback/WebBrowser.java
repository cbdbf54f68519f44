/*
 * Presents a URL in a full-screen, frameless dialog holding a WebView with back, forward and close
 * buttons, or passes it to an external app when it should not be shown in-app. The static open
 * methods decide: an https URL whose handling apps are all among those that handle a fixed
 * web-only address stays in-app, and anything else goes out through an ACTION_VIEW intent.
 * Arguments travel in a Bundle read back in onCreate, and the close listener fires from onDismiss,
 * or at once when nothing is shown. While the browser is visible the activity follows the user's
 * rotation setting, and the orientation saved at open time is restored on stop and on dismiss.
 */
package fi.welnevik.playback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import fi.welnevik.R;

import i3.WebBrowserBinding;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.parceler.Parcels;

// Shows an in-app browser style overlay.
public class WebBrowser extends DialogFragment {
    /**
     * Callback for when the browser is done, whether the dialog was dismissed or the URL was never
     * shown in-app; it receives the hosting activity.
     */
    public interface BrowserCloseListener {
        void onBrowserClosed(Activity activity);
    }

    private static final String TAG = "WebBrowser";
    /**
     * Baseline address: apps that resolve it are treated as generic browsers by
     * canOpenInInternalBrowser.
     */
    private static final String WEB_ONLY_URL = "https://www.streaming-site.example";
    /**
     * Width-to-height ratio above which the root layout counts as landscape.
     */
    private static final float NON_SQUARE_SCREEN_RATIO = 1.3f;
    /**
     * Fixed mobile user-agent that replaces the WebView's default, applied in onCreateView.
     */
    private static final String USER_AGENT =
            "Mozilla/5.0 (Linux; Android 10; SM-A205U) AppleWebKit/537.36 " +
                    "(KHTML, like Gecko) Chrome/89.0.4389.105 Mobile Safari/537.36";

    /**
     * Argument keys written in open(FragmentActivity, ...) and read back in onCreate.
     */
    private static final String PARAM_URL = "url";
    private static final String PARAM_ORIGINAL_ORIENTATION = "original-orientation";
    private static final String PARAM_CLOSE_LISTENER = "close-listener";

    private static final int APPEAR_ANIMATION_DURATION_MS = 200;

    /**
     * Filled from the arguments in onCreate; while it is null the WebView loads nothing.
     */
    private @Nullable String url = null;
    /**
     * Activity orientation request captured at open time, put back in onStop and dismiss after
     * onStart loosened it.
     */
    private int originalOrientation;
    private @NonNull BrowserCloseListener closeListener;

    /**
     * Non-null only between onCreateView and onDestroyView, so callbacks that can run later check
     * it first.
     */
    private @Nullable WebBrowserBinding binding = null;

    /**
     * True only for https URLs whose resolving packages are all among those resolving the web-only
     * address. If both resolve only to browsers {A, B}, the URL stays in-app; if an app C also
     * claims the URL, containsAll fails and it goes external. A URL no installed app resolves
     * gives an empty set, which passes.
     */
    private static boolean canOpenInInternalBrowser(final String url, final Context context) {
        // normalizeScheme lowercases the scheme, so HTTPS and https compare equal; a URL without a
        // scheme yields null and is rejected.
        final String urlScheme = Uri.parse(url).normalizeScheme().getScheme();
        if (!"https".equals(urlScheme)) {
            return false;
        }
        final Set<String> mtvWebPackageIds = getSystemBrowseUrlPackageNames(WEB_ONLY_URL, context);
        final Set<String> mtvUrlPackageIds = getSystemBrowseUrlPackageNames(url, context);
        return mtvWebPackageIds.containsAll(mtvUrlPackageIds);
    }

    /**
     * The button must sit in a ConstraintLayout, since its params are cast to that type. Compact
     * mode fixes the height at the normal icon size and scales the image to fit. Otherwise the
     * height wraps content with a big-icon minimum and the image is drawn unscaled. Setting the
     * params back makes the change take effect.
     */
    private void adjustButtonHeight(final ImageView button, boolean reducedHeight) {
        ConstraintLayout.LayoutParams buttonLayoutParams =
                (ConstraintLayout.LayoutParams) button.getLayoutParams();
        Resources res = button.getResources();
        if (reducedHeight) {
            buttonLayoutParams.height = res.getDimensionPixelSize(R.dimen.icon_size_normal);
            button.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Clears any big minimum from an earlier pass so it cannot override the fixed compact
            // height.
            buttonLayoutParams.matchConstraintMinHeight = 0;
        } else {
            buttonLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            buttonLayoutParams.matchConstraintMinHeight =
                    res.getDimensionPixelSize(R.dimen.icon_size_big);
            button.setScaleType(ImageView.ScaleType.CENTER);
        }
        button.setLayoutParams(buttonLayoutParams);
    }

    /**
     * Builds the client that keeps the header title and navigation buttons in step with the page
     * and routes navigations that fail the in-app check to an external app.
     */
    private WebViewClient createClient() {
        return new WebViewClient() {
            // Reads the title and history state straight from the WebView, and does nothing once
            // the binding has been released.
            private void updatePageStatus(final WebView view) {
                if (binding == null) {
                    return;
                }
                binding.titleView.setText(view.getTitle());
                binding.backButton.setEnabled(view.canGoBack());
                binding.forwardButton.setEnabled(view.canGoForward());
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                updatePageStatus(view);
                if (binding != null) {
                    binding.loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                updatePageStatus(view);
            }

            @Override
            public boolean shouldOverrideUrlLoading (WebView view, String url) {
                if (canOpenInInternalBrowser(url, view.getContext())) {
                    return false;
                }
                final FragmentActivity activity = getActivity();
                if (activity != null) {
                    dismiss();
                    openInBrowser(activity, url);
                }
                return true;
            }
        };
    }

    /**
     * Unwraps ContextWrapper chains recursively until it finds a FragmentActivity. A chain ending
     * in any other Context, or null, gives null.
     */
    private static @Nullable FragmentActivity getActivity(@Nullable Context context) {
        if (context instanceof FragmentActivity) {
            return (FragmentActivity) context;
        } else if (context instanceof ContextWrapper) {
            // Unwrap any context wrappers.
            return getActivity(((ContextWrapper) context).getBaseContext());
        } else {
            return null;
        }
    }

    private static @NonNull Intent getExternalBrowseIntent(final String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * Collects the distinct package names of the activities resolving a VIEW intent for the URL.
     * From API 23, MATCH_ALL includes every handler rather than only the default ones. Several
     * activities from one package collapse into one entry.
     */
    private static Set<String> getSystemBrowseUrlPackageNames(
            final String url,
            final Context context) {
        Intent externalBrowseIntent = getExternalBrowseIntent(url);
        List<ResolveInfo> activitiesForViewIntent =
                context.getPackageManager().queryIntentActivities(
                        externalBrowseIntent,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                ? PackageManager.MATCH_ALL : 0);
        Set<String> packageIds = new HashSet<>();
        for (ResolveInfo resolveInfo : activitiesForViewIntent) {
            packageIds.add(resolveInfo.activityInfo.packageName);
        }
        return packageIds;
    }

    /**
     * Finds the hosting FragmentActivity first; without one it only logs, and the listener is
     * never called.
     */
    public static void open(Context context, String url, BrowserCloseListener closeListener) {
        final FragmentActivity activity = getActivity(context);
        if (activity == null) {
            Log.e(TAG, "No activity to open web browser for URL: " + url);
            return;
        }
        open(activity, url, closeListener);
    }

    // Opens a given URL in an external application.
    public static void openInBrowser(Activity activity, String url) {
        Log.d(TAG, "Open in browser: " + url);
        // A failure to start an activity, such as no app handling the URL, is logged and swallowed
        // rather than propagated.
        try {
            activity.startActivity(getExternalBrowseIntent(url));
        } catch (Exception e) {
            Log.e(TAG, "Could not open in browser: " + url);
        }
    }

    // Restores the original orientation and dismisses the dialog after the view's pending work.
    @Override
    public void dismiss() {
        // Without a view or activity this falls back to the plain dismiss. Otherwise the dismissal
        // is posted, and the state-loss-tolerant variant keeps it from throwing if the activity
        // has saved its state by the time it runs.
        View view = getView();
        Activity activity = getActivity();
        if (view == null || activity == null) {
            super.dismiss();
            return;
        }
        activity.setRequestedOrientation(originalOrientation);
        view.post(super::dismissAllowingStateLoss);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame or title, so the inflated layout alone defines the look.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);

        Bundle args = getArguments();
        // Without arguments there is no URL or listener, so the dialog closes immediately.
        if (args == null) {
            Log.e(TAG, "No arguments");
            dismiss();
            return;
        }

        url = args.getString(PARAM_URL);
        // getInt gives 0 when the key is absent.
        originalOrientation = args.getInt(PARAM_ORIGINAL_ORIENTATION);
        // Parceler's unwrap restores the listener that open wrapped into the bundle.
        closeListener = Parcels.unwrap(args.getParcelable(PARAM_CLOSE_LISTENER));
    }

    @NonNull
    @Override
    @SuppressWarnings("deprecation")
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Stretches the window to match its parent in both directions and gives it a transparent
        // background, so only the inflated layout's colours show.
        Dialog dialog =  super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            // Copy the dialog's window attributes and make the window fill the screen.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(dialog.getWindow().getAttributes());
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            window.setAttributes(params);
            window.setBackgroundDrawable(new ColorDrawable(0x0));
        }
        return dialog;
    }

    @Nullable
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // The field copy serves callbacks that check for release, while the lambdas below capture
        // this local final copy.
        final WebBrowserBinding binding = WebBrowserBinding.inflate(inflater, container, false);
        this.binding = binding;
        View view = binding.getRoot();

        // Set up the header and buttons.
        binding.backButton.setEnabled(false);
        // The buttons start disabled, and updatePageStatus enables them from the WebView's
        // history.
        binding.backButton.setOnClickListener(v -> binding.webView.goBack());
        binding.forwardButton.setEnabled(false);
        binding.forwardButton.setOnClickListener(v -> binding.webView.goForward());
        binding.closeButton.setOnClickListener(v -> dismiss());

        // Set up the WebView.
        binding.webView.getSettings().setJavaScriptEnabled(true);
        binding.webView.getSettings().setUserAgentString(USER_AGENT);
        // Lets pages use localStorage and sessionStorage.
        binding.webView.getSettings().setDomStorageEnabled(true);
        binding.webView.setWebViewClient(createClient());
        binding.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Forwards page console output to logcat at a matching priority, with TIP and LOG
                // both going to info. The super call's result is returned as the handled flag.
                switch (consoleMessage.messageLevel()) {
                    case DEBUG:
                        Log.d(TAG, "WebView console: " + consoleMessage.message());
                        break;
                    case TIP:
                    case LOG:
                        Log.i(TAG, "WebView console: " + consoleMessage.message());
                        break;
                    case WARNING:
                        Log.w(TAG, "WebView console: " + consoleMessage.message());
                        break;
                    case ERROR:
                        Log.e(TAG, "WebView console: " + consoleMessage.message());
                        break;
                }
                return super.onConsoleMessage(consoleMessage);
            }
        });

        // CookieManager is process-wide, so accepting cookies here affects the app's other
        // WebViews too; third-party cookies are enabled for this WebView only.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(binding.webView, true);

        // Adapt the background, margins and header button size to the screen shape and height.
        Resources resources = view.getResources();
        final int condensedBelowHeight =
                resources.getDimensionPixelSize(R.dimen.web_browser_condensed_below_height);
        final int webViewMinPadding =
                resources.getDimensionPixelSize(R.dimen.web_browser_web_view_min_padding);
        // Recomputes the framing whenever the root view's bounds change.
        view.addOnLayoutChangeListener(
                (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                    // Passes that keep the same bounds return early, so the relayouts caused by
                    // the margin changes below don't repeat the work.
                    if (left == oldLeft && right == oldRight
                            && top == oldTop && bottom == oldBottom) {
                        return;
                    }
                    int width = right - left;
                    int height = bottom - top;
                    // For example, 1000x800 gives 1000 > 1040, false, so portrait: dim background
                    // and small margins. 1200x800 gives 1200 > 1040, so landscape: transparent
                    // background and large margins.
                    boolean landscape = width > height * NON_SQUARE_SCREEN_RATIO;
                    v.setBackgroundColor(landscape ? 0 :
                            v.getResources().getColor(R.color.browser_portrait_background_dim));
                    int marginDimensionResource = landscape
                            ? R.dimen.web_browser_margin_large : R.dimen.web_browser_margin_small;
                    // Below the condensed height, vertical margins shrink to the minimum padding
                    // and the header buttons go compact, in either orientation.
                    boolean reducedHeight = height < condensedBelowHeight;
                    int commonMargin = view.getResources().getDimensionPixelOffset(
                            marginDimensionResource);
                    int verticalMargin = height < condensedBelowHeight
                            ? webViewMinPadding : commonMargin;
                    // Posted so layout params aren't changed while the current layout pass is
                    // still running.
                    binding.contentContainer.post(() -> {
                        // Set the content margins between the screen and the WebView.
                        ViewGroup.MarginLayoutParams layoutParams =
                                (ViewGroup.MarginLayoutParams)
                                        binding.contentContainer.getLayoutParams();
                        layoutParams.setMargins(
                                commonMargin, verticalMargin, commonMargin, verticalMargin);
                        binding.contentContainer.setLayoutParams(layoutParams);

                        // Header icon button size.
                        adjustButtonHeight(binding.backButton, reducedHeight);
                        adjustButtonHeight(binding.forwardButton, reducedHeight);
                        adjustButtonHeight(binding.closeButton, reducedHeight);
                    });
                });

        if (url != null) {
            Log.d(TAG, "Opening web view, to: " + url);
            binding.webView.loadUrl(url);
        }

        // Tapping outside the content area closes the browser.
        view.setOnClickListener(v ->  dismiss());

        // Animate the window rising in.
        int animationOffsetY =
                view.getResources().getDimensionPixelOffset(
                        R.dimen.web_browser_appear_animation_length);
        // A zero or negative offset disables the slide-in. Otherwise the root starts that far down
        // and rises to 0 over 200 ms, slowing toward the end.
        if (animationOffsetY > 0) {
            view.setTranslationY(animationOffsetY);
            view.animate()
                    .translationY(0.0f)
                    .setDuration(APPEAR_ANIMATION_DURATION_MS)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // Released before super so WebView callbacks arriving after the view is gone skip UI
        // updates.
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            closeListener.onBrowserClosed(activity);
        }

        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }

        Activity activity = getActivity();
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    @Override
    public void onStop() {
        // Restores the saved orientation so the loosened setting does not outlive the visible
        // browser; onStart loosens it again on return.
        Activity activity = getActivity();
        if (activity != null) {
            activity.setRequestedOrientation(originalOrientation);
        }

        super.onStop();
    }

    // Opens the URL in the in-app browser, or in an external application if it can't be shown there.
    public static void open(FragmentActivity activity, String url, BrowserCloseListener listener) {
        // url must be non-null. An empty URL shows nothing and reports closure at once, and a URL
        // failing the check reports closure before the external app is launched.
        if (url.isEmpty()) {
            listener.onBrowserClosed(activity);
        } else if (!canOpenInInternalBrowser(url, activity)) {
            listener.onBrowserClosed(activity);
            openInBrowser(activity, url);
        } else {
            WebBrowser browser = new WebBrowser();
            Bundle bundle = new Bundle();
            bundle.putString(PARAM_URL, url);
            // Captures the current orientation request so onStop and dismiss can restore it.
            bundle.putInt(PARAM_ORIGINAL_ORIENTATION, activity.getRequestedOrientation());
            bundle.putParcelable(PARAM_CLOSE_LISTENER, Parcels.wrap(listener));
            browser.setArguments(bundle);
            browser.show(activity.getSupportFragmentManager(), "web_browser_fragment");
        }
    }
}
