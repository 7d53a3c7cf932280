/*
 * Pairs a wallet type name with the BusinessService that provides it, as a plain holder on top of
 * BaseEntity whose setters store each value as given.
 */
package ee.valmero.model;

/**
 * A wallet package (e.g. a telecom package) mapped to the business service that provides it.
 */
public class BusinessClientWalletTypeMapping extends BaseEntity {
    /**
     * A fixed serial version, so serialized forms stay readable after compatible field changes
     * such as adding a field.
     */
    private static final long serialVersionUID = 20171102L;

    private String name;
    private BusinessService businessService;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BusinessService getBusinessService() {
        return businessService;
    }

    public void setBusinessService(BusinessService businessService) {
        this.businessService = businessService;
    }
}
