// Stand-in for Fabric Loader and a Minecraft server: creates the entrypoints that fabric.mod.json
// names, then reads console lines: "join NAME", "respawn NAME", "NAME /command", "NAME ?/partial
// command" (completions) and "stop".
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_2168;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Host {
    public static final MinecraftServer SERVER = new MinecraftServer();
    public static final CommandDispatcher<class_2168> DISPATCHER = new CommandDispatcher<>();

    /** Sides: server (the default), client, datagen. */
    public static void main(String[] args) throws Exception {
        String side = args.length > 0 ? args[0] : "server";
        load(side);
        Scanner console = new Scanner(System.in, UTF_8);
        while (side.equals("server") && console.hasNextLine()) {
            String line = console.nextLine();
            try {
                handle(line);
            } catch (RuntimeException e) {
                System.out.println("Error: " + e.getMessage());
            }
            if (line.equals("stop")) {
                break;
            }
        }
    }

    /** Runs the side's entrypoints in the loader's order; returns the data generator they were given. */
    public static FabricDataGenerator load(String side) throws Exception {
        JsonObject entrypoints;
        try (Reader json = new InputStreamReader(Host.class.getResourceAsStream("/fabric.mod.json"), UTF_8)) {
            entrypoints = JsonParser.parseReader(json).getAsJsonObject().getAsJsonObject("entrypoints");
        }
        Host.<ModInitializer>create(entrypoints, "main").forEach(ModInitializer::onInitialize);
        FabricDataGenerator generator = new FabricDataGenerator();
        if (side.equals("server")) {
            // Passes null for the registry access and the environment, where Fabric API passes the
            // server's registries and the dedicated or integrated environment.
            CommandRegistrationCallback.EVENT.invoke(callback -> callback.register(DISPATCHER, null, null));
        } else {
            Host.<ClientModInitializer>create(entrypoints, "client").forEach(ClientModInitializer::onInitializeClient);
        }
        if (side.equals("datagen")) {
            Host.<DataGeneratorEntrypoint>create(entrypoints, "fabric-datagen")
                    .forEach(entrypoint -> entrypoint.onInitializeDataGenerator(generator));
            System.out.println("Data generation created " + generator.packs + " pack(s)");
        }
        return generator;
    }

    /** Runs one console line; returns what the player it names was sent. */
    public static List<String> handle(String line) {
        String[] words = line.split(" ", 2);
        List<class_3222> players = SERVER.method_3760().method_14571();
        if (words[0].equals("stop")) {
            ServerLifecycleEvents.SERVER_STOPPING.invoke(listener -> listener.onServerStopping(SERVER));
            return List.of();
        }
        if (words[0].equals("join")) {
            // As on an offline-mode server, the UUID comes from the name.
            players.add(new class_3222(UUID.nameUUIDFromBytes(("OfflinePlayer:" + words[1]).getBytes(UTF_8)), words[1]));
            return List.of();
        }
        class_3222 player = SERVER.method_3760().method_14566(words[words[0].equals("respawn") ? 1 : 0]);
        if (words[0].equals("respawn")) {
            class_3222 replacement = new class_3222(player.method_5667(), words[1]);
            players.set(players.indexOf(player), replacement);
            // Always passes false for alive, as after a death; the game passes true when a player
            // returns from the End.
            ServerPlayerEvents.COPY_FROM.invoke(listener -> listener.copyFromPlayer(player, replacement, false));
            return List.of();
        }
        player.messages.clear();
        class_2168 source = new class_2168(SERVER, player);
        if (words[1].startsWith("?/")) {
            player.messages.add("Completions: " + DISPATCHER.complete(words[1].substring(2), source));
        } else {
            DISPATCHER.execute(words[1].substring(1), source);
        }
        player.messages.forEach(message -> System.out.println("[to " + words[0] + "] " + message));
        return player.messages;
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> create(JsonObject entrypoints, String key) throws Exception {
        List<T> created = new ArrayList<>();
        for (JsonElement name : entrypoints.getAsJsonArray(key)) {
            created.add((T) Class.forName(name.getAsString()).getDeclaredConstructor().newInstance());
        }
        return created;
    }
}
