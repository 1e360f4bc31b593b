package com.valsato.ebike.gui.tabSettings;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOException;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.sanselan.ImageInfo;
import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.Sanselan;

/**
 * Reads JPEG files for the logo, including CMYK ones that ImageIO alone refuses: their raster is read
 * as it is and turned into RGB.
 */
final class JpegReader {

    private JpegReader() {
    }

    static BufferedImage readImage(File file) throws IOException, ImageReadException {
        try {
            BufferedImage image = ImageIO.read(file);
            if (image != null) {
                return image;
            }
        } catch (IIOException ex) {
            // unsupported colour space, handled below
        }
        ImageInfo info = Sanselan.getImageInfo(file);
        if (info.getColorType() != ImageInfo.COLOR_TYPE_CMYK) {
            throw new IOException("Unsupported JPEG: " + file);
        }
        Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("JPEG");
        ImageReader reader = readers.next();
        try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
            reader.setInput(in);
            return cmykToRgb(reader.readRaster(0, null));
        } finally {
            reader.dispose();
        }
    }

    private static BufferedImage cmykToRgb(Raster raster) {
        int w = raster.getWidth();
        int h = raster.getHeight();
        BufferedImage rgb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] p = new int[4];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                raster.getPixel(x, y, p);
                // Adobe JPEGs store CMYK inverted: 255 means no ink.
                int k = p[3];
                int r = p[0] * k / 255;
                int g = p[1] * k / 255;
                int b = p[2] * k / 255;
                rgb.setRGB(x, y, (r << 16) | (g << 8) | b);
            }
        }
        return rgb;
    }
}
