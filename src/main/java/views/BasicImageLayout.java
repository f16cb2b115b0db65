/*
 * Holds the per-slot image parameters and views shared by the card layouts, and renders them into
 * bitmaps. A subclass calls initArrays with its slot count and implements setLayoutValues, which
 * fills the size and position arrays for either preview or full-size geometry; each rendering path
 * calls it before reading those arrays. getCompleteCardBitmap paints the frame color and draws
 * each slot's bitmap from getSingleImageBitmap at its position, and setImages feeds the same
 * per-slot bitmaps to the views. Public positions are one-based, while the arrays are zero-based.
 */
package views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.dallatia.postcard.PostcardApp;
import de.dallatia.postcard.R;
import de.dallatia.postcard.new_card.Postcard;
import de.dallatia.postcard.new_card.image_side.BuildHelper;
import de.dallatia.postcard.new_card.image_side.ImageParams;

import java.io.File;

public abstract class BasicImageLayout extends LinearLayout implements ImageLayout {

    protected int postcardWidth = Postcard.WIDTH;
    protected int postcardHeight = Postcard.HEIGTH;
    /**
     * Gap between and around images, in full-size pixels, which subclasses divide by scale for
     * previews; outsideAdditionalBorder is an extra outer margin that the subclasses add only to
     * full-size geometry.
     */
    protected int borderWidth = 45;
    protected static int outsideAdditionalBorder = 45;
    /**
     * Preview downscale factor; getPreviewImage overwrites it, and setImages reuses the last
     * value, or 4 if no preview was made yet.
     */
    protected int scale = 4;
    protected int[] imageWidth;
    protected int[] imageHeight;
    protected int[] imageLeft;
    protected int[] imageTop;
    protected ImageParams[] params;

    protected ImageView[] imageViews;

    public BasicImageLayout()
    {
        super(PostcardApp.getInstance().getApplicationContext());
    }

