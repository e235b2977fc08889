/*
 * Builds asset paths under Database/ from language codes and a file name. A pair's folder name is
 * the two codes joined, e.g. dictionaryPath("de", "en", "0.mer") gives "Database/deen/0.mer".
 */
package app.dictionary.search;

/**
 * Where the dictionary's asset files are. Each folder holds one file, so every word maps to the
 * same file name.
 */
public abstract class DatabaseFiles {

    /** The file of a folder that holds the given word (or key) of the given language. */
    public static String fileNameFor(String word, String languageCode) {
        // The result does not depend on the arguments.
        return "0.mer";
    }

    /** The index of the dictionary from source to target language. */
    public static String dictionaryPath(String sourceCode, String targetCode, String fileName) {
        return "Database/" + sourceCode + targetCode + "/" + fileName;
    }

    /** The definitions (JSON per word key) of the dictionary from source to target language. */
    public static String definitionPath(String sourceCode, String targetCode, String fileName) {
        // The pair's folder with "def" appended, e.g. Database/deendef/.
        return "Database/" + sourceCode + targetCode + "def/" + fileName;
    }

    /** The example sentences of a language. */
    public static String samplesPath(String languageCode, String key) {
        // Example: samplesPath("de", any key) gives "Database/sampde/0.mer".
        return "Database/samp" + languageCode + "/" + fileNameFor(key, languageCode);
    }
}
