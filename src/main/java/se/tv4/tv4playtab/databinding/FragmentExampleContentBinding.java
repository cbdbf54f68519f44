/*
 * Declares the binding for an example content layout. It holds a BrowseFrameLayout container and a
 * single button, and binds no values. inflate asks the data binding runtime to inflate this layout
 * and returns the result as this type.
 */
package se.tv4.tv4playtab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.leanback.widget.BrowseFrameLayout;

import fi.welnevik.R;

public abstract class FragmentExampleContentBinding extends ViewDataBinding {
  public static final int ZERO;

  public final BrowseFrameLayout contentContainer;

  public final Button contentButton;

  static {
    ZERO = 0;
  }

  /**
   * Takes the views directly. contentContainer is the BrowseFrameLayout field, while _root is the
   * view given to the base class.
   */
  public FragmentExampleContentBinding(Object _bindingComponent, View _root, BrowseFrameLayout root,
      Button contentButton) {
    // Zero local fields, since there are no observable values to watch.
    super(_bindingComponent, _root, 0);
    this.contentContainer = root;
    this.contentButton = contentButton;
  }

  public static FragmentExampleContentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_example_content, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }
}
