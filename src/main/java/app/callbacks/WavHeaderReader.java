/*
 * Reads a file that starts with a text line followed by a 15-byte binary header, and exposes that
 * header's fields as public values. All reading happens in the constructor, and the fields keep
 * their defaults if the file is missing or too short.
 */
package app.callbacks;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;

public class WavHeaderReader{
    public String path=null;
    public String headerLine=null;
    public byte bitsPerSample=16;
    public int sampleRate=44100;
    public int startTime=0;
    public byte blockMillis=10;
    public short lowFilter=0;
    public long blockCount=0,keptBlockCount=0;
    // Parses the 15-byte binary header that follows the first text line
    public void parseHeader(byte[] buf){
        if (buf.length!=15) return;
        // Bytes 0 (the format, 1), 4, 5 and 13 to 14 are not kept.
        bitsPerSample=buf[1];
        // Big-endian unsigned 16-bit value: (b+256)%256 maps a signed byte to 0..255, e.g.
        // 0xAC,0x44 gives 172*256+68 = 44100.
        sampleRate=(buf[2]+256)%256*256+(buf[3]+256)%256;
        // ByteBuffer is big-endian by default, so bytes 6 to 9 are read as a signed int.
        startTime=ByteBuffer.wrap(buf,6,4).getInt();
        blockMillis=buf[10];
        // Same two-byte layout as the sample rate. Values above 32767 wrap negative in the short
        // cast.
        lowFilter=(short)((buf[11]+256)%256*256+(buf[12]+256)%256);
    }
    public WavHeaderReader(String path){
        BufferedReader bis = null;
        FileInputStream fis=null;
        this.path=path;
        try {
            bis = new BufferedReader(new FileReader(this.path));
            headerLine = bis.readLine();
            bis.close();
            fis = new FileInputStream(path);
            // The offset is the line's char count plus one, so the header lines up only when the
            // line has one-byte characters and ends in a single \n.
            if (headerLine!=null) fis.skip(headerLine.length()+1);
            byte[] header = new byte[15];
            // A short read returns early, and the finally block still closes the stream.
            if(fis.read(header,0,15)!=15) return;
            parseHeader(header);
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (bis!=null)bis.close();
                if (fis!=null) fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
