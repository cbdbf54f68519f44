/*
 * Shows content objects as tiles, inflating the wide row layout for list holders and the tile
 * layout for item holders. Binding fills the tile through ItemViewHolder and makes a tap open the
 * item's content URI, and recycling undoes both steps.
 */
package fi.welnevik.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

import fi.welnevik.R;
import fi.welnevik.domain.ContentObject;
import fi.welnevik.util.UriScheme;

/**
 * A category page's content as a grid of tiles (or list rows); a tap opens the item.
 */
public class GridContentAdapter extends BaseContentAdapter<ContentObject, ItemViewHolder> {

    public GridContentAdapter(FragmentActivity activity, boolean listLayout) {
        setActivity(activity);
        setListLayout(listLayout);
    }

    @Override
    public ItemViewHolder createListViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_group_wide, parent, false));
    }

    @Override
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_group, parent, false));
    }

    @Override
    public void recycleViewHolder(ItemViewHolder vh) {
        // All three steps are cleared so that a reused holder neither opens the previous item nor
        // receives its late-arriving title image or picture.
        vh.clickView.setOnClickListener(null);
        vh.titleView.clearImage();
        Glide.with(vh.imageView).clear(vh.imageView);
    }

    @Override
    protected void bindItem(ItemViewHolder holder, ContentObject item) {
        holder.bindContent(contentActivity, item);
        // The URI is built only at tap time, from the item bound to this holder.
        holder.clickView.setOnClickListener(v ->
                UriScheme.openUri(contentActivity, UriScheme.buildContentUri(item)));
    }
}
