/*
 * Adds nothing to FileProvider and serves files as content URIs under its own class name.
 */
package de.dallatia.postcard.new_card.image_side;

import android.support.v4.content.FileProvider;

public class ImageProvider extends FileProvider {
}
