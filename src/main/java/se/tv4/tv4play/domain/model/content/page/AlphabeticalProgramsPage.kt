/*
 * Page whose panel list can be updated by id or extended with another page's panels; each change
 * returns a new copy.
 */
package se.tv4.tv4play.domain.model.content.page

import se.tv4.tv4play.domain.model.content.panel.Panel

/** The static page listing all programmes, one program grid panel per initial letter. */
data class AlphabeticalProgramsPage(
    override val id: String,
    override val type: PageType,
    override val title: String,
    override val images: PageImages?,
    override val content: PageContent,
) : PageWithPanels {
    /**
     * Every panel with a matching id is swapped and the order is kept; with no match the list
     * stays unchanged.
     */
    override fun replacePanel(panel: Panel): PageWithPanels =
        copy(content = content.copy(panels = content.panels.map { if (it.id == panel.id) panel else it }))

    /**
     * Incoming panels go first, with no deduplication: current [B] merged with [A] gives [A, B].
     */
    override fun merge(page: PageWithPanels): PageWithPanels =
        copy(content = content.copy(panels = page.content.panels + content.panels))
}
