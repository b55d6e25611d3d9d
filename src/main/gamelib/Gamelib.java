import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Writes the resource archive /gamelib.0 from its description (gamelib.txt beside this file).
 *
 * Run from the project directory, with the JDK's source launcher (no build step):
 *
 *     java src/main/gamelib/Gamelib.java [description] [output]
 *
 * Defaults: src/main/gamelib/gamelib.txt and src/main/resources/gamelib.0.
 *
 * Byte layout (big-endian), as the program's readers parse it:
 *   header   int32 part size (0 = one part), int32 total size, int16 N, N x int32 entry offset
 *   entry    int16 COUNT (table positions, nested ones included), then top-level values
 *            "int16 0, uint8 kind, payload" until COUNT positions are claimed
 *   value    int16 0 = new value (a kind byte follows where the reader asks for one),
 *            int16 1 = null, int16 2+r = back-reference r (dependency tables first, in the
 *            entry's dependency order, then the entry's own table)
 * The description syntax is explained at the top of gamelib.txt.
 */
public class Gamelib {

    /**
     * The index in this array is the offset of each copy within a localized bundle, so the order
     * must not change.
     */
    static final String[] LANGS = {"de", "en", "es", "fr", "it", "pt"};

    // ---- the parsed description --------------------------------------------------------------

    /** One value line: a keyword, its arguments and (for composite values) its child lines. */
    static final class Node {
        String key;
        String name;
        List<String> args = new ArrayList<>();
        List<Node> children = new ArrayList<>();
        int line;

        int arg(int i) {
            if (i >= args.size()) {
                throw new IllegalArgumentException("line " + line + ": '" + key + "' needs argument " + (i + 1));
            }
            return Integer.decode(args.get(i));
        }

        int argOr(int i, int dflt) {
            return i < args.size() ? Integer.decode(args.get(i)) : dflt;
        }

        Node child(int i) {
            if (i >= children.size()) {
                throw new IllegalArgumentException("line " + line + ": '" + key + "' needs child line " + (i + 1));
            }
            return children.get(i);
        }
    }

    static final class Entry {
        int number;
        String label;
        List<String> deps = new ArrayList<>();
        List<Node> values = new ArrayList<>();
        int count = -1;
        byte[] bytes;
        Map<String, Integer> names = new HashMap<>();
    }

    static final class FontDef {
        String name;
        int size;
        boolean bold;
        int rgb;
        String chars;
        // built once
        BufferedImage sheet;
        short[] glyphs;
        int lineHeight;
    }

    /**
     * Only a default; an "entries N" line replaces it. Any entry numbered N or above is parsed but
     * never written.
     */
    static int entryCount = 141;
    static final Map<Integer, Entry> entries = new HashMap<>();
    static final Map<String, FontDef> fonts = new HashMap<>();

    // ---- main ---------------------------------------------------------------------------------

