/*
 * Stand-in for the FMI 2.0 standard header fmi2Functions.h, which no package registry serves: the
 * functions of the FMI 2.0 co-simulation interface that fmuTemplate.c exports.
 */
#ifndef fmi2Functions_h
#define fmi2Functions_h

#include <stddef.h>
#include "fmi2TypesPlatform.h"
#include "fmi2FunctionTypes.h"

#ifdef __cplusplus
extern "C" {
#endif

#define fmi2Version "2.0"

const char* fmi2GetTypesPlatform(void);
const char* fmi2GetVersion(void);
fmi2Component fmi2Instantiate(fmi2String instanceName, fmi2Type fmuType, fmi2String fmuGUID, fmi2String fmuResourceLocation,
	const fmi2CallbackFunctions* functions, fmi2Boolean visible, fmi2Boolean loggingOn);
void fmi2FreeInstance(fmi2Component c);
fmi2Status fmi2SetupExperiment(fmi2Component c, fmi2Boolean toleranceDefined, fmi2Real tolerance, fmi2Real startTime,
	fmi2Boolean stopTimeDefined, fmi2Real stopTime);
fmi2Status fmi2EnterInitializationMode(fmi2Component c);
fmi2Status fmi2ExitInitializationMode(fmi2Component c);
fmi2Status fmi2Terminate(fmi2Component c);
fmi2Status fmi2GetReal(fmi2Component c, const fmi2ValueReference vr[], size_t nvr, fmi2Real value[]);
fmi2Status fmi2GetInteger(fmi2Component c, const fmi2ValueReference vr[], size_t nvr, fmi2Integer value[]);
fmi2Status fmi2GetBoolean(fmi2Component c, const fmi2ValueReference vr[], size_t nvr, fmi2Boolean value[]);
fmi2Status fmi2SetReal(fmi2Component c, const fmi2ValueReference vr[], size_t nvr, const fmi2Real value[]);
fmi2Status fmi2SetInteger(fmi2Component c, const fmi2ValueReference vr[], size_t nvr, const fmi2Integer value[]);
fmi2Status fmi2SetBoolean(fmi2Component c, const fmi2ValueReference vr[], size_t nvr, const fmi2Boolean value[]);
fmi2Status fmi2DoStep(fmi2Component c, fmi2Real currentCommunicationPoint, fmi2Real communicationStepSize,
	fmi2Boolean noSetFMUStatePriorToCurrentPoint);

#ifdef __cplusplus
}
#endif

#endif
