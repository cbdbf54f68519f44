package se.tv4.tv4playtab.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class CellTvMyListTitleBinding implements ViewBinding {

    public final ConstraintLayout rootView;

    public final TextView title;

    /**
     * Arguments come title first, then root. getRoot returns the layout passed as rootView.
     */
    public CellTvMyListTitleBinding(TextView title, ConstraintLayout rootView) {
        this.rootView = rootView;
        this.title = title;
    }

    @Override
    public final View getRoot() {
        return rootView;
    }

}
