// Stand-in for Minecraft's GsonHelper.
package net.minecraft.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.io.Reader;

public final class GsonHelper {

    private GsonHelper() {}

    public static <T> T fromJson(Gson gson, Reader reader, Class<T> type) {
        return gson.fromJson(reader, type);
    }

    public static boolean getAsBoolean(JsonObject json, String memberName, boolean fallback) {
        final JsonElement element = json.get(memberName);
        if (element == null) {
            return fallback;
        }
        // Only a real JSON boolean passes here; Minecraft's helper accepts any primitive, so a
        // string such as "true" is read as true there.
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isBoolean()) {
            throw new JsonSyntaxException("Expected " + memberName + " to be a Boolean");
        }
        return element.getAsBoolean();
    }

    public static JsonArray getAsJsonArray(JsonObject json, String memberName) {
        final JsonElement element = json.get(memberName);
        if (element == null || !element.isJsonArray()) {
            throw new JsonSyntaxException("Expected " + memberName + " to be a JsonArray");
        }
        return element.getAsJsonArray();
    }

    public static String convertToString(JsonElement json, String memberName) {
        if (!json.isJsonPrimitive()) {
            throw new JsonSyntaxException("Expected " + memberName + " to be a string");
        }
        return json.getAsString();
    }
}
