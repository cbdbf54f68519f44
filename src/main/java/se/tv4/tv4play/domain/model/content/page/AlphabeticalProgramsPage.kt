package se.tv4.tv4play.domain.model.content.page

/** The static page listing all programmes, one program grid panel per initial letter. */
data class AlphabeticalProgramsPage(
    override val id: String,
    override val type: PageType,
    override val title: String,
    override val images: PageImages?,
    val content: PageContent,
) : Page
