/*
 * Converts an Adventure component tree into one BungeeCord component tree, recursing through
 * children, translation arguments and show-text hovers. convert wraps the root built by toBungee,
 * which picks the matching BungeeCord type, copies the style through style, then appends each
 * converted child as an extra. Colors go through color, which emits RGB only when the caller asks
 * for hex and ChatColor.of exists; otherwise it falls back to the legacy code table in CODES.
 * Optional API members are looked up once, by reflection, at class load, so a missing one makes
 * its feature quietly skip.
 */
package com.zentelio.dsads9.text;

import com.zentelio.dsads9.libs.kyori.adventure.text.Component;
import com.zentelio.dsads9.libs.kyori.adventure.text.KeybindComponent;
import com.zentelio.dsads9.libs.kyori.adventure.text.TextComponent;
import com.zentelio.dsads9.libs.kyori.adventure.text.TranslatableComponent;
import com.zentelio.dsads9.libs.kyori.adventure.text.TranslationArgument;
import com.zentelio.dsads9.libs.kyori.adventure.text.event.ClickEvent;
import com.zentelio.dsads9.libs.kyori.adventure.text.event.HoverEvent;
import com.zentelio.dsads9.libs.kyori.adventure.text.format.NamedTextColor;
import com.zentelio.dsads9.libs.kyori.adventure.text.format.Style;
import com.zentelio.dsads9.libs.kyori.adventure.text.format.TextColor;
import com.zentelio.dsads9.libs.kyori.adventure.text.format.TextDecoration;
import com.zentelio.dsads9.libs.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;

/**
 * Adventure components in, BungeeCord chat components out. Styling maps 1:1; components with no
 * BungeeCord counterpart degrade to plain text.
 */
public final class BungeeChat {

    // resolved reflectively; null when the API lacks them, so colors degrade to the nearest legacy code
    private static final Method COLOR_OF = method(ChatColor.class, "of", String.class);
    /**
     * Null when BaseComponent has no public setFont, in which case style drops fonts entirely.
     */
    private static final Method SET_FONT = method(BaseComponent.class, "setFont", String.class);
    private static final Map<NamedTextColor, Character> CODES = legacyCodes();

    private BungeeChat() {}

    /**
     * Returns null instead of throwing, so a missing method or a class that fails to link just
     * disables that feature; getMethod finds only public methods.
     */
    private static Method method(Class<?> type, String name, Class<?>... args) {
        try {
            return type.getMethod(name, args);
        } catch (NoSuchMethodException | LinkageError ex) {
            return null;
        }
    }

    /**
     * Always a one-element array: children stay nested as extras under this root rather than being
     * flattened.
     */
    public static BaseComponent[] convert(Component component, boolean hex) {
        return new BaseComponent[] {toBungee(component, hex)};
    }

    /**
     * Text, translatable and keybind components have direct BungeeCord counterparts; every branch
     * then gets the same style copy and child recursion below.
     */
    private static BaseComponent toBungee(Component component, boolean hex) {
        final BaseComponent out;
        if (component instanceof TextComponent) {
            out = new net.md_5.bungee.api.chat.TextComponent(((TextComponent) component).content());
        } else if (component instanceof TranslatableComponent) {
            final TranslatableComponent tc = (TranslatableComponent) component;
            // Each translation argument is converted recursively with the same hex flag, so
            // argument styling and nesting survive.
            final List<Object> with = new ArrayList<>();
            for (final TranslationArgument a : tc.arguments()) {
                with.add(toBungee(a.asComponent(), hex));
            }
            out = new net.md_5.bungee.api.chat.TranslatableComponent(tc.key(), with.toArray());
        } else if (component instanceof KeybindComponent) {
            out = new net.md_5.bungee.api.chat.KeybindComponent(((KeybindComponent) component).keybind());
        } else {
            // any other component: degrade to its plain text
            out = new net.md_5.bungee.api.chat.TextComponent(PlainTextComponentSerializer.plainText()
                    .serialize(component.children(Collections.emptyList())));
        }
        // Style is applied before children are added, and children carry their own style, so
        // BungeeCord's parent inheritance fills in whatever a child leaves unset.
        style(out, component.style(), hex);
        for (final Component child : component.children()) {
            out.addExtra(toBungee(child, hex));
        }
        return out;
    }

