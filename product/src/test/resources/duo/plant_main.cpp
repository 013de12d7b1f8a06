// Drives the generated Plant, which holds the Valve given to it.
#include <cstdio>
#include "Valve.h"
#include "Plant.h"

#define CHECK(c) if (!(c)) { std::printf("failed: %s\n", #c); return 1; }

int main()
{
	Valve valve;
	Plant plant;
	plant.setValve(&valve);
	plant.enter();
	plant.raiseStart();
	CHECK(valve.isStateActive(Valve::State::main_region_Open));
	CHECK(valve.getTurns() == 11 && plant.getSeen() == 11 && plant.getLim() == 12 && plant.getOpen());
	plant.raiseStop();
	CHECK(valve.isStateActive(Valve::State::main_region_Closed));
	plant.raiseStart();
	CHECK(plant.getSeen() == 22);
	std::printf("OK\n");
	return 0;
}
