/*
 * Reads a ZIP archive through FileBase and extracts selected entries into separate files. The
 * constructor measures the file and sizes a buffer of at most 400000 bytes, then readEntries finds
 * the end-of-central-directory record and builds one ZipEntry per file in the central directory.
 * Every read goes through seek, read, readShort and readInt, which keep a current position and
 * refill a window of the file on demand. extract finds an entry's data behind its local header and
 * then copies or inflates it.
 */
package app.file;

import app.deflate.Inflater;
import ziplib.io.zip.ZipEntry;

import java.io.IOException;
import java.util.Vector;

public class ZipArchive
{
  static private final int localSignature    = 0x04034B50;
  static private final int centralSignature  = 0x02014B50;
  static private final int endSignature      = 0x06054b50;

  static private final int centralHeaderLength   = 46;
  static private final int endRecordLength       = 22;

  static private final int  maxBufferSize = 400000;

  public Vector  entries = new Vector();
  String         fileName;
  FileBase       file;

  protected int    position;
  protected int    size;
  /**
   * Archive offset of buffer[0] and the count of valid bytes in the buffer; both start at 0, so
   * the first read triggers fillBuffer.
   */
  protected int    bufferOffset;
  protected int    bufferLength;
  protected byte[] buffer;
  protected byte[] scratch = new byte [4];


  public ZipArchive(String path) throws Exception
  {
    this.fileName = path;
    file = FileBase.open(path);
    file.openRead();
    this.size = (int)file.fileSize();
    file.close();
    if(size > maxBufferSize)
      buffer = new byte[maxBufferSize];
    else
      buffer = new byte[size];
    this.entries = this.readEntries();
  }

  public ZipEntry findEntry(String name)
  {
    ZipEntry e;

    for(int i = 0; i < entries.size(); i++)
    {
      e = (ZipEntry)entries.elementAt(i);
      if(e.getName().equals(name))
        return e;
    }
    return null;
  }

  private final Vector readEntries() throws Exception
  {
    // The end record is 22 bytes long and is searched for backwards one byte at a time over 257
    // offsets, so the trailing archive comment can be at most 256 bytes.
    int ofs = this.size-endRecordLength;
    int max = this.size - endRecordLength - 256;
    Vector v = new Vector();

    try 
    {
      while(true)
      {
        if (ofs < max)
          throw new Exception("central directory not found, probably not a zip file");
        this.seek(ofs--);
      
        if(this.readInt() == endSignature)
        {
          // ofs was decremented after the matching seek, so it sits one byte before the record.
          // Adding 11 reaches the total-entries field at record offset 10, and the later +6
          // reaches the central-directory offset at 16.
          ofs += 11;
          this.seek(ofs);

          int total = this.readShort();

          ofs += 6;
          this.seek(ofs);
          // move to the start of the central directory
          ofs = this.readInt();
          this.seek(ofs);

          for (int i = 0; i < total; i++)
          {
            if(this.readInt() != centralSignature)
              throw new Exception("Wrong Central Directory signature");
  
            // Within a 46-byte central header, the method is at +10, the CRC and sizes start at
            // +16, the three length fields are at +28, the local header offset is at +42, and the
            // name starts at +46.
            ofs += 10;
            this.seek(ofs);
            int method = this.readShort();
  
            ofs += 6;
            this.seek(ofs);
            this.readInt(); // crc32, not used
            int datasize = this.readInt();
            int ulen = this.readInt();
            int nameLength = this.readShort();
            int extraLength = this.readShort();
            int commentLength = this.readShort();
  
            ofs += 26;
            this.seek(ofs);
  
            int localOffset = this.readInt();
            if(nameLength > 0xFF)
              throw new Exception("invalid FileNameLength");
  
            byte[] nameBytes = new byte[nameLength];
  
            read(nameBytes, 0, nameLength);
          
            // For example, a header at 1000 with a 9-byte name, no extra field and no comment
            // moves ofs from 1042 to 1055, the start of the next header.
            ofs = ofs + 4 + nameLength + extraLength + commentLength;
            this.seek(ofs);
            // decode CP866 Cyrillic bytes of the file name to Unicode
            StringBuffer nameBuffer = new StringBuffer();
            for (int k = 0; k < nameBytes.length; k++)
            {
              int c = nameBytes[k] & 0xFF;
              if (c > 0x7F)
              {
                // Bytes 0x80 to 0xDF gain 0x390 and bytes 0xE0 to 0xFF gain 0x360, so 0x80 becomes
                // U+0410 and 0xE0 becomes U+0440.
                if (c >= 0xE0)
                  c += 0x10;
                else
                  c += 0x40;
                c += 0x350;
              }
              nameBuffer.append ((char) c);
            }
            String name = nameBuffer.toString ();
            // Names that are empty or end in '/' mark directories and are left out of the list.
            if(nameLength > 0 && (name.charAt(nameLength-1) != '/'))
            {
              ZipEntry e = new ZipEntry(name);
              e.setUncompressedSize(ulen);
              e.setCompressedSize(datasize);
              e.setMethod(method);
              e.setOffset(localOffset);
              v.addElement(e);
            }
          }
          break;
        }
      }
    } 
    catch (Exception x)
    {
      throw new Exception("TZipFile.ReadEntries:"+x.getMessage());
    }
    return v;
  }

