package fr.brisalin;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.main.Main;

/** The console host, driven from a test: command lines in, the lines they printed out. */
final class Game {
    final Main host;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    Game(Path gameDirectory) throws Exception {
        // Output printed while the host starts is discarded, so the first run returns only its own
        // lines.
        host = new Main(gameDirectory.toFile(), new PrintStream(out, true, StandardCharsets.UTF_8));
        out.reset();
    }

    /** Runs the lines and gives what was printed since the last call, without the echoed commands. */
    List<String> run(String... lines) {
        for (String line : lines) host.run(line);
        String printed = out.toString(StandardCharsets.UTF_8);
        out.reset();
        // \R splits on any line break. Blank lines and the host's "> " command echoes are dropped.
        return Arrays.stream(printed.split("\\R")).filter(l -> !l.isEmpty() && !l.startsWith("> ")).toList();
    }

    /** Like run, without the client's drawing and screen lines. */
    List<String> quiet(String... lines) {
        return run(lines).stream().filter(l -> !l.startsWith("[client]") && !l.startsWith("[screen]")).toList();
    }

    /** A message the client sends from its own thread: the server handles it within the next tick. */
    List<String> send(Runnable message) {
        // Queued on the client, so it reaches the server in the same order a real client message
        // would.
        host.minecraft.execute(message);
        // The server handles the message within this tick, so the result holds its answer.
        return quiet("tick");
    }
}
