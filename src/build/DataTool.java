import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Build tool: makes the game's data files from the plain text in src/data.
 *
 *   java src/build/DataTool.java <srcdir> <outdir>
 *
 * Reads strings_en.txt (the default strings), strings_<loc>.txt (other languages)
 * and images.txt, and writes resources.dat, strings.dat, strings_<loc>.dat,
 * i<id>.png and the two MIDI files into <outdir>. The layout of resources.dat is
 * the one Resources.init reads (see the comments in writeResources).
 */
public class DataTool {
    /** Locales in the order Device's language screen passes them; entry 0 is the default. */
    static final String[] LOCALES = {"en", "fr", "it", "de", "es"};
    /** Resource ids: 0 strings, 9/10 music, 11..17 RMS records, then the images. */
    static final int STRINGS_ID = 0, MENU_MID = 9, GAME_MID = 10, FIRST_RECORD = 11, RECORD_COUNT = 7;
    /**
     * IMAGE_BASE must equal FIRST_RECORD + RECORD_COUNT (11 + 7 = 18), so the file table runs
     * without gaps. Changing the record count means moving IMAGE_BASE too.
     */
    static final int IMAGE_BASE = 18, IMAGE_COUNT = 252;
    /** SoundManager's mime index for audio/midi. */
    static final int MIME_MIDI = 3;

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java DataTool.java <srcdir> <outdir>");
            // Exit code 2 is for a wrong argument count. Code 1 comes from fail.
            System.exit(2);
        }
        Path src = Path.of(args[0]), out = Path.of(args[1]);
        Files.createDirectories(out);

        String[] english = readStrings(src.resolve("strings_en.txt"), null);
        write(out.resolve("strings.dat"), stringSection(english));
        try (DirectoryStream<Path> files = Files.newDirectoryStream(src, "strings_*.txt")) {
            for (Path file : files) {
                String name = file.getFileName().toString();
                // The locale is whatever sits between "strings_" and ".txt", e.g. "strings_fr.txt"
                // gives "fr". The glob also matches strings_en.txt, hence the skip below.
                String loc = name.substring("strings_".length(), name.length() - ".txt".length());
                if (loc.equals(LOCALES[0])) {
                    continue;
                }
                // Every matching file is written, whether or not its locale is listed in LOCALES.
                write(out.resolve("strings_" + loc + ".dat"), stringSection(readStrings(file, english)));
            }
        }
        write(out.resolve("resources.dat"), resources(english.length));
        int images = writeImages(src.resolve("images.txt"), out);
        write(out.resolve("menu.mid"), midi());
        write(out.resolve("coliseum.mid"), midi());
        System.out.println("DataTool: " + english.length + " strings, " + images + " images -> " + out);
    }

    /** Lines "id<TAB>text"; "\n" in the text is a line break, "\\" a backslash. Blank and # lines are skipped.
     *  A translation must give every id of the English file. */
    static String[] readStrings(Path file, String[] fallback) throws IOException {
        List<String> texts = new ArrayList<>();
        int lineNo = 0;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            lineNo++;
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            int tab = line.indexOf('\t');
            String key = tab < 0 ? line.trim() : line.substring(0, tab).trim();
            int id;
            try {
                id = Integer.parseInt(key);
            } catch (NumberFormatException e) {
                throw fail(file + ":" + lineNo + ": bad id '" + key + "'");
            }
            // Pads with nulls so ids may come in any order and with gaps. If an id appears twice,
            // the later line wins.
            while (texts.size() <= id) {
                texts.add(null);
            }
            // A line with an id but no tab gives an empty text.
            texts.set(id, tab < 0 ? "" : unescape(line.substring(tab + 1)));
        }
        if (fallback == null) {
            // Gaps in the English file become empty strings.
            return texts.stream().map(t -> t == null ? "" : t).toArray(String[]::new);
        }
        // The result always has the English length, so ids a translation gives beyond it are
        // dropped.
        String[] result = fallback.clone();
        for (int id = 0; id < fallback.length; id++) {
            String t = id < texts.size() ? texts.get(id) : null;
            if (t == null) {
                throw fail(file + ": id " + id + " is missing");
            }
            result[id] = t;
        }
        return result;
    }

    static String unescape(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Any escaped character other than n is kept literally, so "\\" gives one backslash. A
            // lone backslash at the end stays as it is.
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                b.append(n == 'n' ? '\n' : n);
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }

    /** StringTable's section format: writeUTF(all strings), writeUTF(one char per string = its length). */
    static byte[] stringSection(String[] strings) throws IOException {
        StringBuilder text = new StringBuilder(), lengths = new StringBuilder();
        for (String s : strings) {
            text.append(s);
            // Each length is stored as one char, so a single string must stay under 65536 chars.
            // writeUTF also throws if the joined text encodes to more than 65535 bytes.
            lengths.append((char) s.length());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(text.toString());
        out.writeUTF(lengths.toString());
        return bytes.toByteArray();
    }

    /** /resources.dat, field by field in Resources.init's order. */
    static byte[] resources(int stringCount) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        d.write(new byte[] {1, 0, 0});                          // version (skipped)
        String[] names = new String[IMAGE_BASE + IMAGE_COUNT];  // file table
        names[STRINGS_ID] = "/strings.dat";
        for (int id = 1; id < MENU_MID; id++) {
            names[id] = "/r" + id;                              // unused, never requested
        }
        names[MENU_MID] = "/menu.mid";
        names[GAME_MID] = "/coliseum.mid";
        for (int i = 0; i < RECORD_COUNT - 1; i++) {
            names[FIRST_RECORD + i] = "player" + i;             // RMS record names
        }
        names[FIRST_RECORD + RECORD_COUNT - 1] = "unlocks";
        for (int i = 0; i < IMAGE_COUNT; i++) {
            names[IMAGE_BASE + i] = "/i" + i + ".png";
        }
        d.writeShort(names.length);
        for (String name : names) {
            // The length is one byte, and writeBytes keeps only the low byte of each char. Names
            // must therefore be ASCII and under 256 characters.
            d.writeByte(name.length());
            d.writeBytes(name);
        }
        d.writeShort(0);                                        // pack entries (2 x M): none
        d.writeByte(0);                                         // packs: none
        d.writeShort(IMAGE_BASE);                               // Graphics2.load
        d.writeShort(IMAGE_COUNT);
        d.writeShort(2);                                        // SoundManager.load: tracks -> slots
        d.writeShort(0);
        d.writeShort(1);
        d.writeShort(2);                                        // slots: resource id, mime index
        d.writeShort(MENU_MID);
        d.writeByte(MIME_MIDI);
        d.writeShort(GAME_MID);
        d.writeByte(MIME_MIDI);
        d.writeShort(STRINGS_ID);                               // StringTable.load: dataOffset,
        d.writeByte(1);                                         // one section
        d.writeShort(stringCount);
        d.writeShort(0);                                        // unused
        d.writeByte(LOCALES.length);                            // locale table
        for (String loc : LOCALES) {
            d.writeByte(loc.length());
            d.writeBytes(loc);
            // An empty UTF string is just its two-byte zero length.
            d.writeUTF("");
        }
        d.writeShort(RECORD_COUNT);                             // extra table: RMS-backed ids
        for (int i = 0; i < RECORD_COUNT; i++) {
            d.writeShort(FIRST_RECORD + i);
            d.writeShort(0x0003);
        }
        return bytes.toByteArray();
    }

    /** images.txt: "ids width height colour [# note]"; ids like 5 or 3-4 or 0,2; colour RRGGBB or "none". */
    static int writeImages(Path file, Path out) throws IOException {
        int count = 0;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            int hash = line.indexOf('#');
            String[] f = (hash < 0 ? line : line.substring(0, hash)).trim().split("\\s+");
            // A blank or comment-only line splits to a single empty field.
            if (f[0].isEmpty()) {
                continue;
            }
            int w = Integer.parseInt(f[1]), h = Integer.parseInt(f[2]);
            boolean clear = f[3].equals("none");
            // The alpha is forced opaque. "none" gives a fully transparent pixel in an ARGB image.
            int argb = clear ? 0 : 0xFF000000 | Integer.parseInt(f[3], 16);
            BufferedImage image = new BufferedImage(w, h, clear ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    image.setRGB(x, y, argb);
                }
            }
            for (String part : f[0].split(",")) {
                String[] range = part.split("-");
                // "5" gives first = last = 5; "3-4" gives 3..4. A range written high-low produces
                // nothing.
                int first = Integer.parseInt(range[0]), last = Integer.parseInt(range[range.length - 1]);
                for (int id = first; id <= last; id++) {
                    // One image is written for every id in the list. An id named again on a later
                    // line overwrites its file, and the count includes such repeats.
                    ImageIO.write(image, "png", out.resolve("i" + id + ".png").toFile());
                    count++;
                }
            }
        }
        return count;
    }

    /** A Standard MIDI File, format 0, 96 ticks a quarter: tempo 120, a one-bar rest, End-of-Track. */
    static byte[] midi() {
        // Track length 12 = 7 tempo bytes + 5 end bytes. 0x07A120 = 500000. The delta 0x83 0x00 is
        // a variable-length 3 * 128 = 384 = 4 * 96 ticks.
        return new byte[] {
            'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
            'M', 'T', 'r', 'k', 0, 0, 0, 12,
            0, (byte) 0xFF, 0x51, 3, 0x07, (byte) 0xA1, 0x20,   // tempo 500000 us a quarter
            (byte) 0x83, 0, (byte) 0xFF, 0x2F, 0,               // after 384 ticks (4/4 bar): end
        };
    }

    static void write(Path file, byte[] data) throws IOException {
        Files.write(file, data);
    }

    /**
     * Never returns normally. The return type lets callers write "throw fail(...)" so the compiler
     * sees that path end.
     */
    static RuntimeException fail(String message) {
        System.err.println("DataTool: " + message);
        System.exit(1);
        return new IllegalStateException(message);
    }
}
