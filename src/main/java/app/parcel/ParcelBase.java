/*
 * Declares the keyed read and write protocol that ParcelBridgeTest drives. A writer calls
 * startField with a key before each value, and opens a nested record with createChild inside an
 * open field, closing it with finishField. A reader calls seekKey before each read.
 */
package app.parcel;

import android.os.Parcelable;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

/**
 * Base of the keyed record writers and readers: holds the caches that a parent hands on to its
 * children, and the field and value methods that a subclass implements over its storage.
 */
public abstract class ParcelBase {
	public final ArrayMap<String, Method> readCache;
	public final ArrayMap<String, Method> writeCache;
	public final ArrayMap<String, Class> parcelizerCache;

	public ParcelBase(ArrayMap<String, Method> readCache, ArrayMap<String, Method> writeCache, ArrayMap<String, Class> parcelizerCache) {
		this.readCache = readCache;
		this.writeCache = writeCache;
		this.parcelizerCache = parcelizerCache;
	}

	public abstract void startField(int key);

	public abstract void finishField();

	/**
	 * Returns false when the key is absent; the test shows this both for a key that was passed
	 * over and for a key after the end.
	 */
	public abstract boolean seekKey(int key);

	public abstract ParcelBase createChild();

	public abstract boolean readBoolean();

	public abstract byte[] readByteArray();

	public abstract CharSequence readCharSequence();

	public abstract int readInt();

	public abstract <T extends Parcelable> T readParcelable();

	public abstract String readString();

	public abstract void writeBoolean(boolean val);

	public abstract void writeByteArray(byte[] bytes);

	public abstract void writeCharSequence(CharSequence cs);

	public abstract void writeInt(int i);

	public abstract void writeParcelable(Parcelable val);

	public abstract void writeString(String str);
}
