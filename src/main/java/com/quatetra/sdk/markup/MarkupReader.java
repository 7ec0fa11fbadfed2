package com.quatetra.sdk.markup;

import com.quatetra.sdk.charset.CharSet;
import com.quatetra.sdk.text.TextDocument;
import com.quatetra.sdk.text.TextSegment;

import java.util.List;

/**
 * 逐字符读取多行文本；行与行之间读作一个 '\n'，读完后 peek 返回 '\0'
 */
public class MarkupReader {
    private final List<TextSegment> lines;
    private int lineIndex;
    private int index;

    public MarkupReader(List<TextSegment> lines, int lineIndex, int index) {
        this.lines = lines;
        this.lineIndex = lineIndex;
        this.index = index;
    }

    private int lineLength() {
        return lineIndex < lines.size() ? lines.get(lineIndex).content.length() : 0;
    }

    private boolean hasNextLine() {
        return lineIndex < lines.size() - 1;
    }

    public boolean hasNext() {
        return index < lineLength() || hasNextLine();
    }

    public char peek() {
        if (index < lineLength()) {
            return lines.get(lineIndex).content.charAt(index);
        }
        return hasNextLine() ? '\n' : '\0';
    }

    public char peekChar() {
        return peek();
    }

    /**
     * Steps over one character, or over the line end to the next line; at the end it stays.
     */
    public void advance() {
        if (index < lineLength()) {
            index++;
        } else if (hasNextLine()) {
            lineIndex++;
            index = 0;
        }
    }

    public boolean accept(char c) {
        if (!hasNext() || peek() != c) {
            return false;
        }
        advance();
        return true;
    }

    public boolean consume(char c) {
        return accept(c);
    }

    /**
     * Accepts the whole string only when it follows on the current line.
     */
    public boolean acceptString(String s) {
        if (index + s.length() > lineLength()) {
            return false;
        }
        final CharSequence line = lines.get(lineIndex).content;
        for (int i = 0; i < s.length(); i++) {
            if (line.charAt(index + i) != s.charAt(i)) {
                return false;
            }
        }
        index += s.length();
        return true;
    }

    /**
     * Skips spaces, tabs and line ends; returns how many were skipped.
     */
    public int skipSpaces() {
        int count = 0;
        while (hasNext()) {
            final char c = peek();
            if (c != ' ' && c != '\t' && c != '\n' && c != '\u000B' && c != '\f' && c != '\r') {
                break;
            }
            advance();
            count++;
        }
        return count;
    }

    public int consumeSet(CharSet set) {
        int count = 0;
        while (hasNext() && set.bits.get(peek())) {
            advance();
            count++;
        }
        return count;
    }

    /**
     * Moves to the next c without consuming it; returns the characters skipped, or -1 when no c
     * follows (the reader is then at the end).
     */
    public int skipUntil(char c) {
        int count = 0;
        while (hasNext()) {
            if (peek() == c) {
                return count;
            }
            advance();
            count++;
        }
        return -1;
    }

    public StartPosition position() {
        return new StartPosition(lineIndex, index);
    }

    /**
     * The text between two positions, one segment per line, their ranges shifted to match.
     */
    public Slice slice(StartPosition begin, StartPosition end) {
        final Slice slice = new Slice();
        for (int i = begin.lineIndex; i <= end.lineIndex; i++) {
            final TextSegment line = lines.get(i);
            final int from = i == begin.lineIndex ? begin.index : 0;
            final int to = i == end.lineIndex ? end.index : line.content.length();
            slice.document.segments.add(line.subSegment(from, to));
        }
        return slice;
    }

    public Slice range(StartPosition begin, StartPosition end) {
        return slice(begin, end);
    }

    public static class Slice {
        final TextDocument document = new TextDocument();

        public String text() {
            return document.toText();
        }

        public TextDocument finish() {
            return document;
        }
    }
}
