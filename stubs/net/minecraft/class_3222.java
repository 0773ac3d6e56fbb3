// Stand-in for Minecraft's server player entity; messages holds what it was sent.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class class_3222 {
    private final UUID uuid;
    private final String name;
    public final List<String> messages = new ArrayList<>();

    public class_3222(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }
}
