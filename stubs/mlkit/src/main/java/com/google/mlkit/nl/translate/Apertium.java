// Part of the ML Kit stand-in: runs Debian's apertium, whose modes name languages by their
// three-letter codes (eng-spa).
package com.google.mlkit.nl.translate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Apertium {
    private Apertium() {}

    /** The mode that translates between two ML Kit codes, e.g. "eng-spa" for en and es. */
    public static String mode(String from, String to) {
        return new Locale(from).getISO3Language() + "-" + new Locale(to).getISO3Language();
    }

    public static List<String> modes() throws IOException, InterruptedException {
        List<String> modes = new ArrayList<>();
        for (String line : run("", "apertium", "-l").split("\n")) {
            if (!line.isBlank()) {
                modes.add(line.trim());
            }
        }
        return modes;
    }

    public static boolean pairsWithEnglish(String language) throws IOException, InterruptedException {
        List<String> modes = modes();
        return "en".equals(language) || modes.contains(mode("en", language)) || modes.contains(mode(language, "en"));
    }

    public static String translate(String text, String from, String to) throws IOException, InterruptedException {
        String mode = mode(from, to);
        if (!modes().contains(mode)) {
            throw new IllegalStateException("apertium has no pair " + mode);
        }
        return run(text, "apertium", mode).trim();
    }

    private static String run(String input, String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        try (OutputStream stdin = process.getOutputStream()) {
            stdin.write(input.getBytes(StandardCharsets.UTF_8));
        }
        String output;
        try (InputStream stdout = process.getInputStream()) {
            output = new String(stdout.readAllBytes(), StandardCharsets.UTF_8);
        }
        if (process.waitFor() != 0) {
            throw new IOException(String.join(" ", command) + " failed: " + output.trim());
        }
        return output;
    }
}
