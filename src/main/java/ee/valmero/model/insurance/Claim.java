/*
 * Plain data holder for an insurance claim: contact details, treatment date, place and
 * description, the requested sum with its currency, a status, attached files, a payment method and
 * the policy user. It overrides BaseEntity's id and creation-date accessors with its own fields.
 * It stores everything else exactly as set, with no validation or conversion.
 */
package ee.valmero.model.insurance;

import ee.valmero.model.BaseEntity;

import java.util.Date;
import java.util.List;

public class Claim extends BaseEntity {

  /**
   * If instances go through Java serialization, changing this value makes earlier streams fail to
   * deserialize.
   */
  private static final long serialVersionUID = 20201212L;
  /**
   * Primitive, so a new claim starts with consents not accepted until setConsentsAccepted(true) is
   * called.
   */
  private boolean consentsAccepted;
  private String contactEmail;
  private String contactPhone;
  private Date created;
  private String currency;
  private List<ClaimFile> files;
  private Long id;
  private boolean loadItem;
  private PaymentMethod paymentMethod;
  private PolicyUser policyUser;
  private String status;
  /**
   * Kept as text next to a separate currency string. Nothing here parses it or checks it as a
   * number.
   */
  private String sumRequested;
  private Date treatmentDate;
  private String treatmentDescription;
  private String treatmentPlace;

  /**
   * Reads this class's own field rather than any state in BaseEntity. setId below writes the same
   * field.
   */
  @Override
  public Long getId() {
    return id;
  }

  @Override
  public void setId(Long id) {
    this.id = id;
  }

  @Override
  public Date getCreated() {
    return created;
  }

  @Override
  public void setCreated(Date created) {
    this.created = created;
  }

  public String getContactEmail() {
    return contactEmail;
  }

  public void setContactEmail(String contactEmail) {
    this.contactEmail = contactEmail;
  }

  public String getContactPhone() {
    return contactPhone;
  }

  public void setContactPhone(String contactPhone) {
    this.contactPhone = contactPhone;
  }

  public String getTreatmentPlace() {
    return treatmentPlace;
  }

  public void setTreatmentPlace(String treatmentPlace) {
    this.treatmentPlace = treatmentPlace;
  }

  public String getTreatmentDescription() {
    return treatmentDescription;
  }

  public void setTreatmentDescription(String treatmentDescription) {
    this.treatmentDescription = treatmentDescription;
  }

  public String getSumRequested() {
    return sumRequested;
  }

  public void setSumRequested(String sumRequested) {
    this.sumRequested = sumRequested;
  }

  public String getCurrency() {
    return currency;
  }

  public void setCurrency(String currency) {
    this.currency = currency;
  }

  public PolicyUser getPolicyUser() {
    return policyUser;
  }

  public void setPolicyUser(PolicyUser policyUser) {
    this.policyUser = policyUser;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public boolean isLoadItem() {
    return loadItem;
  }

  public void setLoadItem(boolean loadItem) {
    this.loadItem = loadItem;
  }

  public Date getTreatmentDate() {
    return treatmentDate;
  }

  public void setTreatmentDate(Date treatmentDate) {
    this.treatmentDate = treatmentDate;
  }

  public List<ClaimFile> getFiles() {
    return files;
  }

  /**
   * Stores the caller's list itself, not a copy, so later changes to that list show through
   * getFiles.
   */
  public void setFiles(List<ClaimFile> files) {
    this.files = files;
  }

  public PaymentMethod getPaymentMethod() {
    return paymentMethod;
  }

  public void setPaymentMethod(PaymentMethod paymentMethod) {
    this.paymentMethod = paymentMethod;
  }

  public boolean isConsentsAccepted() {
    return consentsAccepted;
  }

  public void setConsentsAccepted(boolean consentsAccepted) {
    this.consentsAccepted = consentsAccepted;
  }
}
