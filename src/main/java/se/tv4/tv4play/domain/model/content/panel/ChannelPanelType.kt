package se.tv4.tv4play.domain.model.content.panel

/** How a channel panel is laid out: plain channel cards or a programme guide. */
enum class ChannelPanelType {
    SIMPLE,
    EPG,
    UNKNOWN,
}
