package org.belrovel.mail;

import host.Host;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Runs the mod in the stand-in host, from target/, as players typing at its console. */
class MailTest {
    /**
     * Relative, so it resolves against the working directory; several tests delete or overwrite
     * this file.
     */
    private static final Path DATA = Path.of("config/mail_data.json");

    @BeforeAll
    static void startServer() throws Exception {
        // Removed before the load so no file from an earlier run is present when the mod starts.
        Files.deleteIfExists(DATA);
        Host.load("server");
        // All tests share this one server; each mails its own recipient, so their mailboxes and
        // numbers do not mix.
        for (String name : List.of("Ann", "Bob", "Cid", "Dee", "Eve", "Fay", "Gus", "Hal")) {
            Host.handle("join " + name);
        }
    }

    /**
     * Works only for static methods without parameters, since invoke gets no instance.
     */
    private static void call(String method) throws Exception {
        Method privateMethod = Mail.class.getDeclaredMethod(method);
        privateMethod.setAccessible(true);
        privateMethod.invoke(null);
    }

    @Test
    void sentMailIsViewedByTheRecipient() {
        assertEquals(List.of("✓ Mail sent to Ann"), Host.handle("Bob /mail send Ann Hello there, Ann"));
        List<String> view = Host.handle("Ann /mail view");
        // A header, one line per mail, then a footer: one mail gives 3 lines.
        assertEquals(3, view.size());
        assertTrue(view.get(1).matches("#1 From: Bob\n⌚ .+\n✉ Hello there, Ann"), view.get(1));
    }

    @Test
    void deleteRemovesThatMailAndRenumbersTheRest() {
        for (String message : List.of("first", "second", "third")) {
            Host.handle("Bob /mail send Cid " + message);
        }
        assertEquals(List.of("✓ Deleted mail #2"), Host.handle("Cid /mail delete 2"));
        List<String> view = Host.handle("Cid /mail view");
        // Two mails are left, plus the header and footer.
        assertEquals(4, view.size());
        assertTrue(view.get(1).startsWith("#1 ") && view.get(1).endsWith("✉ first"), view.get(1));
        assertTrue(view.get(2).startsWith("#2 ") && view.get(2).endsWith("✉ third"), view.get(2));
    }

    @Test
    void completionListsPlayersThenMailNumbers() {
        // Players come in join order; the empty last word lists them all.
        assertEquals(List.of("Completions: [Ann, Bob, Cid, Dee, Eve, Fay, Gus, Hal]"),
                Host.handle("Dee ?/mail send "));
        Host.handle("Bob /mail send Dee one");
        Host.handle("Bob /mail send Dee two");
        assertEquals(List.of("Completions: [1, 2]"), Host.handle("Dee ?/mail delete "));
    }

    @Test
    void savedMailComesBackAtTheNextLoad() throws Exception {
        Host.handle("Bob /mail send Eve kept");
        call("saveMailData");
        // Deleting after the save shows that the load brings the mail back from the file.
        Host.handle("Eve /mail delete 1");
        call("loadMailData");
        assertTrue(Host.handle("Eve /mail view").get(1).endsWith("✉ kept"));
        Host.handle("Bob /mail send Eve sent before stop");
        Host.handle("stop");
        // Stopping must have saved the mail sent after the last explicit save.
        assertTrue(Files.readString(DATA).contains("sent before stop"));
        assertTrue(Thread.getAllStackTraces().keySet().stream()
                .allMatch(thread -> thread.isDaemon() || thread == Thread.currentThread()), "a thread keeps the process alive");
    }

    @Test
    void mailFollowsARespawnedPlayer() {
        Host.handle("Bob /mail send Fay still here");
        Host.handle("respawn Fay");
        assertTrue(Host.handle("Fay /mail view").get(1).endsWith("✉ still here"));
    }

    @Test
    void clientAndDataGenerationEntrypointsRun() throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, UTF_8));
        try {
            // The datagen side also runs the client entrypoints, so their output is captured here.
            assertEquals(1, Host.load("datagen").packs);
        } finally {
            System.setOut(console);
        }
        assertTrue(printed.toString(UTF_8).contains("Mail client initialized!"));
    }

    @Test
    void wrongRecipientOrIndexIsRefusedAndChangesNothing() {
        assertEquals(List.of("✘ Player not found!"), Host.handle("Bob /mail send Zed hi"));
        assertEquals(List.of("✉ Your Mail ----------------", "No mail found!", "----------------"),
                Host.handle("Gus /mail view"));
        Host.handle("Bob /mail send Gus only");
        // With one mail only 1 is valid; 0 and 2 are out of range.
        assertEquals(List.of("✘ Invalid mail index!"), Host.handle("Gus /mail delete 0"));
        assertEquals(List.of("✘ Invalid mail index!"), Host.handle("Gus /mail delete 2"));
        assertEquals(List.of("✘ Invalid number format!"), Host.handle("Gus /mail delete one"));
        assertEquals(3, Host.handle("Gus /mail view").size());
    }

    @Test
    void missingEmptyOrBrokenDataFileKeepsTheMail() throws Exception {
        Host.handle("Bob /mail send Hal stays");
        Files.deleteIfExists(DATA);
        call("loadMailData");
        Files.createDirectories(DATA.getParent());
        Files.writeString(DATA, "");
        call("loadMailData");
        // nanoTime makes the broken text unique, so finding it later proves the broken file was
        // kept.
        String broken = "{\"" + System.nanoTime() + "\": [";
        Files.writeString(DATA, broken);
        call("loadMailData");
        call("saveMailData");
        String kept = "";
        // Every file in the folder is read, so the broken text may be kept under any name.
        try (DirectoryStream<Path> files = Files.newDirectoryStream(DATA.getParent())) {
            for (Path file : files) {
                kept += Files.readString(file);
            }
        }
        assertTrue(kept.contains(broken), kept);
        assertTrue(Host.handle("Hal /mail view").get(1).endsWith("✉ stays"));
    }
}
