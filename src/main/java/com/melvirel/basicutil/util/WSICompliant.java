package com.melvirel.basicutil.util;

import java.util.Locale;

/**
 * This class helps to get convert a locale to a string with respective 
 * ws compliance.
 *
 */
public class WSICompliant {
    /**
     * Converts the given locale to it's string representation.
     *
     * @param locale The locale.
     *
     * @return The string
     */
    public static final String convertLocaleToString(Locale locale) {
        final String language = locale.getLanguage();
        final String country = locale.getCountry();
        final String variant = locale.getVariant();
        // Each part counts as present only if it is non-empty.
        boolean isLanguage = language.length() != 0;
        boolean isCountry = country.length() != 0;
        boolean isVariant = variant.length() != 0;
        
        StringBuilder result = new StringBuilder(language);
        // A country separator is added even when the country is empty, if language and variant
        // both exist. For example, en with variant X gives "en--X".
        if (isCountry || (isLanguage && isVariant)) {
            result.append('-').append(country);
        }
        // A variant alone, with no language or country, is dropped and the result is empty.
        if (isVariant && (isLanguage || isCountry)) {
            result.append('-').append(variant);
        }
        return result.toString();
    }
}
