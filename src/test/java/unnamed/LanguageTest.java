/*
 * Checks the translated strings both in the running MIDlet and in the packed string files. source
 * reads the tab-separated text files, strings unpacks the .dat resources, and the tests compare
 * the two and each translation against English.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class LanguageTest {
    static final int STRING_COUNT = 228;

    // the text of an id in src/data/strings_<loc>.txt, as written there
    static String source(String loc, int id) throws IOException {
        for (String line : Files.readAllLines(Paths.get("src/data/strings_" + loc + ".txt"), StandardCharsets.UTF_8)) {
            // The id is followed by a tab, so id 7 does not match a line for 78.
            if (line.startsWith(id + "\t")) {
                return line.substring(line.indexOf('\t') + 1);
            }
        }
        throw new AssertionError("strings_" + loc + ".txt has no id " + id);
    }

    @Test
    public void choosingDeutschShowsTheMainMenuInGerman() throws IOException {
        Emulator.start("target/bowling.jad");
        Emulator.press(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN);   // English, Français, Italiano, Deutsch
        Emulator.toMainMenu();
        String german = source("de", 78);
        // The German text must differ from the English, or the checks that follow would pass in
        // either language.
        assertNotEquals(source("en", 78), german);
        assertEquals(german, StringTable.getString(78));
        assertEquals(source("de", 57), StringTable.getString(57));
        assertEquals(german, ((MainMenu) Emulator.screen()).list.itemLabel.text);
    }

    // a string file read the way StringTable reads it: readUTF(all text), readUTF(one length char per string)
    static String[] strings(String file) throws IOException {
        try (InputStream in = LanguageTest.class.getResourceAsStream(file)) {
            assertNotNull(file, in);
            DataInputStream data = new DataInputStream(in);
            // readUTF reads a two-byte length first, so each part holds at most 65535 encoded
            // bytes.
            String text = data.readUTF(), lengths = data.readUTF();
            String[] strings = new String[lengths.length()];
            // The offset grows by each string's length after it is cut: lengths 3 and 5 give
            // text[0, 3) and text[3, 8).
            for (int i = 0, offset = 0; i < strings.length; offset += lengths.charAt(i++)) {
                strings[i] = text.substring(offset, offset + lengths.charAt(i));
            }
            return strings;
        }
    }

    @Test
    public void everyLanguageFileHasEveryId() throws IOException {
        String[] english = strings("/strings.dat");
        assertEquals(STRING_COUNT, english.length);
        for (String loc : new String[] {"fr", "it", "de", "es"}) {
            String[] texts = strings("/strings_" + loc + ".dat");
            assertEquals(loc, STRING_COUNT, texts.length);
            assertEquals(loc, source(loc, 78), texts[78]);
            for (int id = 0; id < STRING_COUNT; id++) {
                // Each id must be empty in a translation exactly when it is empty in English.
                assertEquals(loc + " id " + id + " empty", english[id].isEmpty(), texts[id].isEmpty());
            }
        }
    }
}
