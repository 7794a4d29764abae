// Stand-in for Minecraft's JsonHelper (class_3518): typed reads from JSON objects.
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

public final class class_3518 {

    public static JsonObject method_15295(JsonElement element, String name) {
        // Errors here show the raw element, where Minecraft's messages describe its JSON type.
        if (element == null || !element.isJsonObject()) throw new JsonSyntaxException("Expected " + name + " to be a JsonObject, was " + element);
        return element.getAsJsonObject();
    }

    public static String method_15265(JsonObject json, String key) {
        JsonElement e = json.get(key);
        if (e == null) throw new JsonSyntaxException("Missing " + key + ", expected to find a string");
        if (!e.isJsonPrimitive()) throw new JsonSyntaxException("Expected " + key + " to be a string, was " + e);
        return e.getAsString();
    }

    public static boolean method_15258(JsonObject json, String key, boolean fallback) {
        return json.has(key) ? primitive(json, key, "a boolean").getAsBoolean() : fallback;
    }

    public static int method_15282(JsonObject json, String key, int fallback) {
        return json.has(key) ? number(json, key).getAsInt() : fallback;
    }

    public static float method_34915(JsonObject json, String key, float fallback) {
        return json.has(key) ? number(json, key).getAsFloat() : fallback;
    }

    public static JsonArray method_15292(JsonObject json, String key, JsonArray fallback) {
        if (!json.has(key)) return fallback;
        if (!json.get(key).isJsonArray()) throw new JsonSyntaxException("Expected " + key + " to be a JsonArray, was " + json.get(key));
        return json.getAsJsonArray(key);
    }

    private static JsonElement number(JsonObject json, String key) {
        JsonElement e = primitive(json, key, "a number");
        if (!e.getAsJsonPrimitive().isNumber()) throw new JsonSyntaxException("Expected " + key + " to be a number, was " + e);
        return e;
    }

    private static JsonElement primitive(JsonObject json, String key, String what) {
        JsonElement e = json.get(key);
        if (!e.isJsonPrimitive()) throw new JsonSyntaxException("Expected " + key + " to be " + what + ", was " + e);
        return e;
    }
}
