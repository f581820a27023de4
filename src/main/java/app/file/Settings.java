/*
 * Detects at construction which file API the device offers, and holds the program's preferences as
 * strings in a Hashtable loaded through RecordPrefs under "Config". The static jsr75 flag it sets
 * steers every FileBase dispatch, so a Settings object must be built before them. The put methods
 * change only the table until save writes it back.
 */
package app.file;

import app.ui.RecordPrefs;

import java.util.Hashtable;

public class Settings extends RecordPrefs
{
  static public boolean jsr75 = false;

  public Settings()
  {
    super("Config");
    System.out.print("FileSystem: ");
    try
    {
       if (Class.forName ("javax.microedition.io.file.FileConnection") != null)
       {
         jsr75 = true;
         System.out.println("JSR75");
       }
    }
    catch (ClassNotFoundException x)
    {
       jsr75 = false;
       System.out.println("MotoFS");
    }

    values = loadMap();
  }

  public void save()
  {
    saveMap(values);
  }

  public String getString(String name,String defaultValue)
  {
    String  value = null;

    value = (String)values.get(name);
    if(value == null)
      return defaultValue;
    else
      return value;
  }

  public void putString(String name,String val)
  {
    values.put(name,val);
  }

  public int getInt(String name,int defaultValue)
  {
    String value = null;

    value = (String)values.get(name);
    // A stored value that is not a decimal integer makes parseInt throw NumberFormatException.
    if(value == null)
      return defaultValue;
    else
      return Integer.parseInt(value);
  }

  public void putInt(String name,int val)
  {
    values.put(name, String.valueOf(val));
  }

  public boolean getBoolean(String name,boolean defaultValue)
  {
    String value = null;

    value = (String)values.get(name);
    // Booleans are stored as "1" or "0", and any other stored text reads as false.
    if(value == null)
      return defaultValue;
    else if ("1".equals(value))
      return true;
    else
      return false;
  }

  public void putBoolean(String name, boolean val)
  {
    String value = "0";

    if(val)
      value = "1";
    values.put(name,value);
  }

  public Hashtable values;
}
