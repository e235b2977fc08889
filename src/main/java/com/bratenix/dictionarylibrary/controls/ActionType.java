/*
 * Five constants whose ordinals follow declaration order, from Listen = 0 to Detail = 4.
 */
package com.bratenix.dictionarylibrary.controls;

/**
 * Action reported by the buttons of an entry: speak it, copy it, translate it, share it or show
 * its details.
 */
public enum ActionType {
    Listen,
    Copy,
    Translate,
    Share,
    Detail
}
