package fi.welnevik.domain;

/** An item that the older app's promotion lists hold: a video or a promotion result. */
public interface PromoItem {
}
