/*
 * Abstract binding for the edit-image layout: it keeps the help overlay, reload icon and preview
 * image looked up from the layout, plus the view model that the subclass stores in setVm and getVm
 * returns.
 */
package de.dallatia.postcard.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import de.dallatia.postcard.new_card.image_side.EditImageViewModel;
import de.dallatia.postcard.new_card.image_side.HelpOverlay;

/**
 * Binding of layout/activity_edit_image: its views with ids, and the variable vm.
 */
public abstract class ActivityEditImageBinding extends ViewDataBinding {
  @NonNull
  public final HelpOverlay helpOverlay;

  @NonNull
  public final ImageView ivReload;

  @NonNull
  public final ImageView previewImage;

  @Bindable
  protected EditImageViewModel mVm;

  /**
   * The subclass finds the three views and passes them in; _localFieldCount is how many
   * observables it tracks.
   */
  protected ActivityEditImageBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, HelpOverlay helpOverlay, ImageView ivReload, ImageView previewImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.helpOverlay = helpOverlay;
    this.ivReload = ivReload;
    this.previewImage = previewImage;
  }

  public abstract void setVm(@Nullable EditImageViewModel vm);

  @Nullable
  public EditImageViewModel getVm() {
    return mVm;
  }
}
