package Sav.Processor;

/**
 * A number out of the range #0 ... #1073741823.
 */
public class NonRecognizableNumberException extends RuntimeException {
  /**
   * Unchecked, so parsing methods need not declare it. The message is s.
   */
  public NonRecognizableNumberException(String s) {
	super(s);
  }
}
