/*
 * Screen where the user fills the image slots of the current postcard's layout. onCreate obtains
 * the fragment-scoped CardStepImageViewModel and hands it to MainActivity as its listener.
 * onCreateView then observes the view model's one-shot events: show a slot's options dialog,
 * launch the camera, gallery or editor, ask for storage permission, or display a new layout.
 * Request codes tie results back to slots: the camera uses the image number plus 10, the gallery
 * the number plus 20 and the editor 110. Every result with RESULT_OK is passed to
 * vm.onPickImageResult. The pending camera file path is kept in the saved state across
 * re-creation.
 */
package de.dallatia.postcard.new_card.image_side;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.larswerkman.holocolorpicker.ColorPicker;

import de.dallatia.postcard.MainActivity;
import de.dallatia.postcard.PostcardApp;
import de.dallatia.postcard.R;
import de.dallatia.postcard.databinding.FragmentCardStepImageBinding;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import views.ImageLayout1;

public class CardStepImageFragment extends Fragment {

    private CardStepImageViewModel vm;
    private FragmentCardStepImageBinding binding;

    public static CardStepImageFragment newInstance() {
        return new CardStepImageFragment();
    }

    public static final int REQUESTCODE_REQUEST_STORAGE_PERMISSION = 11;
    public static final int EDIT_IMAGE_REQUEST = 110;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to this fragment, so it survives configuration changes along
        // with the state it holds.
        vm = ViewModelProviders.of(this).get(CardStepImageViewModel.class);
        ((MainActivity) getActivity()).setListener(vm);
        // The camera result carries no path, so the pending one is restored when the system has
        // rebuilt this screen while the camera was in front.
        if (savedInstanceState != null) {
            vm.setCurrentPhotoPath(savedInstanceState.getString("currentPhotoPath"));
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads back.
        outState.putString("currentPhotoPath", vm.getCurrentPhotoPath());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_card_step_image, container, false);
        binding.setVm(vm);

        // The card area gets the shorter screen side as its width and that width divided by
        // 1.40952381 as its height; for example, 1080 gives 1080 x 766.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;

        //set linear layout to canvas size
        binding.cardBackground.setLayoutParams(new FrameLayout.LayoutParams(
                Math.min(screenHeight, screenWidth),
                (int)(Math.min(screenHeight, screenWidth)/1.40952381)));


        // A picked color is applied to the live layout immediately and stored as the card's frame
        // color, which setLayout and the frame screen read back later.
        ColorPicker.OnColorSelectedListener colorSelectionListener = color -> {
            PostcardApp.getCurrentCard().getImageLayout().setBackgroundColor(color);
            PostcardApp.getCurrentCard().setFrameColor(color);
        };

