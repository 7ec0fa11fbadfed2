/*
 * Provides null-tolerant emptiness tests and a fluent validator for EditText input. check(...)
 * creates a Checker, and each rule reads the current field's text and records its message only if
 * no earlier rule failed. getFirstError ends the chain. One Checker can move between fields and
 * keeps the first failure across all of them.
 */
package com.quatetra.common.util;

import android.widget.EditText;

public class TextUtils {

    public static boolean isEmpty(CharSequence str) {
        // A null sequence counts as empty, so isNotEmpty(null) is false.
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    /**
     * Starts a chain of input rules on the given field, for example
     * {@code check(etPhone).isEmpty("...").isNotLength(11, "...").getFirstError()}.
     */
    public static Checker check(EditText editText) {
        return new Checker(editText);
    }

    /**
     * Runs rules in the order they are chained. The first failing rule records its message and
     * every later rule, on any field, is skipped.
     */
    public static class Checker {
        /**
         * This is the field the next rules read; check(EditText) replaces it while mFirstError is
         * kept.
         */
        private EditText mEditText;
        /**
         * Null until a rule fails; once set it never changes, which is what turns every later rule
         * into a no-op.
         */
        private String mFirstError;

        private Checker(EditText editText) {
            mEditText = editText;
        }

        /** Applies the following rules to another field. */
        public Checker check(EditText editText) {
            // For check(a).isEmpty("A").check(b).isEmpty("B") with both fields empty, the result
            // is "A", because the second rule finds mFirstError already set.
            mEditText = editText;
            return this;
        }

        /** Fails when the text is empty. */
        public Checker isEmpty(String msg) {
            if (mFirstError == null && text().length() == 0) {
                mFirstError = msg;
            }
            return this;
        }

        /** Fails when the text does not have exactly {@code length} characters. */
        public Checker isNotLength(int length, String msg) {
            if (mFirstError == null && text().length() != length) {
                mFirstError = msg;
            }
            return this;
        }

        /** Fails when the text has fewer than {@code min} characters. */
        public Checker isShort(int min, String msg) {
            if (mFirstError == null && text().length() < min) {
                mFirstError = msg;
            }
            return this;
        }

        /** Fails when the text has more than {@code max} characters. */
        public Checker isLong(int max, String msg) {
            if (mFirstError == null && text().length() > max) {
                mFirstError = msg;
            }
            return this;
        }

        /** Fails when the whole text does not match {@code regex}. */
        public Checker isNotMatch(String regex, String msg) {
            // String.matches anchors the pattern to the whole text, so "\\d{11}" fails on twelve
            // digits as well as on ten.
            if (mFirstError == null && !text().matches(regex)) {
                mFirstError = msg;
            }
            return this;
        }

        /** Fails when the text differs from {@code other}. */
        public Checker isNotEquals(CharSequence other, String msg) {
            // A null other is compared as the empty string, so an empty field passes against a
            // null other.
            String otherText = other == null ? "" : other.toString();
            if (mFirstError == null && !text().equals(otherText)) {
                mFirstError = msg;
            }
            return this;
        }

        /** The message of the first failing rule, or null when all rules passed. */
        public String getFirstError() {
            return mFirstError;
        }

        private String text() {
            CharSequence text = mEditText.getText();
            // A field whose getText() returns null is checked as empty text.
            return text == null ? "" : text.toString();
        }
    }
}
