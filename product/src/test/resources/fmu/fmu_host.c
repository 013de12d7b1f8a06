/* Loads the unit's shared library and drives it through the FMI 2.0 co-simulation functions; prints OK when all checks hold. */
#include <dlfcn.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include "fmi2Functions.h"

#define CHECK(condition) if (!(condition)) { printf("FAILED at line %d: %s\n", __LINE__, #condition); return 1; }
#define LOAD(name) __typeof__(name) *p_##name = (__typeof__(name) *) dlsym(library, #name); CHECK(p_##name != NULL)

/* the value references of modelDescription.xml */
static const fmi2ValueReference LEVEL = 0, SPEED = 0, DISTANCE = 1, ENABLED = 0, LATE = 1;

static void logger(fmi2ComponentEnvironment environment, fmi2String name, fmi2Status status, fmi2String category, fmi2String message, ...) {
	va_list arguments;
	(void) environment;
	(void) status;
	printf("%s %s: ", name, category);
	va_start(arguments, message);
	vprintf(message, arguments);
	va_end(arguments);
	printf("\n");
}

int main(int argc, char *argv[]) {
	void *library;
	fmi2Component c;
	fmi2Integer speed = 2, distance = -1;
	fmi2Boolean late = fmi2True, enabled = fmi2False;
	fmi2Real level = -1;
	fmi2CallbackFunctions callbacks = { logger, calloc, free, NULL, NULL };
	CHECK(argc == 3);
	library = dlopen(argv[1], RTLD_NOW);
	CHECK(library != NULL);
	LOAD(fmi2Instantiate);
	LOAD(fmi2SetupExperiment);
	LOAD(fmi2EnterInitializationMode);
	LOAD(fmi2ExitInitializationMode);
	LOAD(fmi2SetInteger);
	LOAD(fmi2SetBoolean);
	LOAD(fmi2GetInteger);
	LOAD(fmi2GetBoolean);
	LOAD(fmi2GetReal);
	LOAD(fmi2DoStep);
	LOAD(fmi2Terminate);
	LOAD(fmi2FreeInstance);

	CHECK(p_fmi2Instantiate("drive", fmi2CoSimulation, "{wrong}", "", &callbacks, fmi2False, fmi2False) == NULL);
	c = p_fmi2Instantiate("drive", fmi2CoSimulation, argv[2], "", &callbacks, fmi2False, fmi2False);
	CHECK(c != NULL);
	CHECK(p_fmi2SetupExperiment(c, fmi2False, 0, 0.0, fmi2False, 0) == fmi2OK);
	CHECK(p_fmi2EnterInitializationMode(c) == fmi2OK);
	CHECK(p_fmi2SetInteger(c, &SPEED, 1, &speed) == fmi2OK);
	CHECK(p_fmi2ExitInitializationMode(c) == fmi2OK);

	/* a run cycle every 100 ms adds the speed to the distance */
	CHECK(p_fmi2DoStep(c, 0.0, 0.35, fmi2True) == fmi2OK);
	CHECK(p_fmi2GetInteger(c, &DISTANCE, 1, &distance) == fmi2OK && distance == 6);
	CHECK(p_fmi2GetBoolean(c, &LATE, 1, &late) == fmi2OK && late == fmi2False);

	/* the time event after 500 ms */
	CHECK(p_fmi2DoStep(c, 0.35, 0.4, fmi2True) == fmi2OK);
	CHECK(p_fmi2GetInteger(c, &DISTANCE, 1, &distance) == fmi2OK && distance == 14);
	CHECK(p_fmi2GetBoolean(c, &LATE, 1, &late) == fmi2OK && late == fmi2True);
	CHECK(p_fmi2GetReal(c, &LEVEL, 1, &level) == fmi2OK && level == 1.5);

	/* an input that the cycles read */
	CHECK(p_fmi2SetBoolean(c, &ENABLED, 1, &enabled) == fmi2OK);
	CHECK(p_fmi2DoStep(c, 0.75, 0.3, fmi2True) == fmi2OK);
	CHECK(p_fmi2GetInteger(c, &DISTANCE, 1, &distance) == fmi2OK && distance == 14);

	CHECK(p_fmi2Terminate(c) == fmi2OK);
	p_fmi2FreeInstance(c);
	dlclose(library);
	printf("OK\n");
	return 0;
}
