/*
 * Wraps MIDP image creation, so a missing or unreadable image gives null and a printed stack trace
 * instead of an exception.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageLoader {
    /**
     * Loads a classpath image such as "/topUI.io". The .io files hold plain PNG bytes, and MIDP
     * recognises PNG by content rather than by extension.
     */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        }
        catch (Exception ex) {
            // The result is null on failure. Callers load only while their field is null, so a
            // failed image is tried again on their next pass.
            ex.printStackTrace();
            return null;
        }
    }
}
