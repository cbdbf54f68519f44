/*
 * Models a user account as public fields, so Parceler's generated converter can parcel them
 * directly; fetchedFromServer is marked @Transient and is not parcelled. Beyond accessors, it
 * answers status questions from its fields: whether given terms or a password reset are recorded
 * in the properties list, whether the email is confirmed, and whether the account is deleted or
 * logged in. Equality and hashing rest on userId alone. The static getError turns an HTTP client
 * error whose body parses as a registration error into a UserInputValidationError.
 */
package fi.welnevik.domain;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.GsonBuilder;

import fi.welnevik.errors.RegistrationError;
import fi.welnevik.errors.UserInputValidationError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.parceler.Parcel;
import org.parceler.Transient;

import retrofit2.adapter.rxjava.HttpException;

@Parcel
public class User {

    /**
     * Property name compared case-insensitively in hasPasswordReset.
     */
    private static String PROPERTY_LAST_PASSWORD_RESET_TIME = "lastPasswordReset";

    public String address;

    public String city;

    public String dateOfBirth;

    public String email;

    /**
     * Codes for emailStatus; only EMAIL_STATUS_VALID counts as confirmed in hasConfirmed.
     */
    private static int EMAIL_STATUS_VALID = 1;

    private static int EMAIL_STATUS_ERROR = 2;

    private static int EMAIL_STATUS_UNKNOWN = 0;

    /**
     * Starts at -1, outside the 0 to 2 status codes, until a status is set or read from a parcel.
     */
    public int emailStatus = -1;

    public int gender;

    public String firstName;

    public String lastName;

    public int mobileStatus = -1;

    public String password;

    /**
     * Both lists start empty but are replaced by null when rebuilt from a parcel that held null;
     * hasAcceptedTerms and hasPasswordReset check for that case.
     */
    public List<Product> products = new ArrayList<>();

    public List<Property> properties = new ArrayList<>();

    public boolean receiveEmail;

    public String mobileNumber;

    public String status;

    public String username;

    public Long userId;

    public String zip;

    public String getAddress() {
        return address;
    }

    /**
     * Always returns null here, so callers must handle a null map.
     */
    @Nullable
    public Map<String, String> getAnalyticsTags() {
        return null;
    }

    public Product getActiveProduct() {
        return null;
    }

