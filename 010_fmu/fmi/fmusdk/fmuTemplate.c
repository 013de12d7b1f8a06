/*
 * Stand-in for the FMU SDK's fmuTemplate.c, which no package registry serves: the FMI 2.0
 * co-simulation functions, over the model functions that the including fmumain.c defines (see
 * fmuTemplate.h). Variables are set and read in the instance's arrays of reals, integers and booleans
 * by their value references; the model computes its values lazily (calculateValues) after they were
 * set. A step runs the model's time events (eventUpdate) that are due up to the step's end.
 */

static fmi2Boolean isValidInstance(ModelInstance *inst) {
	return inst != NULL && inst->state != modelTerminated;
}

static void updateValues(DerivedModelInstance *comp) {
	ModelInstance *inst = (ModelInstance *) comp;
	if (inst->isDirtyValues) {
		calculateValues(comp);
		inst->isDirtyValues = fmi2False;
	}
}

const char* fmi2GetTypesPlatform(void) {
	return fmi2TypesPlatform;
}

const char* fmi2GetVersion(void) {
	return fmi2Version;
}


fmi2Component fmi2Instantiate(fmi2String instanceName, fmi2Type fmuType, fmi2String fmuGUID, fmi2String fmuResourceLocation,
		const fmi2CallbackFunctions* functions, fmi2Boolean visible, fmi2Boolean loggingOn) {
	DerivedModelInstance *comp;
	ModelInstance *inst;
	(void) fmuResourceLocation;
	(void) visible;
	if (functions == NULL || functions->allocateMemory == NULL || functions->freeMemory == NULL) {
		return NULL;
	}
	if (fmuType != fmi2CoSimulation || fmuGUID == NULL || strcmp(fmuGUID, MODEL_GUID) != 0) {
		if (functions->logger != NULL) {
			functions->logger(functions->componentEnvironment, instanceName, fmi2Error, "error",
				"fmi2Instantiate: only co-simulation with the GUID %s is supported", MODEL_GUID);
		}
		return NULL;
	}
	comp = (DerivedModelInstance *) functions->allocateMemory(1, sizeof(DerivedModelInstance));
	inst = (ModelInstance *) comp;
	inst->r = (fmi2Real *) functions->allocateMemory(NUMBER_OF_REALS + 1, sizeof(fmi2Real));
	inst->i = (fmi2Integer *) functions->allocateMemory(NUMBER_OF_INTEGERS + 1, sizeof(fmi2Integer));
	inst->b = (fmi2Boolean *) functions->allocateMemory(NUMBER_OF_BOOLEANS + 1, sizeof(fmi2Boolean));
	inst->time = 0;
	inst->instanceName = instanceName;
	inst->type = fmuType;
	inst->functions = (fmi2CallbackFunctions *) functions;
	inst->loggingOn = loggingOn;
	inst->state = modelInstantiated;
	memset(&(inst->eventInfo), 0, sizeof(fmi2EventInfo));
	inst->isDirtyValues = fmi2True;
	setStartValues(comp);
	return comp;
}

void fmi2FreeInstance(fmi2Component c) {
	ModelInstance *inst = (ModelInstance *) c;
	fmi2CallbackFreeMemory freeMemory;
	if (inst == NULL) {
		return;
	}
	tearDown((DerivedModelInstance *) c);
	freeMemory = inst->functions->freeMemory;
	freeMemory(inst->r);
	freeMemory(inst->i);
	freeMemory(inst->b);
	freeMemory(c);
}

fmi2Status fmi2SetupExperiment(fmi2Component c, fmi2Boolean toleranceDefined, fmi2Real tolerance, fmi2Real startTime,
		fmi2Boolean stopTimeDefined, fmi2Real stopTime) {
	(void) toleranceDefined;
	(void) tolerance;
	(void) stopTimeDefined;
	(void) stopTime;
	if (!isValidInstance((ModelInstance *) c)) {
		return fmi2Error;
	}
	((ModelInstance *) c)->time = startTime;
	return fmi2OK;
}

fmi2Status fmi2EnterInitializationMode(fmi2Component c) {
	if (!isValidInstance((ModelInstance *) c)) {
		return fmi2Error;
	}
	((ModelInstance *) c)->state = modelInitializationMode;
	((ModelInstance *) c)->isDirtyValues = fmi2True;
	return fmi2OK;
}

fmi2Status fmi2ExitInitializationMode(fmi2Component c) {
	if (!isValidInstance((ModelInstance *) c)) {
		return fmi2Error;
	}
	updateValues((DerivedModelInstance *) c);
	((ModelInstance *) c)->state = modelStepComplete;
	return fmi2OK;
}

fmi2Status fmi2Terminate(fmi2Component c) {
	((ModelInstance *) c)->state = modelTerminated;
	return fmi2OK;
}


