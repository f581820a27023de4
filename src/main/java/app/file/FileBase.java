/*
 * Gives the rest of the program one file type whose concrete class is picked at run time by the
 * static Settings.jsr75 flag. open, listRoots and listDir each dispatch to Jsr75File when the flag
 * is set and to MotorolaFile otherwise. Callers must call openRead or openForWrite, which set
 * input or output, before calling read or write.
 */
package app.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileBase
{
   static public FileBase open(String path)
   {
     FileBase f;
     if(Settings.jsr75)
       f = new Jsr75File(path);
     else
       f = new MotorolaFile(path);
     return f;
   }

/* Functions implemented by MotorolaFile and Jsr75File */

   public void openRead() throws IOException { /**not implemented*/ ; }
   public void openForWrite() { /**not implemented*/ ;}

   public void delete() { /**not implemented*/ ; }

   public void rename(String newName) throws IOException { /**not implemented*/ ; }
   public void close() { /**not implemented*/ ; }
   public void reopen() throws IOException { /**not implemented*/ ; }

   public long totalSize() { /**not implemented*/ return -1; }
   public long availableSize() { /**not implemented*/ return -1; }

   public FileBase(String path)
   {
     this.path = path;
   }

   /**
    * Delegates straight to input, so it needs a prior openRead, and it returns the stream's count,
    * which is -1 at end of stream.
    */
   public int  read (byte[] buf, int offset,int len) throws IOException
   {
     return input.read(buf, offset, len);
   }

   public void write(byte buf[],int offset,int len)  throws IOException
   {
     output.write (buf, offset, len);
   }

   public long fileSize() throws IOException
   { 
     return 0;
   }

   static public String[] listRoots() throws Exception
   {
      if(Settings.jsr75)
        return Jsr75File.listRoots();
      else
        return MotorolaFile.listRoots();
   }

   static public String[] listDir(String path)
   {
      if(Settings.jsr75)
        return Jsr75File.listDir(path);
      else
        return MotorolaFile.listDir(path);
   }

   protected String   path = "";
   public    InputStream   input;
   public    OutputStream output;
}
