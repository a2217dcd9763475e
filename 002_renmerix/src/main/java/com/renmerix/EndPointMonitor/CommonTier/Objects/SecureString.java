package com.renmerix.EndPointMonitor.CommonTier.Objects;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.GenericFunctions;

import java.util.Objects;

/**
 * A secret setting (e.g. an LDAP bind password) held in plain text in memory, stored masked with the
 * globalConfigKey, and never shown: its JSON form and toString() give the console's placeholder.
 */
public class SecureString {

	/** The placeholder the console shows and sends back for a secret that it may not see. */
	public static final String PLACEHOLDER = "LookingForSomething?=)";

	private final String value;

	@JsonCreator
	public SecureString(String value) {
		this.value = value;
	}

	/** @return The plain text secret. */
	public String getValue() {
		return this.value;
	}

	/** @return The secret masked with the globalConfigKey of the key file, as stored in the database. */
	public String toEncryptedString() {
		return GenericFunctions.maskString(this.value, GenericFunctions.getKeyFromKeyFile(ApplicationConfiguration.getKeyFile(), "globalConfigKey"));
	}

	/**
	 * Equal to another SecureString with the same secret, or to a String holding the same text
	 * (so that the console's placeholder can be recognised).
	 */
	@Override
	public boolean equals(Object other) {
		if (other instanceof SecureString) {
			return Objects.equals(this.value, ((SecureString) other).value);
		}
		if (other instanceof String) {
			return Objects.equals(this.value, other);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(this.value);
	}

	@JsonValue
	@Override
	public String toString() {
		return PLACEHOLDER;
	}
}
