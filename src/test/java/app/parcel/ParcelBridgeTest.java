/*
 * Writes keyed values through one ParcelBridge, rewinds the Parcel, and reads the values back
 * through a fresh ParcelBridge under Robolectric. Together the tests fix the rules a reader must
 * keep. Fields are found by key in the order they were written, and a null byte array stays null.
 * A child record written inside a field reads back through createChild and ends after its own
 * fields. A missing key reports false without using up the key that follows it.
 */
package app.parcel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelBridgeTest {

    @Test
    public void keyedFieldsReadBackInOrderAndAChildWritesInsideItsParent() {
        Parcel parcel = Parcel.obtain();
        ParcelBridge out = new ParcelBridge(parcel);
        out.startField(1);
        out.writeInt(42);
        out.startField(2);
        out.writeString("录音");
        out.startField(3);
        out.writeBoolean(true);
        out.startField(4);
        out.writeByteArray(new byte[]{1, 2, 3});
        out.startField(5);
        out.writeByteArray(null);
        out.startField(6);
        out.writeCharSequence("波形");
        out.startField(7);
        out.writeParcelable(Uri.parse("file:///rec/ha/a.ha"));
        out.startField(8);
        // The child is created while field 8 is open, and it is closed before the parent's
        // finishField.
        ParcelBase child = out.createChild();
        child.startField(1);
        child.writeString("内");
        child.finishField();
        out.finishField();

        // Writing leaves the position at the end, so it goes back to 0 before reading.
        parcel.setDataPosition(0);
        ParcelBridge in = new ParcelBridge(parcel);
        assertTrue(in.seekKey(1));
        assertEquals(42, in.readInt());
        assertTrue(in.seekKey(2));
        assertEquals("录音", in.readString());
        assertTrue(in.seekKey(3));
        assertTrue(in.readBoolean());
        assertTrue(in.seekKey(4));
        assertArrayEquals(new byte[]{1, 2, 3}, in.readByteArray());
        assertTrue(in.seekKey(5));
        assertNull(in.readByteArray());
        assertTrue(in.seekKey(6));
        assertEquals("波形", in.readCharSequence().toString());
        assertTrue(in.seekKey(7));
        assertEquals(Uri.parse("file:///rec/ha/a.ha"), in.readParcelable());
        assertTrue(in.seekKey(8));
        ParcelBase inner = in.createChild();
        assertTrue(inner.seekKey(1));
        assertEquals("内", inner.readString());
        // The child holds only key 1, so a later key is not found inside it.
        assertFalse(inner.seekKey(2));
        parcel.recycle();
    }

    @Test
    public void absentKeyIsNotFound() {
        Parcel parcel = Parcel.obtain();
        ParcelBridge out = new ParcelBridge(parcel);
        out.startField(1);
        out.writeInt(7);
        out.startField(3);
        out.writeInt(9);
        out.finishField();
        parcel.setDataPosition(0);
        ParcelBridge in = new ParcelBridge(parcel);
        assertFalse(in.seekKey(2));// key 3 is past it
        // The failed seek for key 2 did not pass over key 3.
        assertTrue(in.seekKey(3));
        assertEquals(9, in.readInt());
        assertFalse(in.seekKey(4));// the end is reached
        parcel.recycle();
    }
}
