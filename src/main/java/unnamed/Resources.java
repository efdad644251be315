package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import vallevel.Framework;

/**
 * Primary job of this class is to implement the resource accessing mechanism.
 * A resource can be either:
 * - a file in internal package, located through the tables stored in
 * resources.dat and returned via {@link #loadResource(int)},
 * - an entry in a resource pack,
 * - a record in RMS.
 * Resources listed in the extra table are first looked up in RMS; if no record
 * is found, or the resource is not listed there, the resource id is resolved to
 * a file or a pack entry and its contents returned.
 */
public final class Resources {

	// Reference to MIDlet
	private static MIDlet midlet;

	// Current game locale's index
	private static int localeIndex;

	/**
	 * References to resource names. Resource ids below the length of this
	 * table address these files directly.
	 */
	private static String[] resourceNames;
	/**
	 * For each pack entry, the index of the resource pack in the pack table
	 * where this resource is found.
	 */
	private static byte[] resourceFlags;
	/**
	 * For each pack entry, the value identifying the entry in its pack's
	 * entry table.
	 */
	private static short[] resourceOffsets;

	/**
	 * List of resource pack names.
	 */
	private static String[] packNames;
	/**
	 * A table with entries in resource packs grouped by locale.
	 * Each group is terminated by a value of -1. The first group holds
	 * the default locale's entries.
	 */
	private static short[][] packEntries;
	/**
	 * A table of streams used to access resource packs. A slot exists for
	 * each pack-locale combination. Slots are initially <code>null</code>;
	 * a stream is replaced when it cannot be reused for the requested entry.
	 */
	private static DataInputStream[] packStreams;
	/**
	 * Slot of a pack stream that needs to be closed after a resource is loaded.
	 * It is set when the entry being loaded is the last one of its group.
	 */
	private static int openStreamIndex = -1;
	// Index of next row in a stream
	private static short[] streamPositions;

	/**
	 * Locales supported by the game.
	 * Index zero represents the default locale which is used when the
	 * detected locale cannot be matched to a valid entry in this table.
	 */
	private static String[] localeNames;
	/**
	 * Strings stored in resources.dat along with each locale name.
	 */
	private static String[] localeFiles;

	/**
	 * Stores the number of entries in the extra resource table.
	 */
	private static int extraCount;
	/**
	 * Stores ids of extra resources.
	 */
	private static short[] extraIds;
	/**
	 * Stores flags of extra resources.
	 */
	private static short[] extraFlags;
	/**
	 * Stores names of extra resources whose flags have the highest bit set.
	 */
	private static String[] extraNames;

	// Length of the pack entry the last opened pack stream was positioned at
	private static int pendingLength = -1;

	/**
	 * Length-prefixed with one unsigned byte, so at most 255 bytes, decoded with the platform
	 * default charset.
	 */
	private static String readString(DataInputStream stream) throws IOException {
		byte[] buffer = new byte[stream.readUnsignedByte()];
		stream.readFully(buffer);
		return new String(buffer);
	}

