/*
 * Abstract base for creatives. It copies identifiers, sequence, ad parameters, universal ad ids
 * and an extension node from parsed creative data and renders them in a readable summary.
 * Subclasses such as CompanionCreative add their own fields and append this summary at the end.
 */
package com.velnodex.admanagement;

import android.text.TextUtils;

import com.velnodex.admanagement.util.CustomStringBuilder;

import java.util.List;

public abstract class Creative implements XmlValidation, CreativeEventHandler {
    public final String adId;
    public final String id;
    public final int sequence;
    
    public final VASTProperty adParameters;
    public final List<VASTProperty> universalAdIds;
    public final XmlNode extensions;

    public Creative(final AnalyticParser.CreativeData creative) {
        // Null or empty ids become "", so the summary never shows null for adId or id.
        this.adId = TextUtils.isEmpty(creative.adId) ? "" : creative.adId;
        this.id = !TextUtils.isEmpty(creative.id) ? creative.id : "";
        // universalAdIds, adParameters and extensions may be null; toString omits each missing
        // section.
        this.universalAdIds = creative.universalAdIds;
        this.sequence = creative.sequence;
        this.adParameters = creative.adParameters;
        this.extensions = creative.creativeNode;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // For example, id "c1", adId "a1" and sequence 2 render as a line break followed by " -
        // Id:c1 AdId:a1 Sequence:2".
        builder.append(String.format("%n - Id:%s AdId:%s Sequence:%d", new Object[]{this.id, this.adId, this.sequence}));

        if (this.adParameters != null) {
            builder.append("\n - AdParameters:\n");
            builder.append( CustomStringBuilder.format(this.adParameters) );
        }

        if (this.universalAdIds != null) {
            builder.append("\n - UniversalAdIds:");
            for (VASTProperty universalId : universalAdIds) {
                builder.append("\n");
                builder.append( CustomStringBuilder.format(universalId) );
            }
        }

        if (this.extensions != null) {
            builder.append("\n - CreativeExtensions:\n");
            builder.append( CustomStringBuilder.format(this.extensions) );
        }

        return builder.toString();
    }
}
