package se.tv4.tv4play.services.vote

/**
 * Vote tracking state shared (as a Koin single) by the phone's voting view models. Nothing reads
 * a member of it yet.
 */
interface VoteTrackingState
