package org.miriro.mod;

/**
 * Items implementing this report the single JutsuType they carry.
 */
public interface JutsuItem {
    JutsuType getJutsuType();
}
