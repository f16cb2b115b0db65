/*
 * Models one postcard: an image side whose ImageLayout is picked by frame number, and a text side
 * with message, recipient address, address locale and typeface. Image storage and bitmap rendering
 * are handed to the layout, or to TextLayout for the text side, each given this card. A card
 * counts as complete when every image slot and the text, name, first address line and zip/city are
 * filled; the second address line is optional. Identity is the cardId alone, taken from the
 * creation time for new cards.
 */
package de.dallatia.postcard.new_card;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;

import de.dallatia.postcard.new_card.image_side.ImageParams;

import java.util.Locale;

import views.ImageLayout;
import views.ImageLayout1;
import views.ImageLayout2;
import views.ImageLayout3;
import views.ImageLayout4;
import views.ImageLayout5;
import views.ImageLayout6;
import views.TextLayout;

public class Postcard {

    public static final int WIDTH = 1748;
    public static final int HEIGTH = 1240;

    private String cardId = "";
    /**
     * Frame 1 matches the ImageLayout1 created below, keeping number and layout consistent from
     * the start.
     */
    private int frameNumber = 1;
    private ImageLayout imageLayout = new ImageLayout1();

    private String text = "";
    private String address_name = "";
    private String address_address1 = "";
    private String address_address2 = "";
    private String address_zip_city = "";
    private Locale address_locale = Locale.GERMANY;
    private Typeface typeface = Typeface.DEFAULT;
    private int frameColor = Color.WHITE;

    private Postcard() {

    }

    /**
     * The id is made here, so only new cards get one; imported cards keep an empty id until
     * setCardId is called.
     */
    public static Postcard newCard() {
        Postcard p = new Postcard();
        p.createCardId();
        return p;
    }

    public static Postcard importCard() {
        return new Postcard();
    }

    public void resetImages() {
        imageLayout.resetImages();
    }

    public boolean isImageSet(int imageNumber) {
        // A slot counts as set only when it has params with a non-empty image path; null params or
        // an empty path both give false.
        if(imageLayout.getImageParams(imageNumber) == null
                || TextUtils.isEmpty(imageLayout.getImageParams(imageNumber).imagePath)) {
            return false;
        }
        return true;
    }

    private boolean allImagesSet() {
        return imageLayout.allImagesSet();
    }

    private boolean isTextSet() {
        return !TextUtils.isEmpty(text);
    }

    private boolean isNameSet() {
        return !TextUtils.isEmpty(address_name);
    }

    private boolean isAddressSet() {
        return !TextUtils.isEmpty(address_address1);
    }

    private boolean isZipCitySet() {
        return !TextUtils.isEmpty(address_zip_city);
    }

    public boolean isComplete() {
        return allImagesSet()
                && isTextSet()
                && isNameSet()
                && isAddressSet()
                && isZipCitySet();
    }

    public ImageLayout getImageLayout(){
        return imageLayout;
    }
    public boolean containsImages() {
        return imageLayout.containsImages();
    }

    // GETTER AND SETTER
    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public int getFrameNumber() {
        return frameNumber;
    }

    public void setFrameNumber(int frameNumber) {
        this.frameNumber = frameNumber;
        // Each call builds a fresh layout, so image params set on the previous layout are not
        // carried over; a number outside 1 to 6, say 7, is stored while the previous layout stays
        // in place.
        switch (frameNumber) {
            case 1:
                imageLayout = new ImageLayout1();
                break;
            case 2:
                imageLayout = new ImageLayout2();
                break;
            case 3:
                imageLayout = new ImageLayout3();
                break;
            case 4:
                imageLayout = new ImageLayout4();
                break;
            case 5:
                imageLayout = new ImageLayout5();
                break;
            case 6:
                imageLayout = new ImageLayout6();
                break;
            default:
                break;
        }
        // The stored frame color is pushed onto the new layout here, because setFrameColor only
        // records the value.
        imageLayout.setBackgroundColor(frameColor);
    }

    public Bitmap getTextSide(boolean isPreview) {
        return TextLayout.getTextSide(this, isPreview);
    }

    public Bitmap getPreviewBitmap(int scale) {
        return imageLayout.getPreviewImage(this, scale);
    }

    public Bitmap getFullSizeImage(boolean isPreview) {
        return imageLayout.getFullSizeImage(this,isPreview);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAddress_name() {
        return address_name;
    }

    public void setAddress_name(String address_name) {
        this.address_name = address_name;
    }

    public String getAddress_address1() {
        return address_address1;
    }

    public void setAddress_address1(String address_address1) {
        this.address_address1 = address_address1;
    }

    public String getAddress_address2() {
        return address_address2;
    }

    public void setAddress_address2(String address_address2) {
        this.address_address2 = address_address2;
    }

    public String getAddress_zip_city() {
        return address_zip_city;
    }

    public void setAddress_zip_city(String address_zip_city) {
        this.address_zip_city = address_zip_city;
    }

    public Locale getAddress_Locale() {
        return address_locale;
    }

    public void setAddress_Locale(Locale address_locale) {
        this.address_locale = address_locale;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    private void createCardId() {
        // The id is the current time in milliseconds as a decimal string, so two cards created in
        // the same millisecond get the same id and compare equal.
        this.cardId = String.format(Locale.getDefault(),"%d",System.currentTimeMillis());
    }

    /**
     * Empty means no image at all (containsImages), in contrast to isComplete, which needs every
     * image; the second address line is checked by neither.
     */
    public boolean isEmpty() {
        return !containsImages()
                && !isNameSet()
                && !isAddressSet()
                && !isZipCitySet()
                && !isTextSet();
    }

    @Override
    public boolean equals(Object obj) {
        // Two cards with equal ids are equal whatever their content, so an edited card still
        // matches its older copy; two imported cards that were never given an id also match.
        return (obj instanceof Postcard) && ((Postcard)obj).cardId.equals(this.cardId);
    }

    public void setImageParams(int imageNumber, ImageParams params) {
        this.imageLayout.setImageParams(imageNumber,params);
    }

    public ImageParams getImageParams(int imageNumber) {
        return this.imageLayout.getImageParams(imageNumber);
    }

    public void setFrameColor(int frameColor){
        this.frameColor = frameColor;
    }

    public int getFrameColor(){
        return this.frameColor;
    }

    public String getCountry() {
        // The country name is given in the device's default language, so Locale.GERMANY yields
        // "Germany" on an English device and "Deutschland" on a German one.
        return this.address_locale.getDisplayCountry();
    }
}
