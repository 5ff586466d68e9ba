package Sav.Processor;

/**
 * A string that is not a word of the Z language.
 */
public class NonRecognizableWordException extends RuntimeException {
  /**
   * Unchecked and without a message, so callers need not declare it.
   */
  public NonRecognizableWordException() {
	super();
  }
}
