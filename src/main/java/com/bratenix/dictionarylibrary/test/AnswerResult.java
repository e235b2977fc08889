/*
 * Three constants whose ordinals follow declaration order: Empty 0, Correct 1, Wrong 2.
 */
package com.bratenix.dictionarylibrary.test;

/**
 * State of a question's answer: not answered yet, answered right or answered wrong.
 */
public enum AnswerResult {
    Empty,
    Correct,
    Wrong
}
