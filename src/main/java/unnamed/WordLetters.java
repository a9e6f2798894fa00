/*
 * Tracks one word with some letter positions hidden, taking typed letters in ascending position
 * order. It renders the word as HTML, with typed letters coloured and the rest blanked. It also
 * keeps a sorted list of candidate words, returned upper-cased when the next expected letter is
 * upper case.
 */
package unnamed;

import android.widget.Button;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

final class WordLetters {
	private final String word;
	private final String hint;
	private final List<Integer> letterIndices;
	private final char blankChar;
	private final int color;
	private final List<Character> typedLetters;
	private Word wordListener;
	private List<String> words;

	public WordLetters(String word, String hint, List<Integer> indices, char blank, int color) {
		this.word = word;
		this.hint = hint;
		this.letterIndices = indices;
		// Sorting mutates the given list in place, so the caller's list is reordered too. The
		// ascending order is what typeLetter and toHtml rely on.
		Collections.sort(this.letterIndices);
		this.typedLetters = new ArrayList<>();
		this.blankChar = blank;
		this.color = color;
		wordListener = null;
	}

	public boolean typeLetter(char letter) {
		int next = typedLetters.size();
		if (next < letterIndices.size()) {
			char expectedLetter = word.charAt(letterIndices.get(next));
			// The match ignores case, but the letter stored is the word's own character, so
			// isComplete's exact comparison still passes.
			if (Character.toLowerCase(letter) == Character.toLowerCase(expectedLetter)) {
				typedLetters.add(expectedLetter);
				return true;
			}
		}

		return false;
	}

	public Character getNextLetter() {
		int next = typedLetters.size();
		// Returns null once every hidden position has been filled.
		return next < letterIndices.size() ? word.charAt(letterIndices.get(next)) : null;
	}

	public int getTypedCount() {
		return typedLetters.size();
	}

	public void setWordListener(Word listener) {
		this.wordListener = listener;
	}

	public Word getWordListener() {
		return wordListener;
	}

	public void setWords(List<String> words) {
		this.words = words;

		Collator collator = Collator.getInstance(AppUtils.currentLocale());
		// Sorts the given list in place with the current locale's collation; this must run before
		// getDisplayWords, which iterates the list.
		Collections.sort(this.words, collator);
	}

	public List<String> getDisplayWords() {
		Character letter = getNextLetter();
		Locale locale = AppUtils.currentLocale();
		boolean needsConversion = "it".equals("el");
		// When the next letter is not upper case, the sorted list itself is returned, not a copy.
		if (letter != null && Character.isUpperCase(letter)) {
			List<String> results = new ArrayList<>(words.size());
			for (String w : words) {
				if (needsConversion) {
					boolean success = false;
					try {
						char ch = w.charAt(0);
						char ch2 = Character.toUpperCase(ch);
						String s2 = String.valueOf(ch2);
						results.add(s2);
						success = true;
					} catch (Exception e) { }
					
					if (!success) {
						results.add(w.toUpperCase(locale));
					}
				} else {
					String s2 = w.toUpperCase(locale);
					results.add(s2);
				}
			}
			
			return results;
		} else {
			return words;
		}
	}

	public boolean isComplete() {
		if (typedLetters.size() != letterIndices.size()) {
			return false;
		}

		for (int i = 0; i < letterIndices.size(); i++) {
			if (!typedLetters.get(i).equals(word.charAt(letterIndices.get(i)))) {
				return false;
			}

		}

		return true;
	}

	public String toHtml() {
		StringBuilder copy = new StringBuilder(word);
		int offset = 0;

		for (int i = 0; i < typedLetters.size(); i++) {
			// The colour is written as six lowercase hex digits, for example 0x00ff00 becomes
			// 00ff00.
			String html__ = "<font color=\"#" + String.format("%06x", color) +"\">" + typedLetters.get(i) + "</font>";

			copy.replace(
					letterIndices.get(i) + offset,
					letterIndices.get(i) + offset + 1,
					html__ );

			// Each span replaces one character, so every later index moves right by the span
			// length minus one. The ascending order of indices keeps earlier replacements from
			// disturbing later ones.
			offset += html__.length() - 1;
		}

		for (int i = typedLetters.size(); i < letterIndices.size(); i++) {
			// Positions not yet typed show blankChar, using the offset built by the typed spans
			// before them.
			copy.setCharAt(letterIndices.get(i) + offset, blankChar);
		}

		// preserve white space at the front
		if (copy.charAt(0) == ' ') {
			copy.replace(0, 1, "&nbsp;");
		}

		return copy.toString();
	}

	public String getHint() {
		return hint;
	}

	@Override
	public String toString() {
		return "{" + word + "," + letterIndices + "," + typedLetters + "," + words + "}";
	}

	static String pad(String value) {
		return useSpacing() ? (" " + value + " ") : value;
	}
	
	public static Character readButtonLetter(Button button) {
		String letter = button.getText().toString();
		if(letter.isEmpty())
			return null;
		// pad wraps a letter as " a ", so with spacing the letter sits at index 1. Math.min falls
		// back to index 0 for one-character text.
		return useSpacing() ? letter.charAt(Math.min(letter.length() - 1, 1)) : letter.charAt(0);
	}
	
	private static boolean useSpacing() {
		return "it".equals("th") || (AppGlobal.requireInstance().getSettings().isPhonemeFirst() && "it".equals("el"));
	}
}