fmi2Status fmi2GetReal(fmi2Component c, const fmi2ValueReference vr[], size_t nvr, fmi2Real value[]) {
	size_t k;
	if (!isValidInstance((ModelInstance *) c)) {
		return fmi2Error;
	}
	updateValues((DerivedModelInstance *) c);
	for (k = 0; k < nvr; k++) {
		if (vr[k] >= NUMBER_OF_REALS) {
			return fmi2Error;
		}
#if NUMBER_OF_REALS > 0
		value[k] = getReal((DerivedModelInstance *) c, vr[k]);
#else
		(void) value;
#endif
	}
	return fmi2OK;
}

fmi2Status fmi2GetInteger(fmi2Component c, const fmi2ValueReference vr[], size_t nvr, fmi2Integer value[]) {
	size_t k;
	if (!isValidInstance((ModelInstance *) c)) {
		return fmi2Error;
	}
	updateValues((DerivedModelInstance *) c);
	for (k = 0; k < nvr; k++) {
		if (vr[k] >= NUMBER_OF_INTEGERS) {
			return fmi2Error;
		}
#if NUMBER_OF_INTEGERS > 0
		value[k] = getInteger((DerivedModelInstance *) c, vr[k]);
#else
		(void) value;
#endif
	}
	return fmi2OK;
}

fmi2Status fmi2GetBoolean(fmi2Component c, const fmi2ValueReference vr[], size_t nvr, fmi2Boolean value[]) {
	size_t k;
	if (!isValidInstance((ModelInstance *) c)) {
		return fmi2Error;
	}
	updateValues((DerivedModelInstance *) c);
	for (k = 0; k < nvr; k++) {
		if (vr[k] >= NUMBER_OF_BOOLEANS) {
			return fmi2Error;
		}
#if NUMBER_OF_BOOLEANS > 0
		value[k] = getBoolean((DerivedModelInstance *) c, vr[k]);
#else
		(void) value;
#endif
	}
	return fmi2OK;
}

fmi2Status fmi2SetReal(fmi2Component c, const fmi2ValueReference vr[], size_t nvr, const fmi2Real value[]) {
	ModelInstance *inst = (ModelInstance *) c;
	size_t k;
	if (!isValidInstance(inst)) {
		return fmi2Error;
	}
	for (k = 0; k < nvr; k++) {
		if (vr[k] >= NUMBER_OF_REALS) {
			return fmi2Error;
		}
		inst->r[vr[k]] = value[k];
	}
	inst->isDirtyValues = fmi2True;
	return fmi2OK;
}

fmi2Status fmi2SetInteger(fmi2Component c, const fmi2ValueReference vr[], size_t nvr, const fmi2Integer value[]) {
	ModelInstance *inst = (ModelInstance *) c;
	size_t k;
	if (!isValidInstance(inst)) {
		return fmi2Error;
	}
	for (k = 0; k < nvr; k++) {
		if (vr[k] >= NUMBER_OF_INTEGERS) {
			return fmi2Error;
		}
		inst->i[vr[k]] = value[k];
	}
	inst->isDirtyValues = fmi2True;
	return fmi2OK;
}

fmi2Status fmi2SetBoolean(fmi2Component c, const fmi2ValueReference vr[], size_t nvr, const fmi2Boolean value[]) {
	ModelInstance *inst = (ModelInstance *) c;
	size_t k;
	if (!isValidInstance(inst)) {
		return fmi2Error;
	}
	for (k = 0; k < nvr; k++) {
		if (vr[k] >= NUMBER_OF_BOOLEANS) {
			return fmi2Error;
		}
		inst->b[vr[k]] = value[k];
	}
	inst->isDirtyValues = fmi2True;
	return fmi2OK;
}

fmi2Status fmi2DoStep(fmi2Component c, fmi2Real currentCommunicationPoint, fmi2Real communicationStepSize,
		fmi2Boolean noSetFMUStatePriorToCurrentPoint) {
	ModelInstance *inst = (ModelInstance *) c;
	fmi2Real end = currentCommunicationPoint + communicationStepSize;
	(void) noSetFMUStatePriorToCurrentPoint;
	if (inst == NULL || inst->state != modelStepComplete || communicationStepSize < 0) {
		return fmi2Error;
	}
	updateValues((DerivedModelInstance *) c);
	while (inst->eventInfo.nextEventTimeDefined && inst->eventInfo.nextEventTime <= end + 1e-9) {
		inst->time = inst->eventInfo.nextEventTime;
		inst->eventInfo.nextEventTimeDefined = fmi2False;
		eventUpdate((DerivedModelInstance *) c, &(inst->eventInfo), 1, 0);
	}
	inst->time = end;
	return fmi2OK;
}




