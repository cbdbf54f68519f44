/*
 * Holds a loosely typed map of conditions attached to a service message and exposes typed getters
 * over it. Each getter reads one key and discards values of the wrong type, falling back to an
 * empty list, null or an open version bound, so a malformed entry never throws.
 */
package fi.welnevik.domain

class ServiceMessageConditions : HashMap<String, Any?>() {
    enum class LoginStatus { LOGGED_IN, LOGGED_OUT }
    enum class SubscriptionStatus { ACTIVE, INACTIVE }

    private inline fun <reified T> getList(key: String): List<T> =
        get(key).let { if(it !is List<*>) emptyList() else it.filterIsInstance<T>() }

    val assets : List<String>
        get() = get("assets").let { if(it !is List<*>) emptyList() else it.mapNotNull { if(it is String) it else null } }
    val categories : List<String>
        get() = get("categories").let { if(it !is List<*>) emptyList() else it.mapNotNull { if(it is String) it else null } }
    val hvod: Boolean? get() = get("hvod").let{if(it is Boolean) it else null }
    val vip: Boolean? get() = get("vip").let{if(it is Boolean) it else null }
    val loginStatus : LoginStatus?
        get() = get("loginStatus").let{
            // Matches the exact, case-sensitive enum name, so "logged_in" or a non-string value
            // gives null.
            when(it as? String) {
                LoginStatus.LOGGED_IN.name -> LoginStatus.LOGGED_IN
                LoginStatus.LOGGED_OUT.name -> LoginStatus.LOGGED_OUT
                else -> null
            }
        }
    val minAppVersion: Long
        get() = get("minAppVersion").let{it as? Long ?: 0L}
    val maxAppVersion: Long
        get() = get("maxAppVersion").let{it as? Long ?: Long.MAX_VALUE}
    val paths : List<String>
        get() = get("paths").let { if(it !is List<*>) emptyList() else it.mapNotNull { if(it is String) it else null } }
    val productGroups : List<String>
        get() = get("productGroups").let { if(it !is List<*>) emptyList() else it.mapNotNull { if(it is String) it else null } }
    val productIds : List<String>
        get() = get("productIds").let { if(it !is List<*>) emptyList() else it.mapNotNull { if(it is String) it else null } }
    val subscriptionStatus : SubscriptionStatus?
        get() = get("subscriptionStatus").let{
            when(it as? String) {
                SubscriptionStatus.ACTIVE.name -> SubscriptionStatus.ACTIVE
                SubscriptionStatus.INACTIVE.name -> SubscriptionStatus.INACTIVE
                else -> null
            }
        }

    // This list needs to be updated if any new properties are added to ServiceMessageConditions
    private val whitelistedConditions = arrayOf("categories", "assets", "productGroups", "productIds", "minAppVersion",
        "maxAppVersion", "hvod", "vip", "paths", "loginStatus", "subscriptionStatus")

    /**
     * True only when every key is in the list above; an empty map counts as whitelisted, while one
     * unknown key such as "region" makes it false.
     */
    val whitelisted get() =  entries.all { it.key in whitelistedConditions }
}
