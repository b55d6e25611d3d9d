/**
 * A growable run of bytes: the first size bytes of data are in use. Engine.ensureCapacity grows
 * data (null until the first byte is written).
 */
public final class ByteQueue {
    /**
     * Bytes in use; slots of data at or past size hold no content.
     */
    public int size;
    /**
     * Null until ensureCapacity first grows it; its length may exceed size.
     */
    public byte[] data;
    public int tag;
}
