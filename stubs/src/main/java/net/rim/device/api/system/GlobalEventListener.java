// Stand-in for the BlackBerry API's global event listener: only the member the games call.
// MicroEmulator sends no BlackBerry events, so nothing calls it here.
package net.rim.device.api.system;

public interface GlobalEventListener {
	void eventOccurred(long guid, int data0, int data1, Object object0, Object object1);
}
