/*
 * Implements the same file operations as Jsr75File over the com.motorola.io FileConnection API,
 * with one connection per object that the open methods set and close releases. Errors in
 * createFile, openForWrite, close and delete are printed to standard output rather than thrown.
 * Unlike the JSR-75 variant, close resets output, input and connection to null. listDir also trims
 * each listed entry down to its last path segment.
 */
package app.file;

import com.motorola.io.FileConnection;

import java.io.IOException;

import javax.microedition.io.Connector;

public class MotorolaFile extends FileBase
{
  public MotorolaFile(String path)
  {
    super(path);
  }

  public void openRead() throws IOException
  {
    connection = (FileConnection)Connector.open("file://"+path);
    input = connection.openInputStream();
  }

  public long totalSize()
  {
    return connection.totalSize(); 
  }

  public long availableSize()
  {
    return connection.availableSize(); 
  }

  public void createFile()
  {
    try 
    {
      connection = (FileConnection)Connector.open("file://"+path);
      connection.create();
      connection.close();
    }
    catch (IOException e)
    {
      System.out.println("jFile.create:"+e.getMessage());
    }
  }

  public void openForWrite()
  {
    try 
    {
      connection = (FileConnection)Connector.open("file://"+path);
      // create is called whether or not the file exists, and an IOException from it skips opening
      // the stream, so output keeps its previous value.
      connection.create();
      output = connection.openOutputStream();
    }
    catch (IOException e)
    {
      System.out.println("jFile.rewrite:"+e.getMessage());
    }
  }

  public void rename(String newPath) throws IOException
  {
      openRead();
      connection.rename("file://"+newPath); 
  }

  public void reopen() throws IOException
  {
    if(input != null)
      input.close();
    input = null;
    input = connection.openInputStream();
  }

  public void close()
  {
    try
    {
      if(output != null)
      {
        output.flush();
        output.close();
        output = null;
      }

      if(input != null)
      {
        input.close();
        input = null;
      }
      connection.close();
      // Clearing the connection makes a later delete open a fresh connection instead of reusing a
      // closed one.
      connection = null;
    }
    catch (IOException e)
    {
      System.out.println("jFile.close:"+e.getMessage());
    }
  }

  public void delete()
  {
    try
    {
      if(connection == null)
        connection = (FileConnection)Connector.open("file://"+path);
        
      if(connection.exists())
        connection.delete();
      this.close();
    }
    catch (IOException e)
    {
      System.out.println("jFile.delete:"+e.getMessage());
    }
  }

  public long fileSize() throws IOException
  {
    return connection.fileSize();
  }

  static public String[] listRoots() throws Exception
  {
    String[] roots = null;

    try
    {
      roots = com.motorola.io.FileSystemRegistry.listRoots();
    }
    catch (Exception e)
    {
      throw new Exception("listRoots:"+e.getMessage());
    }
    return roots;
  }

  static public String[] listDir(String path)
  {
    FileConnection conn;
    String[] names = null;
    StringBuffer sb;
    int i,s;
    boolean dir;

    try
    {
      conn = (FileConnection)Connector.open("file://"+path);
      if (conn != null)
      {
        names = conn.list ();
        conn.close();
      }
    }
    catch (IOException e) { }

    // strip the path from each entry, keeping the trailing '/' of directories
    if (names != null)
      for (i = 0; i < names.length; i++)
      {
         sb = new StringBuffer (names[i]);
         dir = false;
         // For "/a/b/dir/", the last '/' is the final character, so it is dropped and the cut
         // moves to the '/' before "dir". The prefix is then deleted and the '/' restored, giving
         // "dir/", while "/a/b/f.txt" gives "f.txt".
         s = sb.toString().lastIndexOf('/');
         if (s == sb.length() - 1)
         {
            dir = true;
            sb.deleteCharAt (sb.length() - 1);
            s = sb.toString().lastIndexOf('/');
         }

         if (s >= 0)
         {
            sb.delete(0,s+1);
         }
         if (dir)
            sb.append('/');
         names[i] = sb.toString();
      }
    return names;
  }

  private FileConnection connection;
}
