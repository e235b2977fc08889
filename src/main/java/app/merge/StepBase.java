package app.merge;

/**
 * Marker base of Merger.Step.
 */
public interface StepBase {
}
