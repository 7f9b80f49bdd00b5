package ObteLor.Data;

/**
 * A int that a native call writes its result into.
 */
public class HTInt {
    public int value;
}
