/*
 * Contract for one readable and writable analytics on/off setting.
 */
package se.tv4.tv4play.api.storage

interface AnalyticsSettingsStore {
	var sifoAnalyticsEnabled: Boolean
}
