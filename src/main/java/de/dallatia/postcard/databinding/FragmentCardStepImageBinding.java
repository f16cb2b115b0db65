/*
 * Abstract binding for the card-step image layout: it holds the card background image, the frame
 * that contains the image layout and the pick-color button, all looked up by the subclass, plus
 * the view model vm stored through setVm.
 */
package de.dallatia.postcard.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import de.dallatia.postcard.new_card.image_side.CardStepImageViewModel;

/**
 * Binding of layout/fragment_card_step_image: its views with ids, and the variable vm.
 */
public abstract class FragmentCardStepImageBinding extends ViewDataBinding {
  @NonNull
  public final ImageView cardBackground;

  @NonNull
  public final FrameLayout imageLayoutContainer;

  @NonNull
  public final Button pickColor;

  /**
   * Null until setVm; getVm returns it as stored.
   */
  @Bindable
  protected CardStepImageViewModel mVm;

  /**
   * The view fields are final, so the views are fixed for the binding's life.
   */
  protected FragmentCardStepImageBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, ImageView cardBackground, FrameLayout imageLayoutContainer,
      Button pickColor) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardBackground = cardBackground;
    this.imageLayoutContainer = imageLayoutContainer;
    this.pickColor = pickColor;
  }

  public abstract void setVm(@Nullable CardStepImageViewModel vm);

  @Nullable
  public CardStepImageViewModel getVm() {
    return mVm;
  }
}
