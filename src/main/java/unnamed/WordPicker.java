/*
 * Picks a word from the repository's notification candidates, preferring words with the lowest
 * pick count. pickWord starts a PickTask that reads the language code and difficulty from
 * settings, loads candidate pairs of word and level, and asks a WeightedSelector to choose one.
 * Choosing also raises the chosen word's count. The picked pair goes to the listener only if the
 * listener is still reachable. WeightedSelector packs each count with its word id into one long,
 * keeps the longs sorted ascending, and serializes them as a semicolon-separated string.
 */
package unnamed;

import android.content.Context;
import android.util.Pair;
import android.util.SparseIntArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

@SuppressWarnings("WeakerAccess")
public class WordPicker {
    public interface PickListener {
        void onWordPicked(Word chosen, int level);
        void onException(Exception exception);
        Context getContext();
    }
    public static void pickWord(PickListener listener, WordPicker.WeightedSelector history) {
        new PickTask(listener).execute(history);
    }
    @SuppressWarnings("WeakerAccess")
    static class PickTask extends BackgroundTask<WordPicker.WeightedSelector, Integer,
            Pair<Word, Integer>> {
        /**
         * Held weakly so a pending task does not keep the listener alive. Results and failures are
         * dropped once it has been collected.
         */
        private final WeakReference<PickListener> listenerRef;
        public PickTask(PickListener listener) {
            listenerRef = new WeakReference<>(listener);
        }
        public Pair<Word, Integer> selectWord(WeightedSelector ... params) {
            String langCode = AppGlobal.requireInstance().getSettings().getLangCode();
            int langId = AppGlobal.requireInstance().getSettings().getDifficulty();
            // Throws before the repository is acquired, so this failure leaves nothing to release.
            if (langCode == null || langCode.isEmpty())
                throw new RuntimeException("Invalid user langcode");

            WordRepository wordRepo = WordRepository.getInstance(listenerRef.get().getContext());
            wordRepo.acquire();

            List<Pair<Word, Integer>> wordsForLevels = wordRepo.getNotifications(langCode, "it", langId);
            publishProgress(50);
            // An empty candidate list releases the repository and returns null. deliverResult
            // skips null, so the listener hears nothing.
            if (wordsForLevels == null || wordsForLevels.size() == 0) {
                wordRepo.release();
                return null;
            }

            // select updates the passed selector's counts in place, on the background thread.
            final Pair<Word, Integer> chosen = params[0].select(wordsForLevels);
            wordRepo.release();
            publishProgress(100);
            return chosen;
        }

        @Override
        public Pair<Word, Integer> doInBackground(WeightedSelector... params) {
            return selectWord(params);
        }

        /**
         * Progress is not forwarded, because PickListener has no progress callback.
         */
        public void reportProgress(Integer... values) {
            super.onProgressUpdate(values);
        }

        public void deliverResult(Pair<Word, Integer> result) {
            super.onPostExecute(result);
            if(listenerRef.get() != null && result != null) {
                listenerRef.get().onWordPicked(result.first, result.second);
            }
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            reportProgress(values);
        }

        @Override
        public void onPostExecute(Pair<Word, Integer> result) {
            deliverResult(result);
        }

        @Override
        public void onFailure(Exception exception) {
            super.onFailure(exception);
            if(listenerRef.get() != null) {
                listenerRef.get().onException(exception);
            }
        }
    }
    public static class WeightedSelector {
        final SparseIntArray indexById;
        final List<Long> weights = new ArrayList<>();
        public WeightedSelector(String serialized) {
            parse(serialized);
            // Sorting the packed longs orders entries by weight first, then by id.
            Collections.sort(weights);
            indexById = new SparseIntArray(weights.size());
            rebuildIndex();
        }
        private void parse(String serialized) {
            weights.clear();
            if (serialized == null || serialized.isEmpty())
                return;
            int pos = 0;
            int separator;
            do {
                // The search starts at pos + 1. Example: "4294967301;8589934594" holds pack(5,1)
                // and pack(2,2). It parses as separator 10 and entry "4294967301", then pos 11,
                // separator -1 and the rest of the string, which ends the loop. A malformed entry
                // makes Long.parseLong throw NumberFormatException.
                separator = serialized.indexOf(';', pos + 1); // Entry separator
                String entry = serialized.substring(pos, separator > 0 ? separator : serialized.length());
                if (entry.length() > 0) {
                    weights.add(Long.parseLong(entry));
                }
                pos = separator + 1;
            } while (separator >= 0);
        }
        private String encode() {
            if(weights.size() == 0) return "";
            StringBuilder bld = new StringBuilder();
            for(Long enc : weights) {
                bld.append(enc.toString());
                bld.append(';');
            }
            bld.deleteCharAt(bld.length() - 1); // Last separator
            return bld.toString();
        }
        private void rebuildIndex() {
            indexById.clear();
            for(int i = 0; i < weights.size(); i++) {
                // Maps each word id to its position in the sorted list; this must run after any
                // change in order.
                indexById.put(idOf(weights.get(i)), i);
            }
        }
        public Pair<Word, Integer> select(List<Pair<Word, Integer>> available) {
            if(available == null || available.size() == 0) {
                return null;
            }
            final List<Integer> eligible = new ArrayList<>(available.size());
            // Find the minimum weight
            int min = Integer.MAX_VALUE;
            // min ends as the lowest weight among the available words. A word with no entry has
            // weight 0, the lowest possible, so the scan can stop there.
            if(weights.size() > 0) {
                for(int i = 0; i < available.size(); i++) {
                    int index = indexById.get(available.get(i).first.wordId, -1);
                    if(index < 0) {
                        // Words without an entry have weight 0
                        min = 0;
                        break;
                    }
                    int weight = weightOf(weights.get(index));
                    if (weight < min) min = weight;
                }
            } else {
                min = 0;
            }
            // eligible collects every index at the minimum weight. Example: with entries (5,1) and
            // (2,2) and available ids 5, 2, 9, id 9 has no entry, so min is 0 and only 9 is
            // eligible.
            for(int i = 0; i < available.size(); i++) {
                int index = indexById.get(available.get(i).first.wordId, -1);
                int weight = 0;
                if(index >= 0) weight = weightOf(weights.get(index));
                if(weight <= min)
                    eligible.add(i);
            }

            final Random rand = new Random(System.currentTimeMillis());
            final int next = (eligible.size() > 0) ? eligible.get(rand.nextInt(eligible.size())) :
                    rand.nextInt(available.size());
            final Pair<Word, Integer> chosen = available.get(next);
            // The pick raises its own count, so next time it falls behind words that had the same
            // weight.
            updateWeight(chosen.first.wordId);

            return chosen;
        }
        public String serialize() {
            return encode();
        }
        /**
         * A new id enters with weight 1, and an existing one is repacked with weight + 1. Example:
         * (5,1) becomes pack(5,2) = 8589934597. The sort then moves it among the weight-2 entries,
         * and the index is rebuilt because positions shift.
         */
        private void updateWeight(int wordId) {
            int index = indexById.get(wordId, -1);
            if (index < 0) {
                // wordId not in list, insert it with weight 1
                final long encoded = pack(wordId, 1);
                int newPos = 0;
                for(int i = 0; i < weights.size(); i++) {
                    if(encoded < weights.get(i)) { // First larger entry
                        newPos = i;
                        break;
                    }
                }
                weights.add(newPos, encoded);
            } else {
                // Increment the count
                final int weightVal = weightOf(weights.get(index));
                weights.set(index, pack(wordId, weightVal + 1));
            }
            Collections.sort(weights);
            rebuildIndex();
        }
        @Override
        public String toString() {
            // Prints entries as [id,weight] in sorted order, replacing the trailing comma with the
            // closing brace; an empty list gives {}.
            final StringBuilder bld = new StringBuilder("{");
            for(long val : weights) {
                bld.append('[').append(idOf(val)).append(',').append(weightOf(val)).append("],");
            }
            if(bld.length() > 1)
                bld.replace(bld.length()-1, bld.length(), "}");
            else bld.append("}");
            return bld.toString();
        }
        /**
         * The cast to int keeps the low 32 bits, which hold the word id.
         */
        private static int idOf(long packed) { return (int)( packed & 0xFFFFFFFF ); }
        private static long pack(int wordId, int weight) {
            // wordId must be non-negative. A negative int sign-extends when widened, which sets
            // all high 32 bits and overwrites the weight.
            return ((long) weight << 32) | wordId;
        }
        private static int weightOf(long packed) { return (int)((packed >> 32) & 0xFFFFFFFF); }
    }

}
