/*
 * Loads Settings.yml from the plugin folder in one of three ways. A missing file is created from
 * the jar template, a file is kept when both version keys match and no default key is missing, and
 * otherwise it is merged with the template. A merge is parsed first, then the old file is copied
 * to old-configs and the merge is written atomically. Single-value saves follow the same read,
 * edit, parse-check, write path. The template text, with its version placeholders filled in, is
 * the reference for every comparison and merge, and callers read settings from the tree in the
 * returned Result.
 */
package com.zentelio.dsads9.config;

import com.zentelio.dsads9.util.AtomicFiles;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Opens {@code Settings.yml} and compares it with the one in the jar.
 *
 * <p>A missing file is written from the jar's template. A file from another version, or one
 * that lacks keys the template has, is merged with the template; the old file is first copied
 * to {@code old-configs/}. The {@code Ads-Configuration} section is kept as the user wrote it.
 *
 * <p>Saving a single value edits its line in the file where possible, so comments and layout
 * survive.
 */
public final class ConfigFile {

    public static final String NAME = "Settings.yml";
    public static final String CONFIG_VERSION = "9.1";

    /** The version the plugin demands: a different one is updated, not used as it is. */
    private static final Set<String> FORCED = new HashSet<>(Arrays.asList("Plugin-Version",
            "Config-Version"));

    /** Whole subtrees that belong to the network admin and are never added, dropped or rewritten. */
    private static final Set<String> KEPT = Collections.singleton("Ads-Configuration");

    private final Path folder;
    /**
     * Name of the template resource, looked up from the jar root.
     */
    private final String template;
    private final String pluginVersion;

    public static final class Result {
        /** The tree to read settings from: the one on disk when there was nothing to update. */
        public final YamlTree tree;
        /** Where the replaced file lives, or {@code null} when nothing was replaced. */
        public final Path backup;
        /** True when the file was written for the first time. */
        public final boolean created;

        Result(YamlTree tree, Path backup, boolean created) {
            this.tree = tree;
            this.backup = backup;
            this.created = created;
        }
    }

    public ConfigFile(Path folder, String template, String pluginVersion) {
        this.folder = folder;
        this.template = template;
        this.pluginVersion = pluginVersion;
    }

    public Path file() {
        return folder.resolve(NAME);
    }

    public Result load() throws IOException, ConfigException {
        // The template is read on every load; if the jar lacks it, an IOException is thrown before
        // the file on disk is touched.
        String defaults = template();
        Path file = file();

        if (!Files.exists(file)) {
            AtomicFiles.write(file, defaults);
            return new Result(YamlTree.parse(defaults), null, true);
        }

        String text = read(file);
        YamlTree user = YamlTree.parse(text);
        // A missing version key reads as the empty string, which never equals either version, so
        // such a file always goes to the merge.
        boolean current = CONFIG_VERSION.equals(user.getString("Config-Version", ""))
                && pluginVersion.equals(user.getString("Plugin-Version", ""));
        /*
         * The version alone is not enough: every key the defaults have must also be present,
         * otherwise the file is updated.
         */
        if (current && hasEveryKey(user, YamlTree.parse(defaults))) {
            return new Result(user, null, false);
        }

        // FORCED and KEPT tell the merge which keys take the template's value and which subtrees
        // stay as the user wrote them.
        String merged = YamlUpdater.merge(defaults, text, user, FORCED, KEPT);
        /*
         * The file is never written before the merge has been parsed: if it does not load,
         * the file is left untouched and the user's tree is used.
         */
        YamlTree result;
        try {
            result = YamlTree.parse(merged);
        } catch (ConfigException e) {
            return new Result(user, null, false);
        }
        // The copy is made before the new text is written, so the old file is already in
        // old-configs even if the write fails; a file without Config-Version is backed up under
        // "unknown".
        Path backup = backup(file, user.getString("Config-Version", "unknown"));
        AtomicFiles.write(file, merged);
        return new Result(result, backup, false);
    }

