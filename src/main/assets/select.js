/* Multi-select for a map: assign the map with "simplemaps_select.map = <map>"; a click on a region
   toggles it and calls simplemaps_select.callback(id, isSelected, selectedIds). */
var simplemaps_select = (function () {
  var map = null;
  var sel = {
    selected: [],
    callback: function (id, isSelected, selectedIds) {},
    is_selected: function (id) { return sel.selected.indexOf(id) >= 0; },
    // quiet: change the selection without calling the callback
    select: function (id, quiet) {
      if (!map || map.region_ids.indexOf(id) < 0 || sel.is_selected(id)) { return; }
      sel.selected.push(id);
      map.set_selected(id, true);
      if (!quiet) { sel.callback(id, true, sel.selected.slice()); }
    },
    deselect: function (id, quiet) {
      var i = sel.selected.indexOf(id);
      if (!map || i < 0) { return; }
      sel.selected.splice(i, 1);
      map.set_selected(id, false);
      if (!quiet) { sel.callback(id, false, sel.selected.slice()); }
    },
    toggle: function (id) {
      if (sel.is_selected(id)) { sel.deselect(id); } else { sel.select(id); }
    }
  };
  Object.defineProperty(sel, "map", {
    get: function () { return map; },
    set: function (m) {
      map = m;
      if (m) { m.hooks.click_region = function (id) { sel.toggle(id); }; }
    }
  });
  return sel;
})();
