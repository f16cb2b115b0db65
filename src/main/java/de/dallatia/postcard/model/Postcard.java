package de.dallatia.postcard.model;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.util.Locale;

import views.ImageLayout;
import views.ImageLayout1;
import views.ImageLayout2;
import views.ImageLayout3;
import views.ImageLayout4;
import views.ImageLayout5;
import views.ImageLayout6;
import views.TextLayout;

/**
 * Holds all data for a Postcard. this is the model object for the preview, and the OnlineOrder
 *
 */
@SuppressWarnings("WeakerAccess")
public class Postcard {

    // ##### Basic Data #####
    private String cardId = "";
    /**
     * Frame 1 matches the default ImageLayout1 below. Keep the two in step.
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

    /**
     * Cards are created through newCard or importCard, so a fresh card always gets an id while an
     * imported one keeps an empty id until setCardId.
     */
    private Postcard() {
    }

    /**
     * Creates a new Postcard
     *
     * @return A fresh new Postcard
     */
    public static Postcard newCard() {
        Postcard postcard = new Postcard();
        postcard.createCardId();
        return postcard;
    }


    /**
     * Import Card from Database.
     *
     * @return Imported Card
     */
    public static Postcard importCard() {
        // No id is created here; the caller is expected to set the stored id with setCardId.
        return new Postcard();
    }

    /**
     * Creates the Timestamp as string as cardId
     */
    private void createCardId() {
        // Millisecond timestamp. Two cards created within the same millisecond get the same id,
        // and the cart then treats them as one card.
        cardId = String.format("%d", System.currentTimeMillis());
    }

    public void resetImages() {
        imageLayout.resetImages();
    }

    // ##### Data Validation ####

    /**
     * Checks if all images are set
     *
     * @return true: all set, otherwise false
     */
    private boolean allImagesSet() {
        return imageLayout.allImagesSet();
    }

    /**
     * Checks if the text is set
     *
     * @return true: text set, otherwise false
     */
    private boolean isTextSet() {
        return !TextUtils.isEmpty(text);
    }

    /**
     * Checks if the name is set
     *
     * @return true: name set, otherwise false
     */
    private boolean isNameSet() {
        return !TextUtils.isEmpty(address_name);
    }

    /**
     * Checks if the address is set
     *
     * @return true: address is set, otherwise false
     */
    private boolean isAddressSet() {
        return !TextUtils.isEmpty(address_address1);
    }

    /**
     * Checks if the zip and city is set.
     *
     * @return true: zip or city is set, otherwise false
     */
    private boolean isZipCitySet() {
        return !TextUtils.isEmpty(address_zip_city);
    }

    /**
     * Checks if all required data is set
     *
     * @return true: card contains all necessary data, otherwise false
     */
    public boolean isComplete() {
        // Address2 and the locale are optional and are not part of the completeness check.
        return allImagesSet() && isTextSet() && isNameSet() && isAddressSet() && isZipCitySet();
    }

    /**
     * Checks if the card is empty.
     *
     * @return True: card is empty
     */
    public boolean isEmpty() {
        // containsImages needs only one image, unlike isComplete, which needs all images.
        return !containsImages() && !isNameSet() && !isAddressSet() && !isZipCitySet() && !isTextSet();
    }

    //#### Basic Data Getter & Setter ####

    /**
     * Get ImageLayout object
     *
     * @return Current ImageLayout
     */
    public ImageLayout getImageLayout() {
        return imageLayout;
    }

    /**
     * Check if Images are loaded
     *
     * @return True: At least one image is loaded, otherwise false
     */
    public boolean containsImages() {
        return imageLayout.containsImages();
    }

    /**
     * Getter CardId
     *
     * @return CardId
     */
    public String getCardId() {
        return cardId;
    }

    /**
     * Setter for CardId
     *
     * @param cardId CardId
     */
    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    /**
     * Getter Frame Nr
     *
     * @return FrameNr
     */
    public int getFrameNumber() {
        return frameNumber;
    }

    /**
     * Setter Framenr
     *
     * @param newFrameNumber FrameNr
     */
    public void setFrameNumber(int newFrameNumber) {
        frameNumber = newFrameNumber;
        // Each switch replaces the layout, so images and their matrix values set on the previous
        // layout are discarded. Numbers outside 1 to 6 keep the old layout while frameNumber still
        // changes.
        switch (newFrameNumber) {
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
        }
        // The new layout starts without the card's frame colour, so it is applied again here.
        imageLayout.setBackgroundColor(frameColor);
    }

