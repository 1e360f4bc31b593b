package com.valsato.dart2.bosch.service.internationalization;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Message bundle read from UTF-8 properties files. A key that the bundle does not hold comes back
 * as the key itself, never as an exception: callers read the bundle in static initialisers and
 * some of them test {@code text.equals(key)} to find out whether a text exists.
 */
public class Utf8ResourceBundleFormatted {

    private static final Logger LOGGER = LoggerFactory.getLogger(Utf8ResourceBundleFormatted.class);

    /** Reads the properties files as UTF-8 and falls back to the base file, not to the JVM locale. */
    private static final ResourceBundle.Control UTF8_CONTROL = new ResourceBundle.Control() {

        @Override
        public List<String> getFormats(String baseName) {
            return ResourceBundle.Control.FORMAT_PROPERTIES;
        }

        @Override
        public Locale getFallbackLocale(String baseName, Locale locale) {
            return null;
        }

        @Override
        public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader,
                boolean reload) throws IOException {
            String resourceName = toResourceName(toBundleName(baseName, locale), "properties");
            URL url = loader.getResource(resourceName);
            if (url == null) {
                return null;
            }
            URLConnection connection = url.openConnection();
            connection.setUseCaches(!reload);
            try (InputStream in = connection.getInputStream();
                    Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return new PropertyResourceBundle(reader);
            }
        }
    };

    private final ResourceBundle bundle;

    /**
     * @param baseName fully qualified bundle name, e.g. "com.valsato.dart2.plugin.ui.Messages_Bundle"
     * @param locale the language whose file is preferred; the base file serves every key it lacks
     */
    public Utf8ResourceBundleFormatted(String baseName, Locale locale) {
        this.bundle = load(baseName, locale);
    }

    private static ResourceBundle load(String baseName, Locale locale) {
        try {
            ClassLoader loader = Utf8ResourceBundleFormatted.class.getClassLoader();
            return ResourceBundle.getBundle(baseName, locale, loader, UTF8_CONTROL);
        } catch (MissingResourceException ex) {
            // Without a bundle every text shows its key, so the program still starts.
            LOGGER.error("Message bundle '{}' for locale '{}' not found, keys are shown instead", baseName, locale, ex);
            return null;
        }
    }

    /**
     * @param key bundle key
     * @return the text for key, or key itself when the bundle holds no such text
     */
    public String getString(String key) {
        if (bundle == null || key == null || !bundle.containsKey(key)) {
            LOGGER.debug("No text found for key '{}'", key);
            return key;
        }
        return bundle.getString(key);
    }

    /**
     * @param key bundle key
     * @param html true to give the text as HTML, so that a Swing component wraps it over several
     *        lines (line breaks of the text become {@code <br>})
     * @return the text for key (or key itself when missing), as HTML if asked for
     */
    public String getString(String key, boolean html) {
        String text = getString(key);
        if (!html) {
            return text;
        }
        return "<html>" + text.replace("\n", "<br>") + "</html>";
    }
}
