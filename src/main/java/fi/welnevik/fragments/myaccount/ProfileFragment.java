/*
 * Fills its two views from separate sources: the account line from the UserRepository user stream
 * subscribed in onViewCreated, and the page buttons from whatever tree item showTreeItem receives.
 * Neither touches the other's view, so they can arrive in any order; only a non-null tree item
 * calls showContent.
 */
package fi.welnevik.fragments.myaccount;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import common.UserRepository;
import fi.welnevik.domain.Target;
import fi.welnevik.domain.TreeItem;
import fi.welnevik.domain.User;
import fi.welnevik.fragments.PathItemFragment;
import fi.welnevik.util.UriScheme;

import rx.android.schedulers.AndroidSchedulers;

/** The older app's profile section: the signed-in viewer's e-mail and a button for each of the section's pages. */
public class ProfileFragment extends PathItemFragment {
    private TextView account;
    private LinearLayout pages;

    public static ProfileFragment newInstance(String path) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        account = new TextView(inflater.getContext());
        root.addView(account);
        pages = new LinearLayout(inflater.getContext());
        pages.setOrientation(LinearLayout.VERTICAL);
        root.addView(pages);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Added to the inherited subscriptions and observed on the main thread, since showUser
        // writes to a view.
        subscriptions.add(UserRepository.observeUser()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showUser, this::handleError));
    }

    private void showUser(@Nullable User user) {
        // A null user or one not logged in clears the line rather than leaving an earlier e-mail.
        account.setText(user != null && user.isLoggedIn() ? user.getEmail() : null);
    }

    @Override
    protected void showTreeItem(@Nullable TreeItem treeItem) {
        // Rebuilt on each call; a null tree item leaves no buttons and does not call showContent.
        pages.removeAllViews();
        if (treeItem == null) {
            return;
        }
        for (TreeItem page : treeItem.getNonNullSubs()) {
            Button button = new Button(requireContext());
            button.setText(page.getTitle());
            // Each button opens a Target built from its sub-item's path and title, with no third
            // value.
            button.setOnClickListener(v -> UriScheme.openTarget(requireActivity(),
                    Target.create(page.getPath(), page.getTitle(), null)));
            pages.addView(button);
        }
        showContent();
    }
}
