/*
 * Builds a list of a string's characters, one boxed Character each, in order.
 */
package app.dictionary;

import java.util.ArrayList;

public class CharList extends ArrayList {

    public CharList(String str) {
        for (char c : str.toCharArray()) {
            add(c);
        }
    }
}
