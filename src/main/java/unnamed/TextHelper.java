package unnamed;

import java.util.List;

/**
 * Helpers for scanning word text character by character.
 */
class TextHelper {
    static boolean isWordChar(char ch) {
        return " /,-()[];!:°\"'".indexOf(ch) == -1;
    }

    /**
     * Removes from indices the positions covered by each entry of FeatureFlags.frenchArticles when it
     * follows a comma or slash, with one optional space in between, and returns how many were
     * removed.
     */
    static int removeSuffixPositions(List<Integer> indices, String text) {

        String value;
        int index;
        int removed = 0;

        for(int i = 0; i < FeatureFlags.frenchArticles.length; i++) {
            value = FeatureFlags.frenchArticles[i];
            // Stops two characters before the end, so a separator in the last two characters is
            // ignored.
            for(int n = 0; n < text.length() - 2; n++) {
                if(",/".indexOf(text.charAt(n)) >= 0) {
                    if(text.charAt(n + 1) == ' ') {
                        n++;
                    }
                    index = n + 1;
                    if(text.substring(index).startsWith(value) == false) {
                        continue;
                    }
                    for(; index < text.length() && index < n + 1 + value.length(); index++) {
                        final int removePos = indices.indexOf(index);
                        if(removePos >= 0) {
                            indices.remove(removePos);
                            removed++;
                        }
                    }
                    n += value.length();
                }
            }
        }

        return removed;
    }
}