    /**
     * Setter OriginalImagePath
     *
     * @param index   Imagenumber
     * @param newPath Path
     */
    public void setOriginalImagePath(int index, String newPath) {
        imageLayout.setOriginalImagePath(index, newPath);
    }

    /**
     * Getter OriginalImagePath
     * @param index ImageNr
     * @return ImagePath
     */
    public String getOriginalImagePath(int index) {
        return imageLayout.getOriginalImagePath(index);
    }

    /**
     * Getter textSide as bitmap
     * @param withExpressLogo Includes ExpressLogo in the Texts side
     * @return Text Side as bitmap
     */
    public Bitmap getTextSide(boolean withExpressLogo) {
        return TextLayout.getTextSide(this, withExpressLogo);
    }


    /**
     * Getter for a downscaled Image
     * @param scaleDown Divide by this number
     * @return Downscaled full size Image
     */
    public Bitmap getPreviewBitmap(int scaleDown) {
        return imageLayout.getPreviewImage(this, scaleDown);
    }

    /**
     * Getter for Fullsize Image
     * @param preview Image is rendered as preview if true
     * @return Fullsize Image
     */
    public Bitmap getFullSizeImage(boolean preview) {
        return imageLayout.getFullSizeImage(this, preview);
    }

    /**
     * Getter for Text
     */
    public String getText() {
        return text;
    }

    /**
     * Setter for Text
     * @param newText Text
     */
    public void setText(String newText) {
        text = newText;
    }

    /**
     * Getter Name
     * @return Name
     */
    public String getAddress_name() {
        return address_name;
    }

    /**
     * Setter Name
     * @param newName Name
     */
    public void setAddress_name(String newName) {
        address_name = newName;
    }

    /**
     * Getter Address1
     * @return Address1
     */
    public String getAddress_address1() {
        return address_address1;
    }

    /**
     * Setter Address1
     * @param newAddress1 Address1
     */
    public void setAddress_address1(String newAddress1) {
        address_address1 = newAddress1;
    }

    /**
     * Getter Address2
     * @return Address2
     */
    public String getAddress_address2() {
        return address_address2;
    }

    /**
     * Setter Address2
     * @param newAddress2 Address2
     */
    public void setAddress_address2(String newAddress2) {
        address_address2 = newAddress2;
    }

    /**
     * Getter Zip_City
     * @return Zip_City
     */
    public String getAddress_zip_city() {
        return address_zip_city;
    }

    /**
     * Setter Zip_City
     * @param newZipCity Zip_City
     */
    public void setAddress_zip_city(String newZipCity) {
        address_zip_city = newZipCity;
    }

    /**
     * Getter Locale
     * @return Locale
     */
    public Locale getAddress_Locale() {
        return address_locale;
    }

    /**
     * Setter Locale
     * @param newLocale Locale
     */
    public void setAddress_Locale(Locale newLocale) {
        address_locale = newLocale;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    /**
     * Null is not rejected here; a null typeface is passed through to rendering.
     */
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }


    // ##### Universally Image Setter/Getter
    public void setImageMatrixValues(int itemNumber, float rotation, float scale, float translationX, float translationY) {
        imageLayout.setImageMatrixValues(itemNumber, rotation, scale, translationX, translationY);
    }

    public float getImageRotation(int itemNumber) {
        return imageLayout.getImageRotation(itemNumber);
    }

    public float getImageScale(int itemNumber) {
        return imageLayout.getImageScale(itemNumber);
    }

    public float getImageTranslationX(int itemNumber) {
        return imageLayout.getImageTranslationX(itemNumber);
    }

    public float getImageTranslationY(int itemNumber) {
        return imageLayout.getImageTranslationY(itemNumber);
    }

    /**
     * Only the stored value changes here. The current layout gets the colour only on the next
     * setFrameNumber.
     */
    public void setFrameColor(int frameColor) {
        this.frameColor = frameColor;
    }

    public int getFrameColor() {
        return frameColor;
    }

    /**
     * Uses the device's default locale for the language of the country name.
     */
    public String getCountry() {
        return address_locale.getDisplayCountry();
    }
}
