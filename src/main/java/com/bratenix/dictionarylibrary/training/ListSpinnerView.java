/*
 * Shows training database lists in a dropdown spinner and maps between spinner positions, list
 * objects and list ids. The adapter is built either from DbListManager's own lists
 * (refreshSpinner) or from a list the caller passes (setItems). Every selection method returns
 * early while no adapter is set, so one of those two must run first.
 */
package com.bratenix.dictionarylibrary.training;

import widget.DropdownSpinner;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class ListSpinnerView extends DropdownSpinner {

	public ListSpinnerView(Context context) {
		super(context);
	}

	public void refreshSpinner() {
		// The adapter is given the manager's own ArrayList object rather than a copy.
		spinner.setAdapter(new DbListAdapter(context, android.R.layout.simple_spinner_dropdown_item, DbListManager.getInstance().getLists()));
	}

	/**
	 * Returns the selected list in combobox
	 */
	public DbListManager.DbList getSelectedDBListItem() {
		if (spinner.getAdapter() == null) {
			return null;
		}
		// When nothing is selected the spinner reports position -1. The adapter's bounds check
		// turns that into null.
		return (((DbListAdapter) spinner.getAdapter()).getItem(spinner.getSelectedItemPosition()));
	}

	/**
	 * Selects the item in the combo box that contains the selected list id
	 */
	public void setItemWithID(int listId) {
		if (spinner.getAdapter() == null) {
			return;
		}
		DbListAdapter adapter = (DbListAdapter) spinner.getAdapter();
		// This is a linear scan by id. If no list has that id, the current selection is left
		// unchanged.
		for (int i = 0; i < adapter.getCount(); i++) {
			DbListManager.DbList dbList = adapter.getItem(i);
			if (dbList != null && dbList.getListId() == listId) {
				setSelectedIndex(i);
				break;
			}
		}
	}

	/**
	 * Sets the lists shown in the spinner
	 */
	public void setItems(ArrayList<DbListManager.DbList> source) {
		spinner.setAdapter(new DbListAdapter(context, android.R.layout.simple_spinner_dropdown_item, source));
	}

	/**
	 * Sets the selected item via an Index
	 */
	public void setSelectedIndex(int index) {
		if (spinner.getAdapter() == null) {
			return;
		}
		// Indexes at or beyond the item count are ignored.
		if (index < spinner.getAdapter().getCount()) {
			spinner.setSelection(index);
		}
	}

	/**
	 * Select the specific item by value
	 */
	public void setSelectedItem(DbListManager.DbList item) {
		if (spinner.getAdapter() == null) {
			return;
		}
		int index = ((DbListAdapter) spinner.getAdapter()).indexOfItem(item);
		spinner.setSelection(index);
	}

	private static class DbListAdapter extends ArrayAdapter {

		private final ArrayList items;

		public DbListAdapter(Context context, int textViewResourceId, ArrayList objects) {
			super(context, textViewResourceId, objects);
			this.items = objects;
		}

		@Override
		public DbListManager.DbList getItem(int position) {
			if (position >= 0 && position < items.size()) {
				return (DbListManager.DbList) items.get(position);
			} else {
				return null;
			}
		}

		public int indexOfItem(DbListManager.DbList item) {
			// DbList does not override equals, so this matches by object identity. Only the same
			// instance held in the adapter is found.
			return items.indexOf(item);
		}

		@Override
		public int getPosition(Object item) {
			return indexOfItem((DbListManager.DbList) item);
		}
	}
}
