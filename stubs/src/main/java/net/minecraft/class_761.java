// Stand-in for Minecraft's WorldRenderer (class_761).
package net.minecraft;

public class class_761 {
    /** How many times the terrain was scheduled to be rebuilt. */
    public int terrainUpdates;

    public void method_3292() {
        terrainUpdates++;
    }
}
