package fi.welnevik.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import common.ErrorReporter;
import fi.welnevik.R;

import rx.subscriptions.CompositeSubscription;

/**
 * The older app's page: loading, content and error states over the page's own views (a spinner and an error
 * message with a retry button are laid over a page whose root can hold them), and the subscriptions that end with
 * its view. Retrying, or refreshing, reloads the page.
 */
public abstract class BaseFragment extends Fragment {
    private static final String TAG = "BaseFragment";

    /** Subscriptions of the page's loads, cleared when its view goes. */
    protected final CompositeSubscription subscriptions = new CompositeSubscription();
    /** Whether an error replaces the page's content (true) or shows over it, for pages that keep it. */
    protected boolean defaultErrorMode = true;

    @Nullable
    private ProgressBar loadingView;
    @Nullable
    private View errorView;
    @Nullable
    private TextView errorText;
    @Nullable
    private Button retryButton;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!(view instanceof ViewGroup) || view instanceof ScrollView || view instanceof NestedScrollView
                || view instanceof HorizontalScrollView || view instanceof RecyclerView || view instanceof AdapterView) {
            return;
        }
        ViewGroup root = (ViewGroup) view;
        loadingView = new ProgressBar(root.getContext());
        loadingView.setVisibility(View.GONE);
        root.addView(loadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout error = new LinearLayout(root.getContext());
        error.setOrientation(LinearLayout.VERTICAL);
        error.setGravity(Gravity.CENTER);
        errorText = new TextView(root.getContext());
        retryButton = new Button(root.getContext());
        retryButton.setText(R.string.general__retry);
        retryButton.setOnClickListener(v -> reload());
        error.addView(errorText);
        error.addView(retryButton);
        error.setVisibility(View.GONE);
        errorView = error;
        root.addView(error, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onDestroyView() {
        subscriptions.clear();
        loadingView = null;
        errorView = null;
        errorText = null;
        retryButton = null;
        super.onDestroyView();
    }

    /** Shows or hides the page's content; by default every view of the page but the state views. */
    protected void setContentVisibility(int visibility) {
        View root = getView();
        if (root instanceof ViewGroup && loadingView != null) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child != loadingView && child != errorView) {
                    child.setVisibility(visibility);
                }
            }
        } else if (root != null) {
            root.setVisibility(visibility);
        }
    }

    /** Back to the first state: neither loading nor an error shows. */
    protected void resetState() {
        hideLoading();
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    protected void showLoading() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    protected void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    protected void showContent() {
        resetState();
        setContentVisibility(View.VISIBLE);
    }

    /** Shows message; with retry a button that reloads the page; with replaceContent the content is hidden. */
    protected void showError(String message, boolean retry, boolean replaceContent) {
        hideLoading();
        if (replaceContent) {
            setContentVisibility(View.GONE);
        }
        if (errorView != null) {
            errorText.setText(message);
            retryButton.setVisibility(retry ? View.VISIBLE : View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    protected void showError(Throwable error, boolean retry, boolean replaceContent) {
        Log.e(TAG, "Page error", error);
        showError(getString(R.string.error_try_again_later), retry, replaceContent);
    }

    protected void showError(Throwable error) {
        showError(error, true, defaultErrorMode);
    }

    /** A failed load: reported, and shown with a retry. */
    public void handleError(Throwable error) {
        ErrorReporter.report(error);
        showError(error);
    }

    /** Loads the page again (the retry button, a refresh); pages extend it with their own load. */
    protected void reload() {
        showLoading();
    }

    /** A pull to refresh: the page reloads. */
    public void onRefresh() {
        reload();
    }

    /** Shows the page's toolbar with a back arrow, when its activity has one. */
    protected void setupToolbar() {
        if (getActivity() instanceof androidx.appcompat.app.AppCompatActivity) {
            androidx.appcompat.app.ActionBar bar = ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar();
            if (bar != null) {
                bar.show();
                bar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    /** Draws the icons of the page's menu in the toolbar's text colour. */
    protected void setupMenu(android.view.Menu menu) {
        int color = androidx.core.content.ContextCompat.getColor(requireContext(), R.color.brand_color_white);
        for (int i = 0; i < menu.size(); i++) {
            android.graphics.drawable.Drawable icon = menu.getItem(i).getIcon();
            if (icon != null) {
                icon.mutate().setTint(color);
            }
        }
    }

    /** Whether the page lists its items in rows rather than a grid: on a phone held upright. */
    protected boolean isListLayout() {
        android.content.res.Configuration configuration = getResources().getConfiguration();
        return configuration.smallestScreenWidthDp < 600
                && configuration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT;
    }
}
