package com.bratenix.dictionarylibrary.training;

import app.core.Prefs;
import app.core.StringUtil;

import java.util.ArrayList;

/**
 * The DbListManager manages custom training database lists created by user
 */
public class DbListManager {
	private static DbListManager instance;
	private DbList selectedList;
	private final String listsKey = "DBListsKey";
	private final String selectedIdKey = "selectedListIdKey";

	// current sorting order
	private int sortMode = 0;
	private int selectedIndex = -1;

	private int nextId;
	private final ArrayList lists = new ArrayList<>();

	public static class DbList {
		private int listId;
		private String listName;

		/**
		 * Serializes into listId|listName
		 */
		private String serialize() {
			return listId + "|" + listName;
		}

		public int getListId() {
			return listId;
		}

		public String getListName() {
			return listName;
		}

		void setListId(int listId) {
			this.listId = listId;
		}

		void setListName(String listName) {
			this.listName = listName.replace('#', '?').replace('|', '?').replace('&', '?');
		}

		@Override
		public String toString() {
			return listName;
		}

		private DbList() {
		}

		/**
		 * Deserialize the list
		 */
		public DbList(String rawData) {
			String[] split = StringUtil.split(rawData, '|');
			listId = Integer.parseInt(split[0]);
			listName = split[1];
		}
	}

	/**
	 * Returns an instance of the DbListManager class
	 */
	public static DbListManager getInstance() {
		if (instance == null) {
			instance = new DbListManager();
		}
		return instance;
	}

	/**
	 * Private constructor
	 */
	private DbListManager() {
		String listsData = Prefs.getString(listsKey, "0#0|Default List");
		// deserialize list: lastId#listId|listName&listId|listName
		String[] spl_lists = StringUtil.split(listsData, '#');
		this.nextId = Integer.parseInt(spl_lists[0]);
		String[] spl_data = StringUtil.split(spl_lists[1], '&');
		for (String s : spl_data) {
			if (s != null && !s.isEmpty()) {
				lists.add(new DbList(s));
			}
		}
		// check in case of first time empty list data
		if (lists.isEmpty()) {
			lists.add(new DbList("0|Default List"));
		}
	}

	private void save() {
		StringBuilder sb = new StringBuilder();
		sb.append(nextId);
		sb.append("#");
		for (int i = 0; i < lists.size(); i++) {
			sb.append(((DbList) lists.get(i)).serialize());
			if (i < lists.size() - 1) {
				sb.append("&");
			}
		}
		Prefs.putString(listsKey, sb.toString());
	}

	/**
	 * Creates a new database list with the passed name
	 */
	public DbList createList(String listName) {
		if (listName == null || listName.isEmpty()) {
			return null;
		}
		//next id
		nextId++;
		DbList newList = new DbList();
		newList.setListId(nextId);
		newList.setListName(listName);
		// add to instance
		lists.add(newList);
		//save to options
		save();
		return newList;
	}

	/**
	 * Changes the database list name
	 *
	 * @param list    The list to be renamed
	 * @param newName The new name of the list
	 */
	public void renameList(DbList list, String newName) {
		if (list == null || list.getListId() == 0) {
			return;
		}
		if (newName == null || newName.isEmpty()) {
			return;
		}
		list.setListName(newName);
		//save to options
		save();
	}

	/**
	 * Returns the current list index
	 */
	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Returns the stored string representation of the lists
	 */
	public String readStoredLists() {
		return Prefs.getString(listsKey, "0#0|Default List");
	}

	/**
	 * Returns the list of current training database lists for the user
	 */
	public ArrayList<DbList> getLists() {
		return lists;
	}

	/**
	 * Returns the current sorting mode of list
	 */
	public int getSortMode() {
		return sortMode;
	}

	/**
	 * Returns the currently selected list in the UI
	 */
	public DbList getSelectedList() {
		// first time select default list
		if (selectedList == null) {
			// search for the stored list id
			int _listId = Prefs.getInt(selectedIdKey, 0);
			for (DbList dl : (ArrayList<DbList>) lists) {
				if (dl.getListId() == _listId) {
					selectedList = dl;
					break;
				}
			}
			// fallback to Default
			if (selectedList == null) {
				selectedList = (DbList) lists.get(0);
			}
		}
		return selectedList;
	}

	/**
	 * Deletes the database list
	 */
	public void deleteList(DbList list) {
		if (list == null || list.getListId() == 0) {
			return;
		}
		lists.remove(list);
		save();
		selectedList = null;
	}

	/**
	 * Sets the list index in the list control, not the id
	 */
	public void setSelectedIndex(int value) {
		this.selectedIndex = value;
	}

	/**
	 * Replaces the database lists with the passed serialized data
	 */
	public void restoreLists(String serialized) {
		Prefs.putString(listsKey, serialized);
		// deserialize list: lastId#listId|listName&listId|listName
		String[] spl_lists = StringUtil.split(serialized, '#');
		this.nextId = Integer.parseInt(spl_lists[0]);
		String[] spl_data = StringUtil.split(spl_lists[1], '&');
		lists.clear();
		selectedList = null;
		for (String s : spl_data) {
			if (s != null && !s.isEmpty()) {
				lists.add(new DbList(s));
			}
		}
		if (lists.isEmpty()) {
			lists.add(new DbList("0|Default List"));
		}
	}

	public void setSortMode(int value) {
		this.sortMode = value;
	}

	/**
	 * Sets the current selected list in the UI
	 *
	 * @param sl The selected list
	 */
	public void setSelectedList(DbList sl) {
		if (sl == null) {
			return;
		}
		selectedList = sl;
		// saves preferred active list
		Prefs.putInt(selectedIdKey, sl.getListId());
	}


}