  public int readInt() throws Exception
  {
    scratch[0] = scratch[1] = scratch[2] = scratch[3] = 0;
    read(scratch, 0, 4);
    return (scratch[0] & 0xff)
           | ((scratch[1] & 0xff) << 8)
           | ((scratch[2] & 0xff) << 16)
           | ((scratch[3] & 0xff) << 24);
  }

  public int readShort() throws Exception
  {
    scratch[0] = scratch[1] = 0;
    read(scratch, 0, 2);
    return (scratch[0] & 0xff)
             |((scratch[1] & 0xff) << 8);
  }


  /**
   * Clamps len to the archive end and returns the count copied, or 0 at the end. A position
   * outside the window refills and retries. A request that runs past the window copies the
   * buffered part, refills, and reads the rest recursively.
   */
  public int read(byte[] buf, int offset,int len) throws Exception
  {
    int l;
    if (this.position+len > this.size)
      len = this.size - this.position;

    if(len == 0)
      return 0;

    if( (this.position < this.bufferOffset) || 
       ((this.bufferOffset + this.bufferLength) < this.position))
    {
      fillBuffer();
      return this.read(buf, offset, len);
    }
    else if( (this.bufferOffset + this.bufferLength) >= (this.position+len) ) 
    {
      System.arraycopy(this.buffer, this.position-this.bufferOffset, buf, offset, len);
      this.position += len;
      return len;
    } 
    else
    {
      l = (this.bufferOffset + this.bufferLength) - this.position;
      System.arraycopy(this.buffer, this.position-this.bufferOffset, buf, offset, l);
      this.position += l;
      this.fillBuffer();
      return l+this.read(buf, offset+l, len-l);
    }
  }

  protected boolean fillBuffer() throws Exception
  {
    // A file that fits is buffered whole; otherwise the window is centred on position. For
    // example, size 1000000, buffer 400000 and position 900000 give offset 700000 and length
    // 300000.
    if(this.buffer.length == this.size)
    {
      this.bufferOffset = 0;
    }
    else
      this.bufferOffset = this.position - (this.buffer.length/2);
    
    if(this.bufferOffset < 0)
      this.bufferOffset = 0;

    this.bufferLength = this.size - this.bufferOffset;

    if(this.bufferLength > this.buffer.length)
      this.bufferLength = this.buffer.length;

    System.out.println("bufferOffset="+this.bufferOffset);
    System.out.println("bufferSize="+this.bufferLength);

    if (this.bufferLength > 0)
    {
      try
      {
        int l;
        file.openRead();
        l = this.bufferOffset; 
        // The file is reopened for each fill, so the bytes before bufferOffset are skipped by
        // reading them into the buffer in chunks no larger than the buffer.
        while(l > 0)
        {
          int len = l;
          if (len > this.buffer.length)
            len = this.buffer.length;
          System.out.println("Skipping="+len);
          file.read(this.buffer, 0, len);
          l -= len;
        }

        l = file.read(this.buffer, 0, this.bufferLength);
        System.out.println("RD:"+l);
        file.close();
      }
      catch(Exception x)
      {
        file.close();
        throw new Exception("ZipFile:preBuffer:"+x.getMessage());
      }
    }
    return true;
  }