    public String getCity() {
        return city;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getEmail() {
        return email;
    }

    public int getEmailStatus() {
        return emailStatus;
    }

    @Transient
    private DateTime fetchedFromServer;

    public UserStatus fetchedUserStatus;

    public DateTime getFetchedFromServer() {
        return fetchedFromServer;
    }

    public String getFirstName() {
        return firstName;
    }

    public int getGender() {
        return gender;
    }

    public String getLastName() {
        return lastName;
    }

    public int getMobileStatus() {
        return mobileStatus;
    }

    public String getPassword() {
        return password;
    }

    public String getPhoneNumber() {
        return mobileNumber;
    }

    public List<Product> getProducts() {
        return products;
    }

    public boolean getReceiveEmail() {
        return receiveEmail;
    }

    public Long getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getZip() {
        return zip;
    }

    /**
     * Checks if given terms and conditions property has been accepted.
     *
     * @param propertyName T&C property name
     * @return true if given T&C is already accepted
     */
    public boolean hasAcceptedTerms(String propertyName) {
        if (propertyName == null) {
            // no need to accept
            return true;
        }
        if (properties != null) {
            for (Property property : properties) {
                // A property with a matching name counts as acceptance whatever its value. For
                // example, a terms name "tos" matches a property named "TOS".
                if (property.getName().equalsIgnoreCase(propertyName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasActiveSubscription() {
        return false;
    }

    public boolean hasConfirmed() {
        return emailStatus == EMAIL_STATUS_VALID;
    }

    /**
     * Compares the stored last password reset time with the given time.
     */
    public boolean hasPasswordReset(DateTime timeToCheck) {
        // Returns true as soon as any matching property parses to a time strictly after
        // timeToCheck. An equal time is not after it and gives false.
        if (timeToCheck == null || properties == null) {
            return false;
        }
        for (Property property : properties) {
            if (PROPERTY_LAST_PASSWORD_RESET_TIME.equalsIgnoreCase(property.getName())) {
                String timeStr = (String) property.getValue();
                if (TextUtils.isEmpty(timeStr)) {
                    continue;
                }
                try {
                    // Joda parses the string as an ISO date-time; one without an offset is taken
                    // in UTC.
                    DateTime time = new DateTime(timeStr, DateTimeZone.UTC);
                    if (time.isAfter(timeToCheck)) {
                        return true;
                    }
                } catch (Exception e) {
                    // unparsable value, check the next property
                }
            }
        }
        return false;
    }

    public boolean hasProducts() {
        return !products.isEmpty();
    }

    public boolean isDeleted() {
        // Case-insensitive, so "deleted" also matches; a null status means not deleted.
        return status != null && status.equalsIgnoreCase("DELETED");
    }

    public boolean isLoggedIn() {
        // A user counts as logged in exactly when it has a server id.
        return userId != null;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmailStatus(int emailConfirmationStatus) {
        this.emailStatus = emailConfirmationStatus;
    }

    public void setFetchedFromServer(DateTime fetchedFromServer) {
        this.fetchedFromServer = fetchedFromServer;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMobileStatus(int mobileStatus) {
        this.mobileStatus = mobileStatus;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setReceiveEmail(boolean receiveEmail) {
        this.receiveEmail = receiveEmail;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.username = userName;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    @Override
    public String toString() {
        // Masks the password as **** and prints null only when no password is set; the products
        // list is labeled orders.
        return "User{" +
                "userId=" + userId +
                ", username='" + username +
                ", password='" + (password == null ? null : "****") +
                ", orders=" + products +
                ", properties=" + properties +
                '}';
    }

    /**
     * Appends to the current list rather than replacing it, and duplicates are kept.
     */
    public void addProducts(List<Product> products) {
        this.products.addAll(products);
    }

    public void addProperties(List<Property> properties) {
        this.properties.addAll(properties);
    }

    @Override
    public boolean equals(Object o) {
        // Identity is the userId alone. Two distinct users without an id are never equal.
        return this == o || (o instanceof User && userId != null && userId.equals(((User) o).userId));
    }

    @Override
    public int hashCode() {
        // Users without an id all hash to 0. This stays consistent with equals, since such users
        // are equal only to themselves.
        return userId != null ? userId.hashCode() : 0;
    }

    /**
     * Tries to get any other error than just HttpError.
     */
    public static Throwable getError(Throwable t) {
        // Non-HTTP throwables skip this block and are returned unchanged at the end.
        if (t instanceof HttpException) {
            Throwable throwable = t;
            HttpException httpError = (HttpException) throwable;
            // only client errors 400-499 are inspected
            if (httpError.code() > 499 || httpError.code() < 400) {
                // For example, a 503 or a 302 comes straight back, while a 422 goes on to have its
                // body parsed.
                return throwable;
            }
            try {
                // Parses the error body as JSON with a default Gson. A body that Gson reads as
                // empty yields null, which the next check handles.
                RegistrationError registrationError =
                        new GsonBuilder().create().fromJson(((HttpException) t).response().errorBody().charStream(),
                                                            RegistrationError.class);
                // no registration error body
                if (registrationError == null
                        || registrationError.getExceptionType() == null
                        // ignore unauthorized errors
                        || registrationError.getExceptionType().equals(RegistrationError.ExceptionType.UNAUTHORIZED)) {
                    return throwable;
                }
                // valid error, return user input error
                return new UserInputValidationError();
            } catch (Exception e) {
                // A failure reading or parsing the body keeps the original error.
                return throwable;
            }
        }

        return t;
    }
}
