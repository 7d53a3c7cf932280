/*
 * Adds a name and a native-language name to BaseEntity's id and timestamps; either one is null
 * when the backend omits it.
 */
package ee.valmero.model;

/**
 * Entity with a name and an optional native-language name, as shown in suggestion lists.
 */
public class BaseNamedItem extends BaseEntity {
    /**
     * Kept equal to the parent's value.
     */
    private static final long serialVersionUID = 20170629L;

    private String name;
    private String nativeName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNativeName() {
        return nativeName;
    }

    public void setNativeName(String nativeName) {
        this.nativeName = nativeName;
    }
}
