package se.tv4.tv4play.domain.model.content.panel

data class ClipsPanel(
    override val id: String,
    override val title: String,
    val content: ClipsPanelContent,
) : Panel {
    /** This page of clips added after the given panel's clips, keeping this page's paging. */
    fun appendTo(panel: ClipsPanel): ClipsPanel =
        copy(content = content.copy(items = panel.content.items + content.items))
}
