package se.tv4.tv4play.ui.tv.page

/** The carousel's action lambda under the name the EPG channel adapter declares it by. */
typealias CarouselActionHandler = ActionLambda
