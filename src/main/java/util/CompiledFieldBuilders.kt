package util

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledType
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull

/** Shorthands over Apollo's CompiledField builders used by the generated gateway selections. */
object CompiledFieldBuilders {
    fun plainField(name: String, type: CompiledType): CompiledField = CompiledField.Builder(name = name, type = type).build()

    fun fieldWithSelections(name: String, type: CompiledType, selections: List<CompiledSelection>): CompiledField =
        CompiledField.Builder(name = name, type = type).selections(selections).build()

    fun buildFieldWithSelections(field: CompiledField.Builder, selections: List<CompiledSelection>): List<CompiledSelection> =
        listOf(field.selections(selections).build())

    fun buildFieldWithArgument(
        argument: CompiledArgument.Builder,
        field: CompiledField.Builder,
        selections: List<CompiledSelection>,
    ): List<CompiledSelection> = listOf(field.arguments(listOf(argument.build())).selections(selections).build())

    /** A list of non-null items that is itself non-null. */
    fun listType(type: CompiledType): CompiledType = type.notNull().list().notNull()

    /** An input object entry [key] read from the operation variable [variable]. */
    fun argumentEntry(variable: String, key: String): Pair<String, CompiledVariable> = key to CompiledVariable(variable)
}