    /**
     * Sets a single key: the line that carries the value is replaced, which keeps every comment
     * in place. A key the file does not have yet is added the way an update would add it.
     */
    public void set(String path, Object value) throws IOException, ConfigException {
        Path file = file();
        // With no file on disk the template is the starting text, so the first set also creates
        // the file.
        String text = Files.exists(file) ? read(file) : template();
        YamlTree user = YamlTree.parse(text);

        // A null result means no single line could carry the value, which is the case handled
        // below.
        String updated = YamlUpdater.setScalar(text, path, value);
        if (updated == null) {
            /* A missing key cannot be written as a single line: insert it where an update
             * would. The defaults are the base, so the added section keeps its comments. */
            user.set(path, value);
            updated = YamlUpdater.merge(template(), text, user, FORCED, KEPT);
        }
        /* Checked before anything is written: a value the parser rejects never reaches disk. */
        YamlTree.parse(updated);
        AtomicFiles.write(file, updated);
    }

    /**
     * True when the file on disk already has every key the defaults have. Sections are not
     * compared on their own, and keys under the kept subtrees are skipped.
     */
    private static boolean hasEveryKey(YamlTree user, YamlTree defaults) {
        for (String path : defaults.paths()) {
            if (defaults.isSection(path)) {
                continue;
            }
            boolean admins = false;
            for (String kept : KEPT) {
                // The trailing dot limits the match to keys inside the subtree:
                // "Ads-Configuration.Cooldown" is skipped, while a key under "Ads-Configuration2"
                // would still be checked.
                admins |= path.startsWith(kept + ".");
            }
            if (!admins && !user.contains(path)) {
                return false;
            }
        }
        return true;
    }

    /** Keeps the whole file in {@code old-configs/}, named by its version and time. */
    private Path backup(Path file, String version) throws IOException {
        Path dir = folder.resolve("old-configs");
        Files.createDirectories(dir);
        // The stamp has one-second resolution, hence the counter below.
        String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
        // Any character other than a letter, digit or dot becomes an underscore, so version "9.0
        // beta" gives a name starting with Settings-9.0_beta-.
        String safe = version.replaceAll("[^0-9A-Za-z.]", "_");

        Path target = dir.resolve("Settings-" + safe + "-" + stamp + ".yml");
        int i = 1;
        // Two backups within the same second get -1, -2 and so on appended, since Files.copy
        // without options refuses an existing target.
        while (Files.exists(target)) {
            target = dir.resolve("Settings-" + safe + "-" + stamp + "-" + i + ".yml");
            i++;
        }
        Files.copy(file, target);
        return target;
    }

    private static String read(Path file) throws IOException {
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        // A leading byte order mark is dropped so it does not become part of the first key.
        return text.startsWith("\uFEFF") ? text.substring(1) : text;
    }

    /** The jar resource with the placeholders already replaced. */
    public String template() throws IOException {
        try (InputStream in = ConfigFile.class.getResourceAsStream("/" + template)) {
            if (in == null) {
                throw new IOException("Missing " + template + " in the plugin jar");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            // Both placeholders are replaced here, so every comparison and merge sees the versions
            // the plugin itself reports.
            return new String(out.toByteArray(), StandardCharsets.UTF_8)
                    .replace("@plugin_version@", pluginVersion)
                    .replace("@config_version@", CONFIG_VERSION);
        }
    }

    /** The jar's defaults as a tree. */
    public YamlTree defaults() throws IOException, ConfigException {
        return YamlTree.parse(template());
    }

    /** A short description of a load error: the first line of its message. */
    public static String problem(Exception e) {
        if (e instanceof ConfigException) {
            return ((ConfigException) e).shortMessage();
        }
        String message = e.getMessage();
        // With no message, the exception's toString is used; otherwise only the text before the
        // first line break, for both \n and \r\n endings.
        return message == null ? e.toString() : message.split("\r?\n")[0];
    }
}
