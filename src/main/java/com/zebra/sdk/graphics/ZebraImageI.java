package com.zebra.sdk.graphics;

import java.awt.image.BufferedImage;

/**
 * An image to be converted for a printer.
 */
public interface ZebraImageI {

    BufferedImage getBufferedImage();
}
