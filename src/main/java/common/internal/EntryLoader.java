package common.internal;

import tasks.Task;

/**
 * Loads entries for a request, returning the work as an asynchronous Task.
 */
public interface EntryLoader {
    Task load(EntryList loadEntriesRequest);
}
