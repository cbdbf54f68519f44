/*
 * Label fragment data: required id and hideOnPanels, plus three nullable text fields.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment

import com.apollographql.apollo3.api.Fragment

data class Label(val id: String, val airtime: String?, val announcement: String?, val recurringBroadcast: String?, val hideOnPanels: Boolean) : Fragment.Data
