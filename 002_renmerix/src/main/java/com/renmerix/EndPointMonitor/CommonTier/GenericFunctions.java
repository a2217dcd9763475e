package com.renmerix.EndPointMonitor.CommonTier;

import jakarta.json.Json;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Date;
import java.util.HexFormat;
import java.util.Objects;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import lombok.extern.log4j.Log4j2;

/**
 * Helper functions shared by the controller and the agent.
 */
@Log4j2
public class GenericFunctions {

	/** Version of this build. UpgradeService compares it (by equality) with the version stored in EPM_DATABASE. */
	private static final String APPLICATION_VERSION = "0.4.2.3";

	private static final String RANDOM_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final String MASK_CIPHER = "AES/GCM/NoPadding";
	private static final int MASK_IV_LENGTH = 12;
	private static final int MASK_TAG_BITS = 128;

	private static final SecureRandom random = new SecureRandom();

	/**
	 * Reads a named key from a key file (Java properties: one "name=value" line per key).
	 * A system property with the key's upper snake case name (agentPrivateKey -> AGENT_PRIVATE_KEY) takes
	 * precedence: the agent's auto-registration stores its generated private key that way.
	 * @param keyFile Path of the key file.
	 * @param keyName Name of the key (databaseKey, globalConfigKey, agentPrivateKey, controllerPublicKey, ...).
	 * @return The key, or null if it is not set.
	 */
	public static String getKeyFromKeyFile(String keyFile, String keyName) {
		String override = System.getProperty(keyName.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toUpperCase());
		if (Objects.nonNull(override) && !override.isBlank()) {
			return override.trim();
		}

		if (Objects.isNull(keyFile) || !new File(keyFile).isFile()) {
			log.warn("Key file {} not found when looking up key {}.", keyFile, keyName);
			return null;
		}

		Properties keys = new Properties();
		try (Reader reader = Files.newBufferedReader(new File(keyFile).toPath(), StandardCharsets.UTF_8)) {
			keys.load(reader);
		} catch (IOException e) {
			throw new UncheckedIOException("Unable to read key file " + keyFile, e);
		}

		String key = keys.getProperty(keyName);
		return (Objects.isNull(key) || key.isBlank()) ? null : key.trim();
	}

	/**
	 * Encrypts a string with AES-256/GCM under a key derived (SHA-256) from the given key string.
	 * Output: Base64 (no line breaks) of a random 12 byte IV followed by the cipher text. Exact inverse of
	 * {@link #unmaskString(String, String)}. Null and empty strings are returned unchanged.
	 */
	public static String maskString(String value, String key) {
		if (Objects.isNull(value) || value.isEmpty()) {
			return value;
		}

		try {
			byte[] iv = new byte[MASK_IV_LENGTH];
			random.nextBytes(iv);
			Cipher cipher = Cipher.getInstance(MASK_CIPHER);
			cipher.init(Cipher.ENCRYPT_MODE, deriveMaskKey(key), new GCMParameterSpec(MASK_TAG_BITS, iv));
			byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));

