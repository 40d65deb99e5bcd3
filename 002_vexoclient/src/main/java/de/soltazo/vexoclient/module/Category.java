/*
 * Fixed set of module categories, each carrying its label text; COSMETIC's label differs from its
 * constant name.
 */
package de.soltazo.vexoclient.module;

public enum Category { REDSTONE("REDSTONE"), INVENTAR("INVENTAR"), SICHT("SICHT"), HUD("HUD"), KAMPF("KAMPF"), BAUEN("BAUEN"), COSMETIC("COSMETICS");
    public final String label; Category(String label){ this.label=label; } }
