/*
 * Abstract content adapter for VideoObject items that chooses one of three item layouts from the
 * configured ItemWidth and resets holders when they are recycled. Both holder factories inflate
 * the same layout for a given width, so list and item rows look alike. Binding is left to
 * subclasses.
 */
package fi.welnevik.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import fi.welnevik.R;
import fi.welnevik.domain.User;
import fi.welnevik.domain.VideoObject;

public abstract class ItemListAdapter
        extends BaseContentAdapter<VideoObject, ItemViewHolder> {
    /**
     * MATCH_PARENT selects the wide layout and SMALL the small one; WIDTH_SET gets the default
     * layout.
     */
    public enum ItemWidth {
        MATCH_PARENT,
        WIDTH_SET,
        SMALL
    }

    /**
     * Callback a subclass can run after it binds a holder.
     */
    public interface ViewHolderAction {
        void onItemBound(ItemViewHolder holder);
    }

    FragmentActivity activity;
    /**
     * Fixed at construction, so every holder from one adapter uses the same layout.
     */
    final ItemWidth itemWidth;
    User user;

    public ItemListAdapter(FragmentActivity activity, ItemWidth itemWidth, String title) {
        this.activity = activity;
        this.itemWidth = itemWidth;
    }

    @Override
    public ItemViewHolder createListViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (itemWidth == ItemWidth.MATCH_PARENT)
            v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_list_group_wide, parent, false);
        else if (itemWidth == ItemWidth.SMALL)
            v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_list_group_small, parent, false);
        else
            v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_list_group, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (itemWidth == ItemWidth.MATCH_PARENT)
            v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_list_group_wide, parent, false);
        else if (itemWidth == ItemWidth.SMALL)
            v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_list_group_small, parent, false);
        else
            v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_list_group, parent, false);
        return new ItemViewHolder(v);
    }
    
    /**
     * Clears per-item state so a reused holder shows nothing from its previous item.
     */
    @Override
    public void recycleViewHolder(ItemViewHolder vh) {
        // Removing the click listener stops a recycled row from acting on its old item.
        vh.clickView.setOnClickListener(null);
        // Cancels the title's pending Glide load and size listener, so a late result cannot land
        // on the reused row.
        vh.titleView.clearImage();
        vh.titleView.setText("");
        vh.textView.setText("");
        // The extra group may be null, since some inflated layouts may not contain it.
        if (vh.extraGroup != null) {
            vh.extraGroup.setVisibility(View.GONE);
        }
        // Resets the image to the placeholder until the next item is bound.
        vh.imageView.setImageResource(R.drawable.image_placeholder);
    }
}
