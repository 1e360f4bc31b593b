/*
 * Loads a regular and a bold TrueType font from classpath resources once into a static prototype.
 * Each caller gets its own provider holding reflective clones of those fonts. getInstance triggers
 * the load on first use and then copies, and the getters only return the copies, so callers never
 * receive the prototype's font objects.
 */
package com.valsato.beds.report.impl;

import com.aspose.pdf.Font;
import com.aspose.pdf.FontRepository;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.lang3.reflect.MethodUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FontProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(FontProvider.class);

    /**
     * Prototype whose fonts are only cloned, never handed out directly; it is set once by
     * instantiate.
     */
    private static FontProvider instance;

    private volatile Font fontBoschSansGlobal;
    private volatile Font fontBoschSansGlobalBold;

    public static FontProvider getInstance() {
        if (instance == null) {
            instantiate();
        }
        // If cloning fails, cloneFont returns null and the matching getter of the returned
        // provider yields null.
        return new FontProvider(cloneFont(instance.fontBoschSansGlobal), cloneFont(instance.fontBoschSansGlobalBold));
    }

    private FontProvider() {
    }

    private FontProvider(Font fontBoschSansGlobal, Font fontBoschSansGlobalBold) {
        this.fontBoschSansGlobal = fontBoschSansGlobal;
        this.fontBoschSansGlobalBold = fontBoschSansGlobalBold;
    }

    public Font getRegular() {
        return fontBoschSansGlobal;
    }

    public Font getBold() {
        return fontBoschSansGlobalBold;
    }

    public Font getFont(boolean isBold) {
        return isBold ? fontBoschSansGlobalBold : fontBoschSansGlobal;
    }

    private static void instantiate() {
        if (instance == null) {
            FontProvider fontProvider = new FontProvider();
            fontProvider.initFonts();
            instance = fontProvider;
        }
    }

    private static Font cloneFont(Font font) {
        try {
            // clone is invoked by reflection with forced access.
            return (Font) MethodUtils.invokeMethod(font, true, "clone");
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            LOGGER.error("Failed to clone font", e);
        }
        return null;
    }

    private void initFonts() {
        LOGGER.trace("Loading fonts ...");

        fontBoschSansGlobal = loadFont("/fonts/BoschSansGlobal-Regular.ttf");
        fontBoschSansGlobalBold = loadFont("/fonts/BoschSansGlobal-Bold.ttf");
    }

    private Font loadFont(String fontFile) {
        LOGGER.trace("Loading font {}...", fontFile);
        try (InputStream is = FontProvider.class.getResourceAsStream(fontFile)) {
            Font font = FontRepository.openFont(is, 0);
            // Embedding with subsetting puts only the glyphs the document uses into the output
            // PDF.
            font.setEmbedded(true);
            font.setSubset(true);
            return font;
        } catch (IOException e) {
            LOGGER.warn("Error loading font {}", fontFile, e);
            // A read failure leaves this font null rather than throwing.
            return null;
        }
    }

}