  public void seek(int ofs) throws IOException
  {
    if(ofs > this.size) ofs = this.size;
    if(ofs < 0)
      this.position = 0;
    else
      this.position = ofs;
  }


  private final int localDataOffset(ZipEntry e) throws Exception
  {
// there is no way to get the start of the data, without processing the local header which is before the data
// so acces it directly, and check it to (see if it matches the central directory)

    if( (e.getOffset() + e.getCompressedSize()) > this.size)
      throw new Exception("Not enought compressed data");      

    this.seek((int)e.getOffset());

    if(this.readInt() != localSignature)
      throw new Exception("invalid local signature");      

    int ofs;
    ofs = (int)e.getOffset()+4+2+2;

    this.seek(ofs);

    // The method sits 8 bytes into the local header, and the +18 below moves on to the name length
    // at offset 26.
    if(e.getMethod() != this.readShort())
      throw new Exception("compression metod mismatch");      

    ofs += 18;
    this.seek(ofs);

    int l = this.readShort(); // read filename length
    if(e.getName().length() != l)
      throw new Exception("filename length mismatch");      

    // Reading the name length left the position at the extra-length field at +28. The result is
    // offset + 30 + name + extra, so 100 + 30 + 8 + 0 gives 138.
    ofs = ofs + 2 + 2 + l;

    // extrafield
    l = this.readShort();
    return (ofs + l);
  }

  public void extract(ZipEntry e, String path) throws Exception
  {
    // Extraction is skipped without an error when the runtime's total memory is under 250000
    // bytes.
    if (Runtime.getRuntime().totalMemory() < 250000l)
        return;
    
    FileBase f = FileBase.open(path);

    f.delete();
    f.openForWrite();
    int ofs = this.localDataOffset(e);
    this.seek(ofs);

    byte[] rdata = new byte[50000];
    byte[] wdata = new byte[50000];
    int    outputSize = (int)e.getUncompressedSize();

    // Method 0 is stored data, copied in chunks of up to 50000 bytes until the uncompressed size
    // is written or a read returns nothing.
    if (e.getMethod() == 0)
    {
      int remaining = outputSize;
      while (remaining > 0)
      {
        int n = remaining;
        if (n > rdata.length) n = rdata.length;
        n = this.read(rdata, 0, n);
        if (n <= 0)
          break;
        f.write(rdata, 0, n);
        remaining -= n;
      }
    }else
    {
    int compressedDataSize = (int)e.getCompressedSize();
	Inflater inflater = new Inflater(true);

    inflater.reset();

    int l;

      while(outputSize > 0)
      {
        if(inflater.needsInput())
        {
          // Compressed input that runs out before the stored uncompressed size is written fails
          // the extraction.
          if (compressedDataSize <= 0)
          {
            f.close();
            throw new Exception("Not enought compressed data");
          }
          // Each refill feeds at most 50000 bytes and never more than the entry's remaining
          // compressed size.
          l = rdata.length;
        
          if(compressedDataSize < l) l = compressedDataSize;

          this.read(rdata, 0, l);
          inflater.setInput(rdata, 0, l);
          compressedDataSize -= l;
        }
        l = inflater.inflate(wdata, 0, wdata.length);
        if (l > 0)
        {
          f.write(wdata, 0, l);
          outputSize -= l;
        }
      }
    }
    f.close();
  }

  public void extractAll(String path) throws Exception
  {
    ZipEntry e;
    String   name;
    int i,l;

    for (i = 0; i < entries.size(); i++)
    {
      e = (ZipEntry)entries.elementAt(i);
      if (e.selected)
      {
        name = e.getName();
        // Only the part after the last '/' is kept, and it is appended to path with no separator,
        // so path must end with one.
        l = name.lastIndexOf('/');
        if(l > 0)
          name = name.substring(l+1);

        System.out.println("Extracting:"+name);
        extract(e, path+name);
      }
    }
  }
}
