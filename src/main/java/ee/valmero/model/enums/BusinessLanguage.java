/*
 * Fixed set of languages, each carrying an English name, a native name and a three-letter short
 * code. find turns text into a constant by comparing it, ignoring case, with the short code or the
 * English name in declaration order, and returns null when nothing matches.
 */
package ee.valmero.model.enums;

/**
 * Essential supported languages
 */
public enum BusinessLanguage {
    ALBANIAN("Albanian", "Shqiptare", "ALB"),
    BOSNIAN("Bosnian", "Bosanski", "BIH"),
    BRAZILIAN("Brazilian Portuguese", "Português brasileiro", "BRA"),
    BULGARIAN("Bulgarian", "Български", "BGR"),
    CROATIAN("Croatian", "Hrvatski", "HRV"),
    CZECH("Czech", "Čeština", "CZE"),
    DANISH("Danish", "Dansk", "DNK"),
    DUTCH("Dutch", "Nederlands", "NLD"),
    ENGLISH("English", "English", "ENG"),
    ESTONIAN("Estonian", "Eesti", "EST"),
    FARSI("Farsi", "فارسی", "IRN"),
    FILIPINO("Filipino", "Filipino", "PHL"),
    FINNISH("Finnish", "Suomi", "FIN"),
    FRENCH("French", "Français", "FRA"),
    GERMAN("German", "Deutsch", "DEU"),
    GREEK("Greek", "Ελληνικά", "GRC"),
    HEBREW("Hebrew", "עברית", "ISR"),
    HUNGARIAN("Hungarian", "Magyar", "HUN"),
    ICELANDIC("Icelandic", "Íslenskur", "ISL"),
    INDONESIAN("Indonesian", "Bahasa Indonesia", "IDN"),
    ITALIAN("Italian", "Italiano", "ITA"),
    JAPANESE("Japanese", "日本", "JPN"),
    KOREAN("Korean", "Korean", "KOR"),
    LATVIAN("Latvian", "Latviešu", "LVA"),
    LEVANTINE_ARABIC("Levantine Arabic", "Levantine Arabic", "APC"),
    LITHUANIAN("Lithuanian", "Lietuvių", "LTU"),
    MANDARIN("Mandarin", "官话", "CMN"),
    MALAYSIAN("Malaysian", "Malay", "MSA"),
    MALTESE("Maltese", "Malti", "MLT"),
    NORWEGIAN("Norwegian", "Norsk", "NOR"),
    POLISH("Polish", "Polski", "POL"),
    PORTUGUESE("Portuguese", "Português", "PRT"),
    ROMANIAN("Romanian", "Română", "ROU"),
    RUSSIAN("Russian", "Русский", "RUS"),
    SERBIAN("Serbian", "Српски", "SRB"),
    SLOVAKIAN("Slovakian", "Slovenský", "SVK"),
    SLOVENIAN("Slovenian", "Slovenščina", "SVN"),
    SPANISH("Spanish", "Español", "ESP"),
    SWEDISH("Swedish", "Svenska", "SWE"),
    THAI("Thai", "ภาษาไทย", "THA"),
    TURKISH("Turkish", "Türkçe", "TUR"),
    UKRAINIAN("Ukrainian", "Українська", "UKR");

    private final String inEnglish;
    private final String inNative;
    private final String inShort;

    BusinessLanguage(String english, String inNative, String inShort) {
        this.inEnglish = english;
        this.inNative = inNative;
        this.inShort = inShort;
    }

    public String getInEnglish() {
        return inEnglish;
    }

    public String getInNative() {
        return inNative;
    }

    public String getInShort() {
        return inShort;
    }

    /**
     * Native names are never compared, so find("Eesti") returns null while find("est") and
     * find("ESTONIAN") both return ESTONIAN. find("Brazilian") also returns null, because the
     * English name is the full "Brazilian Portuguese". A null argument makes every
     * equalsIgnoreCase call false, so it returns null too.
     */
    public static BusinessLanguage find(String lang) {
        for (BusinessLanguage l : BusinessLanguage.values()) {
            // The first constant in declaration order whose code or English name matches is
            // returned, so a new entry that reuses either string would be hidden by an earlier
            // one.
            if (l.getInShort().equalsIgnoreCase(lang) || l.getInEnglish().equalsIgnoreCase(lang)) {
                return l;
            }
        }
        return null;
    }
}
