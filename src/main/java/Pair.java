/** Two values kept together: an action code (-1 when empty) and its amount. */
public final class Pair {
    /**
     * A byte, so action codes must lie within -128 to 127.
     */
    public byte first;
    public int second;
}
