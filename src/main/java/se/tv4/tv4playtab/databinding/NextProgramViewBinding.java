/*
 * Inflates the next-program layout into the given parent, attaching it, and uses parent as the
 * binding's root.
 */
package se.tv4.tv4playtab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

public final class NextProgramViewBinding implements ViewBinding {
  public final View rootView;

  public NextProgramViewBinding(View rootView) {
    this.rootView = rootView;
      }

  @Override
  public final View getRoot() {
    return rootView;
  }

  /** Inflates next_program_view (a merge layout) into the given parent, which becomes the root. */
  public static NextProgramViewBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    // Nothing checks parent here; the binding's root is whatever parent was passed, including
    // null.
    inflater.inflate(fi.welnevik.R.layout.next_program_view, parent);
    return new NextProgramViewBinding(parent);
  }

}
