/*
 * Maps country codes to flag drawable names, and wraps two HTTP calls: one fetches app version
 * data and one sends phone permission logs. The flag map is filled lazily on the first lookup. It
 * reads the countries.json asset, keys each entry by its three-letter ISO code, then adds a fixed
 * set of extra three-letter codes. Both network methods build their URL from getBaseUrl() and a
 * fixed path. They return Observables that run on the IO scheduler and deliver on the Android main
 * thread.
 */
package ee.valmero.controller;

import com.fasterxml.jackson.core.type.TypeReference;

import ee.valmero.ApplicationEntryPoint;
import ee.valmero.api.service.GenericService;
import ee.valmero.model.AppVersionData;
import ee.valmero.model.Country;
import ee.valmero.model.PhonePermissionLog;
import ee.valmero.utils.FileUtil;
import ee.valmero.utils.JsonUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GenericController extends BaseController {

    /**
     * Keyed by three-letter code. An empty map means initialisation has not run yet, so
     * getCountryFlagResource loads it on demand.
     */
    private Map<String, Country> countryFlagMap = new HashMap<>();
    private final GenericService genericService;
    private final ApplicationEntryPoint app;

    public GenericController(GenericService genericService, ApplicationEntryPoint app) {
        this.genericService = genericService;
        this.app = app;
    }

    /**
     * Returns null when no entry matches the given code. For example, if the asset lists code
     * "EE", the lookup key is "EST" and the result is "flag_ee". "GER" resolves to "flag_de"
     * through the extra table.
     */
    public String getCountryFlagResource(String iso3Code) {
        if(this.countryFlagMap.isEmpty()) {
            initCountryFlagMap();
        }
        Country country = this.countryFlagMap.get(iso3Code);
        if(country != null) {
            return country.getFlagResource();
        }
        return null;
    }

    private void initCountryFlagMap() {
        List<Country> countryList = JsonUtils.getObject(FileUtil.readAsset(app, "countries.json"), new TypeReference<List<Country>>() {});
        for(Country country : countryList) {
            // Locale.getISO3Country converts the two-letter code into its three-letter form. It
            // throws MissingResourceException when no such form exists, and that would abort the
            // whole load.
            String iso3Code = new Locale("", country.getCode()).getISO3Country();
            country.setIso3Code(iso3Code);
            country.setFlagResource("flag_" + country.getCode().toLowerCase());
            this.countryFlagMap.put(iso3Code, country);
        }
        // Codes that are not ISO 3166 country codes, mapped to a matching flag
        addNonStandardFlag("DUT","flag_nl");
        addNonStandardFlag("ENG","flag_gb");
        addNonStandardFlag("FRE","flag_fr");
        addNonStandardFlag("GER","flag_de");
        addNonStandardFlag("LAT","flag_lv");
        addNonStandardFlag("LIT","flag_lt");
        addNonStandardFlag("MAL","flag_mt");
        addNonStandardFlag("POR","flag_pt");
        addNonStandardFlag("SPA","flag_es");
        addNonStandardFlag("APC","flag_ac");
        addNonStandardFlag("CMN","flag_cn");
        addNonStandardFlag("MSA","flag_my");
    }

    /**
     * Entries built here carry only the key and the flag name, with no two-letter code. They are
     * put after the asset entries, so one with the same key replaces the asset's entry.
     */
    private void addNonStandardFlag(String countryCode, String flagResource) {
        Country country = new Country();
        country.setIso3Code(countryCode);
        country.setFlagResource(flagResource);
        this.countryFlagMap.put(countryCode, country);
    }

    public Observable<AppVersionData> getAppVersionInfo(String origin) {
        return genericService.getAppVersionInfo(getBaseUrl() + "/publicrest/version/android", origin)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<PhonePermissionLog> sendPhonePermissionLog(PhonePermissionLog phonePermissionLog) {
        return genericService.sendPhonePermissionLog(getBaseUrl() + "/rest/phone/permission/log", phonePermissionLog)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    ApplicationEntryPoint getDocApp() {
        return app;
    }
}
