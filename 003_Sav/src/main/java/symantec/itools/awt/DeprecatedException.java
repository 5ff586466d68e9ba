package symantec.itools.awt;

// Use this to signal an illegal method access.
// Note: This should never be thrown unless there is a bug in the stub
// methods or in the functionality code.

class DeprecatedException extends RuntimeException
{
	/**
	 * Runtime exception raised when a method that may not be used is called.
	 */
	DeprecatedException(String aMessage) 
	{
		super(aMessage);
	}
}
