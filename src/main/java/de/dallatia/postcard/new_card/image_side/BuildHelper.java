package de.dallatia.postcard.new_card.image_side;

/**
 * Scales an image size to cover a box while keeping the aspect ratio: the side that is relatively
 * shorter is set to the box size, and the other one overhangs and is cut off where it is drawn.
 */
public class BuildHelper {
    public static ImageSize getResizedImageSize(int width, int height, int maxWidth, int maxHeight) {
        double sizeRatioImage = ((double) width) / ((double) height);
        double sizeRatioMax = ((double) maxWidth) / ((double) maxHeight);
        if (sizeRatioImage <= sizeRatioMax) {
            // Width is pinned to maxWidth and height scaled by the same factor, e.g. 300x400 into
            // 200x200 gives 200x266. A zero width or height gives infinite or NaN ratios.
            int scaledHeight = (int) (((double) height) / (((double) width) / ((double) maxWidth)));
            return new ImageSize(maxWidth, scaledHeight);
        } else {
            // Height is pinned to maxHeight, e.g. 600x200 into 300x300 has ratio 3 > 1, so
            // 900x300.
            int scaledWidth = (int) (((double) width) / (((double) height) / ((double) maxHeight)));

            return new ImageSize(scaledWidth, maxHeight);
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
