/*
 * Label with a question-mark symbol that shows progress as "count/total" text (for example "3/10")
 * and keeps the first number for getCount.
 */
package app.setup;

import ui.icons.FontIcon;

import android.content.Context;

import com.bratenix.eflatoolkit.common.SymbolLabel;

public class CountView extends SymbolLabel {

    private int count;

    public CountView(Context context) {

        super(context);

        setSymbol(FontIcon.QuestionMark);

    }

    public void showCount(int count, int total) {
        this.count = count;
        setText(this.count + "/" + total);
    }

    public int getCount() {
        return count;
    }
}
