package welvibex.rest.data;

public class RootType {

	private String username;
	private GbauthappletconfigType gbauthappletconfig;

	public String getUsername() {
		return username;
	}

	public GbauthappletconfigType getGbauthappletconfig() {
		return gbauthappletconfig;
	}
}
