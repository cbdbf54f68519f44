package se.tv4.tv4play.domain.model.content.panel

import se.tv4.tv4play.domain.model.content.program.ProgramAsset

/** A program shown in a program grid panel. */
typealias ProgramGridItem = ProgramAsset
