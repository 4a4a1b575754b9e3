package com.parse;

/** Parse keeps its state in statics: tests that start the app again reset it first. */
public final class ParseReset {
    public static void reset() {
        Parse.destroy();
    }
}
