/*
 * Replaces the fixed English words hubgear and derailleurgear inside a bike model string with the
 * bundle text for their keys in the current language. getTranslatableBikeModelMap supplies the
 * word-to-key pairs. createTranslatedBikeModel looks each key up in a bundle that is loaded once,
 * when the class loads.
 */
package com.valsato.beds.service.flashcontainer.utils;

import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper class for bike model handling.<br>
 * Some fixed words are translated to the actual language.
 */
public class BikeModelTranslationHelper {

    /** bundle for localization. */
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    /** english string for hubgear. */
    private static final String HUBGEAR = "hubgear";
    /** english string for derailleur gear. */
    private static final String DERAILLEURGEAR = "derailleurgear";

    /**
     * private constructor.
     */
    private BikeModelTranslationHelper() {

    }

    /**
     * Returns a map with all bike model expressions that have to be translated.
     * @return all possible bike model expressions
     */
    public static Map<String, String> getTranslatableBikeModelMap() {
        // Builds a new map on every call, so callers may change it without affecting later
        // lookups.
        Map<String, String> translatableMap = new HashMap<>();
        translatableMap.put(HUBGEAR, "EBikeApplication.bikeModel.hubgear");
        translatableMap.put(DERAILLEURGEAR, "EBikeApplication.bikeModel.derailleurgear");

        return translatableMap;
    }

    /**
     * Create a bike model for the presentation.
     * @param bikeModel
     *         the bike model that should be translated
     * @return the translated bike model
     */
    public static String createTranslatedBikeModel(String bikeModel) {

        String translatedBikeModel = bikeModel;

        // A null model is returned as null without touching the bundle.
        if (translatedBikeModel != null) {
            Map<String, String> translateableBikeModelMap = getTranslatableBikeModelMap();

            for (String stringToTranslate : translateableBikeModelMap.keySet()) {
                if (translatedBikeModel.contains(stringToTranslate)) {
                    String translatedString = BUNDLE.getString(translateableBikeModelMap.get(stringToTranslate));
                    // replace swaps every occurrence. For example, the model "X hubgear" becomes
                    // "X " followed by the bundle text for the hubgear key. A word that is not
                    // present causes no bundle lookup.
                    translatedBikeModel = translatedBikeModel.replace(stringToTranslate, translatedString);
                }
            }
        }

        return translatedBikeModel;
    }

}
