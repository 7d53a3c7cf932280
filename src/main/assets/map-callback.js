/* Bridge to SymptomCheckerStep5Fragment: every selection change is reported to the Java side's
   WebAppInterface.updateRiskRegions as "+<id>" (selected) or "-<id>" (deselected). */
simplemaps_select.callback = function (id, isSelected) {
  if (window.Android && typeof window.Android.updateRiskRegions === "function") {
    window.Android.updateRiskRegions((isSelected ? "+" : "-") + id);
  }
};

/* Called by the fragment with the ids already in the interview, e.g. "p_15,p_20"; these are
   marked selected without reporting them back. */
function preSelect(path) {
  if (!path) { return; }
  path.split(",").forEach(function (id) {
    simplemaps_select.select(id.trim(), true);
  });
}
