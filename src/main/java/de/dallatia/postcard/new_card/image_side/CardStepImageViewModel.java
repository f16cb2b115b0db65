/*
 * State and logic behind the image step of a postcard. A tap on a slot of the card's image layout
 * first checks storage permission and then emits an event to show that slot's options; the chosen
 * option becomes an event for the camera, gallery or editor, or deletes the image directly.
 * onPickImageResult turns a camera or gallery result into fresh ImageParams on the card and
 * requests the editor. onFinishedEditing draws the edited file into its slot using a matrix built
 * from the params. clickedImage and mCurrentPhotoPath carry the slot and the file between these
 * steps, and each request reaches the fragment through SingleLiveEvent fields it observes.
 */
package de.dallatia.postcard.new_card.image_side;

import android.Manifest;
import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import de.dallatia.postcard.PostcardApp;
import de.dallatia.postcard.SingleLiveEvent;

import java.io.File;
import java.io.IOException;

import views.ImageLayout;

public class CardStepImageViewModel extends AndroidViewModel implements PictureEditFinishedListener {
    public static final String TAG = "CardStepImageFragment";

    private ImageLayout currentImageLayout;
    /**
     * Slot number of the last tap or dialog choice, read later by onPermissionGranted and
     * dispatchTakePictureIntent.
     */
    private int clickedImage;
    /**
     * File of the image being added: set before the camera starts, replaced by a gallery result
     * and emptied on delete.
     */
    private String mCurrentPhotoPath;

    /**
     * Package-private so the fragment can observe them; each value is one request for the view.
     */
    SingleLiveEvent<Void> requestPermissions = new SingleLiveEvent<>();
    SingleLiveEvent<Integer> startEditing = new SingleLiveEvent<>();
    SingleLiveEvent<Integer>  showImageDialog = new SingleLiveEvent<>();
    SingleLiveEvent<Integer>  pickImage = new SingleLiveEvent<>();
    SingleLiveEvent<Integer>  pickImageFromGallery = new SingleLiveEvent<>();
    SingleLiveEvent<ImageLayout> onImageLayoutChanged = new SingleLiveEvent<>();



    public CardStepImageViewModel(@NonNull Application application) {
        super(application);
        // mkdir creates only the last folder of the path; a failure is only logged.
        if (!storageDir.exists() && !storageDir.mkdir()) {
            Log.d(getClass().getName(), "Storage Folder could not be created");
        }
    }

    void setCurrentPhotoPath(String s) {
        mCurrentPhotoPath = s;
    }

    String getCurrentPhotoPath() {
        return mCurrentPhotoPath;
    }

    /**
     * Field initializers run before the constructor body, so storageDir is already set when the
     * constructor checks it.
     */
    final File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/Postcard");

    /**
     * The click listener, images and color are set before the layout is emitted, so the fragment
     * receives a layout that is ready to show.
     */
    void setLayout() {
        currentImageLayout = PostcardApp.getCurrentCard().getImageLayout();
        currentImageLayout.setImageClickListener(this::onImageClicked);
        currentImageLayout.setImages(PostcardApp.getCurrentCard());
        currentImageLayout.setBackgroundColor(PostcardApp.getCurrentCard().getFrameColor());
        onImageLayoutChanged.setValue(currentImageLayout);
    }


