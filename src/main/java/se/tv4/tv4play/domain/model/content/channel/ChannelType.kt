package se.tv4.tv4play.domain.model.content.channel

/**
 * Three channel kinds, held in Channel.type.
 */
enum class ChannelType {
    STANDARD,
    VIRTUAL,
    UNKNOWN,
}
