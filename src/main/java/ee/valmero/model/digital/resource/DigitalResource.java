/*
 * Mutable bean for one digital resource. Through its parent and children fields it forms a tree,
 * and it bundles translations, tags, files and upload state for an icon and a thumbnail image.
 * Every field is a reference type with a plain getter and setter, so an unset value is null rather
 * than zero or false. List getters return the stored list itself, and setters keep the reference
 * they are given, so callers share these lists and can change them. A few fields hold display
 * state instead of resource data: one chosen translation, an animation state, a selection value
 * and a play-all flag.
 */
package ee.valmero.model.digital.resource;

import ee.valmero.model.AnimationStateHolder;
import ee.valmero.model.BaseEntity;
import ee.valmero.model.enums.DigitalResourceType;

import java.util.List;

/**
 * Digital resource describes various educational materials like videos, audios and the like.
 */
public class DigitalResource extends BaseEntity {

    /**
     * Java serialization compares this value with the one stored in a serialized copy, so changing
     * it makes copies written earlier fail to load.
     */
    private static final long serialVersionUID = 20230718L;

    /**
     * Backs the getId and setId overrides of BaseEntity.
     */
    private Long id;
    private String title;
    private String description;
    /**
     * Kept as two separate strings, and nothing in this class picks one over the other.
     */
    private String extraInfoAndroid;
    private String extraInfoIos;
    /**
     * Icon and thumbnail each keep a URL and a file name, and each is set on its own.
     */
    private String iconUrl;
    private String iconFileName;
    private String thumbnailUrl;
    private String thumbnailFileName;
    private DigitalResourceType type;
    /**
     * These counters are plain values here: nothing in this class increments them, and they start
     * out null.
     */
    private Integer viewCount;
    private Integer likeCount;
    /**
     * Only stored; nothing in this class sorts by it.
     */
    private Integer orderNumber;
    /**
     * The two sides of the tree link are set separately. setParent does not add this resource to
     * the parent's children, and setChildren does not set each child's parent, so callers must
     * keep both sides in step.
     */
    private DigitalResource parent;
    private List<DigitalResource> children;
    /**
     * Holds all translations and is independent of the single translation field; setting one never
     * updates the other.
     */
    private List<DigitalResourceTranslation> translations;
    private List<DigitalResourceTag> tags;
    private List<DigitalResourceFile> files;
    /**
     * The completed and in-progress flags are separate fields, so an image's upload state is read
     * from both, and the class does not tie them together, so callers set both.
     */
    private Boolean iconUploadCompleted;
    private Boolean thumbnailUploadCompleted;
    private Boolean iconUploadInProgress;
    private Boolean thumbnailUploadInProgress;
    /**
     * Node and location are kept per image, for the icon and the thumbnail alike.
     */
    private String iconLocalFileNode;
    private String thumbnailLocalFileNode;
    private String iconLocalFileLocation;
    private String thumbnailLocalFileLocation;

    private DigitalResourceTranslation translation;
    private AnimationStateHolder animationStateHolder;
    /**
     * It is an Integer, not a boolean, so it can hold more than two values, or null.
     */
    private Integer selected;
    private Boolean playAll;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconFileName() {
        return iconFileName;
    }

    public void setIconFileName(String iconFileName) {
        this.iconFileName = iconFileName;
    }

    public DigitalResourceType getType() {
        return type;
    }

    public void setType(DigitalResourceType type) {
        this.type = type;
    }

    public Integer getViewCount() {
        return viewCount;
    }

    public void setViewCount(Integer viewCount) {
        this.viewCount = viewCount;
    }

    public Integer getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(Integer likeCount) {
        this.likeCount = likeCount;
    }

    public Integer getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(Integer orderNumber) {
        this.orderNumber = orderNumber;
    }

    public DigitalResource getParent() {
        return parent;
    }

    public void setParent(DigitalResource parent) {
        this.parent = parent;
    }

    /**
     * Returns the stored list, not a copy, so adding or removing through it changes this resource.
     */
    public List<DigitalResource> getChildren() {
        return children;
    }

