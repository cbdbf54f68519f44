/*
 * How serious a service message is: attention or severe.
 */
package se.tv4.tv4play.domain.model.message

enum class ServiceMessageLevel {
    ATTENTION,
    SEVERE,
}
