/*
 * Plain data holder for one cover entry. It holds codes and titles, monetary limits and
 * deductibles, a coverage rate, flags that mark the entry as inclusion, exclusion, required or
 * hidden, links, translations and an optional parent cover. It overrides BaseEntity's id, created
 * and modified accessors with its own fields. Every setter stores its value as given and every
 * getter returns it, so no field is validated, converted or kept consistent with another.
 */
package ee.valmero.model.insurance;

import ee.valmero.model.BaseEntity;

import java.util.Date;
import java.util.List;

public class Cover extends BaseEntity {

  /**
   * If instances go through Java serialization, changing this value makes earlier streams fail to
   * deserialize.
   */
  private static final long serialVersionUID = 20201118L;
  /**
   * The numeric fields are boxed Doubles, so each can be null when unset. Unboxing a null one into
   * a double throws NullPointerException.
   */
  private Double amountCostLimitPerUnit;
  /**
   * Held as text, unlike the numeric per-unit limit above, so nothing here parses it.
   */
  private String amountCovered;
  private String amountUnit;
  /**
   * This flag and the other primitive booleans (enabled, exclusion, inclusion, required,
   * hideFromSearch and the rest) start false on a new instance.
   */
  private boolean bottomBorder;
  private String codeName;
  /**
   * The per-employee, per-user and total limits are separate fields. Nothing here checks that one
   * bounds another.
   */
  private Double coverLimitAmountPerEmployee;
  private Double coverLimitAmountPerUser;
  private Double coverLimitAmountTotal;
  private Double coverageRate;
  private Date created;
  private String currency;
  /**
   * The amount and percentage deductibles are separate fields, and both may be set or both may be
   * null. No rule here chooses between them.
   */
  private Double deductibleAmount;
  private Double deductiblePercentage;
  private String description;
  private boolean enabled;
  /**
   * Exclusion and inclusion are separate flags, so both or neither can be true.
   */
  private boolean exclusion;
  private String extraConditions;
  private String groupType;
  private String healthSubcategory;
  private boolean hideFromSearch;
  private Long id;
  private boolean inclusion;
  /**
   * The boxed Boolean gives three states: true, false and null for unset.
   * getInvoiceNeededByEmployer can therefore return null.
   */
  private Boolean invoiceNeededByEmployer;
  /**
   * Stored apart from parent and limitGroupingParent. Nothing here keeps these fields consistent
   * with each other.
   */
  private String limitGroupingCoverCodeName;
  private boolean limitGroupingParent;
  private boolean loadItem;
  private Date modified;
  private String moreInfoUrl;
  /**
   * A string, so any sort by this field follows text order, in which "10" comes before "9".
   */
  private String orderNumber;
  /**
   * Another Cover, which lets entries link upward. It is null when no parent has been set.
   */
  private Cover parent;
  /**
   * Also a boxed Boolean, read through getPreAuthorizationRequired rather than an is-style getter,
   * and null until it is set.
   */
  private Boolean preAuthorizationRequired;
  private String preAuthorizationUrl;
  private String provider;
  private boolean required;

  /**
   * A plain title kept next to the translations list. Nothing here picks a translation by locale.
   */
  private String title;

  /**
   * Stored by reference: setTranslations keeps the caller's list rather than a copy, so changes
   * made outside show through.
   */
  private List<CoverTranslation> translations;

  public boolean isLoadItem() {
    return loadItem;
  }

  public void setLoadItem(boolean loadItem) {
    this.loadItem = loadItem;
  }

  /**
   * Reads this class's own id field, and setId writes the same field. The created and modified
   * accessors follow the same pattern.
   */
  @Override
  public Long getId() {
    return id;
  }

  @Override
  public void setId(Long id) {
    this.id = id;
  }

  public boolean isBottomBorder() {
    return bottomBorder;
  }

  public void setBottomBorder(boolean bottomBorder) {
    this.bottomBorder = bottomBorder;
  }

  public String getCodeName() {
    return codeName;
  }

  public void setCodeName(String codeName) {
    this.codeName = codeName;
  }

  public Double getCoverLimitAmountPerUser() {
    return coverLimitAmountPerUser;
  }

  public void setCoverLimitAmountPerUser(Double coverLimitAmountPerUser) {
    this.coverLimitAmountPerUser = coverLimitAmountPerUser;
  }

  @Override
  public Date getCreated() {
    return created;
  }

  @Override
  public void setCreated(Date created) {
    this.created = created;
  }

  public String getCurrency() {
    return currency;
  }

  public void setCurrency(String currency) {
    this.currency = currency;
  }

  public Double getDeductibleAmount() {
    return deductibleAmount;
  }

  public void setDeductibleAmount(Double deductibleAmount) {
    this.deductibleAmount = deductibleAmount;
  }

  public Double getDeductiblePercentage() {
    return deductiblePercentage;
  }

