package Sav.Processor;

/**
 * An int passed by reference: the value that PN.readAddress and PN.readSize read.
 */
class Int1 {
  /**
   * The callee changes this field in place, so the caller sees the new value.
   */
  int value;

  Int1(int value) {
	this.value = value;
  }
}
