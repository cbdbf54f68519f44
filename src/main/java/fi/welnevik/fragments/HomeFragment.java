/*
 * Hosts a child FragmentManager over one FrameLayout. openFrontPage, openProfile, openNews, search
 * and sports build a URI from a scheme and an optional path, hand it to UriScheme.routeUri, and
 * place the returned fragment either in this content area or in the activity's main_content. The
 * first child page goes in without a back-stack entry and later ones with one when routing asks,
 * so handleBackPress can pop back to the first page but never past it.
 */
package fi.welnevik.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import fi.welnevik.R;
import fi.welnevik.fragments.myaccount.FavoritesFragment;
import fi.welnevik.util.NavigationParams;
import fi.welnevik.util.UriScheme;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * The older app's home: the page of its current section (front page, news, sport, search, my list, profile) in
 * its content area, each section's pages stacked on its own back stack. It signals ready once its first page shows.
 */
public class HomeFragment extends Fragment {
    /**
     * A BehaviorSubject keeps the last value, so a subscriber to readySignal that arrives after
     * onViewCreated still gets the signal.
     */
    private final BehaviorSubject<Void> ready = BehaviorSubject.create();
    /** Emits once the home shows its first page. */
    public final Observable<Void> readySignal = ready.asObservable();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout content = new FrameLayout(inflater.getContext());
        // Child pages are replaced into this id by show.
        content.setId(R.id.content);
        return content;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After a restore the child manager brings back its own pages, so the front page is opened
        // only on a fresh creation.
        if (savedInstanceState == null) {
            openFrontPage(null, null);
        }
        // Emitted on every view creation, restored or not.
        ready.onNext(null);
    }

    /** Back pops the current section's page stack first; false when there is nothing to pop. */
    public boolean handleBackPress() {
        FragmentManager manager = getChildFragmentManager();
        // Only the child stack is counted; pages placed in the activity's main_content are not
        // popped here.
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
            return true;
        }
        return false;
    }

    public void openFrontPage(@Nullable String path, @Nullable NavigationParams params) {
        open("showfrontpage", path, params);
    }

    public void openProfile(@Nullable String path, @Nullable NavigationParams params) {
        open("profile", path, params);
    }

    public void openNews(@Nullable String path, @Nullable NavigationParams params) {
        open("shownews", path, params);
    }

    public void search(@Nullable String keyword, @Nullable NavigationParams params) {
        open("search", keyword, params);
    }

    public void sports(@Nullable String path, @Nullable NavigationParams params) {
        open("sports", path, params);
    }

    /** The viewer's continue-watching and favourites lists. */
    public void resumeAndFavorite(@Nullable String path, @Nullable NavigationParams params) {
        // Placed directly in the content area without routing, with a back-stack entry unless the
        // area is empty.
        show(new FavoritesFragment(), "fragment_resumeandfavorite", true);
    }

    private void open(String scheme, @Nullable String path, @Nullable NavigationParams params) {
        Uri.Builder uri = new Uri.Builder().scheme(scheme);
        if (path != null) {
            // A search's keyword is its q parameter (search?q=keyword), as UriScheme reads it.
            uri.appendQueryParameter("search".equals(scheme) ? "q" : "path", path);
        }
        UriScheme.routeUri(requireActivity(), uri.build(), params, this,
                (activityManager, childManager, fragment, useBackStack, useChildManager, tag) -> {
                    // useChildManager puts the page in this fragment's content area; otherwise it
                    // replaces the activity's main_content and is always added to the activity's
                    // back stack, under a name chosen by useBackStack. A null fragment is skipped
                    // on both paths.
                    if (useChildManager) {
                        show(fragment, tag, useBackStack);
                    } else if (fragment != null) {
                        activityManager.beginTransaction().replace(R.id.main_content, fragment, tag)
                                .addToBackStack(useBackStack ? "backstack_child" : "drawer").commit();
                    }
                });
    }

    private void show(Fragment fragment, String tag, boolean useBackStack) {
        FragmentManager manager = getChildFragmentManager();
        // Committing after the state is saved would throw IllegalStateException, so the page is
        // dropped instead.
        if (fragment == null || manager.isStateSaved()) {
            return;
        }
        boolean first = manager.findFragmentById(R.id.content) == null;
        androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction()
                .setReorderingAllowed(true).replace(R.id.content, fragment, tag);
        // Example: the front page opens into the empty area with no entry; news then opened with
        // useBackStack adds one, and back pops to the front page.
        if (useBackStack && !first) {
            transaction.addToBackStack("backstack_child");
        }
        transaction.commit();
    }
}
