/*
 * Claim attachment record with an id and a file name. getId and setId are overridden to use this
 * class's own id field, so they ignore whatever id BaseEntity keeps.
 */
package ee.valmero.model.insurance;

import ee.valmero.model.BaseEntity;

/**
 * A file uploaded to an insurance claim; deleted by its id.
 */
public class ClaimFile extends BaseEntity {
    private static final long serialVersionUID = 20201212L;

    private Long id;
    private String fileName;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
