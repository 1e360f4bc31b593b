/*
 * Renders classpath PNG images at a given scale into temporary files and remembers each file per
 * resource path and scale, so later requests reopen the file instead of redrawing. The
 * stream-returning loadImage does the lookup and rendering. The callback variant wraps it, closes
 * the stream after the callback and logs IOException instead of throwing. reduceImage does the
 * drawing and can be overridden.
 */
package com.valsato.beds.report.impl;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads resource images, scales them and caches the result in temporary files.
 */
public class ImageLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(ImageLoader.class);
    private static final String IMAGE_SUFFIX = "png";

    /**
     * Maps keys such as "/img/logo.png;0.5" to absolute temp file paths.
     */
    private Map<String, String> imagePathMap = new HashMap<>();

    public void loadImage(Class contextClass, String imageResourcePath, double scaling,
                          Consumer<InputStream> action) {
        try (InputStream inputStream = loadImage(contextClass, imageResourcePath, scaling)) {
            action.accept(inputStream);
        } catch (IOException e) {
            LOGGER.error("Failed to load image from resource '{}', scaling {}",
                    imageResourcePath, scaling, e);
        }
    }

    public InputStream loadImage(Class contextClass, String imageResourcePath, double scaling) throws IOException {
        // The scaling is part of the key, so 0.5 and 0.25 of the same resource get separate files.
        String imageKey = imageResourcePath + ";" + scaling;
        String imagePath = imagePathMap.get(imageKey);

        File image = null;
        if (imagePath != null) {
            image = new File(imagePath);
            // A cached file that was deleted in the meantime counts as a miss and is rendered
            // again into a new temp file.
            if (!image.exists()) {
                image = null;
            }
        }
        if (image == null) {
            image = File.createTempFile("resource_", ".image");
            // Temp files are removed when the JVM exits.
            image.deleteOnExit();

            // Only paths ending in png, in any case, are rendered; for other paths the temp file
            // stays as created, empty, and is still cached and returned.
            if (StringUtils.endsWithIgnoreCase(imageResourcePath, ImageLoader.IMAGE_SUFFIX)) {
                reduceImage(contextClass, imageResourcePath, scaling, image);
            } else {
                LOGGER.debug("Ignoring reduceImage {} for image candidate, because its no valid supported file!", imageResourcePath);
            }

            imagePathMap.put(imageKey, image.getAbsolutePath());
        }
        return new FileInputStream(image);
    }

    protected void reduceImage(Class contextClass, String fileName, double scaling, File file) throws IOException {
        try (InputStream imgStream = contextClass.getResourceAsStream(fileName)) {
            BufferedImage origin = ImageIO.read(imgStream);

            // Sizes are truncated: a 101 by 51 image at 0.5 gives 50.5 and 25.5, so 50 by 25.
            int width = (int) (scaling * origin.getWidth());
            int height = (int) (scaling * origin.getHeight());

            BufferedImage smallImage = new BufferedImage(width, height,
                    origin.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : origin.getType());
            Graphics2D graphic = smallImage.createGraphics();

            graphic.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            graphic.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            graphic.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            // The same scale is applied when drawing, so the drawn origin matches the reduced
            // canvas up to the truncation above.
            AffineTransform affineTransform = AffineTransform.getScaleInstance(scaling, scaling);

            graphic.drawRenderedImage(origin, affineTransform);

            graphic.dispose();

            ImageIO.write(smallImage, IMAGE_SUFFIX, file);
        }
    }
}
