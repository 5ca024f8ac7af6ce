package welvibex.rest.data;

import java.util.ArrayList;
import java.util.List;

public class ServicesType {

	private List<ServiceType> service = new ArrayList<ServiceType>();

	public List<ServiceType> getService() {
		return service;
	}
}