    public BasicImageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BasicImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run before any other method, since every array is allocated here, and each slot starts
     * with default params. Each view's tag holds its one-based position, the numbering used by
     * getImageView and resetImage, so the single listener from setImageClickListener can tell the
     * views apart.
     */
    protected void initArrays(int length)
    {
        imageViews = new ImageView[length];
        params = new ImageParams[length];
        for (int i = 0; i < length; i++)
        {
            params[i] = ImageParams.DefaultImageParams();
        }
        imageWidth = new int[length];
        imageHeight = new int[length];
        imageLeft = new int[length];
        imageTop = new int[length];

        for (int i = 0; i < length; i++)
        {
            imageViews[i] = new ImageView(PostcardApp.getInstance().getApplicationContext());
            imageViews[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViews[i].setTag(i + 1);
            imageViews[i].setBackgroundColor(Color.WHITE);
        }

    }

    /**
     * Returns the live array, not a copy, so changes made by the caller affect this layout.
     */
    public ImageParams[] getAllImageParams()
    {
        return params;
    }

    public ImageParams getImageParams(int position)
    {
        return params[position - 1];
    }

    public void setImageParams(int position, ImageParams params)
    {
        if (params == null)
        {
            this.params[position - 1] = ImageParams.DefaultImageParams();
        }
        else this.params[position - 1] = params;
    }

    /**
     * Renders with preview geometry, so the views receive preview-sized bitmaps. A slot whose path
     * is empty or whose file is gone is reset to defaults and the placeholder; if decoding fails,
     * the view keeps its previous image.
     */
    @Override
    public void setImages(Postcard postcard) {
        setLayoutValues(true);
        for (int i = 0; i < imageViews.length; i++)
        {
            String path = params[i].imagePath;
            if (!TextUtils.isEmpty(path) && new File(path).exists())
            {
                Bitmap b = getSingleImageBitmap(i);
                if (b != null) imageViews[i].setImageBitmap(b);
            }
            else
            {
                resetImage(i + 1, true);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    abstract void setLayoutValues(boolean layoutPreview);

    @Override
    public void setImageClickListener(View.OnClickListener listener) {
        for (ImageView imageView : imageViews)
        {
            imageView.setOnClickListener(listener);
        }
    }

    @Override
    public void resetImages() {
        for (ImageView imageView : imageViews)
        {
            imageView.setImageResource(R.drawable.card_image);
        }
    }

    /**
     * Positions outside 1 to the slot count, including 0, are silently ignored by the catch.
     */
    @Override
    public void resetImage(int number, boolean defaultImage) {
        try
        {
            params[number - 1] = ImageParams.DefaultImageParams();
            setDefaultImage(number, defaultImage);
        }
        catch (IndexOutOfBoundsException e) {}
    }

    private void setDefaultImage(int i, boolean defaultImage)
    {
        if (defaultImage) imageViews[i-1].setImageResource(R.drawable.card_image);
        else imageViews[i-1].setImageDrawable(new ColorDrawable(Color.WHITE));
    }

    public ImageView getImageView(int number)
    {
        try {
            return imageViews[number - 1];
        }
        catch (IndexOutOfBoundsException e)
        {
            return null;
        }
    }

    @Override
    public Bitmap getPreviewImage(Postcard postcard, int scale) {
        this.scale = scale;
        return getCompleteCardBitmap(postcardWidth  / this.scale, postcardHeight / this.scale, postcard, true);
    }

    @Override
    public Bitmap getFullSizeImage(Postcard postcard, boolean export) {
           // A full-size canvas always takes the full-size geometry, never the preview one.
           return getCompleteCardBitmap(postcardWidth, postcardHeight, postcard, false);
    }

    private Bitmap getCompleteCardBitmap(int width, int height, Postcard postcard, boolean layoutPreview)
    {
        Bitmap completeImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(completeImage);
        // The frame color fills the whole canvas first, so it shows through the borders and in any
        // slot whose image fails to decode; geometry is then set before the loop, because
        // getSingleImageBitmap reads the size arrays.
        c.drawColor(postcard.getFrameColor());
        setLayoutValues(layoutPreview);
        for (int i = 0; i < params.length; i++)
        {
           Bitmap singleImage = getSingleImageBitmap(i);
            if (singleImage != null) c.drawBitmap(singleImage, imageLeft[i], imageTop[i], null);
        }
        return completeImage;
    }

    /**
     * Returns a white bitmap of the slot's size when no image file is set or found, and null when
     * the file cannot be decoded.
     */
    private Bitmap getSingleImageBitmap(int i)
    {
        Bitmap data = Bitmap.createBitmap(imageWidth[i], imageHeight[i], Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(data);
        canvas.drawColor(Color.WHITE);
        ImageParams params = this.params[i];
        String path = params.imagePath;
        if (TextUtils.isEmpty(path) || (!new File(path).exists())) return data;
        Bitmap imgOrig = BitmapFactory.decodeFile(path);
        if (imgOrig == null) return null;

        if (imgOrig.getHeight() > imgOrig.getWidth()) // more portrait than landscape will be rotated -90°
        {
            Matrix postRotateMatrix = new Matrix();
            postRotateMatrix.postRotate(-90);
            imgOrig = Bitmap.createBitmap(imgOrig, 0, 0, imgOrig.getWidth(), imgOrig.getHeight(), postRotateMatrix, true);
        }

        BuildHelper.ImageSize resized = BuildHelper.getResizedImageSize(imgOrig.getWidth(), imgOrig.getHeight(), imageWidth[i], imageHeight[i]);
        imgOrig = Bitmap.createScaledBitmap(imgOrig, resized.x, resized.y, false);

        Matrix matrix = new Matrix();

        int cx = imgOrig.getWidth() / 2;
        int cy = imgOrig.getHeight() / 2;

        Matrix translateMatrix = new Matrix();
        Matrix rotateMatrix= new Matrix();
        Matrix scaleMatrix = new Matrix();


        // Translation is stored relative to the slot size, e.g. 0.1 on a 600 px wide slot moves
        // the image 60 px right; rotation is in degrees, and both rotation and scale pivot on the
        // image center.
        translateMatrix.setTranslate(params.translationX * imageWidth[i], params.translationY * imageHeight[i]);
        rotateMatrix.setRotate(params.rotation, cx, cy);
        scaleMatrix.setScale(params.scale, params.scale, cx, cy);

        matrix.postConcat(scaleMatrix);
        matrix.postConcat(translateMatrix);
        // The resulting matrix is translate · scale · rotate, so each point is first rotated, then
        // scaled, then moved; anything outside the slot bitmap is cut off.
        matrix.preConcat(rotateMatrix);

        canvas.drawBitmap(imgOrig, matrix, null);
        return data;
    }

    @Override
    public boolean containsImages() {
        boolean atleastOneImage = false;
        for(ImageParams param : params)
        {
            if(!TextUtils.isEmpty(param.imagePath))
            {
                atleastOneImage = true;
                break;
            }
        }

        return atleastOneImage;
    }

    @Override
    public boolean allImagesSet() {
        boolean allImages = false;
        for(ImageParams param : params)
        {
            if(TextUtils.isEmpty(param.imagePath))
            {
                return allImages;
            }
        }

        allImages = true;

        return allImages;
    }

    @Override
    public LinearLayout getThisLayout()
    {
        return this;
    }
}
