package Sav.Processor;

/**
 * A long passed by reference: the memory base that controlMemory and initMemory keep.
 */
public class Long1 {
  /**
   * Public and changed in place, so callers in other packages see the updated base.
   */
  public long value;

  public Long1(long value) {
	this.value = value;
  }
}
