package com.valsato.dart2.bosch.service.internationalization;

import java.util.Locale;

/**
 * Creates the message bundles of the program. The default bundle is the program's message bundle
 * in the GUI language.
 */
public final class ResourceBundleFactory {

    /** The program's message bundle (UTF-8 properties, English base file). */
    static final String DEFAULT_BUNDLE_NAME = "com.valsato.dart2.plugin.ui.Messages_Bundle";

    private ResourceBundleFactory() {
    }

    /**
     * @return the program's message bundle in the GUI language
     */
    public static Utf8ResourceBundleFormatted newDefaultResourceBundle() {
        return newDefaultResourceBundle(I18NUtil.getLocale());
    }

    /**
     * @param locale language of the texts, e.g. English for texts sent to a server
     * @return the program's message bundle in that language
     */
    public static Utf8ResourceBundleFormatted newDefaultResourceBundle(Locale locale) {
        return newResourceBundle(DEFAULT_BUNDLE_NAME, locale);
    }

    /**
     * @param baseName fully qualified bundle name
     * @param locale language of the texts
     * @return the bundle; keys it lacks come back as the key itself
     */
    public static Utf8ResourceBundleFormatted newResourceBundle(String baseName, Locale locale) {
        return new Utf8ResourceBundleFormatted(baseName, locale);
    }
}
