/*
 * A Parcelable record of an image's path and placement (rotation in degrees, scale, two offsets
 * and a view scale factor), passed between screens as an intent extra. Offsets are fractions of
 * the editing area while in transit, but the editor converts them to pixels in place during init.
 */
package de.dallatia.postcard.new_card.image_side;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageParams implements Parcelable {
    public String imagePath;
    public float rotation;
    public float scale;
    public float translationX;
    public float translationY;
    /**
     * The public constructor does not set this, so it stays 1.0 unless assigned.
     */
    public double imageViewScaleFactor = 1.0;

    /**
     * Reads the fields in the exact order writeToParcel writes them. Changing one order without
     * the other misreads every later field.
     */
    protected ImageParams(Parcel in) {
        imagePath = in.readString();
        rotation = in.readFloat();
        scale = in.readFloat();
        translationX = in.readFloat();
        translationY = in.readFloat();
        imageViewScaleFactor = in.readDouble();
    }

    public static final Creator<ImageParams> CREATOR = new Creator<ImageParams>() {
        @Override
        public ImageParams createFromParcel(Parcel in) {
            return new ImageParams(in);
        }

        @Override
        public ImageParams[] newArray(int size) {
            return new ImageParams[size];
        }
    };

    public ImageParams(String imagePath, float rotation, float scale, float translationX, float
            translationY) {
        this.imagePath = imagePath;
        this.rotation = rotation;
        this.scale = scale;
        this.translationX = translationX;
        this.translationY = translationY;
    }

    /**
     * Empty path, no rotation, unit scale and zero offsets.
     */
    public static ImageParams DefaultImageParams() {
        return new ImageParams("", 0, 1.0f, 0.0f, 0.0f);
    }

    /**
     * Restores the untransformed placement but keeps imagePath.
     */
    public void resetDrawingParams() {
        rotation = 0;
        scale = 1.0f;
        translationX = translationY = 0.0f;
        imageViewScaleFactor = 1.0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imagePath);
        dest.writeFloat(rotation);
        dest.writeFloat(scale);
        dest.writeFloat(translationX);
        dest.writeFloat(translationY);
        dest.writeDouble(imageViewScaleFactor);
    }
}
