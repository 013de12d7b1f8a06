package com.syvilia.sct.simulation.yet.launch;

/**
 * What runs in a YET launch. Its parameters are the launch configuration's attributes: the
 * instance name ("LaunchInstance", bound so named for injection), the trace provider ("YET_PROVIDER":
 * "YET_PROVIDER_FILE", "YET_PROVIDER_UDP" or "YET_PROVIDER_TCP") and its settings.
 */
public interface IYETLaunchParameters {
}
