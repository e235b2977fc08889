/*
 * Shows a dropdown of the WordList categories read from PhraseDatabase, and lets callers read or
 * set the selection. Each reload builds a new CategoryAdapter over the fetched list, and every
 * lookup goes through that adapter, so getSelectedCategory returns null and setSelectedWithCatID
 * does nothing until one of the reload methods has run. Rows show the category name, or a
 * localized string looked up by its code when the name is null or empty.
 */
package app.wordlist;

import app.core.Strings;
import widget.DropdownSpinner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/*
 * CategorySpinner is a Spinner to select categories (phrase lists).
 */
public class CategorySpinner extends DropdownSpinner {

    public CategorySpinner(Context context) {
        super(context);
    }

    /**
     * Builds a new adapter from the database's current list on every call and replaces the old
     * one, so callers must reload again after categories are added or removed.
     */
    public void reloadCategories() {
        ArrayList<WordList> categories = PhraseDatabase.getInstance(context).getCategories();

        CategoryAdapter adapter = new CategoryAdapter(context, android.R.layout.simple_spinner_dropdown_item, categories);
        spinner.setAdapter(adapter);
    }

    public void reloadCategoriesWithoutAll() {
        ArrayList<WordList> categories = PhraseDatabase.getInstance(context).getCategories();

        // Drop a leading entry whose id is -1
        if (!categories.isEmpty() && categories.get(0).getWordCount() == -1) {
            // Only index 0 is checked, so an entry with -1 at any other position stays in the
            // list.
            categories.remove(0);
        }

        CategoryAdapter adapter = new CategoryAdapter(context, android.R.layout.simple_spinner_dropdown_item, categories);
        spinner.setAdapter(adapter);
    }

    public WordList getSelectedCategory() {
        if (this.spinner.getAdapter() == null) {
            return null;
        } else {
            // When nothing is selected the position is -1, and the adapter's bounds check turns
            // that into null instead of an exception.
            return ((CategoryAdapter) this.spinner.getAdapter()).getItem(this.spinner.getSelectedItemPosition());
        }
    }

    public void setSelectedWithCatID(int catId) {
        if (spinner.getAdapter() == null) {
            return;
        }

        // An id that no entry matches maps to position 0, so the first category becomes selected
        // instead of the selection staying as it was.
        spinner.setSelection(((CategoryAdapter) spinner.getAdapter()).positionOfCategoryId(catId));
    }

    /**
     * Keeps its own reference to the same list given to ArrayAdapter, so the lookups below read
     * exactly the rows the spinner displays.
     */
    private static class CategoryAdapter extends ArrayAdapter<WordList> {
        private final ArrayList<WordList> categories;
        private final Context context;

        public CategoryAdapter(Context context, int resource, ArrayList<WordList> categories) {
            super(context, resource, categories);
            this.categories = categories;
            this.context = context;
        }

        @Override
        public WordList getItem(int position) {
            // Guards both -1 and positions past the end, for example index 3 on a three-item list,
            // and returns null for them.
            if (position < 0 || position >= categories.size()) {
                return null;
            }

            return categories.get(position);
        }

        public int indexOfCategory(WordList obj) {
            return categories.indexOf(obj);
        }

        public int positionOfCategoryId(int catId) {
            for (int i = 0; i < categories.size(); i++) {
                // Matches on getWordCount as the id and returns the first hit, so with duplicate
                // ids the earliest position wins.
                if (categories.get(i).getWordCount() == catId) {
                    return i;
                }
            }
            return 0;
        }

        @Override
        public int getPosition(WordList item) {
            // Relies on WordList equality through indexOf and returns -1 when the item is absent.
            return indexOfCategory(item);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view = super.getDropDownView(position, convertView, parent);
            WordList category = getItem(position);
            // The base adapter has already filled the view, and this overwrites its text with the
            // name, falling back to the localized code when the name is empty.
            if (view instanceof TextView && category != null) {
                ((TextView) view).setText(category.getName() != null && !category.getName().isEmpty() ? category.getName() : Strings.getString(context, category.getCode()));
            }
            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            WordList category = getItem(position);
            // Uses the same text rule as the dropdown rows, so the closed spinner shows the same
            // label as the row the user picked.
            if (view instanceof TextView && category != null) {
                ((TextView) view).setText(category.getName() != null && !category.getName().isEmpty() ? category.getName() : Strings.getString(context, category.getCode()));
            }
            return view;
        }
    }
}