    /**
     * Keeps the given reference, so later changes the caller makes to the list show up here.
     */
    public void setChildren(List<DigitalResource> children) {
        this.children = children;
    }

    public List<DigitalResourceTranslation> getTranslations() {
        return translations;
    }

    public void setTranslations(List<DigitalResourceTranslation> translations) {
        this.translations = translations;
    }

    public List<DigitalResourceTag> getTags() {
        return tags;
    }

    public void setTags(List<DigitalResourceTag> tags) {
        this.tags = tags;
    }

    public List<DigitalResourceFile> getFiles() {
        return files;
    }

    public void setFiles(List<DigitalResourceFile> files) {
        this.files = files;
    }

    /**
     * May return null, and unboxing the result directly in a condition then throws
     * NullPointerException.
     */
    public Boolean getIconUploadCompleted() {
        return iconUploadCompleted;
    }

    public void setIconUploadCompleted(Boolean iconUploadCompleted) {
        this.iconUploadCompleted = iconUploadCompleted;
    }

    public String getIconLocalFileNode() {
        return iconLocalFileNode;
    }

    public void setIconLocalFileNode(String iconLocalFileNode) {
        this.iconLocalFileNode = iconLocalFileNode;
    }

    public String getIconLocalFileLocation() {
        return iconLocalFileLocation;
    }

    public void setIconLocalFileLocation(String iconLocalFileLocation) {
        this.iconLocalFileLocation = iconLocalFileLocation;
    }

    public Boolean getIconUploadInProgress() {
        return iconUploadInProgress;
    }

    public void setIconUploadInProgress(Boolean iconUploadInProgress) {
        this.iconUploadInProgress = iconUploadInProgress;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getThumbnailFileName() {
        return thumbnailFileName;
    }

    public void setThumbnailFileName(String thumbnailFileName) {
        this.thumbnailFileName = thumbnailFileName;
    }

    public Boolean getThumbnailUploadCompleted() {
        return thumbnailUploadCompleted;
    }

    public void setThumbnailUploadCompleted(Boolean thumbnailUploadCompleted) {
        this.thumbnailUploadCompleted = thumbnailUploadCompleted;
    }

    public Boolean getThumbnailUploadInProgress() {
        return thumbnailUploadInProgress;
    }

    public void setThumbnailUploadInProgress(Boolean thumbnailUploadInProgress) {
        this.thumbnailUploadInProgress = thumbnailUploadInProgress;
    }

    public String getThumbnailLocalFileNode() {
        return thumbnailLocalFileNode;
    }

    public void setThumbnailLocalFileNode(String thumbnailLocalFileNode) {
        this.thumbnailLocalFileNode = thumbnailLocalFileNode;
    }

    public String getThumbnailLocalFileLocation() {
        return thumbnailLocalFileLocation;
    }

    public void setThumbnailLocalFileLocation(String thumbnailLocalFileLocation) {
        this.thumbnailLocalFileLocation = thumbnailLocalFileLocation;
    }

    public DigitalResourceTranslation getTranslation() {
        return translation;
    }

    public void setTranslation(DigitalResourceTranslation translation) {
        this.translation = translation;
    }

    public AnimationStateHolder getAnimationStateHolder() {
        return animationStateHolder;
    }

    public void setAnimationStateHolder(AnimationStateHolder animationStateHolder) {
        this.animationStateHolder = animationStateHolder;
    }

    public Integer getSelected() {
        return selected;
    }

    public void setSelected(Integer selected) {
        this.selected = selected;
    }

    public Boolean getPlayAll() {
        return playAll;
    }

    public void setPlayAll(Boolean playAll) {
        this.playAll = playAll;
    }

    public String getExtraInfoAndroid() {
        return extraInfoAndroid;
    }

    public void setExtraInfoAndroid(String extraInfoAndroid) {
        this.extraInfoAndroid = extraInfoAndroid;
    }

    public String getExtraInfoIos() {
        return extraInfoIos;
    }

    public void setExtraInfoIos(String extraInfoIos) {
        this.extraInfoIos = extraInfoIos;
    }
}
