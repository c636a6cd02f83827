package goko.general;

/**
 * Colour helpers for the screens that tint themselves from a base colour.
 */
public final class ColorUtils {
    private ColorUtils() {
    }

    /**
     * The colour darkened by the fraction factor (0.0 keeps it, 0.2 takes a fifth off each channel),
     * without alpha, as "#RRGGBB" for Color.parseColor.
     */
    public static String adjust(int color, double factor) {
        int r = (int) (((color >> 16) & 0xFF) * (1 - factor));
        int g = (int) (((color >> 8) & 0xFF) * (1 - factor));
        int b = (int) ((color & 0xFF) * (1 - factor));
        return String.format("#%02X%02X%02X", r, g, b);
    }
}
