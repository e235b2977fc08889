/*
 * Holds one generated audio file's content and converts it to and from its transcript text.
 * getText writes the header line and then one line per SoundItem, and parse reads them back the
 * same way. A round trip gives back a missing word as null again, but a missing info as an empty
 * string.
 */
package app.sounds;

import app.core.StringUtil;

import java.util.ArrayList;

/**
 * One generated audio file's content: its name, where its items came from (sourceType 0 training
 * items, 1 phrases, 2 favourites, with the list or category id) and the spoken pairs. getText and
 * parse write and read it as the transcript file: a line "sourceType|sourceId|name", then one line
 * "id|languageCode|word|translation" per item, where an empty word is left to the popup to fill by
 * id.
 */
public class SoundData {
    private final String name;
    private final int sourceType;
    private final int sourceId;
    /**
     * Replaced wholesale by setItems, and parse fills it directly.
     */
    private ArrayList<SoundItem> items = new ArrayList<>();

    SoundData(String name, int sourceType, int sourceId) {
        this.name = name;
        this.sourceType = sourceType;
        this.sourceId = sourceId;
    }

    public String getName() {
        return name;
    }

    public int getSourceType() {
        return sourceType;
    }

    public ArrayList<SoundItem> getItems() {
        return items;
    }

    void setItems(ArrayList<SoundItem> items) {
        this.items = items;
    }

    public String getText() {
        StringBuilder sb = new StringBuilder();
        sb.append(sourceType).append('|').append(sourceId).append('|').append(name);
        for (SoundItem item : items) {
            // A null word or info is written as an empty field, so each item line always has four
            // fields.
            sb.append('\n').append(item.id).append('|').append(item.languageCode).append('|')
                    .append(item.word == null ? "" : item.word).append('|')
                    .append(item.info == null ? "" : item.info);
        }
        return sb.toString();
    }

    public static SoundData parse(String text) {
        SoundData data = null;
        // Blank lines are skipped, so a trailing newline does no harm; text with no other line
        // makes parse return null.
        for (String line : text.split("\n")) {
            if (line.isEmpty()) {
                continue;
            }
            String[] fields = StringUtil.split(line, '|');
            if (data == null) {
                // The name is everything after the first two fields and their two separators, so
                // it may contain '|'. For "1|7|My list", the substring starts at 1+1+2 = 4, giving
                // "My list".
                data = new SoundData(line.substring(fields[0].length() + fields[1].length() + 2),
                        Integer.parseInt(fields[0]), Integer.parseInt(fields[1]));
            } else {
                // The fields are in file order (id, language, word, info) but go to the
                // constructor as language, word, info, id. An empty word becomes null, while an
                // empty info stays "".
                data.items.add(new SoundItem(fields[1], fields[2].isEmpty() ? null : fields[2],
                        fields[3], Integer.parseInt(fields[0])));
            }
        }
        return data;
    }

    /**
     * A spoken pair: the word in languageCode (the native side when generated) and its
     * translation.
     */
    public static class SoundItem {
        /**
         * The id is final; the other three fields can be replaced through the package-private
         * setters.
         */
        private final int id;
        private String languageCode;
        private String word;
        private String info;

        SoundItem(String languageCode, String word, String info, int id) {
            this.languageCode = languageCode;
            this.word = word;
            this.info = info;
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public String getLanguageCode() {
            return languageCode;
        }

        public String getWord() {
            return word;
        }

        public String getInfo() {
            return info;
        }

        void setCurrentLanguage(String languageCode) {
            this.languageCode = languageCode;
        }

        void setFirstTranslation(String word) {
            this.word = word;
        }

        void setSecondTranslation(String info) {
            this.info = info;
        }
    }
}
