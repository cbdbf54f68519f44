package fi.welnevik.domain

import com.google.gson.annotations.SerializedName

data class PinActivationPollStatus(
    val status: Status?,
    val authToken: String?
) {
    /**
     * Flag to indicate that the PIN has been successfully activated.
     */
    val authenticated get() = status == Status.AUTHENTICATED

    /**
     * Gson maps an unknown status string to null, so authenticated is false.
     */
    enum class Status {
        @SerializedName("waiting")
        WAITING,
        @SerializedName("authenticated")
        AUTHENTICATED
    }
}
