// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: a byte, int or long array NBT value (UUIDs are kept as four ints).
package net.minecraft.nbt;

import java.util.Arrays;

final class ArrayTag implements Tag {
    final byte[] bytes;
    final int[] ints;
    final long[] longs;

    private ArrayTag(byte[] bytes, int[] ints, long[] longs) {
        this.bytes = bytes;
        this.ints = ints;
        this.longs = longs;
    }

    ArrayTag(byte[] bytes) {
        this(bytes, null, null);
    }

    ArrayTag(int[] ints) {
        this(null, ints, null);
    }

    ArrayTag(long[] longs) {
        this(null, null, longs);
    }

    @Override
    public byte m_7060_() {
        return (byte) (bytes != null ? TAG_BYTE_ARRAY : ints != null ? TAG_INT_ARRAY : TAG_LONG_ARRAY);
    }

    @Override
    public Tag m_6426_() {
        return new ArrayTag(bytes == null ? null : bytes.clone(), ints == null ? null : ints.clone(),
                longs == null ? null : longs.clone());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ArrayTag other && Arrays.equals(bytes, other.bytes) && Arrays.equals(ints, other.ints)
                && Arrays.equals(longs, other.longs);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes) + Arrays.hashCode(ints) + Arrays.hashCode(longs);
    }

    @Override
    public String toString() {
        String prefix = bytes != null ? "[B;" : ints != null ? "[I;" : "[L;";
        String body = bytes != null ? Arrays.toString(bytes) : ints != null ? Arrays.toString(ints) : Arrays.toString(longs);
        return prefix + body.substring(1);
    }
}
