package fi.welnevik.adapters;

import androidx.fragment.app.FragmentActivity;

import fi.welnevik.domain.User;
import fi.welnevik.domain.VideoCategoryPaging;
import fi.welnevik.domain.VideoObject;

/**
 * The signed-in user's favourites as tiles; the tile's click view hands the tile to the click
 * listener (which removes the favourite).
 */
public class FavoritesAdapter extends ItemListAdapter {

    public FavoritesAdapter(FragmentActivity activity, ItemWidth itemWidth, String title) {
        super(activity, itemWidth, title);
    }

    public void setPaging(VideoCategoryPaging paging, User user) {
        this.user = user;
        setPaging(paging);
    }

    @Override
    protected void bindItem(ItemViewHolder holder, VideoObject item) {
        holder.bindContent(activity, item);
        holder.clickView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(holder);
            }
        });
    }
}
