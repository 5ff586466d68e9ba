package Sav.Z;

/**
 * The interrupt switch of a DBConnection, turned off from other threads.
 */
public class Commutator {
  /**
   * volatile, so a switch set from another thread is seen by the thread that checks it.
   */
  volatile boolean off;

  public Commutator() {
  }

  public boolean isOff() {
	return off;
  }

  public void setOff(boolean off) {
	this.off = off;
  }
}