  public void setDeductiblePercentage(Double deductiblePercentage) {
    this.deductiblePercentage = deductiblePercentage;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isExclusion() {
    return exclusion;
  }

  public void setExclusion(boolean exclusion) {
    this.exclusion = exclusion;
  }

  public String getGroupType() {
    return groupType;
  }

  public void setGroupType(String groupType) {
    this.groupType = groupType;
  }

  public String getHealthSubcategory() {
    return healthSubcategory;
  }

  public void setHealthSubcategory(String healthSubcategory) {
    this.healthSubcategory = healthSubcategory;
  }

  public boolean isHideFromSearch() {
    return hideFromSearch;
  }

  public void setHideFromSearch(boolean hideFromSearch) {
    this.hideFromSearch = hideFromSearch;
  }

  public String getLimitGroupingCoverCodeName() {
    return limitGroupingCoverCodeName;
  }

  public void setLimitGroupingCoverCodeName(String limitGroupingCoverCodeName) {
    this.limitGroupingCoverCodeName = limitGroupingCoverCodeName;
  }

  public boolean isLimitGroupingParent() {
    return limitGroupingParent;
  }

  public void setLimitGroupingParent(boolean limitGroupingParent) {
    this.limitGroupingParent = limitGroupingParent;
  }

  @Override
  public Date getModified() {
    return modified;
  }

  @Override
  public void setModified(Date modified) {
    this.modified = modified;
  }

  public String getOrderNumber() {
    return orderNumber;
  }

  public void setOrderNumber(String orderNumber) {
    this.orderNumber = orderNumber;
  }

  public String getProvider() {
    return provider;
  }

  public void setProvider(String provider) {
    this.provider = provider;
  }

  public boolean isRequired() {
    return required;
  }

  public void setRequired(boolean required) {
    this.required = required;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public Double getCoverLimitAmountPerEmployee() {
    return coverLimitAmountPerEmployee;
  }

  public void setCoverLimitAmountPerEmployee(Double coverLimitAmountPerEmployee) {
    this.coverLimitAmountPerEmployee = coverLimitAmountPerEmployee;
  }

  public Double getCoverLimitAmountTotal() {
    return coverLimitAmountTotal;
  }

  public void setCoverLimitAmountTotal(Double coverLimitAmountTotal) {
    this.coverLimitAmountTotal = coverLimitAmountTotal;
  }

  public boolean isInclusion() {
    return inclusion;
  }

  public void setInclusion(boolean inclusion) {
    this.inclusion = inclusion;
  }

  public String getExtraConditions() {
    return extraConditions;
  }

  public void setExtraConditions(String extraConditions) {
    this.extraConditions = extraConditions;
  }

  public String getAmountCovered() {
    return amountCovered;
  }

  public void setAmountCovered(String amountCovered) {
    this.amountCovered = amountCovered;
  }

  public Double getAmountCostLimitPerUnit() {
    return amountCostLimitPerUnit;
  }

  public void setAmountCostLimitPerUnit(Double amountCostLimitPerUnit) {
    this.amountCostLimitPerUnit = amountCostLimitPerUnit;
  }

  public String getAmountUnit() {
    return amountUnit;
  }

  public void setAmountUnit(String amountUnit) {
    this.amountUnit = amountUnit;
  }

  /**
   * A walk up the chain through getParent ends when this returns null.
   */
  public Cover getParent() {
    return parent;
  }

  public void setParent(Cover parent) {
    this.parent = parent;
  }

  public Double getCoverageRate() {
    return coverageRate;
  }

  public void setCoverageRate(Double coverageRate) {
    this.coverageRate = coverageRate;
  }

  public List<CoverTranslation> getTranslations() {
    return translations;
  }

  public void setTranslations(List<CoverTranslation> translations) {
    this.translations = translations;
  }

  public String getMoreInfoUrl() {
    return moreInfoUrl;
  }

  public void setMoreInfoUrl(String moreInfoUrl) {
    this.moreInfoUrl = moreInfoUrl;
  }

  /**
   * Returns the boxed value. Using it directly in an if-test unboxes it and throws
   * NullPointerException when it is null.
   */
  public Boolean getPreAuthorizationRequired() {
    return preAuthorizationRequired;
  }

  public void setPreAuthorizationRequired(Boolean preAuthorizationRequired) {
    this.preAuthorizationRequired = preAuthorizationRequired;
  }

  public String getPreAuthorizationUrl() {
    return preAuthorizationUrl;
  }

  public void setPreAuthorizationUrl(String preAuthorizationUrl) {
    this.preAuthorizationUrl = preAuthorizationUrl;
  }

  public Boolean getInvoiceNeededByEmployer() {
    return invoiceNeededByEmployer;
  }

  public void setInvoiceNeededByEmployer(Boolean invoiceNeededByEmployer) {
    this.invoiceNeededByEmployer = invoiceNeededByEmployer;
  }
}
