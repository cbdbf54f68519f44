/*
 * Models one curated strip entry whose displayed values come either from its own fields or from a
 * bound video, category or channel. Most getters follow the same pattern: an own non-empty value
 * wins, otherwise the first non-null binding answers, otherwise a null, 0 or empty default. The
 * binding order differs between getters: text and ids ask asset, then category, then channel,
 * while several image and label getters ask category first. Fields are public so that
 * CuratedItem$$Parcelable can read and assign them directly.
 */
package fi.welnevik.domain;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import fi.welnevik.SubtitleService;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.parceler.Parcel;

/**
 * Curated item represents one strip item. The item is formed of binding (either video, category or channel)
 * and target (which can be overrided).
 */
@Parcel
public class CuratedItem implements ContentObject {

	/**
	 * Override values set on the item itself; when empty or zero the getters fall back to the
	 * bound asset, category or channel.
	 */
	public String title;
	public String image;
	public String subtitle;
	public long assetId;
	public long categoryId;
	public Video asset;
	public Category category;
	public Channel channel;
	public List<Video> epg;
	public String url;

	@Nullable
	public Target target;
	public String description;
	public TargetItem item;
	public List<Image> images;
	public List<Image> imagesPortrait;
	public long highlightId;
	public List<Image> titleImages;

	/**
	 * The no-argument constructor is needed by CuratedItem$$Parcelable.read, which creates an
	 * empty item and then assigns each field.
	 */
	public CuratedItem() {
	}

	/**
	 * @return item title or if null from binding
	 */
	@Override
	public String getTitle() {
		// TextUtils.isEmpty treats both null and "" as missing. The first non-null binding decides
		// even if its own title is null, so a bound asset with no title returns null without
		// trying the category.
		if (!TextUtils.isEmpty(this.title)) {
			return title;
		}

		if (asset != null) {
			return asset.getTitle();
		}
		if (category != null) {
			return category.getTitle();
		}
		if (channel != null) {
			return channel.getTitle();
		}

		return null;
	}

	/**
	 * @return item subtitle or if null from binding
	 */
	@Override
	public String getSubtitle() {
		if (!TextUtils.isEmpty(this.subtitle)) {
			return subtitle;
		}
		if (asset != null) {
			return asset.getSubtitle();
		}
		if (category != null) {
			return category.getSubtitle();
		}
		if (channel != null) {
			return channel.getSubtitle();
		}
		return null;
	}

	/**
	 * @return item specific description or if null from binding
	 */
	@Override
	public String getDescription() {

		if (!TextUtils.isEmpty(this.description)) {
			return description;
		}
		if (asset != null) {
			return asset.getDescription();
		}
		if (category != null) {
			return category.getDescription();
		}
		if (channel != null) {
			return channel.getDescription();
		}

		return null;
	}

	/**
	 * @return Category id or bound content's id
	 */
	@Override
	public long getId() {
		// Stored ids only count when positive. For example, assetId 0 and categoryId 7 returns 7,
		// while both at 0 with a bound asset returns the asset's id.
		if (assetId > 0) {
			return assetId;
		}

		if (categoryId > 0) {
			return categoryId;
		}

		if (asset != null) {
			return asset.getId();
		}
		if (category != null) {
			return category.getId();
		}
		if (channel != null) {
			return channel.getId();
		}
		return 0;
	}

	/**
	 * @return bound video content
	 */
	@Override
	public Video getVideo() {
		return asset;
	}

	/**
	 * @return Category content
	 */
	@Override
	public Category getCategory() {
		return category;
	}

	@Override
	public List<GenrePath> getGenrePaths() {
		if (asset != null) {
			return asset.getGenrePaths();
		}
		return null;
	}

	/**
	 * @return return the possible EPG-list
	 */
	public List<Video> getEpg() {
		return epg;
	}

	@Override
	public List<Image> getTitleImages() {
		// An empty own list counts as missing, like null; the channel is not consulted here, so a
		// channel-only item gets null.
		if (null != titleImages && titleImages.size() > 0) {
			return titleImages;
		}
		if (asset != null) {
			return asset.getTitleImages();
		}
		if (null != category) {
			return category.getTitleImages();
		}
		return null;
	}

	/**
	 * @return image url for this item
	 */
	public String getImage() {
		return image;
	}

	/**
	 * @return root level target item
	 */
	public TargetItem getItem() {
		return item;
	}

	/**
	 * @return all images of bound category or video.
	 */
	@Override
	public List<Image> getImages(boolean portrait) {
		// Category is asked before asset here, the reverse of the title and text getters.
		if (category != null) {
			return category.getImages(portrait);
		} else if (asset != null) {
			return asset.getImages(portrait);
		}
		return new ArrayList<>();
	}

	/**
	 * @return all images for this item. e.g. all images of bound category or override images.
	 */
	@Override
	public List<Image> getImages() {
		// The fallback chain is the own list, then the single image URL wrapped in a new
		// one-element list, then category, asset and finally the target item's list or single
		// image. A category or asset that is present decides the result, even if empty, before the
		// target item is looked at.
		if (null != images && !images.isEmpty()) {
			return images;
		}

		if (null != image) {
			Image img = new Image();
			img.url = image;
			List<Image> images = new ArrayList<>();
			images.add(img);
			return images;
		}

		if (category != null) {
			return category.getImages();
		} else if (asset != null) {
			return asset.getImages();
		} else if (item != null) {
			if (null != item.images && !item.images.isEmpty()) {
				return item.images;
			}
			if (null != item.image) {
				Image img = new Image();
				img.url = item.image;
				List<Image> images = new ArrayList<>();
				images.add(img);
				return images;
			}
		}
		return new ArrayList<>();
	}

