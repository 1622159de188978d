/*
 * Reads the text in one pass with a single cursor, pos. The parse method resets text and pos, and
 * then readValue chooses a reader by the next character. Each reader moves pos past what it
 * consumed and calls readValue again for nested values. Because text and pos are instance fields,
 * one parser must not run two parses at once; RequestSender makes a fresh parser for each reply.
 */
package app.pmp.client.json;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses JSON text into Map (objects, keys in order), List (arrays), String, Long or Double
 * (numbers), Boolean and null. Malformed text throws IllegalArgumentException.
 */
public class JsonParser {
    private String text;
    private int pos;

    /**
     * The value must fill the whole text apart from surrounding whitespace. For example, "1 2"
     * reads 1 and then throws at position 2.
     */
    public Object parse(String json) {
        this.text = json;
        this.pos = 0;
        Object value = readValue();
        skipSpace();
        if (pos != text.length()) {
            throw error("unexpected text after the value");
        }
        return value;
    }

    private Object readValue() {
        skipSpace();
        if (pos >= text.length()) {
            throw error("unexpected end");
        }
        char c = text.charAt(pos);
        // Any other first character goes to readNumber, so a stray '}' or ',' fails there with
        // "value expected".
        switch (c) {
            case '{':
                return readObject();
            case '[':
                return readArray();
            case '"':
                return readString();
            case 't':
                return readWord("true", Boolean.TRUE);
            case 'f':
                return readWord("false", Boolean.FALSE);
            case 'n':
                return readWord("null", null);
            default:
                return readNumber();
        }
    }

    private Map<String, Object> readObject() {
        Map<String, Object> map = new LinkedHashMap<>();
        pos++;
        skipSpace();
        // peek returns 0 at the end of the text, so an unclosed "{" fails on the key check instead
        // of indexing past the end.
        if (peek() == '}') {
            pos++;
            return map;
        }
        while (true) {
            skipSpace();
            // After a comma this check runs again, so a trailing comma as in {"a":1,} throws
            // "object key expected". A duplicate key keeps its last value because put replaces the
            // earlier one.
            if (peek() != '"') {
                throw error("object key expected");
            }
            String key = readString();
            skipSpace();
            expect(':');
            map.put(key, readValue());
            skipSpace();
            char c = next();
            if (c == '}') {
                return map;
            }
            if (c != ',') {
                throw error("',' or '}' expected");
            }
        }
    }

    private List<Object> readArray() {
        List<Object> list = new ArrayList<>();
        pos++;
        skipSpace();
        if (peek() == ']') {
            pos++;
            return list;
        }
        while (true) {
            // A trailing comma as in [1,] reaches readValue at ']' and fails in readNumber.
            list.add(readValue());
            skipSpace();
            char c = next();
            if (c == ']') {
                return list;
            }
            if (c != ',') {
                throw error("',' or ']' expected");
            }
        }
    }

    private String readString() {
        pos++;
        StringBuilder sb = new StringBuilder();
        while (true) {
            char c = next();
            if (c == '"') {
                return sb.toString();
            }
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            // Any escape not listed appends the character itself, so \" gives a quote, \\ gives a
            // backslash and \/ gives a slash. Input that ends right after a backslash throws
            // "unexpected end".
            char e = next();
            switch (e) {
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'n': sb.append('\n'); break;
                case 'r': sb.append('\r'); break;
                case 't': sb.append('\t'); break;
                case 'u':
                    if (pos + 4 > text.length()) {
                        throw error("bad \\u escape");
                    }
                    sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                    pos += 4;
                    break;
                default: sb.append(e); break;
            }
        }
    }

    private Object readNumber() {
        int start = pos;
        while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
            pos++;
        }
        String number = text.substring(start, pos);
        if (number.isEmpty()) {
            throw error("value expected");
        }
        try {
            // Only numbers without '.', 'e' or 'E' become Long. For example, "42" gives 42L and
            // "1.5e3" gives 1500.0. A lone "-" or a value past the long range fails as "bad
            // number".
            if (number.indexOf('.') < 0 && number.indexOf('e') < 0 && number.indexOf('E') < 0) {
                return Long.valueOf(number);
            }
            return Double.valueOf(number);
        } catch (NumberFormatException e) {
            throw error("bad number " + number);
        }
    }

    private Object readWord(String word, Object value) {
        // Only the exact word matches; "tru" throws "true expected".
        if (!text.startsWith(word, pos)) {
            throw error(word + " expected");
        }
        pos += word.length();
        return value;
    }

    private void skipSpace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private char peek() {
        return pos < text.length() ? text.charAt(pos) : 0;
    }

    private char next() {
        if (pos >= text.length()) {
            throw error("unexpected end");
        }
        return text.charAt(pos++);
    }

    private void expect(char c) {
        if (next() != c) {
            throw error("'" + c + "' expected");
        }
    }

    private IllegalArgumentException error(String what) {
        // The position is where reading stopped, for example "unexpected end at 5".
        return new IllegalArgumentException(what + " at " + pos);
    }
}
