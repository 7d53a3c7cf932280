/*
 * Holds a user's mental profile as plain mutable fields: the user, a top questionnaire, tutorial
 * and badge flags, language, profile sections, a radar chart address with a generating flag, a
 * badge wall, a string-keyed map of questionnaires and recommendation text. Accessors read and
 * write one field each without checks or derived values, and the empty constructor leaves every
 * field null.
 */
package ee.valmero.model.questionnaire;

import ee.valmero.model.BaseEntity;
import ee.valmero.model.User;

import java.util.List;
import java.util.Map;

public class MyMentalProfile extends BaseEntity {
    /**
     * Serialization version used when matching serialized profiles to this class; a change stops
     * older streams from loading.
     */
    private static final long serialVersionUID = 20230306L;

    private Long id;
    private User user;
    private Questionnaire topQuestionnaire;
    /**
     * Nullable Boolean flags: null means unset and throws NullPointerException if unboxed to
     * boolean.
     */
    private Boolean tutorialSeen;
    private Boolean badgesEnabled;
    private String language;
    private List<MyMentalProfileSection> sections;
    private String radarChartUrl;
    /**
     * Independent of radarChartUrl; no code here clears one when the other changes, so both can be
     * set together.
     */
    private Boolean radarChartGenerating;
    private List<Questionnaire> badgeWall;
    private Map<String, Questionnaire> incompleteCache;
    private String aiRecommendations;

    public MyMentalProfile() {}

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Questionnaire getTopQuestionnaire() {
        return topQuestionnaire;
    }

    public void setTopQuestionnaire(Questionnaire topQuestionnaire) {
        this.topQuestionnaire = topQuestionnaire;
    }

    public Boolean getTutorialSeen() {
        return tutorialSeen;
    }

    public void setTutorialSeen(Boolean tutorialSeen) {
        this.tutorialSeen = tutorialSeen;
    }

    public Boolean getBadgesEnabled() {
        return badgesEnabled;
    }

    public void setBadgesEnabled(Boolean badgesEnabled) {
        this.badgesEnabled = badgesEnabled;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public List<MyMentalProfileSection> getSections() {
        return sections;
    }

    /**
     * Keeps the given list, not a copy; null is accepted.
     */
    public void setSections(List<MyMentalProfileSection> sections) {
        this.sections = sections;
    }

    public String getRadarChartUrl() {
        return radarChartUrl;
    }

    public void setRadarChartUrl(String radarChartUrl) {
        this.radarChartUrl = radarChartUrl;
    }

    public Boolean getRadarChartGenerating() {
        return radarChartGenerating;
    }

    public void setRadarChartGenerating(Boolean radarChartGenerating) {
        this.radarChartGenerating = radarChartGenerating;
    }

    public List<Questionnaire> getBadgeWall() {
        return badgeWall;
    }

    public void setBadgeWall(List<Questionnaire> badgeWall) {
        this.badgeWall = badgeWall;
    }

    public Map<String, Questionnaire> getIncompleteCache() {
        return incompleteCache;
    }

    /**
     * Stores the caller's map itself, so entries added or removed through either reference are
     * shared.
     */
    public void setIncompleteCache(Map<String, Questionnaire> incompleteCache) {
        this.incompleteCache = incompleteCache;
    }

    public String getAiRecommendations() {
        return aiRecommendations;
    }

    public void setAiRecommendations(String aiRecommendations) {
        this.aiRecommendations = aiRecommendations;
    }
}