    /**
     * Decorations are copied as three-state values, so an unset Adventure decoration stays null
     * and still inherits from the parent instead of being forced off.
     */
    private static void style(BaseComponent out, Style s, boolean hex) {
        final TextColor color = s.color();
        if (color != null) {
            out.setColor(color(color, hex));
        }
        out.setBold(state(s.decoration(TextDecoration.BOLD)));
        out.setItalic(state(s.decoration(TextDecoration.ITALIC)));
        out.setUnderlined(state(s.decoration(TextDecoration.UNDERLINED)));
        out.setStrikethrough(state(s.decoration(TextDecoration.STRIKETHROUGH)));
        out.setObfuscated(state(s.decoration(TextDecoration.OBFUSCATED)));
        final ClickEvent click = s.clickEvent();
        if (click != null) {
            // Actions are matched by enum name; one with no BungeeCord equivalent gives null, and
            // the click event is dropped rather than failing.
            final net.md_5.bungee.api.chat.ClickEvent.Action action = clickAction(click.action().name());
            if (action != null) out.setClickEvent(new net.md_5.bungee.api.chat.ClickEvent(action, clickValue(click)));
        }
        final HoverEvent<?> hover = s.hoverEvent();
        // Only SHOW_TEXT hovers are carried over; other hover kinds are dropped. The hover text is
        // converted recursively with the same hex flag.
        if (hover != null && hover.action() == HoverEvent.Action.SHOW_TEXT) {
            out.setHoverEvent(showText(toBungee((Component) hover.value(), hex)));
        }
        if (s.insertion() != null) out.setInsertion(s.insertion());
        if (s.font() != null && SET_FONT != null) {
            try {
                // Failures are swallowed so a font problem never stops the message; asString gives
                // the namespaced key form.
                SET_FONT.invoke(out, s.font().asString());
            } catch (ReflectiveOperationException ignored) {
            }
        }
    }

    // uses the component-array constructor directly
    private static net.md_5.bungee.api.chat.HoverEvent showText(BaseComponent text) {
        return new net.md_5.bungee.api.chat.HoverEvent(net.md_5.bungee.api.chat.HoverEvent.Action.SHOW_TEXT, new BaseComponent[] {text});
    }

    private static String clickValue(ClickEvent click) {
        return click.value();
    }

    /**
     * Upper-cases with Locale.ROOT so a default locale cannot alter letters; for example
     * "open_url" becomes OPEN_URL. Unknown names and link failures both yield null.
     */
    private static net.md_5.bungee.api.chat.ClickEvent.Action clickAction(String name) {
        try {
            return net.md_5.bungee.api.chat.ClickEvent.Action.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException | LinkageError ex) {
            return null;
        }
    }

    /**
     * TRUE and FALSE map to the boxed values; NOT_SET maps to null, which leaves the BungeeCord
     * flag unset.
     */
    private static Boolean state(TextDecoration.State s) {
        return s == TextDecoration.State.TRUE ? Boolean.TRUE : s == TextDecoration.State.FALSE ? Boolean.FALSE : null;
    }

    /**
     * Named colors always use their legacy code, even in hex mode. If ChatColor.of fails
     * reflectively, the code falls through to the nearest-named-color path instead of propagating.
     */
    static ChatColor color(TextColor color, boolean hex) {
        if (hex && COLOR_OF != null && !(color instanceof NamedTextColor)) {
            try {
                return (ChatColor) COLOR_OF.invoke(null, color.asHexString());
            } catch (ReflectiveOperationException ignored) {
            }
        }
        final NamedTextColor named = color instanceof NamedTextColor ? (NamedTextColor) color : NamedTextColor.nearestTo(color);
        // CODES holds all sixteen named colors, so whatever nearestTo returns has an entry here.
        return ChatColor.getByChar(CODES.get(named));
    }

    /**
     * Built once and wrapped unmodifiable because the map is shared static state read on every
     * conversion.
     */
    private static Map<NamedTextColor, Character> legacyCodes() {
        final Map<NamedTextColor, Character> codes = new HashMap<>();
        codes.put(NamedTextColor.BLACK, '0');
        codes.put(NamedTextColor.DARK_BLUE, '1');
        codes.put(NamedTextColor.DARK_GREEN, '2');
        codes.put(NamedTextColor.DARK_AQUA, '3');
        codes.put(NamedTextColor.DARK_RED, '4');
        codes.put(NamedTextColor.DARK_PURPLE, '5');
        codes.put(NamedTextColor.GOLD, '6');
        codes.put(NamedTextColor.GRAY, '7');
        codes.put(NamedTextColor.DARK_GRAY, '8');
        codes.put(NamedTextColor.BLUE, '9');
        codes.put(NamedTextColor.GREEN, 'a');
        codes.put(NamedTextColor.AQUA, 'b');
        codes.put(NamedTextColor.RED, 'c');
        codes.put(NamedTextColor.LIGHT_PURPLE, 'd');
        codes.put(NamedTextColor.YELLOW, 'e');
        codes.put(NamedTextColor.WHITE, 'f');
        return Collections.unmodifiableMap(codes);
    }
}
