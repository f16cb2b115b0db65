package de.dallatia.postcard.new_card.image_side;

/**
 * Scales an image size to fit a bounding box while keeping the aspect ratio; the side whose ratio
 * limits the fit is set to the box size.
 */
public class BuildHelper {
    public static ImageSize getResizedImageSize(int width, int height, int maxWidth, int maxHeight) {
        double sizeRationImage = ((double) width) / ((double) height);
        double sizeRationMax = ((double) maxWidth) / ((double) maxHeight);
        if (sizeRationImage <= sizeRationMax) {
            // Width is pinned to maxWidth and height scaled by the same factor, e.g. 400x300 into
            // 200x200 gives 200x150. A zero width or height gives infinite or NaN ratios.
            int rezX = (int) (((double) height) / (((double) width) / ((double) maxWidth)));
            return new ImageSize(maxWidth, rezX);
        } else {
            // Height is pinned to maxHeight, e.g. 600x200 into 300x300 has ratio 3 > 1, so
            // 300x100.
            int rezY = (int) (((double) width) / (((double) height) / ((double) maxHeight)));

            return new ImageSize(rezY, maxHeight);
        }
    }

    public static class ImageSize {
        public int x;
        public int y;

        ImageSize(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }
}