        // The picker is added on top of the main container rather than replacing it, and is put on
        // the back stack so that its back press removes it again.
        binding.pickColor.setOnClickListener(v -> {
            MainActivity activity = (MainActivity) getActivity();
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_bottom, 0, 0, R.anim.slide_out_bottom);
            transaction.add(R.id.main_container, ColorPickerFragment.newInstance(colorSelectionListener));
            transaction.addToBackStack(null).commit();
        });

        // Dialog items are positional: 0 camera, 1 gallery, 2 edit, 3 delete, with cancel last,
        // and the view model switches on this index. Without an image, cancel sits at index 2,
        // which the view model treats as edit but ignores because no image exists.
        vm.showImageDialog.observe(this, imageNumber -> {
            boolean isImageExists = PostcardApp.getCurrentCard().isImageSet(imageNumber);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            List<String> items = new ArrayList<>();

            items.add(getActivity().getString(R.string.camera));
            items.add(getActivity().getString(R.string.gallery));

            if (isImageExists) {
                items.add(getString(R.string.edit));
                items.add(getString(R.string.delete));
            }

            items.add(getActivity().getString(R.string.cancel));

            builder.setItems(items.toArray(new CharSequence[items.size()]),
                    (dialog, which) -> binding.getVm().onPhotoDialogItemSelected(which, imageNumber));

            builder.setCancelable(false);

            builder.create().show();
        });

        vm.pickImage.observe(this, imageNumber -> {
            if (imageNumber != null) {

                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePictureIntent.putExtra("sender", "CardStepImageFragment");
                // If no app handles the capture intent, nothing is launched and the stored photo
                // path is left unchanged.
                if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.GERMAN).format(new Date());
                    String imageFileName = "IMG_" + timeStamp + ".jpg";

                    File photoFile = new File(binding.getVm().storageDir, imageFileName);

                    // The path is stored before launch because the camera writes to EXTRA_OUTPUT
                    // and the result handling reads the file location from the view model, not
                    // from the returned intent.
                    binding.getVm().setCurrentPhotoPath(photoFile.getAbsolutePath());
                    // FileProvider looks this authority up among the app's registered providers;
                    // an authority it cannot find makes getUriForFile throw
                    // IllegalArgumentException.
                    Uri photoURI = FileProvider.getUriForFile(getActivity(),
                            getActivity().getPackageName() + ".my.package.name.provider",
                            photoFile);

                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    // Request codes 11 to 16 stand for images 1 to 6 taken with the camera.
                    startActivityForResult(takePictureIntent, imageNumber + 10);
                }
            }
        });

        vm.onImageLayoutChanged.observe(this, imageLayout -> {
            if (imageLayout != null) {
                // A View can have only one parent, so the layout is detached from any previous
                // container before it is added; otherwise addView throws IllegalStateException.
                binding.imageLayoutContainer.removeAllViews();

                ViewGroup vp = (ViewGroup) imageLayout.getParent();

                if (vp != null) {
                    vp.removeView(imageLayout.getThisLayout());
                }

                binding.imageLayoutContainer.addView(imageLayout.getThisLayout());

                // The color button is hidden for ImageLayout1 and shown for every other layout.
                binding.pickColor.setVisibility(imageLayout instanceof ImageLayout1 ? View.GONE : View.VISIBLE);
            }
        });

        // The editor launch is posted to the main thread's queue, so it runs after the current
        // event has finished; the slot number and its current params travel as extras.
        vm.startEditing.observe(this, imageNumber -> new Handler().post(() -> {
            ImageParams params = PostcardApp.getCurrentCard().getImageParams(imageNumber);
            Intent i = new Intent(getContext(), EditImageActivity.class);
            Bundle args = new Bundle();
            args.putInt("imageNumber", imageNumber);
            args.putParcelable("imageParams", params);
            i.putExtras(args);
            startActivityForResult(i, EDIT_IMAGE_REQUEST);
        }));

        vm.pickImageFromGallery.observe(this, imageNumber -> {
            // Request codes 21 to 26 stand for images 1 to 6 picked from the gallery.
            Intent pickPhoto = new Intent(Intent.ACTION_PICK).setType("image/*");
            startActivityForResult(Intent.createChooser(pickPhoto, getActivity().getString(R.string.choose_image))
                    .putExtra("sender", "CardStepImageFragment"), imageNumber + 20);
        });

        // The answer arrives in onRequestPermissionsResult under
        // REQUESTCODE_REQUEST_STORAGE_PERMISSION.
        vm.requestPermissions.observe(this, aVoid -> requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUESTCODE_REQUEST_STORAGE_PERMISSION));

        setLayout();
        return binding.getRoot();
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked; on denial nothing happens, and the user has to tap the
        // slot again.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == REQUESTCODE_REQUEST_STORAGE_PERMISSION) {
                vm.onPermissionGranted();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are dropped, which leaves the view model's stored photo path
        // as it was.
        if (resultCode == Activity.RESULT_OK) {
            vm.onPickImageResult(requestCode, data);
        }
    }

    public void setLayout() {
        vm.setLayout();
    }
}
