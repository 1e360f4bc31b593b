package com.valsato.dart2.bosch.service.internationalization;

import com.valsato.beds.settings.SettingsProxy;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Languages of the program: the GUI language (a global setting, read once per run; a change takes
 * effect at the next start) and the languages a cycle computer (BUI) display offers.
 */
public final class I18NUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(I18NUtil.class);

    public static final Locale KOREAN_LOCALE = Locale.KOREAN;

    /** Global setting holding the ISO 639-1 code of the GUI language, e.g. "de". */
    static final String LANGUAGE_SETTING_KEY = "language";

    /**
     * GUI languages in the order of the language combo box. getLocale returns these very
     * instances, so callers may compare them by identity.
     */
    private static final List<Locale> GUI_LOCALES = Arrays.asList(Locale.ENGLISH, Locale.GERMAN, Locale.FRENCH,
            Locale.ITALIAN, new Locale("es"), new Locale("nl"), new Locale("da"), new Locale("sv"),
            new Locale("pl"), new Locale("cs"), Locale.CHINESE, Locale.JAPANESE, KOREAN_LOCALE);

    /**
     * Languages of the BUI displays, in the order the configuration combo box relies on: the first
     * six on every display, then those that older Intuvia firmware lacks (Danish, Swedish,
     * Norwegian, Japanese); the 3xx displays offer all but the last.
     */
    private static final List<Locale> BUI_LOCALES = Arrays.asList(Locale.GERMAN, Locale.ENGLISH, Locale.FRENCH,
            new Locale("es"), Locale.ITALIAN, new Locale("nl"), new Locale("da"), new Locale("sv"),
            new Locale("no"), Locale.JAPANESE);

    private static volatile Locale locale;

    private I18NUtil() {
    }

    /**
     * @return the GUI language from the settings; English while the settings cannot be read
     */
    public static Locale getLocale() {
        Locale current = locale;
        if (current == null) {
            try {
                String code = SettingsProxy.getInstance().getGlobalSettings().getProperty(LANGUAGE_SETTING_KEY);
                current = findGuiLocaleByCode(code);
                // Kept for the run only once the settings were read: a change needs a restart.
                locale = current;
            } catch (ConfigurationNotFoundException | RuntimeException ex) {
                LOGGER.warn("GUI language setting not readable, using English: {}", ex.getMessage());
                current = Locale.ENGLISH;
            }
        }
        return current;
    }

    /**
     * @return the display names of the GUI languages, each in its own language
     */
    public static String[] getLanguages() {
        return GUI_LOCALES.stream().map(I18NUtil::nativeName).toArray(String[]::new);
    }

    /**
     * @return the index of the current GUI language in {@link #getLanguages()}
     */
    public static int getDefaultGuiLanguageIndex() {
        return GUI_LOCALES.indexOf(getLocale());
    }

    /**
     * @param displayName a name of {@link #getLanguages()}
     * @return true if it differs from the language stored in the settings
     * @throws ConfigurationNotFoundException if the global settings are missing
     */
    public static boolean checkLanguageSettingNeedsUpdate(String displayName) throws ConfigurationNotFoundException {
        String stored = SettingsProxy.getInstance().getGlobalSettings().getProperty(LANGUAGE_SETTING_KEY);
        return findGuiLocaleByCode(stored) != findGuiLocaleByName(displayName);
    }

    /**
     * Stores the GUI language; the program shows it from the next start on.
     *
     * @param displayName a name of {@link #getLanguages()}
     * @throws ConfigurationNotFoundException if the global settings are missing
     */
    public static void writeLocaleSetting(String displayName) throws ConfigurationNotFoundException {
        SettingsProxy.getInstance().getGlobalSettings().setProperty(LANGUAGE_SETTING_KEY,
                findGuiLocaleByName(displayName).getLanguage());
    }

    /**
     * @param languageCode ISO 639-1 or 639-2 code, e.g. "de" or "deu" (case ignored)
     * @return true if it names the language of the GUI
     */
    public static boolean isSelectedGuiLanguage(String languageCode) {
        return isLanguageCodeEqualLocale(languageCode, getLocale());
    }

    /**
     * @param languageCode ISO 639-1 or 639-2 code, e.g. "en" or "eng" (case ignored)
     * @param other the locale to compare with
     * @return true if the code names the language of the locale
     */
    public static boolean isLanguageCodeEqualLocale(String languageCode, Locale other) {
        return languageCode != null
                && (languageCode.equalsIgnoreCase(other.getLanguage())
                        || languageCode.equalsIgnoreCase(other.getISO3Language()));
    }

    /**
     * @return the display names (in the GUI language) of the BUI languages
     */
    public static List<String> getBuiLanguages() {
        List<String> names = new ArrayList<>();
        for (Locale buiLocale : BUI_LOCALES) {
            names.add(buiLocale.getDisplayLanguage(getLocale()));
        }
        return names;
    }

    /**
     * @param isoName language code as a BUI reports it, e.g. "de" or "deu"
     * @return its display name in the GUI language (an unknown code comes back as it is)
     */
    public static String convIso2DisplayName(String isoName) {
        if (StringUtils.isBlank(isoName)) {
            return isoName;
        }
        for (Locale buiLocale : BUI_LOCALES) {
            if (isLanguageCodeEqualLocale(isoName.trim(), buiLocale)) {
                return buiLocale.getDisplayLanguage(getLocale());
            }
        }
        return new Locale(isoName.trim()).getDisplayLanguage(getLocale());
    }

    /**
     * @param displayName a name of {@link #getBuiLanguages()}
     * @return its ISO 639-1 code, e.g. "de"; null for an unknown name
     */
    public static String convDisplay2IsoName(String displayName) {
        for (Locale buiLocale : BUI_LOCALES) {
            if (buiLocale.getDisplayLanguage(getLocale()).equals(displayName)) {
                return buiLocale.getLanguage();
            }
        }
        return null;
    }

    private static Locale findGuiLocaleByCode(String code) {
        for (Locale guiLocale : GUI_LOCALES) {
            if (isLanguageCodeEqualLocale(code, guiLocale)) {
                return guiLocale;
            }
        }
        return Locale.ENGLISH;
    }

    private static Locale findGuiLocaleByName(String displayName) {
        for (Locale guiLocale : GUI_LOCALES) {
            if (nativeName(guiLocale).equals(displayName)) {
                return guiLocale;
            }
        }
        return Locale.ENGLISH;
    }

    private static String nativeName(Locale guiLocale) {
        return StringUtils.capitalize(guiLocale.getDisplayLanguage(guiLocale));
    }
}
