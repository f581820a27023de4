/*
 * Stand-in for the ZipLib library's set-up call, which can't be had: the JDK's zip classes that
 * ZipOutputStream hands on to need no set-up, so init does nothing.
 */
package ziplib.io.zip;

public class ZipUtil {

    public static void init() {
    }
}
