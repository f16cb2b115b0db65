/*
 * Abstract binding for the agb layout; it only forwards the component, root view and observable
 * count to ViewDataBinding.
 */
package de.dallatia.postcard.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

/**
 * Binding of layout/fragment_agb, which has no variables.
 */
public abstract class FragmentAgbBinding extends ViewDataBinding {
  protected FragmentAgbBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
