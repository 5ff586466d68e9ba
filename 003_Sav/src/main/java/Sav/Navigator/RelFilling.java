package Sav.Navigator;

/**
 * Runs vr1.fill1 with the given sentence on its own thread, printing any exception, then requests
 * garbage collection.
 */
class RelFilling extends Thread {
	VRelation1 vr1;
	String sentence;

RelFilling(VRelation1 vr1, String sentence) {
	this.vr1 = vr1;
	this.sentence = sentence;
}
public void run() {
	Runtime rt = Runtime.getRuntime();
	try {
	vr1.fill1(sentence);
	}
	catch(Exception e) {
	  e.printStackTrace();
	}
	rt.gc();
}
}
