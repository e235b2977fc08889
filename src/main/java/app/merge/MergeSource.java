package app.merge;

/**
 * Marker for a source of merge steps; Merger declares the members.
 */
public interface MergeSource {
}
