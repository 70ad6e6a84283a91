package com.lenovo.leos.appstore.utils;

import android.icu.text.Transliterator;

import java.util.ArrayList;

/**
 * Splits a text into tokens: runs of Chinese characters become one PINYIN token per character
 * (its pinyin in upper case, without tones), everything else stays as LATIN or UNKNOWN text.
 */
public class HanziToPinyin {
    private static HanziToPinyin sInstance;
    private Transliterator mTransliterator;

    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        public String source;
        public String target;

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    public static synchronized HanziToPinyin getInstance() {
        if (sInstance == null) {
            sInstance = new HanziToPinyin();
        }
        return sInstance;
    }

    private HanziToPinyin() {
        try {
            mTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        } catch (Exception e) {
            mTransliterator = null;
        }
    }

    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        if (input == null) {
            return tokens;
        }
        StringBuilder run = new StringBuilder();
        int runType = Token.LATIN;
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN && mTransliterator != null) {
                flush(tokens, run, runType);
                String s = String.valueOf(c);
                tokens.add(new Token(Token.PINYIN, s, mTransliterator.transliterate(s).trim().toUpperCase()));
            } else {
                int type = c < 0x80 ? Token.LATIN : Token.UNKNOWN;
                if (run.length() > 0 && type != runType) {
                    flush(tokens, run, runType);
                }
                runType = type;
                run.append(c);
            }
        }
        flush(tokens, run, runType);
        return tokens;
    }

    private static void flush(ArrayList<Token> tokens, StringBuilder run, int type) {
        if (run.length() > 0) {
            tokens.add(new Token(type, run.toString(), run.toString()));
            run.setLength(0);
        }
    }
}
