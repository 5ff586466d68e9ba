package Sav.Z;

import java.io.IOException;

/**
 * A base file that could not be deleted.
 */
public class UndeletedFileException extends IOException {
  /**
   * An IOException subtype with no message, caught with the other file failures.
   */
  public UndeletedFileException() {
	super();
  }
}