    private void onImageClicked(View v) {
        int permissionState = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Slot tags must be numeric text, as in the frame screen.
        clickedImage = Integer.parseInt(String.valueOf(v.getTag()));

        // Permission is not granted
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            // No value is needed; once permission is granted, onPermissionGranted reopens the
            // dialog for the stored clickedImage.
            requestPermissions.setValue(null);
        } else {
            showImageDialog.setValue(clickedImage);
        }
    }

    void onPermissionGranted() {
        showImageDialog.setValue(clickedImage);
    }

    void onPickImageResult(int requestCode, Intent data) {
        // An unknown code falls back to image 1 with whatever path was stored before; a gallery
        // result with no data is dropped.
        int imageID = 1;
        // For example, code 13 means camera image 3 using the stored path, and code 24 means
        // gallery image 4 using the path resolved from the returned URI.
        switch (requestCode) {
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16: {
                imageID = requestCode - 10;
                break;
            }
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26: {
                // A gallery result without a URI ends here without touching the card.
                if (data.getData() == null) {
                    return;
                }
                mCurrentPhotoPath = getPath(data.getData());
                imageID = requestCode - 20;
            }
        }

        // A null or empty path stores nothing and opens no editor.
        if (TextUtils.isEmpty(mCurrentPhotoPath)) {
            return;
        }
        // Any earlier edits of this slot are replaced by fresh params for the new file.
        ImageParams params = new ImageParams(
                mCurrentPhotoPath,
                0f,
                1f,
                0f,
                0f
        );

        PostcardApp.getCurrentCard().setImageParams(imageID, params);
        // The fragment answers this event by opening the editor with the params just stored.
        startEditing.setValue(imageID);
    }

    private String getPath(Uri uri) {
        // Reads the file path from the DATA column of the first row; it returns "" when the cursor
        // is null, has no rows, or the query throws. try-with-resources closes the cursor.
        String path = "";
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = getApplication().getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()){
                    path = cursor.getString(column_index);
                }
            }
        } catch (Exception e) {
            // a failed query leaves the path as found so far
        }
        return path;
    }

    private void dispatchTakePictureIntent() {
        pickImage.setValue(clickedImage);
    }

    void onPhotoDialogItemSelected(int which, int number) {
        ImageParams params = PostcardApp.getCurrentCard().getImageParams(number);
        boolean isImageExists = params != null && !TextUtils.isEmpty(params.imagePath);
        clickedImage = number;

        // which is the dialog's item index; with only three items, cancel arrives as 2 and is
        // skipped because no image exists.
        switch (which) {
            case 0: //Kamera
                dispatchTakePictureIntent();
                break;

            case 1: //Gallery
                pickImageFromGallery.setValue(clickedImage);
                break;

            case 2: //Edit
                if (isImageExists) {
                    startEditing.postValue(number);
                }
                break;

            case 3: //Delete
                if (isImageExists) {
                    // Delete restores CENTER_INSIDE, clears the card's params and empties the
                    // stored path, so a later result without its own path stores nothing.
                    currentImageLayout.getImageView(number).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    PostcardApp.getCurrentCard().setImageParams(number, null);
                    mCurrentPhotoPath = "";
                    PostcardApp.getCurrentCard().getImageLayout().resetImage(number, true);
                }
                break;
            default:
        }
    }

    @Override
    public void onFinishedEditing(int position, ImageParams params) {
        ImageView imageView = currentImageLayout.getImageView(position);
        File imageFile = new File(params.imagePath);
        // The media scan makes the edited file visible to other apps' media queries.
        MediaScannerConnection.scanFile(getApplication(), new String[] {params.imagePath}, new String[] {"image/jpeg"}, null);

        try {
            // The bitmap is scaled to cover the slot, and the matrix then positions it inside the
            // view.
            Bitmap shown = getScaledBitmap(imageFile, imageView.getWidth(), imageView.getHeight());
            imageView.setImageBitmap(shown);

            // Scale and translate are post-applied about the centre of the shown bitmap, as in the
            // editor and on the printed side, with translation as a fraction of the view size;
            // rotation is pre-applied, so it acts on the image first.
            Matrix matrix = new Matrix();

            // Centre of the shown bitmap, using integer division, so 801 / 2 gives 400.
            int x = shown.getWidth()/2;
            int y = shown.getHeight()/2;

            matrix.postScale(params.scale, params.scale, x, y);
            matrix.postTranslate(params.translationX * imageView.getWidth(), params.translationY * imageView.getHeight());
            matrix.preRotate(params.rotation, x, y);

            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            imageView.setImageMatrix(matrix);
        } catch (IOException e) {
            e.printStackTrace();
        }

        PostcardApp.getCurrentCard().setImageParams(position, params);
    }

    private Bitmap getScaledBitmap(File f, int width, int height) throws IOException {
        // The full-size file is decoded first; portrait images (height greater than width) are
        // turned by -90 degrees into landscape, and the unchanged-size createScaledBitmap calls
        // only produce a copy.
        Bitmap bm = MediaStore.Images.Media.getBitmap(getApplication().getContentResolver(), Uri.fromFile(f));

        Bitmap scaledBitmap;
        int w = bm.getWidth();
        int h = bm.getHeight();
        if (h > w) {
            Matrix m = new Matrix();
            m.postRotate(-90);
            bm = Bitmap.createScaledBitmap(bm, w, h, true);

            scaledBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
        } else {

            scaledBitmap = Bitmap.createScaledBitmap(bm, w, h, true);
        }

        // For example, a 3000x4000 photo becomes 4000x3000 after rotation; for an 800x600 slot
        // both ratios are 1.333, so the width is pinned to 800 and the height becomes 3000 / (4000
        // / 800) = 600.
        BuildHelper.ImageSize size = BuildHelper.getResizedImageSize(scaledBitmap.getWidth(), scaledBitmap.getHeight(), width, height);

        // Scaled without filtering, so the final resize is faster but coarser.
        scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, size.x, size.y, false);

        return scaledBitmap;
    }
}
