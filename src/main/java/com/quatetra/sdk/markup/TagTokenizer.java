package com.quatetra.sdk.markup;

import com.quatetra.sdk.charset.CharSet;
import com.quatetra.sdk.layout.Token;
import com.quatetra.sdk.markdown.ParseContext;

public class TagTokenizer implements TagParser {
    public static final CharSet letters = new CharSet(CharSet.builder().range('A', 'Z').range('a', 'z'));
    public static final CharSet alphaSet = letters;
    public static final CharSet numberDashSet = new CharSet(alphaSet.toBuilder().range('0', '9').add('-'));

    public static final CharSet nameStartSet = new CharSet(letters.toBuilder().add('_').add(':'));
    public static final CharSet nameSet = new CharSet(nameStartSet.toBuilder().range('0', '9').add('.').add('-'));

    public static final CharSet stopSet = new CharSet(CharSet.builder().add(' ').add('\t').add('\n').add('\u000B').add('\f').add('\r').add('"').add('\'').add('=').add('<').add('>').add('`'));
    @Override
    public MarkupToken parse(ParseInput input) {
        final ParseContext context = (ParseContext) input;
        final MarkupReader reader = context.reader;
        boolean matched = false;

        StartPosition startPosition = reader.position();
        reader.advance();
        final char cn = reader.peek();
        if (alphaSet.bits.get(cn)) {
            // open tag
            reader.advance();

            reader.consumeSet(numberDashSet);

            boolean separated = reader.skipSpaces() >= 1;
            boolean valid = true;
            while (separated && reader.consumeSet(nameStartSet) >= 1) {
                reader.consumeSet(nameSet);
                separated = reader.skipSpaces() >= 1;
                if (reader.accept('=')) {
                    reader.skipSpaces();
                    char ch = reader.peek();
                    if (ch == '\'') {
                        reader.advance();
                        if (reader.skipUntil('\'') < 0) {
                            valid = false;
                            break;
                        }
                        reader.advance();
                    } else if (ch == '"') {
                        reader.advance();
                        if (reader.skipUntil('"') < 0) {
                            valid = false;
                            break;
                        }
                        reader.advance();
                    } else {
                        // unquoted value runs until a stop character
                        int count = 0;

                        while (true) {
                            ch = reader.peek();
                            if (ch == '\u0000') {
                                count = -1;
                                break;
                            }

                            if (stopSet.bits.get(ch)) {
                                break;
                            }

                            count++;
                            reader.advance();
                        }

                        if (count <= 0) {
                            valid = false;
                            break;
                        }
                    }
                    separated = reader.skipSpaces() >= 1;
                }
            }

            if (valid) {
                reader.accept('/');
                matched = reader.accept('>');
            }

            if (matched) {
                return emitToken(startPosition, reader);
            }
         } else if (cn == '/') {
            // close-tag
            reader.advance();
            int count = reader.consumeSet(alphaSet);
            if (count >= 1) {

               reader.consumeSet(numberDashSet);
               reader.skipSpaces();
               matched = reader.accept('>');
            }

            if (matched) {
               return emitToken(startPosition, reader);
            }
         } else {
            int count;
            if (cn == '?') {
               // processing instruction
               reader.advance();

               do {
                  count = reader.skipUntil('?');
                  if (count <= 0) {
                     break;
                  }

                  reader.advance();
                  if (reader.accept('>')) {
                     matched = true;
                     break;
                  }
               } while (true);

               if (matched) {
                  return emitToken(startPosition, reader);
               }
            } else if (cn == '!') {
               // declaration, CDATA or comment

               reader.advance();
               final char c = reader.peek();
               if (c == '-') {
                  // comment
                  reader.advance();
                  if (reader.accept('-')) {
                     // comment must not start with > or ->
                     if (!reader.accept('>') && !reader.acceptString("->")) {
                        while (true) {
                           count = reader.skipUntil('-');
                           if (count < 0) {
                              break;
                           }

                           if (reader.acceptString("--")) {
                              // check for ending '>'
                              matched = reader.accept('>');
                              break;
                           }

                           reader.advance();
                        }
                     }
                  }

                 if (matched) {
                    return emitToken(startPosition, reader);
                 }
               } else if (c == '[') {
                  // CDATA
                  reader.advance();
                  if (reader.acceptString("CDATA[")) {
                     while (true) {
                        count = reader.skipUntil(']');
                        if (count < 0) {
                           break;
                        }

                        if (reader.acceptString("]]>")) {
                           matched = true;
                           break;
                        }

                        reader.advance();
                     }
                  }

                 if (matched) {
                    return emitToken(startPosition, reader);
                 }
               } else if (letters.bits.get(c)) {
                 // declaration
                 reader.consumeSet(letters);
                 if (reader.skipSpaces() > 0) {
                    count = reader.skipUntil('>');
                    if (count >= 0) {
                       reader.advance();
                       matched = true;
                    }
                 }

                 if (matched) {
                    return emitToken(startPosition, reader);
                 }
               }
            }
         }


        return null;
    }

    public static MarkupToken emitToken(StartPosition start, MarkupReader reader) {
        reader.range(start, reader.position()).finish();
        return MarkupToken.create(new Token(), reader.position());
    }

}
