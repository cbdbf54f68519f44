/*
 * Builds the JSON body of a user update by hand from twelve profile fields. The password is added
 * only when one is set, and no other User field is written.
 */
package fi.welnevik.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import fi.welnevik.domain.User;

/** Writes the user fields that an update sends: the profile the user edits, not what the app keeps of the fetch. */
public class UserSerializer implements JsonSerializer<User> {
    @Override
    public JsonElement serialize(User user, Type type, JsonSerializationContext context) {
        JsonObject json = new JsonObject();
        // A null value becomes a JSON null entry, and whether it reaches the output depends on the
        // Gson instance's null setting.
        json.addProperty("userId", user.userId);
        json.addProperty("username", user.username);
        json.addProperty("email", user.email);
        json.addProperty("firstName", user.firstName);
        json.addProperty("lastName", user.lastName);
        json.addProperty("address", user.address);
        json.addProperty("zip", user.zip);
        json.addProperty("city", user.city);
        json.addProperty("dateOfBirth", user.dateOfBirth);
        json.addProperty("gender", user.gender);
        json.addProperty("mobileNumber", user.mobileNumber);
        json.addProperty("receiveEmail", user.receiveEmail);
        // With no password the key is left out entirely, so the body carries no password at all.
        if (user.password != null) {
            json.addProperty("password", user.password);
        }
        return json;
    }
}
