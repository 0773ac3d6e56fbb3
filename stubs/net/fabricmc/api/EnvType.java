// Stand-in for Fabric Loader's side marker.
package net.fabricmc.api;

public enum EnvType {
    /**
     * Has no SERVER, unlike Fabric Loader's EnvType.
     */
    CLIENT
}
