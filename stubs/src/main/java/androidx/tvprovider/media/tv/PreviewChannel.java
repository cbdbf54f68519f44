// Stand-in for androidx.tvprovider (not served by any registry here): only the members this app calls.
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.media.tv.TvContract;
import android.net.Uri;

/** The app's channel on the TV home screen, as the row the TV provider stores. */
public final class PreviewChannel {
    private final ContentValues values;
    private final Uri logoUri;

    private PreviewChannel(ContentValues values, Uri logoUri) {
        this.values = values;
        this.logoUri = logoUri;
    }

    public String getDisplayName() {
        return values.getAsString(TvContract.Channels.COLUMN_DISPLAY_NAME);
    }

    public Uri getLogoUri() {
        return logoUri;
    }

    public ContentValues toContentValues() {
        return new ContentValues(values);
    }

    public static final class Builder {
        private final ContentValues values = new ContentValues();
        private Uri logoUri;

        public Builder() {
            values.put(TvContract.Channels.COLUMN_TYPE, TvContract.Channels.TYPE_PREVIEW);
        }

        public Builder setDisplayName(CharSequence displayName) {
            values.put(TvContract.Channels.COLUMN_DISPLAY_NAME, displayName == null ? null : displayName.toString());
            return this;
        }

        public Builder setDescription(CharSequence description) {
            values.put(TvContract.Channels.COLUMN_DESCRIPTION, description == null ? null : description.toString());
            return this;
        }

        public Builder setAppLinkIntentUri(Uri appLinkIntentUri) {
            values.put(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI, appLinkIntentUri == null ? null : appLinkIntentUri.toString());
            return this;
        }

        public Builder setInternalProviderId(String internalProviderId) {
            values.put(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID, internalProviderId);
            return this;
        }

        public Builder setLogo(Uri logoUri) {
            this.logoUri = logoUri;
            return this;
        }

        public PreviewChannel build() {
            if (values.getAsString(TvContract.Channels.COLUMN_DISPLAY_NAME) == null
                    || values.getAsString(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI) == null) {
                throw new IllegalStateException("Need channel name and app link intent uri for a preview channel.");
            }
            return new PreviewChannel(new ContentValues(values), logoUri);
        }
    }
}
