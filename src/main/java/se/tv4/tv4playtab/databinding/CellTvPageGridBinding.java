/*
 * Binds the grid cell used on TV pages. inflate builds the layout for a RecyclerView parent
 * without attaching it, then looks up the image, gradient and title children one after another and
 * wraps them. getRoot returns the root. The root ConstraintLayout is stored twice, as rootView and
 * as contentLayout.
 */
package se.tv4.tv4playtab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.welnevik.R;

public final class CellTvPageGridBinding implements ViewBinding {

    public final ConstraintLayout rootView;

    public final ConstraintLayout contentLayout;

    public final ImageView image;

    public final View imageGradient;

    public final TextView title;

    public CellTvPageGridBinding(View imageGradient, ImageView image, TextView title,
            ConstraintLayout rootView, ConstraintLayout contentLayout) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.image = image;
        this.imageGradient = imageGradient;
        this.title = title;
    }

    @Override
    public final View getRoot() {
        return rootView;
    }

    /**
     * Each lookup first records the id it is about to search for, so when a lookup returns null,
     * id still names the missing view. For example, if the image is found but image_gradient is
     * absent, id stays at R.id.image_gradient and the exception names that resource. This method
     * never attaches the view to parent; that is left to the caller.
     */
    public static CellTvPageGridBinding inflate(LayoutInflater inflater, RecyclerView parent) {
        View root = inflater.inflate(R.layout.cell_tv_page_grid, parent, false);
        ConstraintLayout rootLayout = (ConstraintLayout) root;
        int id = R.id.image;
        ImageView image = ViewBindings.findChildViewById(root, id);
        if (image != null) {
            id = R.id.image_gradient;
            View imageGradient = ViewBindings.findChildViewById(root, id);
            if (imageGradient != null) {
                id = R.id.title;
                TextView title = ViewBindings.findChildViewById(root, id);
                if (title != null) {
                    return new CellTvPageGridBinding(imageGradient, image, title, rootLayout, rootLayout);
                }
            }
        }
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