	/**
	 * Must be called before {@link #loadResource(int)}.
	 */
	public static final void init(MIDlet midlet) {
		// Must be set before detectLocale, which reads application properties through it.
		Resources.midlet = midlet;

		// Load setup
		InputStream stream = Resources.getResourceStream("/resources.dat");
		DataInputStream dataInput = new DataInputStream(stream);
		try {
			// Skip the version
			dataInput.readUnsignedByte();
			dataInput.readUnsignedByte();
			dataInput.readUnsignedByte();

			// Load files table
			resourceNames = new String[dataInput.readUnsignedShort()];
			for (int i = 0; i < resourceNames.length; i++) {
				resourceNames[i] = Resources.readString(dataInput);
			}

			// Load pack entry table
			final int namesT = dataInput.readUnsignedShort() / 2;
			resourceFlags = new byte[namesT];
			resourceOffsets = new short[namesT];
			for (int i = 0; i < namesT; i++) {
				resourceFlags[i] = dataInput.readByte();
				resourceOffsets[i] = dataInput.readShort();
			}

			// Load packages
			packNames = new String[dataInput.readUnsignedByte()];
			packEntries = new short[packNames.length][];
			for (int pack = 0; pack < packNames.length; pack++) {
				packNames[pack] = Resources.readString(dataInput);
				final int rows = dataInput.readUnsignedShort();
				packEntries[pack] = new short[rows];
				for (int row = 0; row < rows; row++) {
					packEntries[pack][row] = dataInput.readShort();
				}
			}

			// Load Graphics configuration
			Graphics2.load(dataInput);

			// Load Sound configuration
			SoundManager.load(dataInput);

			// Load strings
			StringTable.load(dataInput);

			// Skip an unused value
			dataInput.readUnsignedShort();

			// Load locale table
			localeNames = new String[dataInput.readUnsignedByte()];
			localeFiles = new String[localeNames.length];
			for (int i = 0; i < localeNames.length; i++) {
				localeNames[i] = Resources.readString(dataInput);
				localeFiles[i] = dataInput.readUTF();
			}

			// The extra resource table is optional
			if (dataInput.available() <= 0)
				extraCount = 0;
			else {
				// Load extra resources table
				extraCount = dataInput.readShort();
				// A zero or negative count leaves the arrays null and findExtraIndex finds
				// nothing.
				if (extraCount > 0) {
					extraIds = new short[extraCount];
					extraFlags = new short[extraCount];
					extraNames = new String[extraCount];
					for (int i = 0; i < extraCount; i++) {
						extraIds[i] = dataInput.readShort();
						extraFlags[i] = dataInput.readShort();
						// Highest flag bit marks an entry followed by a name
						if ((extraFlags[i] & 32768) != 0) {
							// Entries without the high bit keep a null name.
							extraNames[i] = Resources.readString(dataInput);
						}
					}
				}
			}
		} catch (Exception e) {
		} finally {
			Resources.closeStream(dataInput);
		}

		// One stream slot per pack for each locale plus one for the default group. Pack p with
		// locale index l uses p * (locales + 1) + l + 1; with 2 locales, pack 1 uses slot 3 for
		// default and slot 5 for locale 1.
		Resources.packStreams = new DataInputStream[Resources.packNames.length * (Resources.localeNames.length + 1)];
		Resources.streamPositions = new short[Resources.packStreams.length];

		// Detect and apply locale
		Resources.setLocale(Resources.detectLocale());
	}

