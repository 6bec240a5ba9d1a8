/*
 * Plain mutable holder for a byte array and an int count.
 */
package app.ui.dialogs;

public final class PcmChunk {
    public int count;
    public byte[] data;
}
