// Stand-in for the Facebook SDK 3.x com.facebook.model.GraphUser (an interface there): the
// signed-in user's id, names and, as the "email" property, e-mail. Not the real SDK.
package com.facebook.model;

import java.util.HashMap;
import java.util.Map;

public class GraphUser {

	private final Map<String, Object> mProperties = new HashMap<>();

	public GraphUser(String id, String firstName, String lastName, String email) {
		mProperties.put("id", id);
		mProperties.put("first_name", firstName);
		mProperties.put("last_name", lastName);
		mProperties.put("email", email);
	}

	public String getId() {
		return (String) mProperties.get("id");
	}

	public String getFirstName() {
		return (String) mProperties.get("first_name");
	}

	public String getLastName() {
		return (String) mProperties.get("last_name");
	}

	public Object getProperty(String propertyName) {
		return mProperties.get(propertyName);
	}
}
