/*
 * Declares profile management and package lookup. Adding, updating and removing a profile each
 * return UserProfileSettings.
 */
package se.tv4.tv4play.api.clientgateway

import se.tv4.tv4play.domain.model.account.UserPackage
import se.tv4.tv4play.domain.model.account.UserProfileSettings

interface UserApi {
    suspend fun addProfile(name: String, yearOfBirth: Int?, avatarUrl: String, kidsProfile: Boolean): UserProfileSettings
    /**
     * Avatar URLs come back untyped as List<Any?>, so callers must cast entries themselves.
     */
    suspend fun fetchProfileAvatarUrls(): List<Any?>
    suspend fun fetchProfileSettings(): UserProfileSettings
    suspend fun updateProfile(id: String, name: String, yearOfBirth: Int?, avatarUrl: String, kidsProfile: Boolean): UserProfileSettings
    suspend fun removeProfile(profileId: String): UserProfileSettings
    suspend fun fetchPackage(): UserPackage
}
