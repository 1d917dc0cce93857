/*
 * Lowercases text and replaces the listed Czech and Slovak accented letters with plain ones, so
 * searches match regardless of case and diacritics. A null input is returned unchanged.
 */
package cz.seltevex.sluzby.core.utils;

public class Strings {

	private static String[] inputArr = { "ě", "é", "š", "č", "ř", "ž", "ý",
			"á", "í", "é", "ú", "ů", "ď", "ť", "ň", "ó", "ä", "ĺ", "ŕ", "ô" };

	private static String[] outPutArr = { "e", "e", "s", "c", "r", "z", "y",
			"a", "i", "e", "u", "u", "d", "t", "n", "o", "a", "l", "r", "o" };

	public static String prepareForSearch(String input) {

		if (input != null) {
			input = input.toLowerCase();

			for (int i = 0; i < inputArr.length; i++) {
				// replaceAll takes a regex, but each entry is a single letter, so it matches
				// literally. For example, "říčany" becomes "ricany".
				input = input.replaceAll(inputArr[i], outPutArr[i]);
			}

		}

		return input;
	}

}
