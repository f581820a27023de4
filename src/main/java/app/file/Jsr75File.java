package app.file;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public class Jsr75File extends FileBase
{
  public Jsr75File(String path)
  {
    super(path);
  }


  public void openRead() throws IOException
  {
    connection = (FileConnection)Connector.open("file://"+path);
    input = connection.openDataInputStream();
  }
  
  /**
   * Needs a connection from openRead or openForWrite first, because the field is null until one of
   * them runs.
   */
  public long totalSize()
  {
    return connection.totalSize(); 
  }

  public long availableSize()
  {
    return connection.availableSize(); 
  }

  public void rename(String newPath) throws IOException
  {
      openRead();
      // This rename takes a bare name, so only the part after the last '/' is passed:
      // "/e:/dir/new.txt" becomes "new.txt".
      connection.rename(newPath.substring(newPath.lastIndexOf('/') + 1));
  }

  public void openForWrite()
  {
    try
    {
      connection = (FileConnection)Connector.open("file://"+path);
      // An existing file is cut to length 0, so bytes from a longer old file do not remain after a
      // shorter write.
      if(connection.exists())
        connection.truncate(0);
      else
        connection.create();
      output = connection.openOutputStream();
    }
    catch (IOException e){}
  }

  public void reopen() throws IOException
  {
    if(input != null)
      input.close();
    input = null;
    input = connection.openInputStream();
  }

  /**
   * Unlike MotorolaFile, output is not reset to null, so a second close flushes the old stream
   * again.
   */
  public void close()
  {
    try
    {
      if(output != null)
      {
        output.flush();
        output.close();
      }
      if(input != null)
        input.close();
      connection.close();
    }
    catch (IOException e) {}
  }

  public void delete()
  {
    try
    {
      // Reuses the connection from an earlier open, or opens one if none was made.
      if(connection == null)
        connection = (FileConnection)Connector.open("file://"+path);
        
      if(connection.exists())
        connection.delete();
      this.close();
    }
    catch (IOException e) {}
  }

  public long fileSize() throws IOException
  {
    return connection.fileSize();
  }

  static public String[] listRoots() throws Exception
  {
    String[] roots = null;
    Vector    v_roots;
    Enumeration e;
    int i;

    try
    {
      v_roots = new Vector();
      e  = FileSystemRegistry.listRoots();
      while (e.hasMoreElements())
        v_roots.addElement(e.nextElement());

      roots = new String[v_roots.size()];

      for(i=0; i < v_roots.size(); i++)
        roots[i] = "/"+v_roots.elementAt(i); 
    }
    catch (Exception x)
    {
      throw new Exception("listRoots:"+x.getMessage());
    }
    return roots;
  }

  static public String[] listDir(String path)
  {
    FileConnection conn;
    String[]       names = null;
    Vector         v_names;
    Enumeration    e;
    int            i;

    try
    {
      conn = (FileConnection)Connector.open("file://"+path);
      if (conn != null)
      {
        v_names = new Vector();
        e       = conn.list ();

        while(e.hasMoreElements())
          v_names.addElement(e.nextElement());
        conn.close();

        names = new String[v_names.size()];
        for (i = 0; i < v_names.size(); i++)
          names[i] = (String)v_names.elementAt(i);
      }
    }
    catch (IOException x) { }

    // This is null when the directory cannot be opened or listed.
    return names;
  }


  private FileConnection connection;
}
