package se.tv4.tv4playtab.databinding;

import android.view.View;
import android.widget.Button;

import androidx.databinding.ViewDataBinding;
import androidx.leanback.widget.BrowseFrameLayout;

public abstract class FragmentExampleContentBinding extends ViewDataBinding {
  public static final int ZERO;

  public final BrowseFrameLayout root;

  public final Button contentButton;

  static {
    ZERO = 0;
  }

  /**
   * Takes the views directly. root is the BrowseFrameLayout field, while _root is the view given
   * to the base class.
   */
  public FragmentExampleContentBinding(Object _bindingComponent, View _root, BrowseFrameLayout root,
      Button contentButton) {
    super(_bindingComponent, _root, 0);
    this.root = root;
    this.contentButton = contentButton;
  }
}
