/*
 * Maps each way of abandoning a search to its tracked action name.
 */
package se.tv4.tv4play.services.tracking.events

enum class SearchAbandonmentType(val abandonmentTypeName: String) {
    BACKSPACE("backspace"),
    CLEAR("clear"),
    NAVIGATION("navigation"),
    EXIT("exit")
}
