/*
 * Parses '#'-separated lines into records holding an ID, a title pair, a hint pair, an answer pair
 * and optional tags. LessonSpecParser.parseSpec handles one line, and parseAll keeps every line
 * that parses. The middle field holds two '='-separated pairs joined by '|', and the hint tag
 * decides which of the two pairs is the title and hint.
 */
package app.lesson;

import app.core.StringUtil;

import java.util.ArrayList;

/** A record parsed from a '#'-separated line. */
public class LessonSpec
{
    private String title;
    public String getTitle() { return title; }

    private String subtitle;
    public String getSubtitle() { return subtitle; }

    private String answerText;
    /**
     * parseSpec stores the same pair in both title/subtitle and hintText/hintKey, so this always
     * equals getTitle.
     */
    public String getHintText() { return hintText; }

    private String answerSubtitle;
    public String getAnswerText() { return answerText; }

    public String getAnswerSubtitle() { return answerSubtitle; }
    private String hintText;
    

    private String []tags;
    public String[] getTags() { return tags; }

    private String rawId;
    private String hintKey;
    public String getHintKey() { return hintKey; }

    private LessonSpec()
    {

    }
    public static class LessonSpecParser
    {
        public LessonSpec parseSpec(String line, String tag)
        {
            String []arr = StringUtil.split(line, '#');
            // A line that does not split into exactly three fields gives null, which parseAll
            // drops.
            if(arr.length != 3)
                return null;
            LessonSpec s = new LessonSpec();
            s.rawId = arr[0];
            // A tag field of zero or one character leaves tags null.
            if(arr[2].length() > 1)
                s.tags = StringUtil.split(arr[2], ',');
            String[] x = StringUtil.split(arr[1], '|');
            // Example with tag "H": a middle field "Hx=y|a=b" gives title and hint "Hx"/"y" and
            // answer "a"/"b". A middle field "a=b|x=y" gives title and hint "x"/"y" and answer
            // "a"/"b".
            if(x[0].startsWith(tag))
            { // in that case, first is hint.
                arr = StringUtil.split(x[0], '=');
                x = StringUtil.split(x[1], '=');

                s.hintText = arr[0];
                s.hintKey = arr[1];
            }
            else
            {
                // Here the second part fills the hint and the title pair and the first part is read
                // as answer.
                arr = StringUtil.split(x[1], '=');
                x = StringUtil.split(x[0], '=');

                s.hintText = arr[0];
                s.hintKey = arr[1];
            }

            s.title = arr[0];
            s.subtitle = arr[1]; 
            s.answerText = x[0]; s.answerSubtitle = x[1];

            return s;
        }

        public ArrayList parseAll(ArrayList tmp, String hintTag)
        {
            ArrayList all = new ArrayList();
            for(Object x : tmp)
            {
                String line = (String)x;
                x = parseSpec(line, hintTag);
                if(x != null)
                    all.add(x);
            }
            return all;
        }
    }
}
