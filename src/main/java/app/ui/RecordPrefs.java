/*
 * Keeps a string array in one RMS record store as a single record: save clears the store, then
 * writes a count followed by each string, and load decodes the first record it enumerates. saveMap
 * turns each map entry into a "key=value" string for save, and loadMap rebuilds the map from
 * load's output. Failures are caught and swallowed: the save methods then do nothing, and load and
 * loadMap return null.
 */
package app.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Zapisuje dane w postaci RMS.
 */
public class RecordPrefs {

	private String storeName;

	public RecordPrefs(String storeName) {
		this.storeName = storeName;
	}
	
	/**
	 * Any exception from the record store yields null instead of an array.
	 */
	public static String[] listStores() {
		try {
			return RecordStore.listRecordStores();
		} catch (Exception e) {
			return null;
		}

	}

	public static void deleteStore(String name) {
		try {
			RecordStore.deleteRecordStore(name);
		} catch (Exception e) {
		}

	}
	
	/**
	 * Opening with create set to true means clearing a missing store leaves an empty store behind.
	 */
	private void clearRecords() {
		try {
			RecordStore rs = RecordStore.openRecordStore(storeName, true);
			RecordEnumeration e = rs.enumerateRecords(null, null, false);
			while(e.hasNextElement()) {
				int id = e.nextRecordId();
				rs.deleteRecord(id);
			}
			rs.closeRecordStore(); rs = null;
			e = null;
		} catch (Exception e) {
		}
	}

	public void save(String[] data) {
		try {
			// Clearing first leaves only the new record, which is the one load reads.
			clearRecords();
			RecordStore rs = RecordStore.openRecordStore(storeName, true);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			// Record layout: an int count, then each string in writeUTF form, with a two-byte
			// length and modified UTF-8.
			dos.writeInt(data.length);
			for(int i=0; i<data.length; i++)
				dos.writeUTF(data[i]);
			byte[] record = bos.toByteArray();
			rs.addRecord(record, 0, record.length);
			record = null; dos = null; bos.close(); bos = null;
			rs.closeRecordStore(); rs = null;
		} catch (Exception e) {
		}
	}

	public String[] load() {
		try {
			// With create set to false a missing store throws, and load returns null through the
			// catch.
			RecordStore rs = RecordStore.openRecordStore(storeName, false);
			// Only the first enumerated record is decoded.
			ByteArrayInputStream bis = new ByteArrayInputStream(rs.enumerateRecords(null, null, false).nextRecord());
			DataInputStream dis = new DataInputStream(bis);
			int size = dis.readInt();
			String[] res = new String[size];
			for(int i=0; i<size; i++) {
				res[i] = dis.readUTF();
			}
			dis = null; bis.close(); bis = null;
			rs.closeRecordStore(); rs = null;
			return res;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Zapisuje zawartosc hashMapy do store.
	 * Nie używać danych binarnych!
	 */
	public void saveMap(Hashtable map) {
		try {
			String[] stringMap = new String[map.size()];

			int index=0;
			for(Enumeration e = map.keys(); e.hasMoreElements(); index++) {
				Object key = e.nextElement();

				// Keys that contain '=' do not round-trip: loadMap splits at the first '=', so key
				// "a=b" with value "c" comes back as key "a" and value "b=c".
				String keyString = key.toString();
				String valString = map.get(key).toString();

				stringMap[index] = keyString + '=' + valString;
			}

			save(stringMap);
			stringMap = null;
		} catch (Exception e) {
		}
	}

	public Hashtable loadMap() {
		try {
			Hashtable map = new Hashtable();
			String[] stringMap = load();

			// A null or empty array from load gives an empty map.
			if(stringMap != null && stringMap.length > 0) {
				for(int i=0; i<stringMap.length; i++) {
					int index = stringMap[i].indexOf('=');
					// Entries without '=' are skipped.
					if(index == -1) continue;
					String key = stringMap[i].substring(0, index);
					String val = stringMap[i].substring(index+1);
					map.put(key, val);
				}
				stringMap = null;
				return map;
			}

			return map;
		} catch (Exception e) {
		}
		// Reached only when an exception was thrown above.
		return null;

	}
	
}
