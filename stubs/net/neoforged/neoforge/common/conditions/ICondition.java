// Stand-in for NeoForge's ICondition: evaluates a JSON object's "neoforge:conditions" list, knowing the
// neoforge:true, neoforge:false and neoforge:not conditions; any other type throws.
package net.neoforged.neoforge.common.conditions;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.DynamicOps;

public interface ICondition {

    static <T> boolean conditionsMatched(DynamicOps<T> ops, T element) {
        if (element instanceof JsonObject object && object.has("neoforge:conditions")) {
            for (final JsonElement condition : object.getAsJsonArray("neoforge:conditions")) {
                if (!test(condition.getAsJsonObject())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Tests without any context, while NeoForge's conditions are tested against an IContext.
     */
    private static boolean test(JsonObject condition) {
        final String type = condition.get("type").getAsString();
        return switch (type) {
            case "neoforge:true" -> true;
            case "neoforge:false" -> false;
            case "neoforge:not" -> !test(condition.getAsJsonObject("value"));
            default -> throw new IllegalArgumentException("Unknown condition type: " + type);
        };
    }

    interface IContext {

        IContext EMPTY = new IContext() {};
    }
}
