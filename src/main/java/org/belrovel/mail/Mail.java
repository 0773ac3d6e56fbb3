/*
 * Keeps a mailbox for each player on a server. The send subcommand stores a timestamped message
 * under the recipient's UUID, view lists that mailbox numbered from 1, and delete removes one
 * entry by that number. Every mailbox lives in one concurrent map of copy-on-write lists, which
 * command handlers change and a background thread reads while saving. The map is filled once from
 * a pretty-printed JSON file at initialization. It is written back every five minutes and again
 * when the server stops.
 */
package org.belrovel.mail;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5250;

/**
 * All state is static, so every command handler, lifecycle listener and the autosave thread share
 * the same mailboxes.
 */
public class Mail implements ModInitializer {

    // ========== CONSTANTS ========== //
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MMM dd, HH:mm");
    /**
     * The path is relative, so the file sits in a config folder under the process's working
     * directory; saveMailData creates that folder when it is missing.
     */
    private static final Path CONFIG_PATH = Paths.get("config/mail_data.json");
    /**
     * Pretty printing writes the map as indented JSON: one key per UUID, each holding an array of
     * entries with sender, message and timestamp fields.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    // ========== CORE DATA STRUCTURES ========== //
    private static final Map<UUID, List<MailEntry>> MAIL_STORAGE = new ConcurrentHashMap<>();
    /**
     * One background thread performs every periodic save; saveMailData is synchronized, so it and the
     * save at server stop never run at the same time. It is a daemon thread, so it does not keep the
     * process alive once the server has stopped.
     */
    private static final ScheduledExecutorService AUTO_SAVER = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "Mail autosave");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * The file is read before the autosave timer starts and before commands are registered, so
     * both start from the stored mailboxes; the first autosave comes five minutes after this call.
     */
    @Override
    public void onInitialize() {
        loadMailData();
        setupAutoSave();

        // The command tree is built inside the callback, which hands over the dispatcher to
        // register on.
        CommandRegistrationCallback.EVENT.register((dispatcher, registry, env) ->
                registerCommands(dispatcher));
        // A last save when the server stops, so mail sent since the last autosave is kept
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> saveMailData());

        // Carry the stored mail over when a player entity is replaced
        ServerPlayerEvents.COPY_FROM.register((oldPlayer, newPlayer, alive) -> {
            // If the old UUID has no mailbox, nothing is copied. Otherwise the new UUID gets its
            // own copy of the list, so later changes under one UUID do not show under the other;
            // when both UUIDs are equal, the copy replaces the list with the same entries.
            UUID uuid = oldPlayer.method_5667();
            if (MAIL_STORAGE.containsKey(uuid)) {
                MAIL_STORAGE.put(newPlayer.method_5667(),
                        new CopyOnWriteArrayList<>(MAIL_STORAGE.get(uuid)));
            }
        });
    }

    /**
     * Builds mail send <player> <message>, mail view and mail delete <index>. Each handler returns
     * 1 on success and 0 on failure, and failures send an error line instead of throwing.
     */
    private static void registerCommands(
            CommandDispatcher<class_2168> dispatcher) {

        dispatcher.register(class_2170.method_9247("mail")
                .then(class_2170.method_9247("send")
                        .then(class_2170.method_9244("player", StringArgumentType.word())
                                .suggests((context, builder) -> {
                                    // Suggested names come from method_5477 of each entry that
                                    // method_14571 returns; the argument still accepts any single
                                    // word typed by hand.
                                    context.getSource().method_9211().method_3760()
                                            .method_14571().forEach(player ->
                                                    builder.suggest(player.method_5477().getString()));
                                    return builder.buildFuture();
                                })
                                .then(class_2170.method_9244("message", StringArgumentType.greedyString())
                                        .executes(context -> {
                                            class_3222 sender = context.getSource().method_44023();
                                            // The player argument is one word and the message is
                                            // greedy, so "mail send Builder1 see you later" gives
                                            // the recipient "Builder1" and the message "see you
                                            // later".
                                            String recipientName = StringArgumentType.getString(context, "player");
                                            String message = StringArgumentType.getString(context, "message");

                                            // Mail can only go to a name that this lookup
                                            // resolves; a null result ends the command with 0, and
                                            // nothing is stored.
                                            class_3222 recipient = context.getSource().method_9211()
                                                    .method_3760().method_14566(recipientName);

                                            if (recipient == null) {
                                                context.getSource().method_9213(class_2561.method_43470("✘ Player not found!")
                                                        .method_27692(class_124.field_1061));
                                                return 0;
                                            }

                                            // The sender is stored as name text under the
                                            // recipient's UUID, so entries already sent keep the
                                            // name the sender had when sending.
                                            addMail(recipient, sender.method_5477().getString(), message);

                                            context.getSource().method_9226(() ->
                                                    class_2561.method_43470("✓ Mail sent to ")
                                                            .method_27692(class_124.field_1060)
                                                            .method_10852(class_2561.method_43470(recipientName)
                                                                    .method_27692(class_124.field_1075)), false);
                                            return 1;
                                        }))))
                .then(class_2170.method_9247("view")
                        .executes(context -> {
                            class_3222 player = context.getSource().method_44023();
                            // getMails gives an empty list for a player who never had mail, so the
                            // code below needs no null check.
                            List<MailEntry> mails = getMails(player);

                            class_5250 header = class_2561.method_43470("✉ Your Mail ")
                                    .method_27692(class_124.field_1065)
                                    .method_10852(class_2561.method_43470("----------------").method_27692(class_124.field_1063));
                            // The header and the closing separator frame the output even when
                            // there is no mail.
                            context.getSource().method_9226(() -> header, false);

                            if (mails.isEmpty()) {
                                context.getSource().method_9226(() -> class_2561.method_43470("No mail found!")
                                        .method_27695(class_124.field_1056, class_124.field_1080), false);
                            } else {
                                // Shown numbers are list positions plus one, which is what mail
                                // delete expects: the first entry is shown as #1 and is deleted
                                // with index 1.
                                for (int i = 0; i < mails.size(); i++) {
                                    final int mailIndex = i;
                                    MailEntry mail = mails.get(i);

                                    // Each entry is sent as its own reply, with line breaks
                                    // between sender, timestamp and message; mailIndex is a final
                                    // copy because the lambda cannot capture the changing loop
                                    // variable.
                                    context.getSource().method_9226(() -> class_2561.method_43470("#" + (mailIndex + 1) + " ")
                                            .method_27692(class_124.field_1063)
                                            .method_10852(class_2561.method_43470("From: " + mail.sender())
                                                    .method_27692(class_124.field_1075))
                                            .method_27693("\n")
                                            .method_10852(class_2561.method_43470("⌚ " + mail.timestamp())
                                                    .method_27692(class_124.field_1080))
                                            .method_27693("\n")
                                            .method_10852(class_2561.method_43470("✉ " + mail.message())
                                                    .method_27692(class_124.field_1068)), false);
                                }
                            }

                            context.getSource().method_9226(() -> class_2561.method_43470("----------------")
                                    .method_27692(class_124.field_1063), false);
                            return 1;
                        }))
                .then(class_2170.method_9247("delete")
                        .then(class_2170.method_9244("index", StringArgumentType.word())
                                .suggests((context, builder) -> {
                                    // Suggests 1 up to the current mailbox size; three stored
                                    // entries give 1, 2 and 3.
                                    class_3222 player = context.getSource().method_44023();
                                    List<MailEntry> mails = getMails(player);
                                    for (int i = 0; i < mails.size(); i++) {
                                        builder.suggest(String.valueOf(i + 1));
                                    }
                                    return builder.buildFuture();
                                })
                                .executes(context -> {
                                    class_3222 player = context.getSource().method_44023();
                                    String indexStr = StringArgumentType.getString(context, "index");

                                    try {
                                        // Turns the 1-based number from view into a list position:
                                        // "2" becomes 1, while "0" becomes -1 and removeMail
                                        // rejects it. Non-numeric input such as "two" throws
                                        // NumberFormatException and is reported separately; both
                                        // failures return 0.
                                        int index = Integer.parseInt(indexStr) - 1;
                                        // Removing shifts every later entry down by one, so after
                                        // #1 is deleted, the former #2 is shown and deleted as #1.
                                        if (removeMail(player, index)) {
                                            context.getSource().method_9226(() -> class_2561.method_43470("✓ Deleted mail #" + (index + 1))
                                                    .method_27692(class_124.field_1060), false);
                                            return 1;
                                        }
                                        context.getSource().method_9213(class_2561.method_43470("✘ Invalid mail index!")
                                                .method_27692(class_124.field_1061));
                                    } catch (NumberFormatException e) {
                                        context.getSource().method_9213(class_2561.method_43470("✘ Invalid number format!")
                                                .method_27692(class_124.field_1061));
                                    }
                                    return 0;
                                }))));
    }

    // ========== DATA RECORDS ========== //
    private record MailEntry(String sender, String message, String timestamp) {}

    // ========== CORE METHODS ========== //
    private static void addMail(class_3222 recipient, String sender, String message) {
        // computeIfAbsent creates the mailbox on the first mail inside the concurrent map. Entries
        // are appended, so view lists them oldest first. The timestamp is formatted at sending
        // time as month abbreviation, day, hour and minute without a year, and it stays text from
        // then on.
        MAIL_STORAGE.computeIfAbsent(recipient.method_5667(), k -> new CopyOnWriteArrayList<>())
                .add(new MailEntry(sender, message, DATE_FORMAT.format(new Date())));
    }

    private static List<MailEntry> getMails(class_3222 player) {
        // When a mailbox exists, its live list is returned, so callers see later changes to it.
        return MAIL_STORAGE.getOrDefault(player.method_5667(), Collections.emptyList());
    }

    private static boolean removeMail(class_3222 player, int index) {
        List<MailEntry> mails = MAIL_STORAGE.get(player.method_5667());
        // The checks run left to right, so remove is only called for a position inside the list. A
        // missing mailbox, or a position outside 0 to size minus 1, gives false and changes
        // nothing.
        return mails != null && index >= 0 && index < mails.size() && mails.remove(index) != null;
    }

    // ========== DATA MANAGEMENT ========== //
    private static void loadMailData() {
        try {
            // When no file exists, nothing is read and the map stays empty until mail is sent.
            if (Files.exists(CONFIG_PATH)) {
                String json = Files.readString(CONFIG_PATH);
                Map<UUID, List<MailEntry>> data = GSON.fromJson(json,
                        new TypeToken<Map<UUID, List<MailEntry>>>(){}.getType());
                // An empty file parses to null; in that case whatever is already in memory is kept
                // rather than wiped. Lists are copied into thread-safe ones, as the autosave
                // thread reads them while commands change them.
                if (data != null) {
                    MAIL_STORAGE.clear();
                    data.forEach((uuid, mails) -> MAIL_STORAGE.put(uuid, new CopyOnWriteArrayList<>(mails)));
                }
            }
        } catch (Exception e) {
            // A missing or unreadable file leaves the store empty or unchanged; loading never
            // stops initialization. An unreadable file is moved aside, so the next save does not
            // overwrite the mail it holds.
            System.err.println("Failed to load mail data: " + e.getMessage());
            try {
                // The backup sits beside the original with the current millisecond time and .bak
                // appended, as in mail_data.json.<millis>.bak.
                Files.move(CONFIG_PATH, CONFIG_PATH.resolveSibling(CONFIG_PATH.getFileName() + "." + System.currentTimeMillis() + ".bak"));
            } catch (Exception moveError) {
                System.err.println("Failed to keep unreadable mail data: " + moveError.getMessage());
            }
        }
    }

    /**
     * Serializes the whole map at once and rewrites the file. TRUNCATE_EXISTING drops the old
     * contents first, so a smaller map leaves no trailing bytes from a larger earlier save. Errors
     * are only printed, and the next scheduled or shutdown save tries again.
     */
    private static synchronized void saveMailData() {
        try {
            // Creates the config folder on the first save; when the folder already exists, nothing
            // changes.
            Files.createDirectories(CONFIG_PATH.getParent());
            String json = GSON.toJson(MAIL_STORAGE);
            Files.writeString(CONFIG_PATH, json,
                    StandardOpenOption.CREATE,
                    StandardOpenOption.TRUNCATE_EXISTING);
        } catch (Exception e) {
            System.err.println("Failed to save mail data: " + e.getMessage());
        }
    }

    private static void setupAutoSave() {
        // The first save runs five minutes after startup and then every five minutes. The catch
        // keeps a failing run from throwing out of the task, which would cancel all later runs of
        // a fixed-rate schedule.
        AUTO_SAVER.scheduleAtFixedRate(() -> {
            try {
                saveMailData();
            } catch (Exception e) {
                System.err.println("Autosave failed: " + e.getMessage());
            }
        }, 5, 5, TimeUnit.MINUTES);
    }
}
