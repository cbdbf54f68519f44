/*
 * An empty implementation of the vote tracking state interface, with no members.
 */
package se.tv4.tv4play.services.vote.impl

import se.tv4.tv4play.services.vote.VoteTrackingState

class VoteTrackingStateImpl : VoteTrackingState
