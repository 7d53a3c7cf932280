/*
 * Holds two boxed flags and a link string, all null until set. Nothing here interprets the flags,
 * and a null flag is distinct from false.
 */
package ee.valmero.model;

/**
 * Health status of an external system (Mobile-ID / Smart-ID outage flags and info link).
 */
public class SystemHealthStatus {
    private Boolean flag1;
    private Boolean flag2;
    private String link;

    public Boolean getFlag1() {
        return flag1;
    }

    public void setFlag1(Boolean flag1) {
        this.flag1 = flag1;
    }

    public Boolean getFlag2() {
        return flag2;
    }

    public void setFlag2(Boolean flag2) {
        this.flag2 = flag2;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
