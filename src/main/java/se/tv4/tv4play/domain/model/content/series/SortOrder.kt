/*
 * Ascending or descending direction for ordering a list.
 */
package se.tv4.tv4play.domain.model.content.series

enum class SortOrder {
    ASC,
    DESC,
}
