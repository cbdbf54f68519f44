/*
 * Names the four connection states, each of which toString renders as a prefixed string such as
 * "ConnectionStates.Connected".
 */
package se.tv4.cc3.constants

enum class ConnectionStates(val state: String) {
  Connected("ConnectionStates.Connected"),
  Connecting("ConnectionStates.Connecting"),
  Disconnected("ConnectionStates.Disconnected"),
  Disconnecting("ConnectionStates.Disconnecting");

  override fun toString(): String {
    return state
  }
}
