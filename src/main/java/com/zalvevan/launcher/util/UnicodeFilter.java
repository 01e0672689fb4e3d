/*
 * Turns text into a plain, mostly Latin form for matching. Each character is decomposed with NFKD,
 * its combining accent marks are dropped, and a fixed table swaps ligatures, stroked letters and
 * Greek letters for Latin or uppercase forms. Characters are handled one at a time, so output
 * length can differ from input; for example, one ligature becomes two letters.
 */
package com.zalvevan.launcher.util;

import java.text.Normalizer;
import java.util.regex.Pattern;

public class UnicodeFilter {

    /**
     * Matches any character in the Combining Diacritical Marks block, which holds the accents that
     * NFKD splits off.
     */
    private static final Pattern DIACRITICS_PATTERN = Pattern.compile("\\p{InCombiningDiacriticalMarks}");

    public static String filter(String text) {
        StringBuilder newText = new StringBuilder();
        // A null text throws here, and an empty one returns an empty string.
        int textLength = text.length();
        for (int i = 0; i < textLength; i++) {
            String newSingleChar = String.valueOf(text.charAt(i));
            // NFKD splits a precomposed letter into its base plus marks, so é becomes e followed
            // by a combining acute, and the next step leaves only e.
            newSingleChar = Normalizer.normalize(newSingleChar, Normalizer.Form.NFKD);
            newSingleChar = DIACRITICS_PATTERN.matcher(newSingleChar).replaceAll("");
            // Lowercase Greek letters map to the same Latin or uppercase forms as their capitals,
            // so upper and lower case Greek end up alike.
            newSingleChar = newSingleChar
                    // Latin ligatures
                    .replace("\u0152", "OE")
                    .replace("\u0153", "oe")
                    // Special symbols
                    .replace("\u0141", "L")
                    .replace("\u0142", "l")
                    .replace("\u0110", "Dj")
                    .replace("\u0111", "dj")
                    // Greek
                    .replace("\u0391", "A").replace("\u0392", "B").replace("\u0395", "E").replace("\u0396", "Z").replace("\u0397", "H")
                    .replace("\u0399", "I").replace("\u039a", "K").replace("\u039c", "M").replace("\u039d", "N").replace("\u039f", "O")
                    .replace("\u03a1", "P").replace("\u03a4", "T").replace("\u03a5", "Y").replace("\u03a7", "X")
                    .replace("\u03b1", "A").replace("\u03b2", "B").replace("\u03b3", "\u0393").replace("\u03b4", "\u0394").replace("\u03b5", "E")
                    .replace("\u03b6", "Z").replace("\u03b7", "H").replace("\u03b8", "\u0398").replace("\u03b9", "I").replace("\u03ba", "K")
                    .replace("\u03bb", "\u039b").replace("\u03bc", "M").replace("\u03bd", "N").replace("\u03be", "\u039e").replace("\u03bf", "O")
                    .replace("\u03c0", "\u03a0").replace("\u03c1", "P").replace("\u03c3", "\u03a3").replace("\u03c4", "T").replace("\u03c5", "Y")
                    .replace("\u03c6", "\u03a6").replace("\u03c7", "X").replace("\u03c8", "\u03a8").replace("\u03c9", "\u03a9").replace("\u03c2", "\u03a3");
            newText.append(newSingleChar);
        }
        return newText.toString();
    }

}
