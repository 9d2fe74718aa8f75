/*
 * Central MiniMessage conversions. parse never throws, falling back to the input as literal text,
 * and chatLine applies Centering first. legacy serializes to section-code strings in hex or
 * classic form, and fromLegacy turns & or § codes back into MiniMessage by walking the component
 * tree through appendClosed. escape is what Ph uses to neutralise tags in untrusted values.
 */
package com.zentelio.dsads9.text;

import com.zentelio.dsads9.libs.kyori.adventure.text.Component;
import com.zentelio.dsads9.libs.kyori.adventure.text.TextComponent;
import com.zentelio.dsads9.libs.kyori.adventure.text.format.NamedTextColor;
import com.zentelio.dsads9.libs.kyori.adventure.text.format.Style;
import com.zentelio.dsads9.libs.kyori.adventure.text.format.TextColor;
import com.zentelio.dsads9.libs.kyori.adventure.text.format.TextDecoration;
import com.zentelio.dsads9.libs.kyori.adventure.text.minimessage.MiniMessage;
import com.zentelio.dsads9.libs.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import com.zentelio.dsads9.libs.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import java.util.ArrayList;
import java.util.List;

/**
 * MiniMessage to a {@link Component}, a legacy section string or plain text, and legacy text back to
 * MiniMessage. The hex legacy serializer uses the repeated {@code §x} form.
 */
public final class Text {

    private static final MiniMessage MINI = MiniMessage.miniMessage();
    private static final LegacyComponentSerializer HEX =
            LegacyComponentSerializer.builder().character('§').hexColors().useUnusualXRepeatedCharacterHexFormat().build();
    private static final LegacyComponentSerializer CLASSIC = LegacyComponentSerializer.legacySection();
    /**
     * Same repeated-x format but with '&'; used only to read legacy input in fromLegacy.
     */
    private static final LegacyComponentSerializer AMPERSAND =
            LegacyComponentSerializer.builder().character('&').hexColors().useUnusualXRepeatedCharacterHexFormat().build();

    private Text() {}

    public static Component parse(String miniMessage) {
        try {
            // Any runtime failure while parsing yields the raw input as plain text, so tags show
            // literally instead of the message being lost.
            return MINI.deserialize(miniMessage);
        } catch (RuntimeException bad) {
            return Component.text(miniMessage);
        }
    }

    public static Component chatLine(String miniMessage) {
        return parse(Centering.apply(miniMessage));
    }

    /** {@code hex} keeps RGB colors in the repeated {@code §x} form; otherwise the 16 classic codes are used. */
    public static String legacy(String miniMessage, boolean hex) {
        return (hex ? HEX : CLASSIC).serialize(parse(miniMessage));
    }

    public static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    /** Converts a legacy colored line ({@code &} or {@code §} codes) to MiniMessage with every tag closed. */
    public static String fromLegacy(String legacy) {
        final StringBuilder out = new StringBuilder();
        // § is normalised to & so one deserializer reads both forms; a literal § in the input
        // therefore always becomes a code character.
        appendClosed(AMPERSAND.deserialize(legacy.replace('§', '&')), Style.empty(), out);
        return out.toString();
    }

    /** Depth-first; each non-empty text segment opens and closes tags for its full inherited style. */
    private static void appendClosed(Component component, Style inherited, StringBuilder out) {
        // Merging lets the child's own style override the inherited one while keeping whatever the
        // child leaves unset.
        final Style style = inherited.merge(component.style());
        if (component instanceof TextComponent
                && !((TextComponent) component).content().isEmpty()) {
            final List<String> open = new ArrayList<>();
            final List<String> close = new ArrayList<>();
            final TextColor color = style.color();
            if (color instanceof NamedTextColor) {
                open.add("<" + color + ">");
                close.add("</" + color + ">");
            } else if (color != null) {
                open.add("<color:" + color.asHexString() + ">");
                close.add("</color>");
            }
            // Only TRUE decorations open tags; an explicitly FALSE decoration is not written, so
            // it is not kept in the output.
            for (final TextDecoration decoration : TextDecoration.values()) {
                if (style.decoration(decoration) == TextDecoration.State.TRUE) {
                    open.add("<" + decoration + ">");
                    close.add("</" + decoration + ">");
                }
            }
            for (final String tag : open) out.append(tag);
            // Content is escaped so a literal '<' in legacy text cannot become a MiniMessage tag.
            out.append(MINI.escapeTags(((TextComponent) component).content()));
            // Tags close in reverse order so they nest: opening red then bold closes bold then
            // red.
            for (int i = close.size() - 1; i >= 0; i--) out.append(close.get(i));
        }
        // Children receive the merged style, and each segment re-emits its full style, so no tag
        // stays open across segments.
        for (final Component child : component.children()) appendClosed(child, style, out);
    }

    public static String escape(String text) {
        return MINI.escapeTags(text);
    }
}
