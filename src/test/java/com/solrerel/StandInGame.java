package com.solrerel;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/** Runs the stand-in game as a user does (README), with a console script, and returns what it printed. */
final class StandInGame {

    final Path gameDir;

    StandInGame(Path gameDir) {
        this.gameDir = gameDir;
    }

    /** Writes {@code config/solrerel.json} before the game starts. */
    StandInGame config(String json) throws IOException {
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/solrerel.json"), json);
        return this;
    }

    /** Joins, opens the menu and lets its first frames draw (slow on a busy machine), then the given lines. */
    static String[] inMenu(String... lines) {
        return Stream.concat(Stream.of("join", "/solrerel", "wait 1"), Stream.of(lines)).toArray(String[]::new);
    }

    String run(String... lines) throws IOException, InterruptedException {
        String cp = "target/classes" + java.io.File.pathSeparator
                + Files.readString(Path.of("target/classpath.txt")).trim();
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dsolrerel.gameDir=" + gameDir, "-cp", cp, "net.fabricmc.loader.impl.launch.knot.KnotClient"));
        // The output goes to a file, so a game that hangs is ended after the timeout.
        Path log = Files.createDirectories(gameDir).resolve("console.log");
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        p.getOutputStream().write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        p.getOutputStream().close();
        if (!p.waitFor(120, TimeUnit.SECONDS)) {
            p.destroyForcibly().waitFor();
            throw new AssertionError("the game did not end within 120 s\n" + Files.readString(log));
        }
        return Files.readString(log);
    }
}
