package de.dallatia.postcard.model;

/**
 * Helper class to resize an image.
 *
 */
public class BuildHelper {

    /**
     * Helper class for the image size.
     */
    public static class ImageSize {
        public int x;
        public int y;

        public ImageSize(int xval, int yval) {
            x =xval;
            y =yval;
        }
    }

    /**
     * Calculates the size of an image scaled to the given ImageView bounds.
     * @param image_width Image Width
     * @param image_height Image Height
     * @param imageview_width ImageView Width
     * @param imageview_height ImageView Height
     * @return Resized ImageSize.
     */
    public static ImageSize getResizedImageSize(int image_width, int image_height, int imageview_width, int imageview_height) {
        // Ratios compare shapes. A zero height gives Infinity or NaN rather than throwing.
        double img_factor = (double) image_width / image_height;
        double iv_factor = (double) imageview_width / imageview_height;
        ImageSize bg_image_size;
        // The image is relatively taller than the view, so it fills the view width and its height
        // is scaled. Example: a 1000x2000 image in a 500x500 view gives 500x1000.
        if (img_factor <= iv_factor) {
            double scale_factor = (double) image_width / imageview_width;
            // The cast truncates, so the derived side can be up to one pixel short.
            bg_image_size = new ImageSize(imageview_width, (int) (image_height / scale_factor));
        } else {
            double scale_factor = (double) image_height / imageview_height;
            bg_image_size = new ImageSize((int) (image_width / scale_factor), imageview_height);
        }
        return bg_image_size;
    }
}
