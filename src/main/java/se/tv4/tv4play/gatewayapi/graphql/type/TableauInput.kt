/*
 * Carries the tableau query arguments; sportFilter defaults to Absent, so Apollo omits it unless
 * set.
 */
package se.tv4.tv4play.gatewayapi.graphql.type

import com.apollographql.apollo3.api.Optional

public data class TableauInput(
    public val from: Any,
    public val sportFilter: Optional<String?> = Optional.Absent,
    public val to: Any,
    public val types: List<TableauItemTypes>,
)