	public List<Image> getImagesPortrait() {
		// Like getImages but without the single image field step; category and asset are asked
		// with getImages(false).
		if (null != imagesPortrait && !imagesPortrait.isEmpty()) {
			return imagesPortrait;
		}
		if (category != null) {
			return category.getImages(false);
		} else if (asset != null) {
			return asset.getImages(false);
		} else if (item != null) {
			if (null != item.images && !item.images.isEmpty()) {
				return item.images;
			}
			if (null != item.image) {
				Image img = new Image();
				img.url = item.image;
				List<Image> images = new ArrayList<>();
				images.add(img);
				return images;
			}
		}
		return new ArrayList<>();
	}

	@Override
	public ContentObject getMainContent() {
		// Returns null when neither asset nor category is set, even if a channel is bound.
		return asset != null ? asset : category;
	}

	/**
	 * @return target of this item, may be null
	 */
	@Override
	@Nullable
	public Target getTarget() {
		return target;
	}

	@Override
	public Channel getChannel() {
		return this.channel;
	}

	@Override
	public int getProductionYear() {
		if (asset != null) {
			return asset.getProductionYear();
		}
		return 0;
	}

	@Override
	public String getHumanDuration() {
		if (asset != null) {
			return asset.getHumanDuration();
		}
		return null;
	}

	/**
	 * @return list of labels
     */
	@Override
	public List<LabelSet> getLabels() {
		if (category != null) {
			return category.getLabels();
		} else if (asset != null) {
			return asset.getLabels();
		}
		return new ArrayList<>();
	}

	@Override
	@Nullable
	public String getProductionCountries() {
		// The category is asked only when the asset gives null or an empty string, so an asset
		// value always wins when it is non-empty.
		String countries = asset == null ? null : asset.getProductionCountries();
		if ((null == countries || countries.isEmpty()) && this.category != null) {
			countries = this.category.getProductionCountries();
		}
		return countries;
	}

	@Override
	public List<String> getGenres() {
		if (asset != null) {
			return asset.getGenres();
		}
		if (category != null) {
			return category.getGenres();
		}
		return null;
	}

	@Override
	public String getProductionYears() {
		if (asset != null) {
			return asset.getProductionYears();
		}
		if (category != null) {
			return category.getProductionYears();
		}
		return null;
	}

	@Override
	public List<Subtitle> getSupportedSubtitles(SubtitleService.ContentType type) {
		if (this.asset != null) {
			return this.asset.getSupportedSubtitles(type);
		} else if (getCategory() != null) {
			return getCategory().getSupportedSubtitles(type);
		}
		return new ArrayList<>();
	}

	@Override
	public String getParentalRating() {
		if (this.asset != null) {
			return this.asset.getParentalRating();
		}
		if (this.category != null) {
			return this.category.getParentalRating();
		}
		return null;
	}

	@Override
	public String[] getParentalReasons() {
		if (asset != null) {
			return asset.getParentalReasons();
		}
		return new String[0];
	}

	@Override
	public boolean isProductPlacement() {
		// True when either binding reports product placement; a missing binding counts as false.
		if ((category != null && category.isProductPlacement()) || (asset != null && asset.isProductPlacement())) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isChildren() {
		// True if either bound object is a children's title, as with isProductPlacement.
		return (category != null && category.isChildren()) || (asset != null && asset.isChildren());
	}

	@Override
	public long getHighlightId() {
		// A positive own highlightId overrides the bindings, and asset is checked before category.
		if (highlightId > 0) {
			return highlightId;
		} else if (asset != null) {
			return asset.getHighlightId();
		} else if (category != null) {
			return category.getHighlightId();
		}
		return 0;
	}

	@Override
	public DateTime getExpireDate() {
		if (asset != null) {
			return asset.getExpireDate();
		}
		if (category != null) {
			return category.getExpireDate();
		}
		return null;
	}

	@Override
	public String getAudioLanguage() {
		if (asset != null) {
			return asset.getAudioLanguage();
		}
		if(category != null) {
			return category.getAudioLanguage();
		}
		return null;
	}

	@Override
	public String toString() {
		return "CuratedItem{" +
				"title='" + title + '\'' +
				", image='" + image + '\'' +
				", subtitle='" + subtitle + '\'' +
				", assetId=" + assetId +
				", categoryId=" + categoryId +
				", asset=" + asset +
				", category=" + category +
				", channel=" + channel +
				", epg=" + epg +
				", url='" + url + '\'' +
				", target=" + target +
				", description='" + description + '\'' +
				", item=" + item +
				", images=" + images +
				", imagesPortrait=" + imagesPortrait +
				", titleImages=" + titleImages +
				'}';
	}

	public String getUrl() {
		return url;
	}

	public long getMainCategoryId() {
		// A bound video's non-zero main category wins, then a bound category's non-zero id, then
		// the stored categoryId. For example, no video and a category with id 0 returns the
		// categoryId field.
		if (getVideo() != null && getVideo().getMainCategoryId() != 0) {
			return getVideo().getMainCategoryId();
		}
		if (getCategory() != null && getCategory().getId() != 0) {
			return getCategory().getId();
		}
		return categoryId;
	}
}
