package fi.welnevik.adapters;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import fi.welnevik.R;
import fi.welnevik.domain.CuratedItem;
import fi.welnevik.domain.ImageList;
import fi.welnevik.domain.Target;
import fi.welnevik.util.UriScheme;

import databinding.ThumbnailBinding;

/**
 * The tile at the end of a list that leads to more of it: the target's title (else the item's) on
 * the item's image; a tap opens the target.
 */
public class PromoViewHolder extends RecyclerView.ViewHolder {
    private final ThumbnailBinding binding;

    public PromoViewHolder(ThumbnailBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    public void bind(FragmentActivity activity, CuratedItem item) {
        Target target = item.getTarget();
        String title = target != null && target.getTitle() != null ? target.getTitle() : item.getTitle();
        binding.thumbnailTitle.setText(title);
        Glide.with(activity)
                .load(new ImageList(item.getImages()))
                .placeholder(R.drawable.image_placeholder)
                .into(binding.thumbnailImage);
        binding.getRoot().setOnClickListener(v -> {
            if (target != null) {
                UriScheme.openTarget(activity, target);
            }
        });
    }
}
