/*
 * Entry point that starts the program with the gui property defaulting to true, exiting with ERROR
 * if initialization failed or with any other exit code that is not NO_ERROR.
 */
package welvibex.ui;

public class GBAuthw extends WelviBex {
	public GBAuthw( String[] args ) {
		super( args );
		defProps.put("gui", "true");
	}
	
	public static void main(String[] args) {
		GBAuthw auth = new GBAuthw(args);
		if (auth.initializeFailed())
			System.exit(ERROR);
		if (auth.getExitCode() != NO_ERROR)
			System.exit(auth.getExitCode());
	}
}
