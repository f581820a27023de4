package app.deflate;

/**
 * A checked exception listed in Inflater's inflate signatures, so callers of those methods must
 * catch or declare it.
 */
public class DeflateException extends Exception {

    /**
     * Constructs a DeflateException with no detail message.
     */
    public DeflateException() {
        super();
    }

    /**
     * Constructs a DeflateException with the specified detail message.
     *
     * @param s
     *            the detail message
     */
    public DeflateException(String s) {
        super(s);
    }
}
