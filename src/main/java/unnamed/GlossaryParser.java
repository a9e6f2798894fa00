/*
 * Splits words into phoneme units and loads the phoneme data they are matched against.
 * GlossarySource indexes phonemes by their first character, with each list kept longest first.
 * splitIntoPhonemes walks a word, taking the first matching candidate at each position and falling
 * back to a single-character unit. loadPhonemes runs a task that opens the Phonemes.xml asset,
 * parses it with PhonemeXmlParser and hands the result, progress and failures to the listener.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Text parsing utilities to break down words into their phoneme-based components and
 * the classes holding the loaded phoneme data.
 */
public class GlossaryParser {
    /**
     * Phoneme parsed/loaded from XML
     */
    public static class GlossaryGroup {
        public final int id;
        public final String text;
        /**
         * Id of the PhonemeGroup this phoneme was listed under; -1 for the placeholder units that
         * splitIntoPhonemes creates for unmatched characters.
         */
        public final int groupId;

        public GlossaryGroup(int id, int groupId, String text) {
            this.id = id;
            this.groupId = groupId;
            this.text = text;
        }
    }

    /**
     * Phoneme group parsed/loaded from XML
     */
    public static class PhonemeGroup {
        public final int id;
        public final String name;

        public PhonemeGroup(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /**
     * Phoneme sample parsed/loaded from XML
     */
    public static class GlossaryEntry {
        public final int id;
        /**
         * Id of the phoneme this sample was listed under in the XML.
         */
        public final int phonemeId;
        public final String text;

        public GlossaryEntry(int id, int phonemeId, String text) {
            this.id = id;
            this.phonemeId = phonemeId;
            this.text = text;
        }
    }

    /**
     * All phoneme data
     */
    public static class GlossarySource {
        private final List<PhonemeGroup> groups;
        private final List<GlossaryGroup> phonemes;
        private final List<GlossaryEntry> samples;
        /**
         * Built once in the constructor from phonemes; the key is the exact first character of
         * each phoneme's text, so every text must be non-empty.
         */
        private final Map<Character, List<GlossaryGroup>> phonemesByChar;

        public GlossarySource(List<PhonemeGroup> groups, List<GlossaryGroup> phonemes, List<GlossaryEntry> samples) {
            // The lists are stored as given, not copied, so clear() also empties the lists the
            // caller passed in.
            this.groups = groups;
            this.phonemes = phonemes;
            this.samples = samples;
            this.phonemesByChar = new HashMap<>(phonemes.size());
            indexPhonemes();
        }

        private void indexPhonemes() {
            for (GlossaryGroup phoneme: phonemes) {
                List<GlossaryGroup> phonemes = phonemesByChar.get(phoneme.text.charAt(0));
                if (phonemes != null) {
                    insertSorted(phonemes, phoneme);
                } else {
                    List<GlossaryGroup> firstPhoneme = new ArrayList<>(1);
                    firstPhoneme.add(phoneme);
                    phonemesByChar.put(phoneme.text.charAt(0), firstPhoneme);
                }
            }
        }

        /**
         * Inserts after every entry at least as long, keeping the list in descending length with
         * ties in arrival order. Example: inserting sh into [sch, sc] passes both entries and
         * gives [sch, sc, sh].
         */
        private static void insertSorted(List<GlossaryGroup> phonemes, GlossaryGroup phoneme) {
            int i = 0;
            while (i < phonemes.size()
                    && phonemes.get(i).text.length() >= phoneme.text.length()) {
                ++i;
            }
            phonemes.add(i, phoneme);
        }

        public List<GlossaryGroup> getPhonemesByChar(char ch) {
            // Returns null, not an empty list, when no phoneme starts with ch.
            return phonemesByChar.get(ch);
        }

        public List<GlossaryEntry> getSamplesByPhonemeId(int id) {
            // Scans all samples on each call and returns a new list, empty when nothing matches.
            List<GlossaryEntry> entries = new ArrayList<>();
            for (int i = 0; i < samples.size(); i++) {
                GlossaryEntry sample = samples.get(i);
                if (sample.phonemeId == id) {
                    entries.add(sample);
                }
            }
            return entries;
        }

        public void clear() {
            groups.clear();
            phonemes.clear();
            samples.clear();
            phonemesByChar.clear();
        }
    }

    public interface PhonemeLoadListener {
        void onGlossaryLoaded(GlossarySource src);
        void onPhonemesProgress(int percent);
        void onException(Exception ex);
        Context getContext();
    }

    /**
     * Splits the form into a "spelled" list of its phonetic constituents
     *
     * @param src The source glossary
     * @param form  The word form
     *
     * @return Phoneme units of the word
     */
    public static List<GlossaryParser.GlossaryGroup> splitIntoPhonemes(GlossarySource src, String form) {
        List<GlossaryGroup> phonemes = new ArrayList<>(form.length());
        int phoneStart = 0;
        while (phoneStart < form.length()) {
            boolean multiLetterPhoneme = false;
            // Candidates come longest first, so the loop settles on the longest phoneme that fits.
            // Example with candidates [sch, sh, s] and form shop: sch is compared with sho and
            // fails, sh matches, and scanning resumes at o.
            List<GlossaryGroup> candidates = src.getPhonemesByChar(form.charAt(phoneStart));
            if (candidates != null) {
                for (GlossaryGroup phoneme: candidates) {
                    int phonemeEnd = phoneStart + phoneme.text.length();
                    // A candidate that would run past the end of the form is skipped rather than
                    // truncated.
                    if (phonemeEnd > form.length()) continue;
                    String subForm = form.substring(phoneStart, phonemeEnd);
                    // Characters after the first are compared ignoring case; the index lookup has
                    // already matched the first character exactly.
                    if (phoneme.text.equalsIgnoreCase(subForm)) {
                        phonemes.add(phoneme);
                        phoneStart = phonemeEnd;
                        multiLetterPhoneme = true;
                        break;
                    }
                }
            }
            // The flag is set by any match, including one-letter phonemes. When nothing matched,
            // one character becomes a placeholder unit with ids -1, so every character of the form
            // is covered and the loop always advances.
            if (!multiLetterPhoneme) {
                int phonemeEnd = phoneStart + 1;
                GlossaryGroup phoneme = new GlossaryGroup(-1, -1,
                        form.substring(phoneStart, phonemeEnd));
                phonemes.add(phoneme);
                phoneStart = phonemeEnd;
            }
        }
        return phonemes;
    }

    public static void loadPhonemes(PhonemeLoadListener listener) {
        PhonemeLoadTask task = new PhonemeLoadTask(listener);
        task.execute();
    }

    /**
     * The task's callbacks forward to loadXml, reportProgress and onLoaded, which pass progress
     * and the result to the listener.
     */
    static class PhonemeLoadTask extends BackgroundTask<Void, Integer, GlossarySource> {
        private final PhonemeLoadListener listener;

        public PhonemeLoadTask(PhonemeLoadListener listener) {
            this.listener = listener;
        }

        @Override
        public GlossarySource doInBackground(Void[] params) {
            return loadXml(params);
        }

        @Override
        public void onProgressUpdate(Integer[] progress) {
            reportProgress(progress);
        }

        @Override
        public void onPostExecute(GlossarySource result) {
            onLoaded(result);
        }

        public GlossarySource loadXml(Void... params) {
            InputStream stream;
            try {
                // A missing or unreadable asset is rethrown as an unchecked exception.
                stream = listener.getContext().getAssets().open("Phonemes.xml");
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            PhonemeXmlParser parser = new PhonemeXmlParser();
            // Progress is reported as 10 once the asset is open and 100 after parsing;
            // reportProgress forwards the first value to the listener.
            publishProgress(10);
            GlossarySource source = parser.parse(stream);
            try {
                if (stream != null) stream.close();
            } catch (IOException e) { /* ignore */ }

            publishProgress(100);
            return source;
        }

        public void reportProgress(Integer... progress) {
            super.onProgressUpdate(progress);
            listener.onPhonemesProgress(progress[0]);
        }

        @Override
        public void onFailure(Exception e) {
            super.onFailure(e);
            if (listener != null) {
                listener.onException(e);
            } else {
                e.printStackTrace();
            }
        }

        public void onLoaded(GlossarySource source) {
            super.onPostExecute(source);
            listener.onGlossaryLoaded(source);
        }
    }
}
