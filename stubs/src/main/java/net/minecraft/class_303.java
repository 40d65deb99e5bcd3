package net.minecraft;

public record class_303(int comp_892) {
    public record class_7590() {
    }
}
