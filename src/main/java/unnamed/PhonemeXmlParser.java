/*
 * Reads the phoneme XML with a pull parser into flat lists of groups, phonemes and samples,
 * linking each element to its parent by document order rather than by nesting. A phoneme belongs
 * to the most recent pgroup and a sample to the most recent phoneme. The root phonemes element is
 * skipped and other element names are ignored. Any parse failure surfaces as a RuntimeException.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parses the phoneme XML file
 */
class PhonemeXmlParser {
    private final List<GlossaryParser.PhonemeGroup> groups;
    private final List<GlossaryParser.GlossaryGroup> phonemes;
    private final List<GlossaryParser.GlossaryEntry> samples;

    /**
     * The lists grow with every parse call, so one instance should read a single stream.
     */
    public PhonemeXmlParser() {
        groups = new ArrayList<>();
        phonemes = new ArrayList<>();
        samples = new ArrayList<>();
    }

    public GlossaryParser.GlossarySource parse(InputStream stream) {
        XmlPullParser parser = null;
        try {
            parser = XmlPullParserFactory.newInstance().newPullParser();
        } catch (XmlPullParserException e) {
            // parser stays null
        }
        // A factory failure leaves parser null; parseElements then fails, and the catch below
        // reports it as malformed xml.
        if (parser != null) {
            try {
                parser.setInput(new InputStreamReader(stream));
            } catch (XmlPullParserException e) {
                // ignored
            }
        }
        try {
            parseElements(parser);
        } catch (Exception e) {
            throw new RuntimeException("Malformed xml: " + e.getMessage());
        }
        return new GlossaryParser.GlossarySource(groups, phonemes, samples);
    }

    private void parseElements(XmlPullParser parser) throws XmlPullParserException, IOException {
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_TAG:
                    String elementName = parser.getName();
                    if (elementName.equalsIgnoreCase("phonemes")) break;
                    String idString = parser.getAttributeValue(null, "id");
                    // The id is parsed for every element except the root, including element names
                    // that are then ignored.
                    int id = parseId(idString);
                    String text = parser.getAttributeValue(null, "value");
                    if (elementName.equalsIgnoreCase("pgroup")) {
                        GlossaryParser.PhonemeGroup phonemeGroup = new GlossaryParser.PhonemeGroup(id, text);
                        groups.add(phonemeGroup);
                    } else if (elementName.equalsIgnoreCase("phoneme")) {
                        // A phoneme before any pgroup makes this index -1 and throws, which parse
                        // turns into the malformed xml error; the same holds for a sample before
                        // any phoneme.
                        int parentId = groups.get(groups.size() - 1).id;
                        GlossaryParser.GlossaryGroup phoneme = new GlossaryParser.GlossaryGroup(id, parentId, text);
                        phonemes.add(phoneme);
                    } else if (elementName.equalsIgnoreCase("sample")) {
                        int parentId = phonemes.get(phonemes.size() - 1).id;
                        GlossaryParser.GlossaryEntry phoneme = new GlossaryParser.GlossaryEntry(id, parentId, text);
                        samples.add(phoneme);
                    }
                    break;
            }
            event = parser.next();
        }
    }

    private static int parseId(String s) {
        int id;
        try {
            // A null or non-decimal id throws NumberFormatException and is handed to
            // PackReader.decodeBase26 with argument 3.
            id = Integer.valueOf(s);
        } catch (NumberFormatException e) {
            id = PackReader.decodeBase26(s, 3);
        }
        return id;
    }
}
