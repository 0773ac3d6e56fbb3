// Stand-in for Fabric Loader's side annotation; the stand-in host does not strip by side.
package net.fabricmc.api;

public @interface Environment {
    EnvType value();
}
