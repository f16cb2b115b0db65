/*
 * Concrete binding for the card-step image layout: it looks up the three views by id, tracks no
 * observables (count 0) and only stores vm, so executeBindings never changes a view.
 */
package de.dallatia.postcard.databinding;

import android.databinding.DataBindingComponent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import de.dallatia.postcard.R;
import de.dallatia.postcard.new_card.image_side.CardStepImageViewModel;

public class FragmentCardStepImageBindingImpl extends FragmentCardStepImageBinding {

  public FragmentCardStepImageBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0,
        (ImageView) root.findViewById(R.id.card_background),
        (FrameLayout) root.findViewById(R.id.image_layout_container),
        (Button) root.findViewById(R.id.pick_color));
  }

  @Override
  public void setVm(@Nullable CardStepImageViewModel Vm) {
    // No expression of the layout reads vm, so there is nothing to rebind.
    this.mVm = Vm;
  }

  @Override
  protected void executeBindings() {
  }
}
