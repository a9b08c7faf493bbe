// Stand-in for ZHConverter (com.spreada.utils.chinese, not served): simplified/traditional Chinese conversion, handed on to ICU's transliterators.
package com.spreada.utils.chinese;

import android.icu.text.Transliterator;

public class ZHConverter {
    public static final int TRADITIONAL = 0;
    public static final int SIMPLIFIED = 1;

    private static final ZHConverter[] CONVERTERS = new ZHConverter[2];

    private final Transliterator transliterator;

    private ZHConverter(int converterType) {
        transliterator = Transliterator.getInstance(converterType == TRADITIONAL ? "Hans-Hant" : "Hant-Hans");
    }

    /** TRADITIONAL converts into traditional characters, SIMPLIFIED into simplified ones. */
    public static synchronized ZHConverter getInstance(int converterType) {
        if (converterType != TRADITIONAL && converterType != SIMPLIFIED) {
            throw new IllegalArgumentException("converterType must be TRADITIONAL or SIMPLIFIED");
        }
        if (CONVERTERS[converterType] == null) {
            CONVERTERS[converterType] = new ZHConverter(converterType);
        }
        return CONVERTERS[converterType];
    }

    public static String convert(String text, int converterType) {
        return getInstance(converterType).convert(text);
    }

    public String convert(String text) {
        return text == null ? null : transliterator.transliterate(text);
    }
}
