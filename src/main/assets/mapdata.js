/* Map data for the symptom checker location step (SymptomCheckerStep5Fragment).
   Each region id is a location risk factor id of the symptom checker
   (SymptomCheckerController.LOCATION_RISK_FACTORS). */
var simplemaps_worldmap_mapdata = {
  main_settings: {
    div: "map",
    state_color: "#E3EDF9",
    state_selected_color: "#2A7DE1",
    label_color: "#1E3A5F",
    label_selected_color: "#FFFFFF"
  },
  regions: {
    "p_13": { name: "North America", countries: "United States, Canada" },
    "p_14": { name: "Latin and South America", countries: "Mexico, Brazil, Argentina, ..." },
    "p_15": { name: "Europe", countries: "European Union, United Kingdom, Norway, ..." },
    "p_16": { name: "Northern Africa", countries: "Egypt, Morocco, Tunisia, ..." },
    "p_17": { name: "Central Africa", countries: "Nigeria, Kenya, Congo, ..." },
    "p_18": { name: "Southern Africa", countries: "South Africa, Namibia, ..." },
    "p_19": { name: "Australia and Oceania", countries: "Australia, New Zealand, ..." },
    "p_20": { name: "Russia, Kazakhstan and Mongolia", countries: "" },
    "p_21": { name: "Asia", countries: "China, India, Japan, ..." },
    "p_236": { name: "Middle East", countries: "Turkey, Israel, Saudi Arabia, ..." }
  }
};
