/*
 * Pairs a Video asset with its ViewingHistoryAll entry, exposed as public fields and as getters.
 */
package fi.welnevik.domain;

public class ProgressItem {
    public Video asset;
    public ViewingHistoryAll viewinghistoryItem;

    public Video getAsset() {
        return asset;
    }

    public ViewingHistoryAll getViewingHistoryItem() {
        return viewinghistoryItem;
    }
}