    public static void main(String[] argv) throws Exception {
        String in = argv.length > 0 ? argv[0] : "src/main/gamelib/gamelib.txt";
        String out = argv.length > 1 ? argv[1] : "src/main/resources/gamelib.0";
        // Counts need the dependency entries' counts, and a dependency may have a higher number,
        // so everything is parsed before anything is encoded.
        parse(Files.readAllLines(new File(in).toPath(), StandardCharsets.UTF_8));

        // Entries are encoded in number order; a reference needs the COUNT of the entries it
        // walks, so the counts are computed first.
        for (Entry e : entries.values()) {
            e.count = 0;
            for (Node v : e.values) {
                if (isRefOrNull(v)) {
                    // a top-level null or reference claims one position
                    if (v.name != null && e.names.put(v.name, e.count) != null) {
                        throw new IllegalArgumentException("line " + v.line + ": name @" + v.name + " used twice in one entry");
                    }
                    e.count++;
                    continue;
                }
                name(v, e.count, e);
                // A top-level reference stands at the next position of the table (the loader
                // stores what it points to there, Engine.loadEntry).
                e.count += isRefOrNull(v) ? 1 : positions(v);
            }
        }
        checkLocalizedCounts();

        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Header bytes: part size, total size, entry count, then one offset per entry; with 141
        // entries that is 4 + 4 + 2 + 564 = 574.
        int headerSize = 4 + 4 + 2 + 4 * entryCount;
        int[] offsets = new int[entryCount];
        byte[] empty = {0, 0};
        int emptyOffset = -1;
        for (int n = 0; n < entryCount; n++) {
            Entry e = entries.get(n);
            // Reads as e == null || (e.count == 0 && e.values.isEmpty()); an entry that exists but
            // has no values is treated like a missing one.
            if (e == null || e.count == 0 && e.values.isEmpty()) {
                // Every empty entry shares one "COUNT 0".
                if (emptyOffset < 0) {
                    // Offsets are absolute file positions, so the header size is added to the body
                    // position.
                    emptyOffset = headerSize + body.size();
                    body.write(empty);
                }
                offsets[n] = emptyOffset;
                continue;
            }
            offsets[n] = headerSize + body.size();
            body.write(encodeEntry(e));
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(file);
        int total = headerSize + body.size();
        // 0 marks a single-part archive.
        d.writeInt(0);
        d.writeInt(total);
        // Written as int16, so the entry count must fit in 16 bits.
        d.writeShort(entryCount);
        for (int n = 0; n < entryCount; n++) {
            d.writeInt(offsets[n]);
        }
        // The body already counts on the header being exactly headerSize bytes, so nothing may be
        // written between the offsets and the body.
        body.writeTo(d);
        d.flush();
        File outFile = new File(out);
        // getParentFile() is null for a bare file name; then the file goes in the working
        // directory.
        if (outFile.getParentFile() != null) {
            outFile.getParentFile().mkdirs();
        }
        try (FileOutputStream f = new FileOutputStream(outFile)) {
            file.writeTo(f);
        }
        int written = 0;
        for (Entry e : entries.values()) {
            if (e.count > 0) {
                written++;
            }
        }
        System.out.println(out + ": " + total + " bytes, " + entryCount + " entries (" + written + " with values)");
    }

    // ---- parsing ------------------------------------------------------------------------------

    static void parse(List<String> lines) {
        Entry current = null;
        List<Node> stack = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            int lineNo = i + 1;
            String raw = lines.get(i);
            String line = stripComment(raw).trim();
            if (line.isEmpty()) {
                continue;
            }
            List<String> tok = tokens(line, lineNo);
            String name = null;
            // "@name" before the keyword names the value so that "ref ENTRY @name" can point at
            // it.
            if (tok.get(0).startsWith("@")) {
                name = tok.remove(0).substring(1);
            }
            String key = tok.get(0);
            // Before the first entry only "entries", "fontdef" and "entry" are accepted. Outside
            // braces these keywords are handled here, and they may come between entries.
            if (current == null || stack.isEmpty() && (key.equals("entry") || key.equals("entries") || key.equals("fontdef"))) {
                if (key.equals("entries")) {
                    entryCount = Integer.parseInt(tok.get(1));
                    continue;
                }
                if (key.equals("fontdef")) {
                    defineFont(tok, lineNo);
                    continue;
                }
                if (!key.equals("entry")) {
                    throw new IllegalArgumentException("line " + lineNo + ": expected 'entry', got '" + key + "'");
                }
            }
            if (key.equals("entry")) {
                if (!stack.isEmpty()) {
                    throw new IllegalArgumentException("line " + lineNo + ": unclosed '{' before 'entry'");
                }
                current = new Entry();
                current.number = entryNumber(tok.get(1), tok.size() > 2 ? tok.get(2) : null, lineNo);
                // The whole entry line is kept as the label.
                current.label = line;
                if (entries.put(current.number, current) != null) {
                    throw new IllegalArgumentException("line " + lineNo + ": entry " + current.number + " written twice");
                }
                continue;
            }
            if (key.equals("deps")) {
                current.deps.addAll(tok.subList(1, tok.size()));
                continue;
            }
            if (key.equals("at") && stack.isEmpty()) {
                // at N: the next top-level value takes position N (skips fill the gap)
                int at = Integer.parseInt(tok.get(1)), p = 0;
                for (Node v : current.values) {
                    p += isRefOrNull(v) ? 1 : positions(v);
                }
                if (p > at) {
                    throw new IllegalArgumentException("line " + lineNo + ": 'at " + at + "' but position " + p + " is next");
                }
                for (; p < at; p++) {
                    Node skip = new Node();
                    skip.line = lineNo;
                    skip.key = "skip";
                    current.values.add(skip);
                }
                continue;
            }
            if (key.equals("}")) {
                if (stack.isEmpty()) {
                    throw new IllegalArgumentException("line " + lineNo + ": '}' without '{'");
                }
                stack.remove(stack.size() - 1);
                continue;
            }
            Node n = new Node();
            n.line = lineNo;
            n.key = key;
            n.name = name;
            // "{" opens a block only as the last token; its lines become children of this node
            // until the matching "}".
            boolean opens = tok.get(tok.size() - 1).equals("{");
            int end = opens ? tok.size() - 1 : tok.size();
            n.args.addAll(tok.subList(1, end));
            if (stack.isEmpty()) {
                current.values.add(n);
            } else {
                stack.get(stack.size() - 1).children.add(n);
            }
            if (opens) {
                stack.add(n);
            }
        }
        if (!stack.isEmpty()) {
            throw new IllegalArgumentException("unclosed '{' at end of file");
        }
    }

