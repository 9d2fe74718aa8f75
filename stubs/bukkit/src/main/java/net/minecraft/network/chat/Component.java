/*
 * Stand-in for the Minecraft server's internals that Adventure's Bukkit platform looks up by name on
 * a CraftBukkit/Paper server (the game itself is not rebuilt): a chat component, made from Adventure's JSON by its Serializer.
 */
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public final class Component {

    private final String json;
    private final String texto;

    private Component(String json) {
        this.json = json;
        this.texto = plano(JsonParser.parseString(json));
    }

    /** What the player reads: the text of the component and its children. */
    public String getString() {
        return texto;
    }

    private static String plano(JsonElement elemento) {
        if (elemento.isJsonPrimitive()) return elemento.getAsString();
        StringBuilder texto = new StringBuilder();
        if (elemento.isJsonArray()) {
            elemento.getAsJsonArray().forEach(e -> texto.append(plano(e)));
        } else if (elemento.isJsonObject()) {
            var objeto = elemento.getAsJsonObject();
            if (objeto.has("text")) texto.append(objeto.get("text").getAsString());
            if (objeto.has("extra")) texto.append(plano(objeto.get("extra")));
        }
        return texto.toString();
    }

    public static final class Serializer {

        private Serializer() {}

        public static Component fromJson(String json) {
            return new Component(json);
        }

        public static String toJson(Component component) {
            return component.json;
        }
    }
}