			return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array());
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Unable to mask value: " + e.getMessage(), e);
		}
	}

	/**
	 * Decrypts a string made by {@link #maskString(String, String)} with the same key string.
	 * Null and empty strings are returned unchanged.
	 */
	public static String unmaskString(String maskedValue, String key) {
		if (Objects.isNull(maskedValue) || maskedValue.isEmpty()) {
			return maskedValue;
		}

		try {
			byte[] masked = Base64.getDecoder().decode(maskedValue.trim());
			if (masked.length <= MASK_IV_LENGTH) {
				throw new IllegalStateException("Unable to unmask value: the value is not a masked string.");
			}
			Cipher cipher = Cipher.getInstance(MASK_CIPHER);
			cipher.init(Cipher.DECRYPT_MODE, deriveMaskKey(key), new GCMParameterSpec(MASK_TAG_BITS, masked, 0, MASK_IV_LENGTH));
			byte[] plain = cipher.doFinal(masked, MASK_IV_LENGTH, masked.length - MASK_IV_LENGTH);

			return new String(plain, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new IllegalStateException("Unable to unmask value (wrong key or not a masked string): " + e.getMessage(), e);
		}
	}

	private static SecretKeySpec deriveMaskKey(String key) throws NoSuchAlgorithmException {
		if (Objects.isNull(key) || key.isEmpty()) {
			throw new IllegalStateException("No key given to mask or unmask a value. Check the key file.");
		}
		return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
	}

	/**
	 * @return The host name set in the local settings file, else the name of the local host.
	 */
	public static String getHostName() {
		String configuredHostname = ApplicationConfiguration.getConfiguredHostname();
		if (Objects.nonNull(configuredHostname) && !configuredHostname.isBlank()) {
			return configuredHostname.trim();
		}

		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			log.warn("Unable to resolve the local host name, using localhost: {}", e.getMessage());
			return "localhost";
		}
	}

	/**
	 * @return Lower case hex SHA-256 hash of the UTF-8 bytes of the given string (64 characters).
	 */
	public static String getHashedPassword(String password) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getApplicationVersionNumber() {
		return APPLICATION_VERSION;
	}

	/**
	 * @return A random string of letters and digits from a secure random source.
	 */
	public static String getRandomString(int length) {
		StringBuilder randomString = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			randomString.append(RANDOM_CHARACTERS.charAt(random.nextInt(RANDOM_CHARACTERS.length())));
		}
		return randomString.toString();
	}

	/**
	 * @return The stack trace of the exception, lines joined with HTML line breaks for the console.
	 */
	public static String getStackTraceString(Throwable e) {
		StringWriter stackTrace = new StringWriter();
		e.printStackTrace(new PrintWriter(stackTrace));
		return stackTrace.toString().trim().replaceAll("\\r?\\n", "<br />");
	}

	/**
	 * @return JSON error response for the console: {"error": "message"}.
	 */
	public static String generateJsonErrorResponse(String message) {
		return Json.createObjectBuilder().add("error", Objects.isNull(message) ? "" : message).build().toString();
	}

	/**
	 * @return Lower case hex SHA-256 hash of the file's content, or null if the file does not exist.
	 */
	public static String getFileHash(File file) {
		if (!file.isFile()) {
			return null;
		}

		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file.toPath())));
		} catch (IOException e) {
			throw new UncheckedIOException("Unable to read file " + file.getPath(), e);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getFileHash(String path) {
		return getFileHash(new File(path));
	}

	/**
	 * Reads a UTF-8 stream into a string, keeping its line breaks.
	 */
	public static String inputStreamToString(InputStream stream) {
		return inputStreamToString(stream, "\n");
	}

	/**
	 * Reads a UTF-8 stream into a string, joining its lines with the given separator (line breaks removed
	 * when the separator is "").
	 */
	public static String inputStreamToString(InputStream stream, String lineSeparator) {
		StringBuilder content = new StringBuilder();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
			String line;
			boolean first = true;
			while (Objects.nonNull(line = reader.readLine())) {
				if (!first) {
					content.append(lineSeparator);
				}
				content.append(line);
				first = false;
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return content.toString();
	}

	/**
	 * Substring that never fails: the range is clipped to the string. Null stays null.
	 */
	public static String trimString(String value, int start, int end) {
		if (Objects.isNull(value)) {
			return null;
		}
		int from = Math.max(0, Math.min(start, value.length()));
		int to = Math.max(from, Math.min(end, value.length()));
		return value.substring(from, to);
	}

	/**
	 * @return True if the two times are no more than periodMillis apart (or either is unknown).
	 */
	public static boolean isTimeWithinPeriod(Date firstTime, Date secondTime, long periodMillis) {
		if (Objects.isNull(firstTime) || Objects.isNull(secondTime)) {
			return true;
		}
		return Math.abs(firstTime.getTime() - secondTime.getTime()) <= periodMillis;
	}

	/**
	 * @return A new 2048 bit RSA key pair (public key X.509 encoded, private key PKCS#8 encoded).
	 */
	public static KeyPair generateRsaKeyPair() {
		try {
			KeyPairGenerator keyGenerator = KeyPairGenerator.getInstance("RSA");
			keyGenerator.initialize(2048);
			return keyGenerator.generateKeyPair();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
