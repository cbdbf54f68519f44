package fi.welnevik.domain;

import com.google.gson.annotations.SerializedName;

import config.AppConfig;

/**
 * Constants map to API strings through Gson's SerializedName. INTERNAL_* types have no annotation,
 * so Gson only matches their constant names.
 */
public enum CuratedType {
	// Types from the API

	@SerializedName("live-list")
	LIVE_LIST,
	@SerializedName("default")
	DEFAULT,
	@SerializedName("hero")
	HERO,
	@SerializedName("resume")
	RESUME,
	@SerializedName("favorites")
	FAVORITES,
	@SerializedName("recommendations")
	RECOMMENDATIONS,
	@SerializedName("wide-promotion")
	WIDE_PROMOTION,
	@SerializedName("news-list")
	NEWS_LIST,
	@SerializedName("channels")
	CHANNELS,
	@SerializedName("deferred-list")
	DEFERRED_LIST,
	@SerializedName("deferred-live-list")
	DEFERRED_LIVE_LIST,
	@SerializedName("embedded-player")
	EMBEDDED_PLAYER,
	@SerializedName("deferred-hero")
	DEFERRED_HERO,
	@SerializedName("cx-score")
	CX_SCORE,
	// Fake/internal types, not from API
	INTERNAL_EPISODE_VIDEO,
	INTERNAL_DEFAULT_GRID,

	@SerializedName("themestripe")
	THEME_STRIPE,

	@SerializedName("deferred-themestripe")
	DEFERRED_THEME_STRIPE,

	/**
	 * The API string "category-promotion" maps to GENRE_STRIPE. Changing either side breaks the
	 * mapping.
	 */
	@SerializedName("category-promotion")
	GENRE_STRIPE,

	@SerializedName("deferred-channels")
	DEFERRED_CHANNELS_STRIPE,

	@SerializedName("news-ticker")
	NEWS_TICKER;

	/**
	 * Check whether type has client-stitched version
	 *
	 * @return true if element is deferred
	 */
	public boolean isDeferred() {
		// Only the deferred-* API types qualify. A new deferred type must be added here.
		switch (this) {
		case DEFERRED_LIST:
		case DEFERRED_LIVE_LIST:
		case DEFERRED_HERO:
		case DEFERRED_THEME_STRIPE:
		case DEFERRED_CHANNELS_STRIPE:
			return true;
		}
		return false;
	}

	/**
	 * Check whether a content type needs to handle state
	 *
	 * @return true if content can have state.
	 */
	public boolean canHaveState() {
		// NEWS_LIST, EMBEDDED_PLAYER, DEFERRED_HERO, CX_SCORE, GENRE_STRIPE,
		// DEFERRED_CHANNELS_STRIPE, NEWS_TICKER and the internal types return false.
		return this == DEFAULT ||
			this == LIVE_LIST ||
			this == HERO ||
			this == RESUME ||
			this == FAVORITES ||
			this == RECOMMENDATIONS ||
			this == WIDE_PROMOTION ||
			this == CHANNELS ||
			this == DEFERRED_LIST ||
			this == DEFERRED_LIVE_LIST ||
			this == THEME_STRIPE ||
			this == DEFERRED_THEME_STRIPE;
	}

	/**
	 * Check whether this type is enabled by the feature configuration
	 */
	public boolean isSupported() {

		// Feature flags are read from AppConfig on every call. Types without a flag here are
		// always supported.
		if(this == FAVORITES && !AppConfig.getInstance().getFeatures().favoritesStripEnabled) {
			return false;
		}
		if (this == RESUME && !AppConfig.getInstance().getFeatures().resumeEnabled) {
			return false;
		}
		if (this == RECOMMENDATIONS && !AppConfig.getInstance().getFeatures().recommendationsStripEnabled) {
			return false;
		}
		if(this == CHANNELS && !AppConfig.getInstance().getFeatures().channelsEnabled) {
			return false;
		}

		return true;
	}

	/**
	 * Check whether given content type is really theme stripe
	 */
	public boolean isThemeStripe() {
		switch (this) {

		case THEME_STRIPE:
		case DEFERRED_THEME_STRIPE:
			return true;
		default:
			return false;
		}
	}

	public boolean showAsHero() {
		switch (this) {

		case HERO:
		case DEFERRED_HERO:
			return true;
		default:
			return false;
		}
	}
}
