/*
 * Builds its view as an empty column and fills it only in showTreeItem, which rebuilds the column
 * on each call: the tree item's title, then one button per sub-item that opens a Target made from
 * that page's path and title.
 */
package fi.welnevik.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.welnevik.domain.Target;
import fi.welnevik.domain.TreeItem;
import fi.welnevik.util.UriScheme;

/** The older app's sport section: its title from the navigation tree and a button for each of its pages. */
public class SportsFragment extends PathItemFragment {
    private LinearLayout list;

    public static SportsFragment newInstance(String path) {
        SportsFragment fragment = new SportsFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        root.addView(list);
        return root;
    }

    @Override
    protected void showTreeItem(@Nullable TreeItem treeItem) {
        // Cleared first so a repeated call replaces the buttons instead of adding to them.
        list.removeAllViews();
        if (treeItem == null) {
            // With no tree item the column stays empty and showContent is not called.
            return;
        }
        TextView title = new TextView(requireContext());
        title.setText(treeItem.getTitle());
        list.addView(title);
        for (TreeItem page : treeItem.getNonNullSubs()) {
            Button button = new Button(requireContext());
            button.setText(page.getTitle());
            // Each click builds a fresh Target with no third value; path and title come from the
            // captured sub-item.
            button.setOnClickListener(v -> UriScheme.openTarget(requireActivity(),
                    Target.create(page.getPath(), page.getTitle(), null)));
            list.addView(button);
        }
        showContent();
    }
}
