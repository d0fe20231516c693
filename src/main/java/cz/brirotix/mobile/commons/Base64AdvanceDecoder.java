/*
 * Converts a data-URI style Base64 string into an Android Bitmap. SVG payloads are rasterized with
 * AndroidSVG, and every other payload goes through BitmapFactory. A parse or decode failure
 * returns null instead of throwing.
 */
package cz.brirotix.mobile.commons;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Base64;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import cz.brirotix.mobile.utils.Log;

import java.nio.charset.StandardCharsets;

public final class Base64AdvanceDecoder {

    /**
     * The branch is chosen only by whether "image/svg" appears anywhere in the input. A null input
     * throws at the contains check, because the log line before it tolerates null.
     */
    public static Bitmap getDecodedImageBase64(String base64String) {
        Bitmap bitmap = null;

        Log.d("Base64Helper", "decoding : " + base64String);
        if (base64String.contains("image/svg")) {
            // Keeps everything after the first comma. If there is no comma, indexOf gives -1, so
            // the whole string is decoded as Base64.
            base64String = base64String.substring(base64String.indexOf(",") + 1, base64String.length());

            byte[] decodedString = Base64.decode(base64String.getBytes(), Base64.DEFAULT);
            String svg = new String(decodedString, StandardCharsets.UTF_8);

            SVG svgImage;
            try {
                svgImage = SVG.getFromString(svg);

                float docWidth;
                float docHeight;

                // fall back to 500 when the SVG has no explicit size
                if (svgImage.getDocumentWidth() == -1.0f) {
                    docWidth = 500.0f;
                } else {
                    docWidth = svgImage.getDocumentWidth();
                }

                if (svgImage.getDocumentHeight() == -1.0f) {
                    docHeight = 500.0f;
                } else {
                    docHeight = svgImage.getDocumentHeight();
                }

                // Math.ceil rounds fractional document sizes up, so a 10.2-unit width becomes an
                // 11-pixel bitmap instead of being truncated to 10.
                bitmap = Bitmap.createBitmap((int) Math.ceil(docWidth), (int) Math.ceil(docHeight), Bitmap.Config.ARGB_8888);


                Canvas bmcanvas = new Canvas(bitmap);

                // Drawing goes through the canvas into the bitmap, so bitmap holds the rendered
                // image once this returns.
                svgImage.renderToCanvas(bmcanvas);
            } catch (SVGParseException e) {
                Log.e("Base64Helper", "SVG CONVERSION ERROR : " + e.toString());
                bitmap = null;
                e.printStackTrace();
            }

        } else {
            try {
                // split(",")[1] takes only the text between the first and second comma. Input with
                // no comma throws, the catch absorbs it, and bitmap stays null. decodeByteArray
                // also yields null for unrecognized image data.
                byte[] decodedString = Base64.decode(base64String.split(",")[1], Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            } catch (Exception e) {
            }
        }
        return bitmap;

    }

}
