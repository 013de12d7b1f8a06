{
  "graph": {
    "cells": [
      { "type": "Statechart", "id": "sc", "attrs": { "name": { "text": "Lamp" }, "specification": { "text": "interface:\nin event toggle\nin event brighter\nvar level : integer = 0" } } },
      { "type": "Region", "id": "main", "priority": "1", "position": { "x": 0, "y": 0 }, "size": { "width": 500, "height": 300 },
        "attrs": { "name": { "text": "main region" } }, "embeds": [ "entry", "off", "on" ] },
      { "type": "Entry", "id": "entry", "parent": "main", "entryKind": "initial", "position": { "x": 20, "y": 50 }, "size": { "width": 15, "height": 15 }, "embeds": [ "entryLabel" ] },
      { "type": "NodeLabel", "id": "entryLabel", "parent": "entry" },
      { "type": "State", "id": "off", "parent": "main", "position": { "x": 60, "y": 40 }, "size": { "width": 80, "height": 50 },
        "attrs": { "name": { "text": "Off" }, "specification": { "text": "entry / level = 0" } } },
      { "type": "State", "id": "on", "parent": "main", "regionLayout": "horizontal", "position": { "x": 200, "y": 40 }, "size": { "width": 260, "height": 200 },
        "attrs": { "name": { "text": "On" }, "specification": { "text": "" } }, "embeds": [ "onRegion" ] },
      { "type": "Region", "id": "onRegion", "parent": "on", "priority": "1", "position": { "x": 210, "y": 80 }, "size": { "width": 240, "height": 150 },
        "attrs": { "name": { "text": "inner" } }, "embeds": [ "onEntry", "dim", "bright" ] },
      { "type": "Entry", "id": "onEntry", "parent": "onRegion", "entryKind": "initial", "position": { "x": 220, "y": 120 }, "size": { "width": 15, "height": 15 }, "embeds": [ "onEntryLabel" ] },
      { "type": "NodeLabel", "id": "onEntryLabel", "parent": "onEntry" },
      { "type": "State", "id": "dim", "parent": "onRegion", "position": { "x": 250, "y": 110 }, "size": { "width": 70, "height": 40 },
        "attrs": { "name": { "text": "Dim" }, "specification": { "text": "entry / level = 1" } } },
      { "type": "State", "id": "bright", "parent": "onRegion", "position": { "x": 350, "y": 110 }, "size": { "width": 70, "height": 40 },
        "attrs": { "name": { "text": "Bright" }, "specification": { "text": "" } } },
      { "type": "Transition", "id": "t0", "source": { "id": "entry" }, "target": { "id": "off" }, "router": { "name": "orthogonal" } },
      { "type": "Transition", "id": "t1", "source": { "id": "off" }, "target": { "id": "on" }, "router": { "name": "orthogonal" }, "labels": [ { "attrs": { "text": { "text": "toggle" } } } ] },
      { "type": "Transition", "id": "t2", "source": { "id": "on" }, "target": { "id": "off" }, "router": { "name": "orthogonal" }, "labels": [ { "attrs": { "text": { "text": "toggle" } } } ] },
      { "type": "Transition", "id": "t3", "source": { "id": "onEntry" }, "target": { "id": "dim" }, "router": { "name": "orthogonal" } },
      { "type": "Transition", "id": "t4", "source": { "id": "dim" }, "target": { "id": "bright" }, "router": { "name": "orthogonal" }, "labels": [ { "attrs": { "text": { "text": "brighter / level += 1" } } } ] }
    ]
  }
}
