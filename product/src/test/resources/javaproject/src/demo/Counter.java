package demo;

public class Counter {

	public int count;

	public void increment() {
		count++;
	}

	public static int twice(int value) {
		// Overflows without an error: twice(Integer.MAX_VALUE) gives -2.
		return 2 * value;
	}
}
