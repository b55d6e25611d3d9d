/**
 * Text as a 0-terminated array of UTF-16 code units, the form every text helper reads through
 * chars.
 */
public final class TextBuffer {
    public short[] chars;

    /** The empty text. */
    public TextBuffer() {
        // A single 0 code is the terminator alone: a text of length 0.
        chars = new short[1];
    }

    /** Takes the codes as they are; the caller ends them with 0. */
    public TextBuffer(short[] codes) {
        chars = codes;
    }

    /** A copy of the text up to and including its terminating 0. */
    public TextBuffer(TextBuffer text) {
        int length = 0;
        while (text.chars[length] != 0) {
            length++;
        }
        // One slot more than the codes; the new array leaves it 0, so "abc" becomes four codes
        // ending in 0.
        chars = new short[length + 1];
        System.arraycopy(text.chars, 0, chars, 0, length);
    }

    /** A copy of length codes of the text from start on. */
    public TextBuffer(TextBuffer text, int start, int length) {
        // The extra last slot stays 0, so the copy is terminated even where the source goes on.
        chars = new short[length + 1];
        System.arraycopy(text.chars, start, chars, 0, length);
    }

    /** The decimal digits of the number, e.g. -20 gives "-20". */
    public TextBuffer(int number) {
        this(ActionDispatcher.encodeString(String.valueOf(number)));
    }
}
