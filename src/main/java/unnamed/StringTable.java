/*
 * Serves strings from packed resources split into sections. load reads the first resource id and
 * the size of each section. getString maps a global index to a section, keeps section 0 loaded for
 * good and holds one other section in a single-slot cache. format fills %0 to %9 placeholders.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class StringTable {
    private static int dataOffset;
    private static String[] cache;
    private static String[] cacheSub;
    private static int[] sectionSizes;
    private static int cachedIndex;

    public static final String getString(int index) {
        int section = 0;

        // Section sizes are subtracted until the index fits. Example: sizes {100, 150} turn index
        // 120 into entry 20 of section 1. An index past the total runs off the end of
        // sectionSizes.
        while(index >= sectionSizes[section]) {
            index -= sectionSizes[section];
            ++section;
        }

        if (section == 0) {
            if (cache == null) {
                cache = loadStrings(0);
            }

            return cache[index];
        } else {
            // Switching back and forth between two non-zero sections reloads the resource each
            // time.
            if (cachedIndex != section) {
                cacheSub = loadStrings(section);
                cachedIndex = section;
            }

            return cacheSub[index];
        }
    }

    public static final void reset() {
        cache = null;
        cacheSub = null;
        // -1 matches no section, so the next non-zero request loads its section.
        cachedIndex = -1;
    }

    private static String[] loadStrings(int section) {
        Object result = null;
        int position = 0;
        // Each section is its own resource, at dataOffset plus the section number. It holds two
        // UTF strings: all the texts joined together, then one char per text giving that text's
        // length.
        byte[] data = Resources.loadResource(dataOffset + section);
        ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
        DataInputStream in = new DataInputStream(byteStream);
        String text = null;
        String lengths = null;

        try {
            try {
                text = in.readUTF();
                lengths = in.readUTF();
            } finally {
                Resources.closeStream(in);
            }
        } catch (IOException e) {
        }

        int count = lengths.length();
        String[] strings = new String[count];
        int offset = 0;

        for(int i = 0; i < count; ++i) {
            // Example: length chars 3 and 5 split the text into [0,3) and [3,8).
            int len = lengths.charAt(i) & '\uffff';
            strings[i] = text.substring(offset, offset + len);
            offset += len;
        }

        return strings;
    }

    /**
     * Returns the index of the first char above code 32 at or after start, or the position just
     * after a line break. A \r\n or \n\r pair counts as one break, but \n\n stops after the first.
     * Example: "  \r\nab" from 0 returns 4.
     */
    public static final int skipWhitespace(String text, int start) {
        int length = text.length();

        int pos;
        for(pos = start; pos < length; ++pos) {
            char current;
            if ((current = text.charAt(pos)) == '\r' || current == '\n') {
                ++pos;
                if (pos <= length - 1) {
                    char next;
                    if ((next = text.charAt(pos)) == '\r' || next == '\n') {
                        if (next != current) {
                            ++pos;
                        }
                    }
                }
                break;
            }

            if ((current & '\uffff') > 32) {
                break;
            }
        }

        return pos;
    }

    public static final String getFormatted(int index, String[] args) {
        return format(getString(index), args);
    }

    public static final String format(String pattern, String[] args) {
        int length = pattern.length();
        StringBuffer out = new StringBuffer(length);
        int pos = 0;
        int mode = 0;

        // %d with digit d inserts args[d], and %% gives %. Any other char after %, a digit out of
        // range and a trailing % are all dropped. Example: "Lv %0" with {"7"} gives "Lv 7".
        for(int step = 0; pos < length; pos += step) {
            switch(mode) {
                case 0:
                    if ('%' == pattern.charAt(pos)) {
                        mode = 1;
                    } else {
                        out.append(pattern.charAt(pos));
                    }

                    step = 1;
                    break;
                case 1:
                    step = appendArg(out, pattern, pos, args);
                    mode = 0;
            }
        }

        return out.toString();
    }

    public static final void load(DataInputStream in) throws IOException {
        dataOffset = in.readUnsignedShort();
        // The section count is one unsigned byte and each size an unsigned short, so there are at
        // most 255 sections of up to 65535 strings each.
        sectionSizes = new int[in.readUnsignedByte()];

        for(int i = 0; i < sectionSizes.length; ++i) {
            sectionSizes[i] = in.readUnsignedShort();
        }

        // The caches are cleared because the strings may now come from different resources.
        reset();
    }

    private static final int appendArg(StringBuffer out, String pattern, int pos, String[] args) {
        int argIndex;
        if ('%' == pattern.charAt(pos)) {
            out.append('%');
        } else if ((argIndex = pattern.charAt(pos) - 48) >= 0 && argIndex < args.length) {
            out.append(args[argIndex]);
        }

        // Always consumes exactly the one char after the %.
        return 1;
    }
}
