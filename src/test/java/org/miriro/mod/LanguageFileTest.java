/*
 * Collects every translation key written in the main Java sources and checks it against
 * en_us.json, walking ../src/main/java relative to the working directory. Keys come from literals
 * passed to ModText.text or two Component methods, which also record the fewest arguments any call
 * passes, and from full key literals with known prefixes, which record -1 for a presence-only
 * check. A key in the file must have as many placeholders as that fewest count, and every
 * registered item, block and entity type in the mod namespace needs an entry. All missing keys are
 * gathered and reported in one assertion.
 */
package org.miriro.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import org.junit.jupiter.api.Test;

/** Every key the code uses is in en_us.json, with as many arguments as the calls pass. */
class LanguageFileTest extends GameTest {
    /**
     * Group 1 is the method and group 2 the key; the lookahead skips a literal followed by +,
     * since a concatenated key is incomplete.
     */
    private static final Pattern CALL = Pattern.compile("(ModText\\.text|Component\\.m_237115_|Component\\.m_237110_)\\(\"([^\"]+)\"(?!\\s*\\+)");
    /**
     * The key must end in a letter, digit or underscore, so a prefix literal ending in a dot is
     * not taken.
     */
    private static final Pattern FULL_KEY = Pattern.compile("\"((?:text|message|command|tooltip|bijuu)\\.naruto_shinobi_nations\\.[a-z0-9_.]*[a-z0-9_])\"(?!\\s*\\+)");

    @Test
    void everyKeyTheCodeUsesIsInTheLanguageFile() throws IOException {
        JsonObject lang;
        try (var in = getClass().getResourceAsStream("/assets/naruto_shinobi_nations/lang/en_us.json")) {
            lang = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        // A TreeMap keeps the keys sorted, so missing keys are listed in order.
        Map<String, Integer> fewestArguments = new TreeMap<>();
        List<String> missing = new ArrayList<>();
        try (Stream<Path> files = Files.walk(Path.of("../src/main/java"))) {
            for (Path file : files.filter(f -> f.toString().endsWith(".java")).toList()) {
                String source = Files.readString(file);
                Matcher call = CALL.matcher(source);
                while (call.find()) {
                    String key = (call.group(1).equals("ModText.text") ? "text.naruto_shinobi_nations." : "") + call.group(2);
                    // Math::min keeps the fewest arguments: a key called once with 2 and once with
                    // none records 0, so its text must have no placeholders.
                    fewestArguments.merge(key, arguments(source, call.end()), Math::min);
                }
                Matcher full = FULL_KEY.matcher(source);
                while (full.find()) {
                    // A call's key literal matches here too, and putIfAbsent keeps the count
                    // already merged for it; a -1 stored first stays, since a later min with it is
                    // still -1.
                    fewestArguments.putIfAbsent(full.group(1), -1);
                }
            }
        }
        fewestArguments.forEach((key, arguments) -> {
            if (!lang.has(key)) {
                missing.add(key);
            } else if (arguments >= 0) {
                assertEquals(arguments, placeholders(lang.get(key).getAsString()), key);
            }
        });
        addRegistered(missing, lang, ForgeRegistries.ITEMS, "item");
        addRegistered(missing, lang, ForgeRegistries.BLOCKS, "block");
        addRegistered(missing, lang, ForgeRegistries.ENTITY_TYPES, "entity");
        assertTrue(missing.isEmpty(), "missing keys: " + missing);
        assertEquals("Not enough chakra.", ModText.text("message.not_enough_chakra").getString());
    }

    private static void addRegistered(List<String> missing, JsonObject lang, IForgeRegistry<?> registry, String kind) {
        // Only ids in the naruto_shinobi_nations namespace count, each needing a key such as
        // item.naruto_shinobi_nations. followed by the rest of the id.
        registry.getKeys().stream().filter(id -> id.m_135827_().equals("naruto_shinobi_nations"))
                .map(id -> kind + ".naruto_shinobi_nations." + id.m_135815_())
                .filter(key -> !lang.has(key)).forEach(missing::add);
    }

    private static int placeholders(String text) {
        // Escaped %% is dropped first, then the text is split on %s, %d or forms like %2$s, with
        // -1 keeping trailing pieces: "Used %s on %2$d" gives 3 pieces, so 2 placeholders.
        return text.replace("%%", "").split("%(\\d+\\$)?[sd]", -1).length - 1;
    }

    /** The arguments after the key in the call that starts right after the key literal. */
    private static int arguments(String source, int from) {
        // From just after the key literal, string and char literals are skipped with their
        // escapes, brackets change depth, and each top-level comma counts one argument; the first
        // closing bracket at depth 0 ends the call. For text("k", a, f(b, c)) this counts 2.
        int depth = 0;
        int count = 0;
        for (int i = from; i < source.length(); i++) {
            char c = source.charAt(i);
            if (c == '"' || c == '\'') {
                for (i++; source.charAt(i) != c; i++) {
                    if (source.charAt(i) == '\\') i++;
                }
            } else if (c == '(' || c == '[' || c == '{') {
                depth++;
            } else if (c == ')' || c == ']' || c == '}') {
                if (depth-- == 0) return count;
            } else if (c == ',' && depth == 0) {
                count++;
            }
        }
        return count;
    }
}
