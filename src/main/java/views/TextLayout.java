/*
 * Renders the back of a postcard into a bitmap of Postcard.WIDTH by Postcard.HEIGTH pixels. The
 * single static method paints the template asset and clears two fixed regions. It then wraps the
 * message into the left half and stacks the recipient lines upward from a fixed baseline on the
 * right. All positions and text sizes are absolute pixel values for this bitmap.
 */
package views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import de.dallatia.postcard.PostcardApp;
import de.dallatia.postcard.new_card.Postcard;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TextLayout {

    /**
     * Inset of the message text from the top left corner; twice this value is also taken off the
     * wrap width.
     */
    private static int borderWidthX = 45;
    private static int borderWidthY = 45;

    public static Bitmap getTextSide(Postcard currentPostcard, boolean isAbroadMail) {
        Bitmap bitmap = Bitmap.createBitmap(Postcard.WIDTH, Postcard.HEIGTH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The red fill remains as the whole background if the asset cannot be opened, since the
        // IOException is caught and the bitmap is returned anyway.
        canvas.drawColor(Color.RED);

        try (InputStream template = PostcardApp.getInstance().getAssets().open("card_backside_template.jpg")) {
            Drawable drawable = Drawable.createFromStream(template, null);
            // The template is stretched to the full bitmap, whatever its own size.
            drawable.setBounds(0, 0, Postcard.WIDTH, Postcard.HEIGTH);
            drawable.draw(canvas);
            Paint whitePaint = new Paint();
            whitePaint.setColor(Color.WHITE);
            //Blank out the abroad mark area unless the mail goes to a non-German country
            if (!isAbroadMail || currentPostcard.getAddress_Locale().getDisplayCountry().equals(Locale.GERMANY.getDisplayCountry())) {
                canvas.drawRect(930, 200, 1370, 480, whitePaint);
            }
            // This rectangle is cleared on every card, regardless of destination.
            canvas.drawRect(930, 540, 1670, 900, whitePaint);

            //Text
            String text = currentPostcard.getText();
            TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(46.5f);
            textPaint.setTypeface(currentPostcard.getTypeface());
            // The wrap width is half the bitmap minus both side insets, so the message stays in
            // the left half; no limit is set on the number of lines.
            int maxWidth = canvas.getWidth() / 2 - 2 * borderWidthX;
            StaticLayout sl = new StaticLayout(text, textPaint, maxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            canvas.save();
            canvas.translate(borderWidthX, borderWidthY);
            sl.draw(canvas);
            canvas.restore();


            //Address
            TextPaint addressAndZipPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
            TextPaint countryPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
            addressAndZipPaint.setTextSize(42);
            countryPaint.setTextSize(42);
            countryPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            // The four address parts are joined only to test whether any of them has text. The
            // country is not part of this test, so a country on its own is not drawn.
            String addressText = "";
            addressText += currentPostcard.getAddress_name();
            addressText += currentPostcard.getAddress_address1();
            addressText += currentPostcard.getAddress_address2();
            addressText += currentPostcard.getAddress_zip_city();
            if (!TextUtils.isEmpty(addressText)) {
                List<StaticLayout> staticLayouts = new ArrayList<>();
                // Layouts are collected bottom line first: country, zip and city, address2,
                // address1, name. Empty parts are skipped, so no blank line appears.
                if (!TextUtils.isEmpty(currentPostcard.getCountry())){
                    // Address lines wrap 20 pixels narrower than the message.
                    StaticLayout layoutCountry = new StaticLayout(currentPostcard.getCountry(), countryPaint, maxWidth - 20, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                    staticLayouts.add(layoutCountry);
                }

                if (!TextUtils.isEmpty(currentPostcard.getAddress_zip_city())) {
                    StaticLayout layoutZipCity = new StaticLayout(currentPostcard.getAddress_zip_city(), addressAndZipPaint, maxWidth - 20, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                    staticLayouts.add(layoutZipCity);
                }

                if (!TextUtils.isEmpty(currentPostcard.getAddress_address2())) {
                    StaticLayout layoutStreet2 = new StaticLayout(currentPostcard.getAddress_address2(), addressAndZipPaint, maxWidth - 20, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                    staticLayouts.add(layoutStreet2);
                }

                if (!TextUtils.isEmpty(currentPostcard.getAddress_address1())) {
                    StaticLayout layoutStreet1 = new StaticLayout(currentPostcard.getAddress_address1(), addressAndZipPaint, maxWidth - 20, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                    staticLayouts.add(layoutStreet1);
                }

                if (!TextUtils.isEmpty(currentPostcard.getAddress_name())) {
                    StaticLayout layoutTo = new StaticLayout(currentPostcard.getAddress_name(), addressAndZipPaint, maxWidth - 20, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                    staticLayouts.add(layoutTo);
                }


                // Lines are stacked upwards from the bottom of the address field
                for (int i = staticLayouts.size()-1; i >= 0; i--) {
                    canvas.save();
                    int yPos = 0;
                    for (int j = 0; j < i+1; j++) {
                        yPos += staticLayouts.get(j).getHeight();
                    }
                    canvas.translate(980, 1070 - i*20 - yPos);
                    staticLayouts.get(i).draw(canvas);
                    canvas.restore();
                }
            }

        } catch (IOException e) {
            // Any drawing after the failing step is skipped; the returned bitmap holds whatever
            // was drawn before it.
            e.printStackTrace();
        }
        return bitmap;
    }
}
