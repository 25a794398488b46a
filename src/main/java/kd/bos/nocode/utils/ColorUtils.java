/*
 * Hands out a fixed palette of thirteen hex colors in random order.
 */
package kd.bos.nocode.utils;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

/**
 * 随机颜色
 */
public final class ColorUtils {
    private static final List<String> DARK_COLOR_LIST = Lists.newArrayList("#276FF5", "#16B0F1", "#16B8B1", "#1BA854", "#77C404", "#FDC200", "#FF991C", "#FF5F1F", "#FB2323", "#F90D58", "#701DF0", "#0E5FD8", "#999999");
    private static final int DARK_COLOR_LIST_LENGTH = DARK_COLOR_LIST.size();

    private ColorUtils() {
    }

    public static List<String> getRandomDarkColorList() {
        // Shuffles a fresh copy, so the constant list keeps its order and each caller gets its own
        // list to change.
        List<String> colors = Lists.newArrayList(DARK_COLOR_LIST);
        Collections.shuffle(colors);
        return colors;
    }

    /**
     * Equals the palette size, 13, fixed when the class loads.
     */
    public static int getDarkColorListLength() {
        return DARK_COLOR_LIST_LENGTH;
    }
}
