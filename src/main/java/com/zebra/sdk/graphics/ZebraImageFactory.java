/*
 * Loads an image file through ImageIO and wraps it as a ZebraImageI.
 */
package com.zebra.sdk.graphics;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ZebraImageFactory {

    /**
     * Reads a PNG, JPEG, GIF or BMP image.
     */
    public static ZebraImageI getImage(String path) throws IOException {
        BufferedImage image = ImageIO.read(new File(path));
        // ImageIO.read returns null when no installed reader recognises the file.
        if (image == null) {
            throw new IOException("Unsupported image format: " + path);
        }
        return () -> image;
    }
}
