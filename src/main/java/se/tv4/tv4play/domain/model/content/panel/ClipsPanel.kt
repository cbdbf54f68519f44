package se.tv4.tv4play.domain.model.content.panel

data class ClipsPanel(
    override val id: String,
    override val title: String,
    val content: ClipsPanelContent,
) : Panel
