/*
 * Forwards a consent toggle (id, new state) to the owner's updateConsent, tagged as "iab".
 */
package app.consent.banner

import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda

class IabConsentToggle(
    private val owner: SearchActivityFragment
) : Lambda<Unit>(2), Function2<String, Boolean, Unit> {

    override fun invoke(id: String, canSend: Boolean) {
        owner.updateConsent(id, canSend, "iab")
    }
}
