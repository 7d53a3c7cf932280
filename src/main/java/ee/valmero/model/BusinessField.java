/*
 * Holds one node of a three-level category tree with its display text, icon file name, a grouping
 * flag and a UI state object kept beside the data. Every field starts null and each setter stores
 * its argument as given, so nothing here links the levels or checks them.
 */
package ee.valmero.model;

/**
 * A service category (category / subcategory / further subcategory) with its translated name and
 * description.
 */
public class BusinessField extends BaseEntity {
    private static final long serialVersionUID = 20170629L;

    /**
     * The three levels are independent strings: nothing here requires the lower levels to be set
     * or checks that a subcategory belongs to its category.
     */
    private String category;
    private String subcategory;
    private String furtherSubcategory;
    /**
     * Ready text for display; this object carries no language code of its own.
     */
    private String translation;
    private String descriptionTranslation;
    private String iconFileName;
    /**
     * Boxed, so null is a third state beside true and false, and unboxing a null value in a
     * condition throws NullPointerException.
     */
    private Boolean groupByParent;
    /**
     * Per-item UI state of the category list, like in Booking.
     */
    private AnimationStateHolder animationStateHolder;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSubcategory() {
        return subcategory;
    }

    public void setSubcategory(String subcategory) {
        this.subcategory = subcategory;
    }

    public String getFurtherSubcategory() {
        return furtherSubcategory;
    }

    public void setFurtherSubcategory(String furtherSubcategory) {
        this.furtherSubcategory = furtherSubcategory;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public String getDescriptionTranslation() {
        return descriptionTranslation;
    }

    public void setDescriptionTranslation(String descriptionTranslation) {
        this.descriptionTranslation = descriptionTranslation;
    }

    public String getIconFileName() {
        return iconFileName;
    }

    public void setIconFileName(String iconFileName) {
        this.iconFileName = iconFileName;
    }

    public Boolean getGroupByParent() {
        return groupByParent;
    }

    public void setGroupByParent(Boolean groupByParent) {
        this.groupByParent = groupByParent;
    }

    public AnimationStateHolder getAnimationStateHolder() {
        return animationStateHolder;
    }

    public void setAnimationStateHolder(AnimationStateHolder animationStateHolder) {
        this.animationStateHolder = animationStateHolder;
    }
}
