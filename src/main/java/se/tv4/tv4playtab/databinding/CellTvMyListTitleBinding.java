/*
 * Binds the my-list title cell layout. inflate builds the view tree, attaches it only on request,
 * and wraps the root and the title text view. getRoot hands that root back to callers.
 */
package se.tv4.tv4playtab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class CellTvMyListTitleBinding implements ViewBinding {

    public final ConstraintLayout rootView;

    public final TextView title;

    public CellTvMyListTitleBinding(TextView title, ConstraintLayout rootView) {
        this.rootView = rootView;
        this.title = title;
    }

    @Override
    public final View getRoot() {
        return rootView;
    }

    /**
     * Inflates with attachToParent false and adds the view itself only when asked, so parent must
     * be non-null when attachToParent is true. The layout's root must be a ConstraintLayout or the
     * cast fails.
     */
    public static CellTvMyListTitleBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(fi.welnevik.R.layout.cell_tv_my_list_title, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new CellTvMyListTitleBinding((TextView) root.findViewById(fi.welnevik.R.id.title), (ConstraintLayout) root);
    }
}
