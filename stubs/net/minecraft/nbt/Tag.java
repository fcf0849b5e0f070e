// Stand-in for Minecraft's NBT Tag: the type of a stored sub-tag.
package net.minecraft.nbt;

public interface Tag {
}
