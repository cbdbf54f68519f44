/*
 * Maps an integer selector to a value: Unit, a GMT or Helsinki calendar from DateTimeUtils, the
 * application instance, or a SearchApi, LoadRemoteConfigAction or RemoteConfigCache looked up in
 * the global Koin context. Unlisted selectors, negatives included, get a GMT calendar, and the
 * class itself caches nothing between calls.
 */
package se.tv4.tv4play.ui.tv.fallback

import org.koin.core.context.GlobalContext
import se.tv4.tv4play.api.clientgateway.SearchApi
import se.tv4.tv4play.api.remoteconfig.RemoteConfigCache
import se.tv4.tv4play.app.TV4Application
import se.tv4.tv4play.domain.util.DateTimeUtils
import se.tv4.tv4play.services.remoteconfig.LoadRemoteConfigAction

// Supplies the value chosen by the selector when it is first needed.
class FallbackValueSupplier(val selector: Int) : () -> Any? {
	override fun invoke(): Any? {
		return when(selector) {
			0 -> Unit
			1 -> DateTimeUtils.gmtCalendar()
			2 -> TV4Application.instance
			// Koin lookups throw if the global context has not been started or the type is not
			// registered.
			3 -> GlobalContext.get().get<SearchApi>()
			4 -> GlobalContext.get().get<LoadRemoteConfigAction>()
			5 -> GlobalContext.get().get<RemoteConfigCache>()
			6 -> DateTimeUtils.gmtCalendar()
			7 -> DateTimeUtils.gmtCalendar()
			8 -> DateTimeUtils.gmtCalendar()
			9 -> Unit
			10 -> DateTimeUtils.gmtCalendar()
			11 -> DateTimeUtils.gmtCalendar()
			12 -> DateTimeUtils.gmtCalendar()
			13 -> DateTimeUtils.gmtCalendar()
			14 -> Unit
			15 -> DateTimeUtils.gmtCalendar()
			16 -> DateTimeUtils.helsinkiCalendar()
			17 -> DateTimeUtils.helsinkiCalendar()

			else -> DateTimeUtils.gmtCalendar()
		}
	}
}
