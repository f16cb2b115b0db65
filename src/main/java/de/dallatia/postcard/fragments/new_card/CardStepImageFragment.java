/*
 * Lets the user fill each photo slot of the current card's image layout and pick the frame color.
 * A tap on a slot opens a dialog whose choices launch the camera or a gallery picker through the
 * parent fragment, reopen a stored image for editing, or clear the slot. onActivityResult decodes
 * the slot from the request code and loads the chosen bitmap. Every add or edit path ends in
 * startEditing, which shows the edit fragment and, when editing finishes, writes the image
 * parameters to the current card and the slot's view. mCurrentPhotoPath carries the pending file
 * path across these steps and across recreation of the fragment.
 */
package de.dallatia.postcard.fragments.new_card;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.larswerkman.holocolorpicker.ColorPicker;

import de.dallatia.postcard.ColorPickerFragment;
import de.dallatia.postcard.MainActivity;
import de.dallatia.postcard.PostcardApp;
import de.dallatia.postcard.R;
import de.dallatia.postcard.fragments.new_card.interfaces.PictureEditFinishedListener;
import de.dallatia.postcard.new_card.Postcard;
import de.dallatia.postcard.new_card.image_side.ImageParams;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import views.ImageLayout;
import views.ImageLayout1;

/**
 * @description this fragment contains all image specific settings
 */
public class CardStepImageFragment extends Fragment {

    public static final String TAG = "CardStepImageFragment";

    /**
     * Pictures subfolder for camera shots, computed once per instance and created in
     * initComponents when it is missing.
     */
    private final File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/Postcard");
    private Button btnFrameColor;
    /**
     * The card's own layout object, taken from the current card rather than built here; set by
     * setLayout.
     */
    private ImageLayout currentImageLayout;
    private ImageView card_background;
    private FrameLayout imageLayoutContainer;
    private View rootView;
    /**
     * Built in initActions and handed to the layout in setLayout, so initActions must run before
     * setLayout.
     */
    private View.OnClickListener imageClickListener;

    /**
     * Path of the image being added or edited. It is set when a slot's dialog opens, replaced by
     * the camera target or the gallery file, and cleared on delete. It is read again when editing
     * finishes, and that value is what gets stored in the card.
     */
    private String mCurrentPhotoPath;

    public CardStepImageFragment() {
        // Required empty public constructor
    }

    /**
     * @return initializes new instance of this fragment
     */
    public static CardStepImageFragment newInstance() {
        CardStepImageFragment fragment = new CardStepImageFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera result carries no path, so the pending one is restored when the system has
        // recreated this screen while the camera was in front.
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString("currentPhotoPath");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("currentPhotoPath", mCurrentPhotoPath);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fetches and sets the layout with images
        rootView = inflater.inflate(R.layout.fragment_card_step_image, container, false);
        // Order matters: initComponents finds the views that setLayout and initActions use,
        // initActions builds the click listener that setLayout passes on, and initData needs the
        // layout that setLayout picks.
        initComponents();
        initActions();
        setLayout();
        initData();
        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Screen width and height swap on rotation, so the preview size is worked out again.
        setPreviewSize();
    }

    private void initComponents() {
        // create storage folder if necessary
        if (!storageDir.exists()) {
            // mkdir creates only the last folder level; a failure is only logged, and later camera
            // shots still target this folder.
            boolean ok = storageDir.mkdir();
            if (!ok) {
                Log.d(this.getClass().getName(), "Storage Folder could not be created");
            }
        }
        btnFrameColor = rootView.findViewById(R.id.pick_color);
        card_background = rootView.findViewById(R.id.card_background);
        imageLayoutContainer = rootView.findViewById(R.id.image_layout_container);
        setPreviewSize();
    }