    /** "35", or "L105 en" (localized bundle 105, English copy = 105 + 1). */
    static int entryNumber(String spec, String lang, int lineNo) {
        // "L105 de" is 105 and "L105 en" is 106: the base plus the index in LANGS.
        if (spec.startsWith("L")) {
            int base = Integer.parseInt(spec.substring(1));
            for (int k = 0; k < LANGS.length; k++) {
                if (LANGS[k].equals(lang)) {
                    return base + k;
                }
            }
            throw new IllegalArgumentException("line " + lineNo + ": language of " + spec + " must be one of de en es fr it pt");
        }
        return Integer.parseInt(spec);
    }

    static String stripComment(String s) {
        boolean quoted = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A quote toggles quoting unless a backslash comes right before it, so a '#' inside a
            // string does not start a comment.
            if (c == '"' && (i == 0 || s.charAt(i - 1) != '\\')) {
                quoted = !quoted;
            } else if (c == '#' && !quoted) {
                return s.substring(0, i);
            }
        }
        return s;
    }

    /** Whitespace-separated tokens; a "quoted string" (Java escapes) is one token. */
    static List<String> tokens(String line, int lineNo) {
        List<String> out = new ArrayList<>();
        int i = 0;
        while (i < line.length()) {
            char c = line.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            if (c == '"') {
                // A string token keeps its opening quote as a marker; textArg checks for it and
                // strips it, which tells "5" apart from 5. The closing quote is dropped.
                StringBuilder b = new StringBuilder("\"");
                i++;
                while (i < line.length() && line.charAt(i) != '"') {
                    char ch = line.charAt(i);
                    if (ch == '\\' && i + 1 < line.length()) {
                        char nx = line.charAt(++i);
                        if (nx == 'n') {
                            b.append('\n');
                        } else if (nx == 'u') {
                            b.append((char) Integer.parseInt(line.substring(i + 1, i + 5), 16));
                            i += 4;
                        } else {
                            b.append(nx);
                        }
                    } else {
                        b.append(ch);
                    }
                    i++;
                }
                if (i >= line.length()) {
                    throw new IllegalArgumentException("line " + lineNo + ": unterminated string");
                }
                i++;
                out.add(b.toString());
                continue;
            }
            int j = i;
            while (j < line.length() && !Character.isWhitespace(line.charAt(j))) {
                j++;
            }
            out.add(line.substring(i, j));
            i = j;
        }
        return out;
    }

    static String textArg(Node n) {
        // With no argument the result is the empty text.
        String s = n.args.isEmpty() ? "\"" : n.args.get(0);
        if (!s.startsWith("\"")) {
            throw new IllegalArgumentException("line " + n.line + ": text must be a \"quoted string\"");
        }
        return s.substring(1);
    }

    /** fontdef NAME SIZE R G B [bold] */
    static void defineFont(List<String> tok, int lineNo) {
        FontDef f = new FontDef();
        f.name = tok.get(1);
        f.size = Integer.parseInt(tok.get(2));
        // Packs R G B into 0xRRGGBB; 255 0 0 gives 0xFF0000.
        f.rgb = Integer.parseInt(tok.get(3)) << 16 | Integer.parseInt(tok.get(4)) << 8 | Integer.parseInt(tok.get(5));
        f.bold = tok.size() > 6 && tok.get(6).equals("bold");
        StringBuilder chars = new StringBuilder();
        // Printable ASCII (32..126, 95 characters) plus 160..255 (96) makes 191 characters in
        // ascending order. The glyph table lists the character codes ascending because of this
        // order.
        for (char c = 32; c < 127; c++) {
            chars.append(c);
        }
        for (char c = 160; c <= 255; c++) {
            chars.append(c);
        }
        f.chars = chars.toString();
        fonts.put(f.name, f);
    }

    // ---- positions (the table slots a value claims) ---------------------------------------------

    static boolean isRefOrNull(Node n) {
        return n.key.equals("null") || n.key.equals("ref");
    }

    static int positions(Node n) {
        // A reference or null claims no position of its own; only at top level does the caller
        // count one for it.
        if (isRefOrNull(n)) {
            return 0;
        }
        int p = 1;
        switch (n.key) {
            case "font":
                if (n.children.isEmpty()) {
                    // Must match value(): the font itself, then metrics (1 + its glyph table),
                    // then glyphs (sprite + frame table + image).
                    return 1 + 2 + 3; // font, metrics + glyph table, sprite + frame table + image
                }
                break;
            case "metrics":
                // The metrics value plus its glyph table.
                return 2;
            case "glyphs":
            case "strip":
                // Sprite, frame table and image.
                return 3;
            case "image":
            case "sound":
                return 1;
            default:
                break;
        }
        for (Node c : n.children) {
            p += positions(c);
        }
        return p;
    }

    /** Records the position of every named value ("@name" before the keyword). */
    static void name(Node n, int pos, Entry e) {
        if (isRefOrNull(n)) {
            return;
        }
        if (n.name != null && e.names.put(n.name, pos) != null) {
            throw new IllegalArgumentException("line " + n.line + ": name @" + n.name + " used twice in one entry");
        }
        // The value itself takes pos, so its first child starts at pos + 1.
        int p = pos + 1;
        // These values have generated contents with no names in them, so the walk stops here.
        if (n.key.equals("font") && n.children.isEmpty() || n.key.equals("metrics") || n.key.equals("glyphs")) {
            return;
        }
        for (Node c : n.children) {
            name(c, p, e);
            p += positions(c);
        }
    }

    static void checkLocalizedCounts() {
        // Bundles start at 93, 99, ..., 135: eight groups of six copies, entries 93 to 140. A
        // missing copy counts as 0 positions.
        for (int base = 93; base <= 135; base += 6) {
            int count = -1;
            for (int k = 0; k < 6; k++) {
                Entry e = entries.get(base + k);
                int c = e == null ? 0 : e.count;
                if (count >= 0 && c != count) {
                    throw new IllegalArgumentException("localized bundle L" + base + ": the six copies must have the same number of positions ("
                            + LANGS[k] + " has " + c + ", " + LANGS[0] + " has " + count + ")");
                }
                count = c;
            }
        }
    }

    // ---- encoding -----------------------------------------------------------------------------

    static final class Out {
        final Entry entry;
        final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        final DataOutputStream d = new DataOutputStream(buf);
        /**
         * Counts every position claimed so far, nested ones included; self references are checked
         * against it.
         */
        int position; // next table position, as counter 2 of the loader

        Out(Entry entry) {
            this.entry = entry;
        }

        void b(int v) throws IOException {
            d.writeByte(v);
        }

        void s(int v) throws IOException {
            d.writeShort(v);
        }

        void i(int v) throws IOException {
            d.writeInt(v);
        }

        void raw(byte[] v) throws IOException {
            d.write(v);
        }
    }

    static byte[] encodeEntry(Entry e) throws IOException {
        Out o = new Out(e);
        o.s(e.count);
        for (Node v : e.values) {
            value(v, true, o);
            // value() does not count a reference or null, so the top-level position they claim is
            // counted here.
            if (isRefOrNull(v)) {
                o.position++;
            }
        }
        if (o.position != e.count) {
            throw new IllegalStateException("entry " + e.number + ": " + o.position + " positions written, " + e.count + " counted");
        }
        o.d.flush();
        return o.buf.toByteArray();
    }

    /**
     * Writes one value. withKind: the reader takes the kind byte from the stream (decodeValue with
     * passForceKind); otherwise the reader already knows the kind and expects the given one.
     */
    static void value(Node n, boolean withKind, Out o) throws IOException {
        value(n, withKind, -1, o);
    }

    static void value(Node n, boolean withKind, int expectedKind, Out o) throws IOException {
        if (n.key.equals("null")) {
            o.s(1);
            return;
        }
        if (n.key.equals("ref")) {
            o.s(2 + reference(n, o));
            return;
        }
        int kind = kindOf(n);
        // The kind is checked only when the reader fixes it; with withKind the written byte tells
        // the reader the kind.
        if (!withKind && expectedKind >= 0 && kind != expectedKind) {
            throw new IllegalArgumentException("line " + n.line + ": '" + n.key + "' (kind " + kind + ") where the reader expects kind " + expectedKind);
        }
        o.s(0);
        if (withKind) {
            o.b(kind);
        }
        o.position++;
        switch (n.key) {
            case "bool":
                o.b(n.arg(0) != 0 ? 1 : 0);
                return;
            case "byte":
                o.b(n.arg(0));
                return;
            case "short":
                o.s(n.arg(0));
                return;
            case "int":
                o.i(n.arg(0));
                return;
            case "skip":
                return;
            case "color":
                o.b(n.arg(0));
                o.b(n.arg(1));
                o.b(n.arg(2));
                return;
            case "text": {
                String t = textArg(n);
                // "Hi" is written as 3, then 'H', 'i' and 0, each as an int16 UTF-16 unit.
                o.s(t.length() + 1); // the terminating 0 is stored too
                for (int k = 0; k < t.length(); k++) {
                    o.s(t.charAt(k));
                }
                o.s(0);
                return;
            }
            case "shorts":
                o.s(n.args.size());
                for (int k = 0; k < n.args.size(); k++) {
                    o.s(n.arg(k));
                }
                return;
            case "records":
                // Each record is 8 shorts; the count written is records, not shorts.
                if (n.args.size() % 8 != 0) {
                    throw new IllegalArgumentException("line " + n.line + ": records take 8 values each");
                }
                o.s(n.args.size() / 8);
                for (int k = 0; k < n.args.size(); k++) {
                    o.s(n.arg(k));
                }
                return;
            case "rect":
                header(n, o);
                o.b(n.arg(5));
                o.b(n.arg(6));
                o.b(n.arg(7));
                o.b(n.arg(8));
                return;
            case "box":
                record(n, n.children, o);
                return;
            case "label":
                // readHeader, value(35) text, value(36) font, uint8 align, int16 (unused), uint8 multi-line
                header(n, o);
                value(n.child(0), false, 35, o);
                value(n.child(1), false, 36, o);
                o.b(n.arg(5));
                o.s(0);
                o.b(n.argOr(6, 0));
                return;
            case "button": {
                // scroll pane (type 16): readRecord, value(forced) content, uint8 (short 2),
                // uint8 (short 6), int16 action code (short 7), uint8 (short 5); with LOOK = 1 the
                // last child is the content (slots[6], drawn while focused), else null
                int look = n.argOr(7, 0);
                // With LOOK = 1 the last child is left out of the record and written as the
                // focused content.
                record(n, n.children.subList(0, n.children.size() - look), o);
                if (look != 0) {
                    value(n.children.get(n.children.size() - 1), true, o);
                } else {
                    o.s(1);
                }
                o.b(n.argOr(6, 1));
                o.b(0);
                o.s(n.arg(5));
                o.b(0);
                return;
            }
            case "list":
            case "scroll": {
                // type 3 (list): initLayout (readRecord with the first C children, C = arg 9,
                // value(97) up arrow, value(97) down arrow, value(68) frame, uint8, uint8, COUNT1,
                // COUNT2, rows), int32 selected row, uint8 (short 5); type 94 (scroll, rows that
                // take no focus, e.g. the statistics rows): initLayout only
                int c = n.argOr(9, 0);
                // Children in order: C record children, up arrow, down arrow, frame, then the
                // rows.
                record(n, n.children.subList(0, c), o);
                value(n.child(c), true, o);
                value(n.child(c + 1), true, o);
                value(n.child(c + 2), true, o);
                o.b(n.argOr(5, 0));
                o.b(n.argOr(6, 0));
                int rows = n.children.size() - c - 3;
                // The row count is written twice, once as COUNT1 and once as COUNT2.
                o.s(rows);
                o.s(rows);
                for (int k = c + 3; k < n.children.size(); k++) {
                    value(n.children.get(k), true, o);
                }
                if (n.key.equals("list")) {
                    o.i(n.argOr(7, 0));
                    o.b(n.argOr(8, 0));
                }
                return;
            }
            case "timeline":
                // type 53: copyList (COUNT a, uint8 flag, COUNT b, COUNT c, c values), then
                // int16 m and m shorts (a start and a length per child)
                o.s(n.arg(0));
                o.b(n.arg(1));
                o.s(n.arg(2));
                o.s(n.children.size());
                for (Node c : n.children) {
                    value(c, true, o);
                }
                // Arguments after the first three are the m shorts.
                o.s(n.args.size() - 3);
                for (int k = 3; k < n.args.size(); k++) {
                    o.s(n.arg(k));
                }
                return;
            case "track":
                // type 75: value(forced) target, int32 operand, uint8 loop, value(89) keys
                value(n.child(0), true, o);
                o.i(n.arg(0));
                o.b(n.arg(1));
                value(n.child(1), false, 89, o);
                return;
            case "sprite":
                // type 63: value(52) frame table, value(forced) image
                value(n.child(0), false, 52, o);
                value(n.child(1), true, o);
                return;
            case "imageview":
                // type 4: loadFlags (readHeader, value(forced) extra, uint8 flags), value(forced)
                // sprite, int32 frame
                header(n, o);
                value(n.child(0), true, o);
                o.b(n.argOr(5, 0));
                value(n.child(1), true, o);
                o.i(n.argOr(6, 0));
                return;
            case "picture":
                // type 177: loadFlags (readHeader, value(forced) image, uint8 flags)
                header(n, o);
                value(n.child(0), true, o);
                o.b(n.argOr(5, 0));
                return;
            case "image":
                image(n, o);
                return;
            case "font":
                if (n.children.isEmpty()) {
                    FontDef f = font(n);
                    metrics(f, true, o);
                    glyphs(f, true, o);
                } else {
                    value(n.child(0), true, o);
                    value(n.child(1), true, o);
                }
                return;
            case "metrics":
                metricsPayload(font(n), o);
                return;
            case "glyphs":
                glyphsPayload(font(n), o);
                return;
            case "strip":
                strip(n, o);
                return;
            case "sound":
                sound(n, o);
                return;
            default:
                throw new IllegalArgumentException("line " + n.line + ": unknown value '" + n.key + "'");
        }
    }

    static int kindOf(Node n) {
        switch (n.key) {
            case "bool": return 1;
            case "byte": return 2;
            case "short": return 3;
            case "int": return 5;
            case "skip": return 0; // an unknown kind: takes a position, holds null
            case "color": return 20;
            case "text": return 35;
            case "font": return 36;
            case "glyphs":
            case "strip":
            case "sprite": return 37;
            case "metrics": return 51;
            case "records": return 52;
            case "box": return 68;
            case "label": return 71;
            case "rect": return 76;
            case "sound": return 83;
            case "timeline": return 86;
            case "track": return 88;
            case "shorts": return 89;
            case "imageview": return 90;
            case "picture": return 53;
            case "image": return 91;
            case "list": return 96;
            case "scroll": return 98;
            case "button": return 97;
            default:
                throw new IllegalArgumentException("line " + n.line + ": unknown value '" + n.key + "'");
        }
    }

    /** readHeader: int16 x, y, w, h, uint8 flags (bit 0 visible, bit 1 phase). */
    static void header(Node n, Out o) throws IOException {
        o.s(n.arg(0));
        o.s(n.arg(1));
        o.s(n.arg(2));
        o.s(n.arg(3));
        o.b(n.arg(4));
    }

    /** readRecord: header, int16 s0, int16 s1, uint8, int8, int16 child count, children. */
    static void record(Node n, List<Node> children, Out o) throws IOException {
        header(n, o);
        o.s(0);
        o.s(0);
        o.b(0);
        o.b(0);
        o.s(children.size());
        for (Node c : children) {
            value(c, true, o);
        }
    }

    /** ref ENTRY POS: entry = a number, "Lnnn" (a localized bundle) or "self". */
    static int reference(Node n, Out o) {
        String target = n.args.get(0);
        Entry e = o.entry;
        int pos;
        if (n.args.get(1).startsWith("@")) {
            // For a localized bundle the names come from the first copy (the "de" copy), since
            // depEntry returns the base number.
            Entry t = target.equals("self") ? e : entries.get(depEntry(target, n));
            Integer p = t == null ? null : t.names.get(n.args.get(1).substring(1));
            if (p == null) {
                throw new IllegalArgumentException("line " + n.line + ": no value " + n.args.get(1) + " in entry " + target);
            }
            pos = p;
        } else {
            pos = n.arg(1);
        }
        // Back-references count through the dependency tables in the order of the deps line. With
        // deps 12 20 and entry 12 holding 5 positions, "ref 20 3" gives r = 5 + 3 = 8 and is
        // written as 10.
        int r = 0;
        if (!target.equals("self")) {
            for (String dep : e.deps) {
                Entry d = entries.get(depEntry(dep, n));
                int size = d == null ? 0 : d.count;
                if (dep.equals(target)) {
                    if (pos >= size) {
                        throw new IllegalArgumentException("line " + n.line + ": entry " + target + " has no position " + pos);
                    }
                    return r + pos;
                }
                r += size;
            }
            throw new IllegalArgumentException("line " + n.line + ": " + target + " is not a dependency of this entry (deps: " + e.deps + ")");
        }
        for (String dep : e.deps) {
            Entry d = entries.get(depEntry(dep, n));
            r += d == null ? 0 : d.count;
        }
        // Only positions already decoded can be the target of a self reference, so a value cannot
        // point at itself or at a later one.
        if (pos >= o.position) {
            throw new IllegalArgumentException("line " + n.line + ": ref self " + pos + " is not decoded yet (only earlier positions can be referenced)");
        }
        return r + pos;
    }

    /** The entry a dependency names; for a localized bundle any copy (they have equal counts). */
    static int depEntry(String dep, Node n) {
        if (dep.startsWith("L")) {
            // "L105" stands for entry 105; checkLocalizedCounts makes all six copies the same
            // size, so any copy gives the right count.
            return Integer.parseInt(dep.substring(1));
        }
        return Integer.parseInt(dep);
    }

    // ---- images -------------------------------------------------------------------------------

    /** image W H R G B A: a blank placeholder of one colour (alpha 0 = transparent). */
    static void image(Node n, Out o) throws IOException {
        int w = n.arg(0);
        int h = n.arg(1);
        // The alpha argument defaults to 255. "image 4 4 255 0 0" fills with 0xFFFF0000.
        int argb = n.argOr(5, 255) << 24 | n.arg(2) << 16 | n.arg(3) << 8 | n.arg(4);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, argb);
            }
        }
        imagePayload(img, o);
    }

    /**
     * Kind 91: the PNG without its constant parts, as the loader rebuilds it. int32 T, int16
     * palette colours (0), int16 extra chunk length (0), uint8 keep (0), IHDR data + CRC (17),
     * IDAT length (4), IDAT data + CRC, then the palette value (null). T = 17 + 4 + d + 4.
     */
    static void imagePayload(BufferedImage img, Out o) throws IOException {
        int w = img.getWidth();
        int h = img.getHeight();
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(ihdr);
        hd.writeInt(w);
        hd.writeInt(h);
        hd.writeByte(8);  // bit depth
        hd.writeByte(6);  // RGBA
        hd.writeByte(0);
        hd.writeByte(0);
        hd.writeByte(0);
        byte[] ihdrData = ihdr.toByteArray();
        // Each PNG scanline is a filter byte (0, none) followed by 4 bytes per pixel; w = 2, h = 1
        // gives 9 bytes.
        byte[] rows = new byte[h * (1 + 4 * w)];
        int p = 0;
        for (int y = 0; y < h; y++) {
            rows[p++] = 0;
            for (int x = 0; x < w; x++) {
                int argb = img.getRGB(x, y);
                // getRGB returns ARGB while PNG colour type 6 stores R, G, B, A, so alpha moves to
                // the end.
                rows[p++] = (byte) (argb >> 16);
                rows[p++] = (byte) (argb >> 8);
                rows[p++] = (byte) argb;
                rows[p++] = (byte) (argb >>> 24);
            }
        }
        // Deflater's default output is zlib-wrapped, which is the form IDAT data takes.
        Deflater def = new Deflater(9);
        def.setInput(rows);
        def.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        while (!def.finished()) {
            int k = def.deflate(chunk);
            z.write(chunk, 0, k);
        }
        byte[] idat = z.toByteArray();
        // 17 is the 13-byte IHDR plus its CRC, then come the IDAT length (4), the data, and its
        // CRC (4).
        int total = 17 + 4 + idat.length + 4;
        o.i(total);
        o.s(0);
        o.s(0);
        o.b(0);
        o.raw(ihdrData);
        o.i(crc("IHDR", ihdrData));
        o.i(idat.length);
        o.raw(idat);
        o.i(crc("IDAT", idat));
        o.s(1); // no palette
    }

    /**
     * strip W H SIZE "A B ..." R G B [R G B ...]: a sprite (kind 37) of one W x H frame per
     * token ("." = an empty frame), drawn side by side in bold sans-serif SIZE, centred, the
     * colours taken in turn per token (card ranks, suits).
     */
    static void strip(Node n, Out o) throws IOException {
        int w = n.arg(0);
        int h = n.arg(1);
        // Token 3 is the quoted cell list, split on single spaces, so doubled spaces produce empty
        // cells.
        String[] cells = n.args.get(3).substring(1).split(" ");
        int colours = (n.args.size() - 4) / 3;
        BufferedImage img = new BufferedImage(w * cells.length, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, n.arg(2)));
        FontMetrics fm = g.getFontMetrics();
        // The frame table goes out without a kind byte and the image with kind 91; each claims a
        // position.
        o.s(0);
        o.position++;
        o.s(cells.length);
        for (int k = 0; k < cells.length; k++) {
            // Colours are used in turn: with two colours, cells 0, 2, 4... take the first one.
            int c = 4 + 3 * (k % colours);
            g.setColor(new Color(n.arg(c), n.arg(c + 1), n.arg(c + 2)));
            if (!cells[k].equals(".")) {
                // The baseline (h + ascent - descent) / 2 centres the glyph box vertically in the
                // cell.
                g.drawString(cells[k], k * w + (w - fm.stringWidth(cells[k])) / 2, (h + fm.getAscent() - fm.getDescent()) / 2);
            }
            // Frame record: source x, y, w, h, offset 0 0, then w h again.
            int[] record = {k * w, 0, w, h, 0, 0, w, h};
            for (int v : record) {
                o.s(v);
            }
        }
        g.dispose();
        o.s(0);
        o.b(91);
        o.position++;
        imagePayload(img, o);
    }

    static int crc(String type, byte[] data) {
        CRC32 c = new CRC32();
        // The PNG chunk CRC covers the type and the data but not the length.
        c.update(type.getBytes(StandardCharsets.US_ASCII));
        c.update(data);
        return (int) c.getValue();
    }

    // ---- fonts --------------------------------------------------------------------------------

    static FontDef font(Node n) {
        FontDef f = fonts.get(n.args.isEmpty() ? "" : n.args.get(0));
        if (f == null) {
            throw new IllegalArgumentException("line " + n.line + ": no fontdef " + n.args);
        }
        build(f);
        return f;
    }

    /**
     * Draws the glyph sheet (one row per 32 characters) with the JDK's sans-serif font, no
     * anti-aliasing, in the font's colour on a transparent ground. Glyph record: source x, y,
     * width, height, draw offset x, y, advance, character code (ascending).
     */
    static void build(FontDef f) {
        // The sheet is built once per fontdef and shared by every font value that names it.
        if (f.sheet != null) {
            return;
        }
        Font awt = new Font(Font.SANS_SERIF, f.bold ? Font.BOLD : Font.PLAIN, f.size);
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        Graphics2D pg = probe.createGraphics();
        pg.setFont(awt);
        FontMetrics fm = pg.getFontMetrics();
        int ascent = fm.getAscent();
        int height = fm.getAscent() + fm.getDescent();
        pg.dispose();
        int perRow = 32;
        int n = f.chars.length();
        int cellW = 0;
        for (int k = 0; k < n; k++) {
            // Every cell is as wide as the widest character, so x is just column times cellW.
            cellW = Math.max(cellW, fm.charWidth(f.chars.charAt(k)));
        }
        // 191 characters in rows of 32 take 6 rows.
        int rowsCount = (n + perRow - 1) / perRow;
        BufferedImage sheet = new BufferedImage(perRow * cellW, rowsCount * height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = sheet.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setFont(awt);
        g.setColor(new Color(f.rgb));
        short[] glyphs = new short[8 * n];
        for (int k = 0; k < n; k++) {
            char c = f.chars.charAt(k);
            int x = (k % perRow) * cellW;
            int y = (k / perRow) * height;
            int w = fm.charWidth(c);
            g.drawString(String.valueOf(c), x, y + ascent);
            glyphs[8 * k] = (short) x;
            glyphs[8 * k + 1] = (short) y;
            // Source width is at least 1 even for a zero-width character, while the advance keeps
            // the real width.
            glyphs[8 * k + 2] = (short) Math.max(w, 1);
            glyphs[8 * k + 3] = (short) height;
            glyphs[8 * k + 4] = 0;
            glyphs[8 * k + 5] = 0;
            glyphs[8 * k + 6] = (short) w;
            glyphs[8 * k + 7] = (short) c;
        }
        g.dispose();
        f.sheet = sheet;
        f.glyphs = glyphs;
        f.lineHeight = height;
    }

    /** Kind 51 (type 22): value(52) glyph table, int32 (unused), 17 header bytes (format 0: no kerning). */
    static void metrics(FontDef f, boolean withKind, Out o) throws IOException {
        o.s(0);
        if (withKind) {
            o.b(51);
        }
        o.position++;
        metricsPayload(f, o);
    }

    static void metricsPayload(FontDef f, Out o) throws IOException {
        o.s(0);
        o.position++;
        o.s(f.glyphs.length / 8);
        for (short v : f.glyphs) {
            o.s(v);
        }
        o.i(0);
        byte[] head = new byte[17];
        head[0] = 0;                    // format: no kerning table
        // Only the low 8 bits of the line height are stored.
        head[1] = (byte) f.lineHeight;  // line height
        head[2] = 0;                    // line gap
        o.raw(head);
    }

    /** Kind 37 (type 63): the glyph table as its frames (the font replaces them anyway) and the sheet. */
    static void glyphs(FontDef f, boolean withKind, Out o) throws IOException {
        o.s(0);
        if (withKind) {
            o.b(37);
        }
        o.position++;
        glyphsPayload(f, o);
    }

    static void glyphsPayload(FontDef f, Out o) throws IOException {
        // The glyph table written as frames, without a kind byte, then the sheet as an image of
        // kind 91.
        o.s(0);
        o.position++;
        o.s(f.glyphs.length / 8);
        for (short v : f.glyphs) {
            o.s(v);
        }
        o.s(0);
        o.b(91);
        o.position++;
        imagePayload(f.sheet, o);
    }

    // ---- sounds -------------------------------------------------------------------------------

    /** A MIDI file with one empty track: plays nothing. */
    static final byte[] SILENT_MIDI = {
        0x4d, 0x54, 0x68, 0x64, 0, 0, 0, 6, 0, 0, 0, 1, 0, 0x60,
        0x4d, 0x54, 0x72, 0x6b, 0, 0, 0, 4, 0, (byte) 0xff, 0x2f, 0
    };

    /** Kind 83 (type 172): int32 MIME index (1 = audio/midi), int32 length, bytes. "sound silence" or "sound empty". */
    static void sound(Node n, Out o) throws IOException {
        boolean empty = !n.args.isEmpty() && n.args.get(0).equals("empty");
        // "sound empty" writes length 0 and no bytes; anything else writes the silent MIDI file.
        byte[] data = empty ? new byte[0] : SILENT_MIDI;
        o.i(1);
        o.i(data.length);
        o.raw(data);
    }
}
