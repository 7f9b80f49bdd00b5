package ObteLor.Data;

/**
 * A short that a native call writes its result into.
 */
public class HTShort {
    public short value;
}