	/**
	 * Linear search; the first matching id wins.
	 */
	private static int findExtraIndex(int id) {
		for (int i = 0; i < extraCount; i++) {
			if (extraIds[i] == id) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns <code>true</code> if the resource is listed in the extra table
	 * with any of its two lowest flag bits set, which makes it backed by RMS.
	 */
	public static final boolean isReadOnly(int id) {
		final int extra = Resources.findExtraIndex(id);
		if (extra < 0) {
			return false;
		}

		// Either of the two lowest bits marks the resource as stored in RMS.
		if ((Resources.extraFlags[extra] & 3) != 0) {
			return true;
		}

		return false;
	}

	/**
	 * Detects locale from environment and returns the matching supported locale,
	 * or the default one if none matches.
	 */
	public static final String detectLocale() {
		String userLocale = null;
		try {
			// The "Locale" property wins over "Force-Locale", and both win over the system
			// property.
			if ((userLocale = Resources.midlet.getAppProperty("Locale")) == null) {
				userLocale = Resources.midlet.getAppProperty("Force-Locale");
			}

			if (userLocale == null) {
				userLocale = System.getProperty("microedition.locale");
			}
		} catch (Exception e) {
			// Any failure while reading properties is treated as no locale given.
			userLocale = null;
		}

		if (userLocale == null) {
			// A non-null placeholder keeps the lookups below free of null handling; it falls
			// through to the default unless the table lists it.
			userLocale = "no locale";
		}

		int i;
		if ((i = Resources.indexOfLocale(userLocale)) < 0) {
			// Fallback for locales like en-uk, ru-ru
			int delimiter = userLocale.indexOf('-');
			// Only '-' is a separator, so "en-uk" retries as "en".
			if (delimiter >= 0) {
				i = Resources.indexOfLocale(userLocale.substring(0, delimiter));
			}
		}

		// Fall back to default
		if (i < 0) {
			i = 0;
		}

		return Resources.localeNames[i];
	}

	/**
	 * Returns locale's name.
	 */
	public static final String getLocale() {
		return Resources.localeNames[Resources.localeIndex];
	}

	/**
	 * Sets a new locale that will be used when accessing resources.
	 * @return <code>boolean</code> indicating if the specified locale has been found
	 * and is now set as current.
	 */
	public static final boolean setLocale(String userLocale) {
		int index;
		// An unknown name leaves the current locale unchanged.
		if ((index = Resources.indexOfLocale(userLocale)) >= 0) {
			Resources.localeIndex = index;
			return true;
		}

		return false;
	}

	// Closes the stream
	public static final void closeStream(InputStream stream) {
		try {
			// Any exception, including one from a null stream, is swallowed.
			stream.close();
		} catch (Exception e) {
		}
	}

	// Opens the RMS record for the specified resource id, first for the given
	// (or current) locale, then without a locale.
	// Returns a RecordStore instance or null.
	private static Object openRecord(int id, String localeName) {
		if (localeName == null) {
			localeName = Resources.getLocale();
		}
		RecordStore record;
		// The locale-specific record is tried before the locale-less one that saveResource writes
		// when given no locale.
		if ((record = Resources.openRecordStore(Resources.buildRecordName(id, localeName))) == null) {
			record = Resources.openRecordStore(Resources.buildRecordName(id, null));
		}

		return record;
	}

	// Opens the locale-specific variant of a resource file, trying the
	// name_locale form first and the locale folder form second.
	// NOTE: Stream must later be explicitly closed by caller.
	private static Object openNamedStream(int id, String localeName) {
		final String path = Resources.resourceNames[id];
		InputStream input;
		if ((input = Resources.getResourceStream(Resources.buildLocaleName(path, localeName))) == null) {
			input = Resources.getResourceStream(Resources.buildLocalePath(path, localeName));
		}

		return input;
	}

	// Opens a stream for a locale-independent resource file.
	// NOTE: Stream must later be explicitly closed by caller.
	private static Object openDefaultStream(int id) {
		return Resources.getResourceStream(Resources.resourceNames[id]);
	}

	// Finds the source of a resource's contents.
	// If the target resource is stored in a resource pack, the stream is
	// positioned at the start of the entry.
	// Returns one of the following:
	// - null if no source was found
	// - InputStream if a file or pack stream has been opened
	// - RecordStore if an appropriate RMS record was found
	private static Object openResource(int id, String localeName) {
		Object result = null;
		// A record found in RMS shadows both files and pack entries.
		final boolean record = Resources.isReadOnly(id);
		if (record) {
			// RMS-backed resources are looked up in RMS first
			result = Resources.openRecord(id, localeName);
			if (result != null) {
				// Record found, further searching is ineffective
				return result;
			}
		}
		// Ids past the named resources point into resource packs
		final int pack = id - Resources.resourceNames.length;
		// Ids at or past resourceNames.length index into the pack entry table.
		if (pack >= 0) {
			result = Resources.openPack(id, localeName);
		} else {
			// The localised file is tried first; the plain file is used only when no explicit
			// locale was requested.
			result = Resources.openNamedStream(id, localeName);
			if (result != null) {
				return result;
			}

			if (localeName == null) {
				return Resources.openDefaultStream(id);
			}
		}
		return result;
	}

	/**
	 * Loads resource contents, either from RMS or from the package.
	 */
	public static final byte[] loadResource(int id) {
		Object accessor = null;

		if ((accessor = Resources.openResource(id, null)) != null) {
			// Check if instance returned
			if ((accessor instanceof InputStream)) {
				// For pack entries, readAll takes its length from pendingLength, set by openEntry.
				return Resources.readAll((InputStream) accessor, (id - Resources.resourceNames.length) >= 0);
			} else if (accessor instanceof RecordStore) {
				return Resources.readRecord((RecordStore) accessor);
			}
		}
		return null;
	}

	// Returns the name of a RMS record representing resource with specified id
	// in the specified locale.
	private static String buildRecordName(int id, String localeName) {
		// Name of the resource, or of its pack for pack entries
		String name;
		String data;
		// Check if it points to normal resource
		if (id < Resources.resourceNames.length) {
			// Use resource's name
			name = Resources.resourceNames[id];
			data = "";
		} else // Use the resource pack's name and the entry's offset
		{
			final int entry = id - Resources.resourceNames.length;
			// Masked so flag bytes above 127 still index the pack table.
			name = Resources.packNames[Resources.resourceFlags[entry] & 255];
			data = "$" + Resources.resourceOffsets[entry];
		}

		if (localeName == null) {
			localeName = "";
		}

		// Shorten the name so that the whole record name fits in 31 characters
		int remaining;
		// A 40-character name with "$12" and "en" is cut to 26 characters so the whole name is 31.
		// Short names pass unchanged.
		if (name.length() > (remaining = 31 - localeName.length() - data.length())) {
			name = name.substring(0, remaining);
		}

		// Create and return RMS record name
		return name + data + localeName;
	}

	// Opens an RMS record with the specified name
	private static RecordStore openRecordStore(String recordName) {
		RecordStore record = null;
		try {
			// Passing false means a missing store is not created; the exception leaves null.
			record = RecordStore.openRecordStore(recordName, false);
		} catch (Exception e) {
		}
		return record;
	}

	// Closes the RMS record
	private static void closeQuietly(Object accessor) {
		try {
			if (accessor instanceof RecordStore) {
				((RecordStore) accessor).closeRecordStore();
			}
		} catch (Exception ex) {
		}
	}

	// Reads resource contents
	private static byte[] readRecord(RecordStore record) {
		byte[] data = null;

		try {
			// Record id 1 is the one saveResource adds to a new store.
			data = record.getRecord(1);
		} catch (Exception e) {
		} finally {
			Resources.closeQuietly(record);
		}
		return data;
	}

	// Reads resource contents
	private static byte[] readAll(InputStream stream, boolean pack) {
		byte[] data = null;

		if (pack) {
			// The length comes from the pack row header, and it is cleared at once so it cannot be
			// reused for a later read.
			data = new byte[Resources.pendingLength];
		}
		Resources.pendingLength = -1;

		DataInputStream input = new DataInputStream(stream);
		byte[] buffer = new byte[1000];

		try {
			if (!pack) {
				// The file is read in 1000-byte chunks with the array grown each time; an empty
				// file makes the first read return -1, which yields null.
				data = new byte[input.read(buffer)];
				System.arraycopy(buffer, 0, data, 0, data.length);
				int read;
				while ((read = input.read(buffer)) != -1) {
					byte[] newbuf = new byte[data.length + read];
					System.arraycopy(data, 0, newbuf, 0, data.length);
					System.arraycopy(buffer, 0, newbuf, data.length, read);
					data = newbuf;
				}
			} else {
				input.readFully(data);
			}
		} catch (Exception e) {
			data = null;
		} finally {
			// Pack streams stay open so the next entry can continue from them; releaseStream
			// closes one only when its group is finished.
			if (!pack) {
				Resources.closeStream(input);
			} else {
				Resources.releaseStream();
			}
		}

		return data;
	}

	private static String buildLocalePath(String path, String locale) {
		if (locale == null) {
			locale = Resources.getLocale();
		}
		// Find last / character
		int i;
		if ((i = path.lastIndexOf('/')) != -1) {
			StringBuffer buffer = new StringBuffer();
			// "/img/a.png" with "en" becomes "/img/en/a.png"; a name without a slash becomes
			// "en/a.png".
			buffer.append(path.substring(0, i + 1)).append(locale).append(path.substring(i));
			return buffer.toString();
		} else {
			return locale + "/" + path;
		}
	}

	private static String buildLocaleName(String path, String locale) {
		if (locale == null) {
			locale = Resources.getLocale();
		}
		int i;
		if ((i = path.lastIndexOf('.')) != -1) {
			StringBuffer buffer = new StringBuffer();
			// "/img/a.png" becomes "/img/a_en.png"; a name without a dot becomes "a_en".
			buffer.append(path.substring(0, i)).append("_").append(locale).append(path.substring(i));
			return buffer.toString();
		} else {
			return path + "_" + locale;
		}
	}

	/**
	 * Returns an input stream for the requested resource.
	 *
	 * @param path specifies the location of resource in package. The path is given with
	 * respect to application's package root. For example, to access <code>my.bmp</code>
	 * file located just in the root you will need to specify path as <code>/my.bmp</code>,
	 * while for the file located inside <code>images</code> folder of the package the path
	 * will be <code>/images/my.bmp</code>.
	 *
	 * @return an instance of input stream for the requested resource.
	 */
	public static final InputStream getResourceStream(String path) {
		// Paths starting with '/' resolve from the package root; a missing resource yields null,
		// which callers use to try the next candidate.
		return Framework.instance.getClass().getResourceAsStream(path);
	}

	/**
	 * Saves a resource overwriting its contents.
	 * @param id id of resource to save. If the resource is not RMS-backed, then an exception is thrown.
	 * @param data data to write for the specified resource.
	 * @return a <code>boolean</code>, indicating success of the operation.
	 */
	public static final boolean saveResource(int id, byte[] data, String locale) {
		if (!Resources.isReadOnly(id)) {
			throw new IllegalArgumentException("Attempt to overwrite a read only resource " + id);
		}

		boolean result = true;
		// A null locale builds the locale-less name, which openRecord tries second.
		String name = Resources.buildRecordName(id, locale);
		RecordStore record = null;

		// Create or overwrite the record with the specified contents
		try {
			// The store is created if missing. An existing record 1 is overwritten; otherwise the
			// data is added as the first record.
			if ((record = RecordStore.openRecordStore(name, true)).getNumRecords() > 0) {
				record.setRecord(1, data, 0, data.length);
			} else {
				record.addRecord(data, 0, data.length);
			}
		} catch (Throwable e) {
			result = false;
		} finally {
			Resources.closeQuietly(record);
		}

		return result;
	}

	/**
	 * Always returns <code>false</code>.
	 */
	public static final boolean isSupported() {
		return false;
	}

	/**
	 * Locates the resource's entry in its pack for the specified locale, falling
	 * back to the default locale's entries when no locale was given, and opens a
	 * stream positioned at that entry.
	 * @param id of the pack entry to open. Must point to a pack entry.
	 * @return an instance of opened DataInputStream, or null if the entry was not found.
	 */
	private static final DataInputStream openPack(int id, String locale) {
		// Only ids past the named resources are pack entries.
		final int entry = id - Resources.resourceNames.length;
		if (entry >= 0) {
			final int pack = Resources.resourceFlags[entry] & 255;
			short offset = Resources.resourceOffsets[entry];

			int locIndex = -1;
			int packIndex = -1;
			int i = 0;

			// Use the current locale unless one is given
			int localePos = 0;
			// An unknown explicit locale gives -1, which selects the default group.
			if (locale == null) {
				localePos = Resources.localeIndex;
			} else {
				localePos = Resources.indexOfLocale(locale);
			}

			// Skip the default group and the groups of preceding locales
			while (i <= (localePos + 1)) {
				// Walks the table counting -1 terminators until the locale's group is reached. For
				// [3,5,-1,7,-1] and locale 0, the search starts after index 2, and locIndex + 1 =
				// 3 is the group start.
				if (i == (localePos + 1)) {
					packIndex = Resources.indexOfSlot(locIndex, Resources.packEntries[pack], offset);
					break;
				}

				locIndex++;
				if (Resources.packEntries[pack][locIndex] == -1) {
					i++;
				}
			}

			// No entry was located for that locale; search the default
			// locale's group if no locale was given.
			if (packIndex == -1 && locale == null) {
				// The default group is searched only when no explicit locale was requested.
				localePos = locIndex = -1;
				packIndex = Resources.indexOfSlot(-1, Resources.packEntries[pack], offset);
			}

			// Entry cannot be found in pack and therefore none will be opened
			if (packIndex == -1) {
				return null;
			}

			// The locale folder and pack name are joined with no separator between them.
			return Resources.openEntry(
					(localePos != -1 ? "/" + Resources.localeNames[localePos] : "") + Resources.packNames[pack],
					pack, localePos, packIndex, locIndex + 1
					);
		}

		return null;
	}

	// Finds the position of the offset within the group that starts after
	// the given index in the specified entry table.
	private static final int indexOfSlot(int locIndex, short[] packEntrie, int offset) {
		// Returns the position within the group (for [7,4,-1] and offset 4, that is 1), or -1 at
		// the terminator or table end.
		int file = 0;
		do {
			locIndex++;
			if (packEntrie[locIndex] == offset) {
				return file;
			}
			file++;
		} while (packEntrie[locIndex] != -1 && locIndex < (packEntrie.length - 1));
		return -1;
	}

	// Opens and returns the stream for the specified resource passed in its name
	private static final DataInputStream openEntry(String path, int pack, int locale, int rowIndex, int groupStart) {
		try {
			int off = 0;
			DataInputStream input = null;
			boolean open = false;

			// Shift so that the default locale (-1) takes slot 0
			locale++;
			// The locale is shifted so the default group uses slot 0 of each pack.
			int target = pack * (Resources.localeNames.length + 1) + locale;

			// Streams only move forward, so a stream already past the wanted row is reopened.
			if (Resources.packStreams[target] == null
					|| Resources.streamPositions[target] > rowIndex) {
				open = true;
			}

			// Check if this entry is last in its group
			Resources.openStreamIndex = -1;
			// The row index counts from the start of its group, at groupStart in the table
			if (Resources.packEntries[pack][groupStart + rowIndex + 1] == -1) {
				// The stream is closed after reading when the next table value ends the group.
				Resources.openStreamIndex = target;
			}

			// Close the previous stream only if it cannot be reused
			if (Resources.packStreams[target] != null) {
				if (open) {
					Resources.closeStream(Resources.packStreams[target]);
				} else {
					input = Resources.packStreams[target];
				}
			}

			if (open) {
				input = Resources.packStreams[target] = new DataInputStream(
						Resources.getResourceStream(path)
						);
				// Counts rows consumed in this stream. From position 2 to row 4, two rows are
				// skipped and the position becomes 5.
				Resources.streamPositions[target] = 0;
			} else {
				// The reused stream is already past some rows; skip only the rest.
				rowIndex -= Resources.streamPositions[target];
			}

			// Update the next row's offset in stream
			Resources.streamPositions[target] += (rowIndex + 1);

			// Skip rows before the target one
			for (int i = 0; i < rowIndex; i++) {
				// Each row is an int length followed by that many bytes.
				input.readFully(new byte[input.readInt()]);
			}

			// Read the length of the target row
			Resources.pendingLength = input.readInt();

			// The stream is left at the start of the row's data.
			return input;
		} catch (Exception e) {
		}
		return null;
	}

	// Closes the pack stream marked for closing after its last entry was read
	public static final void releaseStream() {
		if (Resources.openStreamIndex >= 0) {
			Resources.closeStream(Resources.packStreams[Resources.openStreamIndex]);
			Resources.packStreams[Resources.openStreamIndex] = null;
			Resources.openStreamIndex = -1;
		}
	}

	// Finds the locale index in the table
	private static int indexOfLocale(String localeName) {
		// Find corresponding locale index
		for (int i = 0; i < Resources.localeNames.length; i++) {
			// Exact, case-sensitive match; null never matches.
			if (Resources.localeNames[i].equals(localeName)) {
				return i;
			}
		}
		return -1;
	}
}
