// Stand-in for Fabric API's data generator: counts the packs created; packs hold no providers.
package net.fabricmc.fabric.api.datagen.v1;

public class FabricDataGenerator {
    public int packs;

    /**
     * Returns no pack, unlike Fabric API's createPack.
     */
    public void createPack() {
        packs++;
    }
}
