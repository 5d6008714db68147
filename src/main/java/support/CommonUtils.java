package support;

import java.util.Locale;

import app.storage.PlaybackConfig;

public class CommonUtils {

    /**
     * Bytes as text in the largest unit that keeps the value at 1 or more: 512 gives "512B",
     * 1536 gives "1.50KB", 5242880 gives "5.00MB".
     */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        // Starts at -1 so the first division lands on KB.
        int unit = -1;
        // Stops at TB, so larger sizes show as more than 1024TB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // A fixed locale keeps the decimal point the same on any device.
        return String.format(Locale.CHINESE, "%.2f%s", value, units[unit]);
    }

    /**
     * Remembers the mode the screen last entered (e.g. "mode_auto_play") in the settings.
     */
    public static void saveMode(String mode) {
        PlaybackConfig config = PlaybackConfig.getInstance();
        // apply saves in the background.
        config.editor.putString("mode", mode);
        config.editor.apply();
    }
}
