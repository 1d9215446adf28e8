/*
 * Adapts an Android Parcel to ParcelBase's read and write calls, framing each written field as a
 * length word, then its key, then its payload. startField writes a zero placeholder for the
 * length. finishField patches in the real length, and it runs at the start of the next startField,
 * so only the last field needs an explicit call. On the read side, seekKey walks these frames
 * forward, and child bridges share the Parcel and the reflection caches.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;


import java.lang.reflect.Method;

public class ParcelBridge extends ParcelBase {
	public final Parcel parcel;
	/**
	 * Maps each started key to the parcel offset of its length placeholder.
	 */
	public final SparseIntArray positions = new SparseIntArray();
	public final int startPosition;
	public final int size;
	public final String indent;
	/**
	 * Key of the field whose length is still to be patched, or -1 before any field starts.
	 */
	public int headerPosition = -1;
	public int readPosition = 0;
	public int currentKey = -1;

	@Override
	public void startField(int key) {
		finishField();
		headerPosition = key;
		positions.put(key, parcel.dataPosition());
		parcel.writeInt(0);
		parcel.writeInt(key);
	}

	public ParcelBridge(Parcel parcel) {
		this(parcel, parcel.dataPosition(), parcel.dataSize(), "",
				new ArrayMap<String, Method>(), new ArrayMap<String, Method>(), new ArrayMap<String, Class>());
	}

	public ParcelBridge(Parcel parcel, int startPosition, int size, String indent, ArrayMap<String, Method> readCache, ArrayMap<String, Method> writeCache, ArrayMap<String, Class> parcelizerCache) {
		super(readCache, writeCache, parcelizerCache);
		this.parcel = parcel;
		this.startPosition = startPosition;
		this.size = size;
		this.readPosition = startPosition;
		this.indent = indent;
	}

	@Override
	public ParcelBase createChild() {
		// The child's end is the parent's size if the parent has read no frame yet, otherwise the
		// end of the frame the parent just scanned.
		return new ParcelBridge(parcel, parcel.dataPosition(), readPosition == startPosition ? this.size : readPosition,
				indent + "  ", readCache, writeCache, parcelizerCache);
	}


	@Override
	public boolean readBoolean() {
		return parcel.readInt() != 0;
	}

	@Override
	public byte[] readByteArray() {
		// Mirrors writeByteArray, where an extra length word comes before the Parcel's own array
		// encoding and -1 means null.
		int size = parcel.readInt();
		if (size < 0)
			return null;
		byte[] bytes = new byte[size];
		parcel.readByteArray(bytes);
		return bytes;
	}

	@Override
	public CharSequence readCharSequence() {
		return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
	}

	@Override
	public int readInt() {
		return parcel.readInt();
	}

	@Override
	public <T extends Parcelable> T readParcelable() {
		return parcel.readParcelable(ParcelBridge.class.getClassLoader());
	}

	@Override
	public String readString() {
		return parcel.readString();
	}

	@Override
	public void writeBoolean(boolean val) {
		parcel.writeInt(val ? 1 : 0);
	}

	@Override
	public void writeByteArray(byte[] bytes) {
		if (bytes != null) {
			parcel.writeInt(bytes.length);
			parcel.writeByteArray(bytes);
		} else {
			parcel.writeInt(-1);
		}
	}

	@Override
	public void writeCharSequence(CharSequence cs) {
		TextUtils.writeToParcel(cs, parcel, 0);
	}

	@Override
	public void writeInt(int i) {
		parcel.writeInt(i);
	}

	@Override
	public void writeParcelable(Parcelable val) {
		parcel.writeParcelable(val, 0);
	}

	@Override
	public void writeString(String str) {
		parcel.writeString(str);
	}

	@Override
	public boolean seekKey(int key) {
		while (readPosition < size) {
			// The scan only moves forward, so keys must be sought in the order they were written.
			// Keys compare as decimal strings: after key 10, seeking 2 keeps scanning because "10"
			// sorts before "2".
			if (this.currentKey == key) {
				return true;
			} else if (String.valueOf(currentKey).compareTo(String.valueOf(key)) > 0) {
				// 对于乱序情况, 直接返回假就行了
				return false;
			} else {
				// 数据区为: [size, currentKey, size, currentKey, ...]
				parcel.setDataPosition(readPosition);
				// part counts from the frame's own length word, so adding it lands on the next
				// frame's length word.
				int part = parcel.readInt();
				currentKey = parcel.readInt();
				readPosition += part;
			}
		}
		// Once size is reached, the last frame read may still be the one sought.
		return currentKey == key;
	}


	@Override
	public void finishField() {
		if (headerPosition >= 0) {
			// The stored length covers the 8-byte header plus the payload, e.g. a field holding
			// one int spans 12 bytes.
			int end = parcel.dataPosition();
			int offset = positions.get(headerPosition);
			parcel.setDataPosition(offset);
			parcel.writeInt(end - offset);
			// Restores the write position so later writes follow this field.
			parcel.setDataPosition(end);
		}
	}

}
