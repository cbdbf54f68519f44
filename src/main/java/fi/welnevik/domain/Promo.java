/*
 * Holds a list of promo results and a hit count. Three filter methods each return a new list of
 * the PromoResult entries whose matching support flag is true, kept in their original order.
 */
package fi.welnevik.domain;

import java.util.ArrayList;
import java.util.List;

public class Promo {

    /**
     * Declared as a non-static inner class, so each instance belongs to an enclosing Promo.
     */
    public class Metadata {
        public int numberOfHits;
    }

    public Metadata metadata = null;
    public List<PromoResult> result = null;

    public Metadata getMetadata() {
        return metadata;
    }

    public List<PromoResult> getResult() {
        return result;
    }

    public List<PromoResult> getCounterPromos() {
        ArrayList<PromoResult> counterPromos = new ArrayList<>();
        // A null or empty result yields an empty list, never null. The list is freshly built on
        // each call, so the caller may change it.
        if (result != null && !result.isEmpty()) {
            for (PromoResult promoResult : result) {
                if (promoResult.isCounterPromotionSupported()) {
                    counterPromos.add(promoResult);
                }
            }
        }
        return counterPromos;
    }

    public List<PromoResult> getLeadfamlyPromos() {
        ArrayList<PromoResult> leadfamlyPromos = new ArrayList<>();
        if (result != null && !result.isEmpty()) {
            for (PromoResult promoResult : result) {
                if (promoResult.isLeadfamlyPromotionSupported()) {
                    leadfamlyPromos.add(promoResult);
                }
            }
        }
        return leadfamlyPromos;
    }

    public List<PromoResult> getCmorePromos() {
        ArrayList<PromoResult> cmorePromos = new ArrayList<>();
        if (result != null && !result.isEmpty()) {
            for (PromoResult promoResult : result) {
                if (promoResult.isCmorePromotionSupported()) {
                    cmorePromos.add(promoResult);
                }
            }
        }
        return cmorePromos;
    }
}
