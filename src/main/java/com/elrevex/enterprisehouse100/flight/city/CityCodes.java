package com.elrevex.enterprisehouse100.flight.city;

import android.icu.text.Transliterator;

public class CityCodes {
    private static Transliterator latin;

    /** Chinese characters in their pinyin without tones or spaces: "张" gives "zhang". */
    public static String toPinyin(String text) {
        if (latin == null) {
            latin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return latin.transliterate(text).replace(" ", "");
    }
}
