// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: an NBT list whose elements all share one tag id (fixed by the first element).
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> items = new ArrayList<>();
    private byte elementType;

    byte elementType() {
        return items.isEmpty() ? TAG_END : elementType;
    }

    private void accept(Tag tag) {
        if (tag == null || tag.m_7060_() == TAG_END) {
            throw new UnsupportedOperationException("Cannot add an empty tag to a list");
        }
        if (!items.isEmpty() && tag.m_7060_() != elementType) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.m_7060_()
                    + " to list of " + elementType);
        }
        elementType = tag.m_7060_();
    }

    @Override
    public Tag get(int index) {
        return items.get(index);
    }

    @Override
    public Tag set(int index, Tag tag) {
        // Replacing the only element of a one-element list skips the type check and takes the new
        // tag's type. Minecraft's ListTag throws in that case when the new tag's type differs.
        if (items.size() > 1 || index != 0) {
            accept(tag);
        } else {
            elementType = tag.m_7060_();
        }
        return items.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        accept(tag);
        items.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        return items.remove(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    public String m_128778_(int index) {
        if (index < 0 || index >= items.size()) {
            return "";
        }
        Tag tag = items.get(index);
        return tag.m_7060_() == TAG_STRING ? tag.m_7916_() : tag.toString();
    }

    @Override
    public byte m_7060_() {
        return TAG_LIST;
    }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag tag : items) {
            copy.add(tag.m_6426_());
        }
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < items.size(); i++) {
            out.append(i > 0 ? "," : "").append(items.get(i));
        }
        return out.append(']').toString();
    }
}
