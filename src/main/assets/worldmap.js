/* A plain clickable world map: one tile per region of simplemaps_worldmap_mapdata, drawn into the
   element whose id is main_settings.div once the page has loaded. A click calls
   hooks.click_region(id); selection colours are set through set_selected(id, on). */
var simplemaps_worldmap = (function () {
  var data = simplemaps_worldmap_mapdata;
  var settings = data.main_settings;
  var tiles = {};
  var api = {
    mapdata: data,
    hooks: { click_region: function (id) {} },
    region_ids: Object.keys(data.regions),
    set_selected: function (id, on) {
      var tile = tiles[id];
      if (!tile) { return; }
      tile.setAttribute("data-selected", on ? "true" : "false");
      tile.style.background = on ? settings.state_selected_color : settings.state_color;
      tile.style.color = on ? settings.label_selected_color : settings.label_color;
    },
    load: function () {
      var container = document.getElementById(settings.div);
      if (!container || container.getAttribute("data-loaded")) { return; }
      container.setAttribute("data-loaded", "true");
      container.style.fontFamily = "sans-serif";
      api.region_ids.forEach(function (id) {
        var region = data.regions[id];
        var tile = document.createElement("div");
        tile.id = "region_" + id;
        tile.className = "region";
        tile.style.margin = "6px";
        tile.style.padding = "14px";
        tile.style.borderRadius = "8px";
        tile.style.cursor = "pointer";
        var title = document.createElement("div");
        title.style.fontWeight = "bold";
        title.textContent = region.name;
        tile.appendChild(title);
        if (region.countries) {
          var sub = document.createElement("div");
          sub.style.fontSize = "12px";
          sub.textContent = region.countries;
          tile.appendChild(sub);
        }
        tile.addEventListener("click", function () { api.hooks.click_region(id); });
        tiles[id] = tile;
        container.appendChild(tile);
        api.set_selected(id, false);
      });
      if (typeof api.hooks.loaded === "function") { api.hooks.loaded(); }
    }
  };
  if (document.readyState === "loading") {
    document.addEventListener("DOMContentLoaded", api.load);
  } else {
    api.load();
  }
  return api;
})();
