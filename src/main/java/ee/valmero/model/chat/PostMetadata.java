/*
 * Typed JSON payload attached to a post. The type string selects how metadata is read, and this
 * class neither parses nor validates the JSON. A type this app does not know is kept as a plain
 * string.
 */
package ee.valmero.model.chat;

import ee.valmero.model.BaseEntity;

/**
 * Extra data attached to a post. type holds a PostMetadataType name; metadata is a JSON string
 * whose shape depends on the type and is parsed by MetadataUtil.
 */
public class PostMetadata extends BaseEntity {
    private static final long serialVersionUID = 20151112L;

    private String type;

    private String metadata;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }
}
