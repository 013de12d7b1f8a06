/*
 * Sends local simulation changes out as YET messages. Before the interpreter reports running it
 * sends init messages, and afterwards it sends update messages stamped with the scheduler's
 * current time.
 */
package com.syvilia.sct.simulation.yet.launch.simulation;

import com.syvilia.sct.simulation.yet.IYETMessageSender;
import com.syvilia.sct.simulation.yet.YETMessage;

import java.util.Optional;

import com.syvilia.sct.model.sruntime.ExecutionSlot;
import com.syvilia.base.expressions.interpreter.scheduling.ITimeTaskScheduler;

public class YETSendHelper {

	protected ITimeTaskScheduler scheduler;
	protected IYETMessageSender sender;
	protected YETInterpreter interpreter;

	public YETSendHelper(ITimeTaskScheduler scheduler, IYETMessageSender sender, YETInterpreter interpreter) {
		this.scheduler = scheduler;
		this.sender = sender;
		this.interpreter = interpreter;
	}

	public void send(YETMessage<?> m) {
		System.out.println("sending: " + m);
		sender.send(m);
	}
	
	public void send(String key, String value) {
		// The interpreter's started flag decides between the init and update forms; a null value
		// becomes an empty Optional in an update.
		if (!interpreter.isRunning()) {
			sendInit(key, value);
		} else {
			sendUpdate(key, Optional.ofNullable(value));
		}
	}

	public void sendInit(String key, String value) {
		sender.send(new YETMessage.YETInitMessage(key, value));
	}

	public void sendUpdate(String key, Optional<String> value) {
		sender.send(new YETMessage.YETUpdateMessage(scheduler.getCurrentTime(), key, value));
	}

	public String getYETName(ExecutionSlot slot) {
		// For instance "sc" and slot "iface.x", this gives "sc.iface.x".
		return interpreter.getStatechartName() + "." + slot.getFqName();
	}
}
