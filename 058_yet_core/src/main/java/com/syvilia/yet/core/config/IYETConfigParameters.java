package com.syvilia.yet.core.config;

/**
 * What reads or writes the configuration of a YET launch. Its attributes: "filename" (the
 * statechart's workspace path), "LaunchInstance" (the instance name), "YET_PROVIDER" (the trace
 * provider: "YET_PROVIDER_FILE", "YET_PROVIDER_UDP" or "YET_PROVIDER_TCP"),
 * "YET_PROVIDER_FILE_PATH" (the trace's workspace path), "YET_PROVIDER_UDP_ADDRESS" (a multicast
 * group, optional), "YET_PROVIDER_UDP_PORT", "YET_PROVIDER_TCP_PORT" and "YET_CONSOLE_LOG"
 * ("true" or "false"), all strings.
 */
public interface IYETConfigParameters {
}
