// Stand-in for the IronSource mediation SDK (an ad service, not served here): a network with no ad to give.
package com.ironsource.mediationsdk.model;

public class Placement {
	private final String name;

	public Placement(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
