package welvibex.ui;

public class GBAuthw extends WelviBex {
	public GBAuthw( String[] args ) {
		super( args );
		defProps.put("gui", "true");
	}
	
	public static void main(String[] args) {
		GBAuthw auth = new GBAuthw(args);
		auth.initialize();
		if (auth.getExitCode() != 0)
			System.exit(auth.getExitCode());
	}
}
