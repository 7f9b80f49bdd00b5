package ObteLor.Data;

/**
 * A long that a native call writes its result into.
 */
public class HTLong {
    public long value;
}
