package com.zentelio.ads.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The centring rule every chat line with {@code <center>} rests on. */
class TextUtilTest {

    private static int espacios(String linea) {
        return linea.length() - linea.stripLeading().length();
    }

    @Test
    void centraUnaLineaCortaYDejaTalCualUnaDemasiadoLarga() {
        // "Hi" is (5+1)+(1+1) = 8 px: 154 - 4 = 150 px to fill, 4 px a space.
        assertEquals(" ".repeat(38) + "Hi", TextUtil.centrar("Hi"));
        assertEquals("W".repeat(60), TextUtil.centrar("W".repeat(60)));
    }

    @Test
    void lasEtiquetasNoCuentanYLaNegritaEsMasAncha() {
        assertEquals(" ".repeat(38) + "<red>Hi</red>", TextUtil.centrar("<red>Hi</red>"));
        assertEquals(31, espacios(TextUtil.centrar("H".repeat(10))));
        assertEquals(30, espacios(TextUtil.centrar("<bold>" + "H".repeat(10))));
    }
}
