/*
 * Keeps the preview image in step with the view model. setVm stores vm and requests a rebind.
 * executeBindings reads vm's width, height and bitmap, registers each observable in its own slot
 * so that a later change triggers another rebind, and copies the values onto the preview
 * ImageView. The done button forwards its clicks to vm.
 */
package de.dallatia.postcard.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.dallatia.postcard.BR;
import de.dallatia.postcard.R;
import de.dallatia.postcard.new_card.image_side.EditImageViewModel;
import de.dallatia.postcard.new_card.image_side.HelpOverlay;

/**
 * Binds preview_image's bitmap to vm.editImage and its size to vm.imageViewWidth and
 * vm.imageViewHeight, and the done button (tag binding_1) to vm.onButtonDoneClicked().
 */
public class ActivityEditImageBindingImpl extends ActivityEditImageBinding {

  /**
   * Slot indices for updateRegistration; they must stay below the count of 3 given to the super
   * constructor.
   */
  private static final int FIELD_VM_IMAGE_VIEW_WIDTH = 0;

  private static final int FIELD_VM_IMAGE_VIEW_HEIGHT = 1;

  private static final int FIELD_VM_EDIT_IMAGE = 2;

  @NonNull
  private final ImageView mboundView1;

  public ActivityEditImageBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 3,
        (HelpOverlay) root.findViewById(R.id.help_overlay),
        (ImageView) root.findViewById(R.id.iv_reload),
        (ImageView) root.findViewById(R.id.preview_image));
    // The done button has no id, so it is found by its layout tag.
    this.mboundView1 = root.findViewWithTag("binding_1");
    this.mboundView1.setOnClickListener(v -> {
      EditImageViewModel vm = mVm;
      // A click before vm is set does nothing.
      if (vm != null) {
        vm.onButtonDoneClicked();
      }
    });
    // Schedules the first executeBindings, which sizes the preview to 0 by 0 with no bitmap until
    // a vm is set.
    requestRebind();
  }

  @Override
  public void setVm(@Nullable EditImageViewModel Vm) {
    this.mVm = Vm;
    notifyPropertyChanged(BR.vm);
    requestRebind();
  }

  @Override
  protected void executeBindings() {
    EditImageViewModel vm = mVm;
    ObservableInt vmImageViewWidth = vm != null ? vm.imageViewWidth : null;
    ObservableInt vmImageViewHeight = vm != null ? vm.imageViewHeight : null;
    ObservableField<Bitmap> vmEditImage = vm != null ? vm.editImage : null;
    // Registering null in a slot drops the observer left from a previous vm.
    updateRegistration(FIELD_VM_IMAGE_VIEW_WIDTH, vmImageViewWidth);
    updateRegistration(FIELD_VM_IMAGE_VIEW_HEIGHT, vmImageViewHeight);
    updateRegistration(FIELD_VM_EDIT_IMAGE, vmEditImage);

    ViewGroup.LayoutParams params = this.previewImage.getLayoutParams();
    // Without a vm the preview collapses to zero size; with an imageViewWidth of 800 the width
    // becomes 800 pixels.
    params.width = vmImageViewWidth != null ? vmImageViewWidth.get() : 0;
    params.height = vmImageViewHeight != null ? vmImageViewHeight.get() : 0;
    this.previewImage.setLayoutParams(params);
    this.previewImage.setImageBitmap(vmEditImage != null ? vmEditImage.get() : null);
  }
}
