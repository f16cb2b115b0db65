/*
 * Binding for the about layout with no observed fields, so it passes a count of 0 and
 * executeBindings has nothing to update.
 */
package de.dallatia.postcard.databinding;

import android.databinding.DataBindingComponent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public class FragmentAboutBindingImpl extends FragmentAboutBinding {

  public FragmentAboutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
  }

  @Override
  protected void executeBindings() {
  }
}