    private void initActions() {
        // Touches on the background go to the activity's handler; with no activity attached, the
        // event is consumed.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MainActivity activity = (MainActivity)getActivity();
                return activity == null || activity.touch(event, false);
            }
        });

        imageClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // a click on was detected - that's used to open dialogue for adding images
                final int photoNumber = Integer.parseInt(String.valueOf(v.getTag()));
                // The slot number is parsed from the view tag above; a tag that is not numeric
                // makes parseInt throw NumberFormatException.
                showImageActionsDialog(photoNumber);
            }
        };

        // border color picker
        final ColorPicker.OnColorSelectedListener listener = new ColorPicker.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                // Both the live layout and the stored card are updated, so initData can restore
                // the color when the view is rebuilt.
                PostcardApp.getCurrentCard().getImageLayout().setBackgroundColor(color);
                PostcardApp.getCurrentCard().setFrameColor(color);
            }
        };

        btnFrameColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // presents the color picker
                MainActivity activity = (MainActivity) getActivity();
                // The picker is added over main_container on the back stack, so back closes it and
                // leaves this step below.
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_bottom, 0, 0, R.anim.slide_out_bottom); // slide in bottom
                ft.add(R.id.main_container, ColorPickerFragment.newInstance(listener));
                ft.addToBackStack(null).commit();
            }
        });
    }

    private void initData() {
        // Fills the slots from the card and reapplies its stored frame color.
        currentImageLayout.setImages(PostcardApp.getCurrentCard());
        currentImageLayout.setBackgroundColor(PostcardApp.getCurrentCard().getFrameColor());
    }

    private void setPreviewSize() {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;

        int w = Math.min(screenHeight, screenWidth);
        // Height follows from the shorter screen side at a fixed ratio, so the preview keeps its
        // shape in any orientation. For example, 1080 wide gives 1080 / 1.40952381 = 766 high.
        int h = (int) (w / 1.40952381);
        card_background.setLayoutParams(new FrameLayout.LayoutParams(w, h));
    }

    @SuppressWarnings("ConstantConditions")
    private void showImageActionsDialog(final int photoNumber) {
        // shows all possible actions for an image spot (camera icon)
        mCurrentPhotoPath = PostcardApp.getCurrentCard().getImageParams(photoNumber).imagePath;
        // Reading the slot's path here also primes mCurrentPhotoPath for the edit and delete
        // choices.
        final boolean hasImage = !TextUtils.isEmpty(mCurrentPhotoPath);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        List<String> listItems = new ArrayList<>();
        listItems.add(getActivity().getString(R.string.camera));
        listItems.add(getActivity().getString(R.string.gallery));

        // Edit and delete are offered only for a filled slot, so the list is either camera,
        // gallery, cancel, or camera, gallery, edit, delete, cancel.
        if (hasImage) {
            listItems.add("Bearbeiten");
            listItems.add("Löschen");
        }
        listItems.add(getActivity().getString(R.string.cancel));

        CharSequence[] charSequenceItems = listItems.toArray(new CharSequence[listItems.size()]);
        builder.setItems(charSequenceItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the list position, so with an empty slot position 2 is cancel. The
                // hasImage checks in cases 2 and 3 keep that tap from editing or deleting.
                switch (which) {
                    case 0:
                        // take picture
                        dispatchTakePictureIntent(photoNumber);
                        break;
                    case 1:
                        // choose gallery
                        Intent intent = new Intent(Intent.ACTION_PICK).setType("image/*");
                        // The request code is slot + 20, so slot 3 asks with 23 and
                        // onActivityResult maps it back to slot 3.
                        getParentFragment().startActivityForResult(
                                Intent.createChooser(intent, getActivity().getString(R.string.choose_image))
                                        .putExtra("sender", "CardStepImageFragment"), photoNumber + 20); // image numbers start with index 21,22,23,24,25,26
                        break;
                    case 2:
                        if (hasImage) {
                            // edit: load the stored bitmap and pass it on to the editor
                            Postcard card = PostcardApp.getCurrentCard();
                            String path = card.getImageParams(photoNumber).imagePath;
                            // The stored rotation, scale and translation are passed on, so the
                            // editor opens where the last edit ended.
                            float rotation = card.getImageParams(photoNumber).rotation;
                            float scale = card.getImageParams(photoNumber).scale;

                            float translationX = card.getImageParams(photoNumber).translationX;
                            float translationY = card.getImageParams(photoNumber).translationY;
                            try {
                                File file = new File(path);
                                // A missing file is turned into an exception so it takes the same
                                // toast path as a failed bitmap load.
                                if (!file.exists()) {
                                    throw new Exception("file not found");
                                }
                                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Uri.fromFile(file));
                                startEditing(bitmap, photoNumber, rotation, scale, translationX, translationY);
                            } catch (Exception e) {
                                Toast.makeText(getActivity(), "Image not found", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case 3:
                        if (hasImage) {
                            // delete image
                            mCurrentPhotoPath = "";
                            // Clearing the params and resetting the view keeps the card data and
                            // the screen in step.
                            PostcardApp.getCurrentCard().setImageParams(photoNumber, null);
                            PostcardApp.getCurrentCard().getImageLayout().resetImage(photoNumber, true);
                        }
                        break;
                    // 4  -> cancel
                }
            }
        });

        // The dialog closes only through one of its items, cancel included.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void dispatchTakePictureIntent(final int imageNumber) {
        // start camera intent for an image
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        takePictureIntent.putExtra("sender", "CardStepImageFragment");

        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;

            // Create an image file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.GERMAN).format(new Date());
            // The name is IMG_ plus the timestamp to the second, followed by .jpg.
            String imageFileName = "IMG_" + timeStamp + ".jpg";
            photoFile = new File(storageDir, imageFileName);

            if (photoFile != null) {
                // The camera writes to this file and its result carries no path, so the path is
                // kept here for onActivityResult.
                mCurrentPhotoPath = photoFile.getAbsolutePath();
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                // The request code is slot + 10, e.g. slot 2 gives 12. Without a camera app,
                // nothing starts and the dialog just closes.
                getParentFragment().startActivityForResult(takePictureIntent, imageNumber + 10); // image numbers start with index 11,12,13,14,15,16
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // called after taking a picture or choosing existing pic from gallery
        try {
            if (resultCode == Activity.RESULT_OK) { // -1
                // Any request code outside the two ranges keeps slot 1.
                int photoNumber = 1; // default to first image spot
                switch (requestCode) {
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                        // Camera result: mCurrentPhotoPath still holds the file set in
                        // dispatchTakePictureIntent.
                        photoNumber = requestCode - 10;
                        break;
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                        // A gallery result without data is dropped, so no earlier path lands in
                        // slot 1.
                        if (data.getData() == null) {
                            return;
                        }
                        // getPath returns an empty string when no path is found, which skips the
                        // edit below.
                        mCurrentPhotoPath = getPath(data.getData());
                        photoNumber = requestCode - 20;
                        break;
                    default:
                        break;
                }
                // edit image having set mCurrentPhotoPath in both cases (gallery or camera)
                if (!TextUtils.isEmpty(mCurrentPhotoPath)) {
                    File image = new File(mCurrentPhotoPath);
                    // The new or picked file is registered with the media scanner as JPEG so it
                    // shows up in the media store.
                    MediaScannerConnection.scanFile(getActivity(), new String[]{mCurrentPhotoPath}, new String[]{"image/jpeg"}, null);
                    // load the bitmap and pass it on to the editor
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Uri.fromFile(image));
                    // Fresh images start from neutral params: no rotation, scale 1 and no shift.
                    startEditing(bitmap, photoNumber, 0.0f, 1.0f, 0.0f, 0.0f);
                }
            }
        }
        catch (IOException ioe) {
            // Only IOException is caught here; it covers a failed bitmap load.
            Toast.makeText(getActivity(), getActivity().getString(R.string.error_loading_image), Toast.LENGTH_SHORT).show();
        }
    }

    public String getPath(Uri uri) {
        // Asks the content resolver for the file path column of the picked item.
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        String path = "";
        try {
            cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
            // A missing column throws, and a null cursor ends in the same catch.
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // With no row, the path stays empty.
            if (cursor.moveToFirst()) {
                path = cursor.getString(column_index);
            }
        } catch (Exception e) {
            // The picked item has no file path: the slot stays as it was, and the user is told.
            Toast.makeText(getActivity(), getActivity().getString(R.string.error_loading_image), Toast.LENGTH_SHORT).show();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    private void startEditing(final Bitmap bitmap, final int number, final float rotation, final float scale, final float translationX, final float translationY) {
        // Posting runs the work on a later pass of the main looper, after the current callback
        // returns, so the slot view's size is read at that point.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                final ImageView iv = currentImageLayout.getImageView(number);

                // Without a view for the slot, nothing opens.
                if (iv != null) {
                    int imageViewHeight = iv.getHeight();
                    int imageViewWidth = iv.getWidth();

                    PictureEditFinishedListener listener = new PictureEditFinishedListener() {

                        @Override
                        public void onFinishedEditing(Bitmap bitmap, float rotation, float scale, float translationX, float translationY) {
                            // A bitmap with the same width and height is made from the edited one
                            // before it is shown.
                            Bitmap newBmp = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);

                            Postcard currentCard = PostcardApp.getCurrentCard();
                            // Stores whatever mCurrentPhotoPath holds at the moment editing
                            // finishes, together with the new transform, so that field must still
                            // point at this image.
                            currentCard.setImageParams(number, new ImageParams(mCurrentPhotoPath, rotation, scale, translationX, translationY));
                            iv.setImageBitmap(newBmp);
                            // Closes the editor, which was added on the back stack.
                            getActivity().onBackPressed();
                        }
                    };

                    // The editor gets the slot view's height and width along with the starting
                    // transform.
                    EditImageFragment instance = EditImageFragment.newInstance(bitmap, imageViewHeight, imageViewWidth, rotation, scale, translationX, translationY, listener);
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    // Tagged with the class name and put on the back stack.
                    ft.add(R.id.main_container, instance, EditImageFragment.class.getName());
                    ft.addToBackStack(null).commit();
                }
            }
        });
    }

    /**
     * @description sets a previously chosen image layout
     */
    public void setLayout() {
        imageLayoutContainer.removeAllViews();
        currentImageLayout = PostcardApp.getCurrentCard().getImageLayout();
        currentImageLayout.setImageClickListener(imageClickListener);

        // A view can have only one parent, so the shared layout is detached from its previous one
        // first; otherwise addView would throw.
        ViewGroup parent = (ViewGroup) currentImageLayout.getParent();
        if (parent != null) {
            parent.removeView(currentImageLayout.getThisLayout());
        }
        imageLayoutContainer.addView(currentImageLayout.getThisLayout());
        // The frame color button is hidden for ImageLayout1 and shown for every other layout.
        btnFrameColor.setVisibility(currentImageLayout instanceof ImageLayout1 ? View.GONE : View.VISIBLE);
    }
}
