// Drives the generated state machine Machine (module given as the first argument; with "queue" as the
// second, raising an event runs the state machine); prints OK when all checks hold.
const { MachineStatemachine, State } = require(process.argv[2]);
const queued = process.argv[3] === 'queue';

function check(condition, what) {
	if (!condition) {
		console.log('FAILED: ' + what);
		process.exit(1);
	}
}

const machine = new MachineStatemachine();
const iface = machine.getSCInterface();
const cycle = () => { if (!queued) { machine.runCycle(); } };
iface.setSCInterfaceOperationCallback({ scale: (x) => 2 * x });
check(!machine.isActive(), 'inactive');
machine.enter();
check(machine.isStateActive(State.main_region_Idle), 'Idle');
check(iface.label === 'idle', 'label idle');

iface.raiseStart();
cycle();
check(machine.isStateActive(State.main_region_Active) && machine.isStateActive(State.main_region_Active_inner_Counting), 'Counting');
check(iface.label === 'started', 'label started');

// the time event after 100 ms: Counting -> Waiting, raising tick
setTimeout(() => {
	check(machine.isStateActive(State.main_region_Active_inner_Waiting), 'Waiting');
	check(iface.isRaisedTick(), 'tick');

	iface.raiseAdd(3);
	cycle();
	check(!iface.isRaisedTick(), 'tick cleared');
	check(machine.isStateActive(State.main_region_Active_inner_Counting), 'Counting again');
	check(iface.total === 3, 'total 3');

	// the choice: 3 + scale(4) = 11 >= limit, so Full with done : 11
	iface.raiseAdd(4);
	cycle();
	check(machine.isStateActive(State.main_region_Active_inner_Full), 'Full');
	check(iface.total === 11, 'total 11');
	check(iface.isRaisedDone() && iface.getDoneValue() === 11, 'done 11');

	// the history: pause, then resume into Full
	iface.raisePause();
	cycle();
	check(machine.isStateActive(State.main_region_Paused) && !machine.isStateActive(State.main_region_Active), 'Paused');
	iface.raiseResume();
	cycle();
	check(machine.isStateActive(State.main_region_Active_inner_Full), 'Full again');
	machine.exit();
	check(!machine.isActive() && !machine.isFinal(), 'exited');
	console.log('OK');
}, 300);
