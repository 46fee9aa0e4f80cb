/*
 * Static one-line helpers for building strings and inflating views.
 */
package app.common.text.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Small string-building and inflating helpers shared by the app's adapters and utilities.
 */
public class StringAppender {

    public static StringBuilder builder(String text) {
        return new StringBuilder().append(text);
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concatAll(String first, String second, String third) {
        return first + second + third;
    }

    /**
     * Appends onto the caller's builder and returns its whole text, so earlier contents are
     * included and the builder stays changed.
     */
    public static String concat(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    /**
     * The inflater comes from parent's context, while root and attachToRoot decide where the view
     * is attached.
     */
    public static View inflate(ViewGroup parent, int layout, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, root, attachToRoot);
    }
}
