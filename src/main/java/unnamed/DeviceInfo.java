/*
 * Reads phone identity from system properties that only some vendors define: each getter tries a
 * fixed list of keys in order through read() and falls back to "unknown". getBrandId matches the
 * platform string against brand prefixes, then tries a key-name probe on the canvas, and gives an
 * index into the brand name table that getBrandName turns back into text.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Phone identity read from the vendors' system properties
 */
public final class DeviceInfo {

    private static final String UNKNOWN = "unknown";

    /**
     * Indexed by brand id; each entry lines up with the same index in PREFIXES, so the two arrays
     * must keep the same order and length.
     */
    private static final String[] BRANDS = {
        UNKNOWN, "Nokia", "Sony Ericsson", "Samsung", "Motorola", "Siemens", "LG"
    };

    // platform name prefixes of the brands above
    private static final String[] PREFIXES = {
        null, "Nokia", "SonyEricsson", "SAMSUNG", "moto", "SIE", "LG"
    };

    public static int getBrandId(Canvas canvas) {
        String platform = getPlatform().toLowerCase();
        // Starts at 1 because slot 0 is the unknown brand, whose prefix is null. Both sides are
        // lowercased, so "SonyEricssonK800i" matches index 2.
        for (int i = 1; i < PREFIXES.length; i++) {
            if (platform.startsWith(PREFIXES[i].toLowerCase())) {
                return i;
            }
        }
        // Motorola phones name their left soft key -21
        try {
            // getKeyName may throw or return null on some phones; the empty catch turns either
            // case into the unknown result. Id 4 is the Motorola slot of BRANDS.
            if (canvas != null && canvas.getKeyName(-21).toUpperCase().indexOf("SOFT") != -1) {
                return 4;
            }
        } catch (Exception e) {
        }
        return 0;
    }

    public static String getBrandName(int brandId) {
        // Ids out of range and id 0 all give "unknown".
        return brandId > 0 && brandId < BRANDS.length ? BRANDS[brandId] : UNKNOWN;
    }

    public static String getImei() {
        // The first key in this list that yields a value wins, so a phone that defines several of
        // these keys reports the earlier one.
        return read(new String[] { "com.nokia.mid.imei", "com.sonyericsson.imei",
            "com.samsung.imei", "com.siemens.imei", "com.motorola.IMEI", "phone.imei" });
    }

    public static String getImsi() {
        return read(new String[] { "com.nokia.mid.imsi", "com.sonyericsson.imsi",
            "com.samsung.imsi", "IMSI", "phone.imsi" });
    }

    public static String getMnc() {
        return read(new String[] { "com.nokia.mid.networkid", "com.sonyericsson.net.mnc",
            "phone.mnc" });
    }

    public static String getMcc() {
        return read(new String[] { "com.nokia.mid.countrycode", "com.sonyericsson.net.mcc",
            "phone.mcc" });
    }

    public static String getPlatform() {
        return read(new String[] { "microedition.platform" });
    }

    /** The first property a phone has of the given keys */
    private static String read(String[] keys) {
        // Some platforms throw on property names they do not allow; that key is skipped, not
        // fatal.
        for (int i = 0; i < keys.length; i++) {
            try {
                String value = System.getProperty(keys[i]);
                // Empty values count as missing, so the next key is tried.
                if (value != null && value.length() > 0) {
                    return value;
                }
            } catch (Exception e) {
            }
        }
        return UNKNOWN;
    }
}
