package se.tv4.tv4play.domain.model.content.panel

/** One row of a content page. */
interface Panel {
    val id: String
    val title: String
}
