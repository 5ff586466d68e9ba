/*
 * Runs vc1.fill1 on a separate thread, printing any exception, then requests garbage collection.
 */
package Sav.Navigator;

class ClassFilling extends Thread {
	VClass1 vc1;
	String sentence;

ClassFilling(VClass1 vc1) {
	this.vc1 = vc1;
}
public void run() {
	Runtime rt = Runtime.getRuntime();
	try {
	vc1.fill1();
	}
	catch(Exception e) {
	  e.printStackTrace();
	}
	rt.gc();
}
}
