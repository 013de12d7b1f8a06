# Drives the generated Plant, which holds the Valve given to it: plant_main.py <folder of Valve.py and Plant.py>
import sys
sys.path.insert(0, sys.argv[1])
from Valve import Valve
from Plant import Plant

valve = Valve()
plant = Plant()
plant.valve = valve
plant.enter()
plant.raise_start()
assert valve.is_state_active(Valve.State.main_region_Open)
assert valve.turns == 11 and plant.seen == 11 and plant.lim == 12 and plant.open, (valve.turns, plant.seen, plant.lim, plant.open)
plant.raise_stop()
assert valve.is_state_active(Valve.State.main_region_Closed)
plant.raise_start()
assert plant.seen == 22, plant.seen
print("OK")
