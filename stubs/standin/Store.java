// Part of the stand-in service (see StandInService): its store, tables of JSON objects kept in one
// JSON file. Tables missing from the file are taken from the seed file (seed.json).
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

public final class Store {
    final File file;
    private final JsonObject root;

    Store(File file, File seed, boolean keep) throws IOException {
        this.file = file;
        root = keep && file.exists() ? read(file) : new JsonObject();
        for (Map.Entry<String, JsonElement> table : read(seed).entrySet()) {
            if (!root.has(table.getKey())) root.add(table.getKey(), table.getValue());
        }
        files().mkdirs();
        save();
    }

    private static JsonObject read(File f) throws IOException {
        try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(r).getAsJsonObject();
        }
    }

    /** The table of that name (created empty when missing): rows by key. */
    public synchronized JsonObject table(String name) {
        if (!root.has(name)) root.add(name, new JsonObject());
        return root.getAsJsonObject(name);
    }

    /** The next number of the counter, from 1. */
    public synchronized String nextId(String counter) {
        JsonObject counters = table("counters");
        int next = counters.has(counter) ? counters.get(counter).getAsInt() + 1 : 1;
        counters.addProperty(counter, next);
        return String.valueOf(next);
    }

    /** The folder of files that the service keeps (uploads), beside the store file. */
    public File files() {
        return new File(file.getAbsoluteFile().getParentFile(), "files");
    }

    public synchronized void save() {
        try (Writer w = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            w.write(root.toString());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
