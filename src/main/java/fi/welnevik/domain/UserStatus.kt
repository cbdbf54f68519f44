/*
 * Carries a user's VIP flag across Android parcels and turns the user's HVOD and VIP status into
 * query flags, also as a stream that re-emits when the user changes.
 */
package fi.welnevik.domain

import common.UserRepository
import account.UserUtils
import android.os.Parcel
import android.os.Parcelable
import okhttp3.internal.toImmutableMap
import rx.Observable

data class UserStatus(val hasVip: Boolean) : Parcelable {
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<UserStatus> = object : Parcelable.Creator<UserStatus> {

            override fun createFromParcel(parcel: Parcel): UserStatus {
                // Reads back the single int written by writeToParcel; any non-zero value means
                // VIP.
                return UserStatus(parcel.readInt() != 0)
            }

            override fun newArray(size: Int): Array<UserStatus?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, i: Int) {
        out.writeInt(if (hasVip) 1 else 0)
    }
}

/**
 * A null user, or one with neither status, yields an empty map; a VIP-only user yields
 * {vipOnly=true}, and an unfetched status counts as not VIP.
 */
fun getQueryParams(user: User?): Map<String, String> {
    val params = mutableMapOf<String, String>()
    if (isHvod(user)) params.put("hvodOnly", "true")
    if (isVip(user)) params.put("vipOnly", "true")
    return params.toImmutableMap()
}

fun getUserQueryParams(): Observable<Map<String, String>> = UserRepository.observeUser().map { getQueryParams(it) }

fun isHvod(user: User?): Boolean = UserUtils.hasHvod(user)

fun isVip(user: User?): Boolean = user?.fetchedUserStatus?.hasVip ?: false
