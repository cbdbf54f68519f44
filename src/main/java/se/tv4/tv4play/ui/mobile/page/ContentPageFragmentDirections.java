/*
 * Builds the navigation action to the content page with three string arguments. The static factory
 * sets id, type and title on a new ActionToContentPage, which keeps them in a map. The navigation
 * library then reads them back as a Bundle together with the action id
 * R.id.action_to_content_page. An argument that was never set reads back as an empty string.
 */
package se.tv4.tv4play.ui.mobile.page;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;
import fi.welnevik.R;
import java.util.HashMap;

/** Safe-Args directions of ContentPageFragment in mobile_navigation (xml/mobile_navigation.xml). */
public class ContentPageFragmentDirections {
  /**
   * Private, so the class is used only through its static factory.
   */
  private ContentPageFragmentDirections() {
  }

  @NonNull
  public static ActionToContentPage actionToContentPage(@NonNull String id, @NonNull String type,
      @NonNull String title) {
    // Each setter returns this, so the three calls can be chained.
    return new ActionToContentPage().setId(id).setType(type).setTitle(title);
  }

  public static class ActionToContentPage implements NavDirections {
    /**
     * Holds only the arguments set so far, under the same keys the Bundle uses.
     */
    private final HashMap<String, Object> arguments = new HashMap<>();

    public ActionToContentPage() {
    }

    @NonNull
    public ActionToContentPage setId(@NonNull String id) {
      // @NonNull is only an annotation, so this check makes a null argument fail right away
      // instead of being stored.
      if (id == null) {
        throw new IllegalArgumentException("Argument \"id\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("id", id);
      return this;
    }

    @NonNull
    public ActionToContentPage setType(@NonNull String type) {
      if (type == null) {
        throw new IllegalArgumentException("Argument \"type\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("type", type);
      return this;
    }

    @NonNull
    public ActionToContentPage setTitle(@NonNull String title) {
      if (title == null) {
        throw new IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("title", title);
      return this;
    }

    @NonNull
    public HashMap<String, Object> getArgumentMap() {
      // Returns the map itself, so changes made to it change this action's arguments.
      return arguments;
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // All three keys are always put into the Bundle; any that was never set goes in as an empty
      // string.
      __result.putString("id", arguments.containsKey("id") ? (String) arguments.get("id") : "");
      __result.putString("type", arguments.containsKey("type") ? (String) arguments.get("type") : "");
      __result.putString("title", arguments.containsKey("title") ? (String) arguments.get("title") : "");
      return __result;
    }

    @Override
    public int getActionId() {
      // The navigation controller looks up this id in the graph to find the destination.
      return R.id.action_to_content_page;
    }

    @NonNull
    public String getId() {
      return arguments.containsKey("id") ? (String) arguments.get("id") : "";
    }

    @NonNull
    public String getType() {
      return arguments.containsKey("type") ? (String) arguments.get("type") : "";
    }

    @NonNull
    public String getTitle() {
      return arguments.containsKey("title") ? (String) arguments.get("title") : "";
    }
  }
}
