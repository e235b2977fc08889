/*
 * Contract for loading entries from an EntryList request into a k2.l_2.
 */
package common.internal;

public interface EntryLoader {
    k2.l_2 load(EntryList loadEntriesRequest);
}
