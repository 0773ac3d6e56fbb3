// Stand-in for Minecraft's command source: the server, and the player who typed the command.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

import java.util.function.Supplier;

public class class_2168 {
    private final MinecraftServer server;
    private final class_3222 player;

    public class_2168(MinecraftServer server, class_3222 player) {
        this.server = server;
        this.player = player;
    }

    public MinecraftServer method_9211() {
        return server;
    }

    public class_3222 method_44023() {
        return player;
    }

    /** Feedback to the player who typed the command. */
    public void method_9226(Supplier<class_2561> text, boolean broadcastToOps) {
        method_9213(text.get());
    }

    /** An error to the player who typed the command. */
    public void method_9213(class_2561 text) {
        player.messages.add(text.getString());
    }
}
