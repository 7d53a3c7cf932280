/*
 * Links one BusinessService to one Therapy as its own record. Both references start null and are
 * set through setters, and nothing here prevents the same pair from appearing in several records.
 */
package ee.valmero.model.therapy;

import ee.valmero.model.BaseEntity;
import ee.valmero.model.BusinessService;

public class BusinessServiceTherapy extends BaseEntity {

    private static final long serialVersionUID = 20231122L;

    private BusinessService service;
    private Therapy therapy;

    public BusinessService getService() {
        return service;
    }

    public void setService(BusinessService service) {
        this.service = service;
    }

    public Therapy getTherapy() {
        return therapy;
    }

    public void setTherapy(Therapy therapy) {
        this.therapy = therapy;
    }
}
