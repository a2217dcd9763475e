package com.renmerix.EndPointMonitor.CommonTier;

import com.renmerix.EndPointMonitor.CommonTier.Enumerators.ConfigurationValueType;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.HostType;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.SetupStatusItems;
import com.renmerix.EndPointMonitor.CommonTier.Objects.SecureString;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AuthenticationServiceDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ConfigurationDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.UserDTO;

import jakarta.json.JsonObject;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;

/**
 * Running configuration of the controller or agent.
 *
 * Local settings come from one Java properties file: its path is the system property "epm.config", else the
 * environment variable EPM_CONFIG, else ./endpointmonitor.properties (controller) or
 * ./endpointmonitor-agent.properties (agent). Secrets in it (database passwords) are masked with the key
 * "databaseKey" of the key file. Global settings (EPM_CONFIG table) are held in {@link #globalConfig}.
 */
@Log4j2
@Service
public class ApplicationConfiguration {

	//<editor-fold desc="Settings file keys">
	private static final String DATABASE_HOST = "database.host";
	private static final String DATABASE_PORT = "database.port";
	private static final String DATABASE_NAME = "database.name";
	private static final String DATABASE_USER = "database.user";
	private static final String DATABASE_PASSWORD = "database.password";
	private static final String DATABASE_ADMIN_USER = "database.adminUser";
	private static final String DATABASE_ADMIN_PASSWORD = "database.adminPassword";
	private static final String DATABASE_ALLOW_UPGRADES = "database.allowUpgrades";
	private static final String DATABASE_MINIMUM_POOL_SIZE = "database.minimumPoolSize";
	private static final String DATABASE_MAXIMUM_POOL_SIZE = "database.maximumPoolSize";
	private static final String DATABASE_IDLE_TIMEOUT = "database.idleConnectionTimeout";
	private static final String SETUP_MODE = "setupMode";
	private static final String KEY_FILE = "keyFile";
	private static final String HOSTNAME = "hostname";
	private static final String SESSION_COOKIE_NAME = "sessionCookieName";
	private static final String AUTO_REGISTRATION_KEY = "autoRegistrationKey";
	private static final String SCREENSHOT_DIRECTORY = "screenshotDirectory";
	private static final String APK_DIRECTORY = "apkDirectory";
	private static final String WEB_JOURNEY_SOURCE_DIRECTORY = "webJourneySourceDirectory";
	private static final String CHROME_WEBDRIVER_PATH = "chromeWebdriverPath";
	private static final String HEADLESS_CHECKS = "headlessChecks";
	private static final String CONTROLLER_URL = "controllerUrl";
	private static final String AUTO_REGISTER = "autoRegister";
	private static final String AGENT_HOST_TYPE = "agentHostType";
	private static final String GOOGLE_TOKEN_INFO_URL = "googleTokenInfoUrl";
	//</editor-fold>

	/** Keys of the key file that the controller makes when they are missing (each a random string). */
	private static final String[] CONTROLLER_KEY_NAMES = { "databaseKey", "globalConfigKey", "ldapKey", "proxyKey", "mfaKey", "smtpKey" };

	//<editor-fold desc="Running state">
	public static CheckHostDTO thisHost = CheckHostDTO.builder().build();
	public static HostType hostType = HostType.CONTROLLER;
	public static boolean isAgent = false;
	public static volatile boolean runChecks = false;
	public static volatile boolean initialised = false;
	public static boolean allowDatabaseUpgrades = false;
	public static final Map<String, String> setupStatuses = Collections.synchronizedMap(new LinkedHashMap<>());
	/** The EPM_CONFIG values. Starts with every known setting and its default; ConfigurationService reloads each by name. */
	public static volatile List<ConfigurationDTO> globalConfig = defaultGlobalConfig();
	/** The user (id 0) recorded as the last updater of changes made in setup mode. */
	public static final UserDTO applicationUser = new UserDTO(0, "Application", "application", true);
	/** Allowance (ms) for the check runner's own pause when looking for gaps between check results. */
	public static final long checkRunnerPauseTime = 5000L;

	public static final SimpleDateFormat jsonTimestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final SimpleDateFormat jsonTimestampArgumentFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final SimpleDateFormat jsonTimeFormat = new SimpleDateFormat("HH:mm");
	public static final SimpleDateFormat jsonTimeArgumentFormat = new SimpleDateFormat("HH:mm");
	public static final DateTimeFormatter jsonTimeFormatNew = DateTimeFormatter.ofPattern("HH:mm");
	public static final SimpleDateFormat jsonDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	public static final SimpleDateFormat jsonDateArgumentFormat = new SimpleDateFormat("yyyy-MM-dd");

	private static final Properties settings = new Properties();
	private static Path settingsFile;
	private static volatile boolean setupEnabled = true;
	private static volatile boolean shutdownStarted = false;

	private static boolean googleOAuthEnabled = false;
	private static String googleOAuthClientId;
	private static Integer googleOAuthProxyHostId;
	private static AuthenticationServiceDTO googleAuthenticationService;
	private static List<AuthenticationServiceDTO> keycloakAuthenticationServices = new ArrayList<>(0);
	//</editor-fold>

	//<editor-fold desc="Local settings file">

	/**
	 * Reads the local settings file. With no database settings (or setupMode=true) the controller starts in setup
	 * mode. The controller's key file is made (or completed) here.
	 */
	public void populateLocalConfiguration() {
		try {
			isAgent = !HostType.CONTROLLER.equals(hostType);
			settingsFile = Path.of(firstSet(System.getProperty("epm.config"), System.getenv("EPM_CONFIG"),
					isAgent ? "./endpointmonitor-agent.properties" : "./endpointmonitor.properties"));

			synchronized (settings) {
				settings.clear();
				if (Files.isRegularFile(settingsFile)) {
					try (Reader reader = Files.newBufferedReader(settingsFile, StandardCharsets.UTF_8)) {
						settings.load(reader);
					}
					log.info("Local settings read from {}.", settingsFile.toAbsolutePath());
				} else {
					log.warn("Local settings file {} not found, using defaults.", settingsFile.toAbsolutePath());
				}
			}

			allowDatabaseUpgrades = Boolean.parseBoolean(setting(DATABASE_ALLOW_UPGRADES, "false"));
			setupEnabled = !isAgent && (Objects.isNull(setting(SETUP_MODE, null))
					? isBlank(getDatabaseHost()) || isBlank(getDatabaseName()) || isBlank(getDatabaseUser())
					: Boolean.parseBoolean(setting(SETUP_MODE, null)));

			if (isAgent) {
				hostType = HostType.valueOf(setting(AGENT_HOST_TYPE, hostType.name()).trim().toUpperCase());
				thisHost.setHostType(hostType);
			} else {
				initialiseEncryptionKeys();
			}

			for (String directory : new String[] { getScreenshotDirectory(), getApkDirectory(), getWebJourneySourceDirectory() }) {
				new File(directory).mkdirs();
			}

			setupStatuses.put(SetupStatusItems.LOCAL_CONFIGURATION.friendlyName(), "OK");
		} catch (IOException e) {
			setupStatuses.put(SetupStatusItems.LOCAL_CONFIGURATION.friendlyName(), e.getMessage());
			throw new UncheckedIOException("Unable to read the local settings file " + settingsFile + ": " + e.getMessage(), e);
		} catch (RuntimeException e) {
			setupStatuses.put(SetupStatusItems.LOCAL_CONFIGURATION.friendlyName(), e.getMessage());
			throw e;
		}
	}

	/**
	 * @return False (after logging what is missing) if the agent's settings are incomplete.
	 */
	public boolean checkAgentConfig() {
		List<String> problems = new ArrayList<>();

		if (isBlank(getControllerUrl())) {
			problems.add(CONTROLLER_URL + " is not set");
		}
		if (autoRegister() && isBlank(autoRegistrationKey())) {
			problems.add(AUTO_REGISTER + " is true but " + AUTO_REGISTRATION_KEY + " is not set");
		}
		if (Objects.isNull(GenericFunctions.getKeyFromKeyFile(getKeyFile(), "controllerPublicKey"))) {
			problems.add("key controllerPublicKey is missing from key file " + getKeyFile());
		}
		if (!autoRegister() && Objects.isNull(GenericFunctions.getKeyFromKeyFile(getKeyFile(), "agentPrivateKey"))) {
			problems.add("key agentPrivateKey is missing from key file " + getKeyFile());
		}

		problems.forEach(problem -> log.error("Agent settings in {} are incomplete: {}.", settingsFile, problem));
		return problems.isEmpty();
	}

	/**
	 * Writes the running local settings back to the settings file.
	 */
	public void saveRunningConfig() throws IOException {
		synchronized (settings) {
			settings.setProperty(SETUP_MODE, Boolean.toString(setupEnabled));
			settings.setProperty(DATABASE_ALLOW_UPGRADES, Boolean.toString(allowDatabaseUpgrades));

			Path parent = settingsFile.toAbsolutePath().getParent();
			if (Objects.nonNull(parent)) {
				Files.createDirectories(parent);
			}
			try (Writer writer = Files.newBufferedWriter(settingsFile, StandardCharsets.UTF_8)) {
				settings.store(writer, "EndPointMonitor local settings");
			}
		}
		log.info("Running configuration saved to {}.", settingsFile.toAbsolutePath());
	}

	/**
	 * Takes the database settings sent by the setup page. Passwords arrive in plain text (or as the placeholder,
	 * which keeps the current one) and are stored masked with the databaseKey.
	 */
	public static void setDatabaseConfiguration(JsonObject jsonRequest) {
		String databaseKey = GenericFunctions.getKeyFromKeyFile(getKeyFile(), "databaseKey");

		synchronized (settings) {
			copyJsonSetting(jsonRequest, "databaseHost", DATABASE_HOST);
			copyJsonSetting(jsonRequest, "databasePort", DATABASE_PORT);
			copyJsonSetting(jsonRequest, "databaseName", DATABASE_NAME);
			copyJsonSetting(jsonRequest, "databaseUser", DATABASE_USER);
			copyJsonSetting(jsonRequest, "databaseAdminUser", DATABASE_ADMIN_USER);
			copyJsonSetting(jsonRequest, "databaseMinimumPoolSize", DATABASE_MINIMUM_POOL_SIZE);
			copyJsonSetting(jsonRequest, "databaseMaximumPoolSize", DATABASE_MAXIMUM_POOL_SIZE);
			copyJsonSetting(jsonRequest, "databaseIdleConnectionTimeout", DATABASE_IDLE_TIMEOUT);

			for (String[] password : new String[][] { { "databasePassword", DATABASE_PASSWORD }, { "databaseAdminPassword", DATABASE_ADMIN_PASSWORD } }) {
				String value = jsonText(jsonRequest, password[0]);
				if (Objects.nonNull(value) && !value.equals(SecureString.PLACEHOLDER)) {
					settings.setProperty(password[1], GenericFunctions.maskString(value, databaseKey));
				}
			}
		}

		for (String name : new String[] { "allowDatabaseUpgrades", "databaseUpgradesEnabled" }) {
			if (jsonRequest.containsKey(name) && !jsonRequest.isNull(name)) {
				allowDatabaseUpgrades = jsonRequest.getBoolean(name);
			}
		}
	}

	private static void copyJsonSetting(JsonObject jsonRequest, String jsonName, String settingName) {
		String value = jsonText(jsonRequest, jsonName);
		if (Objects.nonNull(value)) {
			settings.setProperty(settingName, value.trim());
		}
	}

	private static String jsonText(JsonObject jsonRequest, String name) {
		if (!jsonRequest.containsKey(name) || jsonRequest.isNull(name)) {
			return null;
		}
		JsonValue value = jsonRequest.get(name);
		return (value instanceof JsonString) ? ((JsonString) value).getString() : value.toString();
	}

	private static String setting(String name, String defaultValue) {
		String value = settings.getProperty(name);
		return (Objects.isNull(value) || value.isBlank()) ? defaultValue : value.trim();
	}

	private static int intSetting(String name, int defaultValue) {
		String value = setting(name, null);
		return Objects.isNull(value) ? defaultValue : Integer.parseInt(value);
	}

	private static String firstSet(String... values) {
		for (String value : values) {
			if (!isBlank(value)) return value.trim();
		}
		return null;
	}

	private static boolean isBlank(String value) {
		return Objects.isNull(value) || value.isBlank();
	}
	//</editor-fold>

	//<editor-fold desc="Setup mode, registration and shutdown">
	public static boolean isSetupEnabled() {
		return setupEnabled;
	}

	public static void disableSetupMode() {
		setupEnabled = false;
	}

	/** @return True if the agent registers itself with the controller (settings: autoRegister). */
	public static boolean autoRegister() {
		return Boolean.parseBoolean(setting(AUTO_REGISTER, "false"));
	}

	/** @return The shared auto-registration key (settings: autoRegistrationKey), sent by the agent as AUTO_REGISTER_KEY. */
	public static String autoRegistrationKey() {
		return setting(AUTO_REGISTRATION_KEY, null);
	}

	public static void setShutdownStarted() {
		shutdownStarted = true;
	}

	/** Host name from the settings file (settings: hostname), read by GenericFunctions.getHostName(). */
	static String getConfiguredHostname() {
		return setting(HOSTNAME, null);
	}
	//</editor-fold>

	//<editor-fold desc="Keys">

	/**
	 * Makes sure the controller's key file holds every symmetric key that the controller uses, adding a random
	 * key for each one that is missing. Existing keys are never changed.
	 */
	public static void initialiseEncryptionKeys() {
		Path keyFile = Path.of(getKeyFile());
		Properties keys = new Properties();

		try {
			if (Files.isRegularFile(keyFile)) {
				try (Reader reader = Files.newBufferedReader(keyFile, StandardCharsets.UTF_8)) {
					keys.load(reader);
				}
			}

			boolean changed = false;
			for (String keyName : CONTROLLER_KEY_NAMES) {
				if (isBlank(keys.getProperty(keyName))) {
					keys.setProperty(keyName, GenericFunctions.getRandomString(32));
					changed = true;
				}
			}

			if (changed) {
				Path parent = keyFile.toAbsolutePath().getParent();
				if (Objects.nonNull(parent)) {
					Files.createDirectories(parent);
				}
				try (Writer writer = Files.newBufferedWriter(keyFile, StandardCharsets.UTF_8)) {
					keys.store(writer, "EndPointMonitor keys - keep secret, losing them makes masked values unreadable");
				}
				try {
					Files.setPosixFilePermissions(keyFile, PosixFilePermissions.fromString("rw-------"));
				} catch (UnsupportedOperationException | IOException e) {
					log.debug("Key file permissions not set: {}", e.getMessage());
				}
				log.info("Encryption keys written to key file {}.", keyFile.toAbsolutePath());
			}
		} catch (IOException e) {
			throw new UncheckedIOException("Unable to initialise key file " + keyFile + ": " + e.getMessage(), e);
		}
	}

	/** @return Path of the key file (settings: keyFile). */
	public static String getKeyFile() {
		return setting(KEY_FILE, isAgent ? "./endpointmonitor-agent.keys" : "./endpointmonitor.keys");
	}

	/** @return The controller's public key (Base64 X.509), global setting controllerPublicKey. */
	public static String getControllerPublicKey() {
		Object value = getGlobalConfigValue("controllerPublicKey");
		return Objects.isNull(value) ? null : value.toString();
	}

	/** @return The controller's private key (Base64 PKCS#8), global setting controllerPrivateKey unmasked with globalConfigKey. */
	public static String getControllerPrivateKey() {
		return getSecureGlobalConfigValue("controllerPrivateKey");
	}

	/** @return The key that masks passwords typed into web and Android journeys, global setting checkSecretKey unmasked with globalConfigKey. */
	public static String getCheckSecretKey() {
		return getSecureGlobalConfigValue("checkSecretKey");
	}
	//</editor-fold>

	//<editor-fold desc="Database settings">
	public static String getDatabaseHost() {
		return setting(DATABASE_HOST, null);
	}

	public static String getDatabasePort() {
		return setting(DATABASE_PORT, "3306");
	}

	public static String getDatabaseName() {
		return setting(DATABASE_NAME, null);
	}

	public static String getDatabaseUser() {
		return setting(DATABASE_USER, null);
	}

	/** @return The database password, masked with the databaseKey ("" when there is none). */
	public static String getDatabasePassword() {
		return settings.getProperty(DATABASE_PASSWORD, "").trim();
	}

	public static String getDatabaseAdminUser() {
		return setting(DATABASE_ADMIN_USER, null);
	}

	/** @return The database admin password, masked with the databaseKey, or null. */
	public static String getDatabaseAdminPassword() {
		return setting(DATABASE_ADMIN_PASSWORD, null);
	}

	public static int getMinimumDatabasePoolSize() {
		return intSetting(DATABASE_MINIMUM_POOL_SIZE, 2);
	}

	public static int getMaximumDatabasePoolSize() {
		return intSetting(DATABASE_MAXIMUM_POOL_SIZE, 10);
	}

	/** @return Idle connection timeout in milliseconds. */
	public static long getDatabaseIdleConnectionTimeout() {
		String value = setting(DATABASE_IDLE_TIMEOUT, null);
		return Objects.isNull(value) ? 600000L : Long.parseLong(value);
	}
	//</editor-fold>

	//<editor-fold desc="Controller, agent and check settings">
	public static String getControllerUrl() {
		String url = setting(CONTROLLER_URL, null);
		return Objects.isNull(url) ? null : url.replaceAll("/+$", "");
	}

	public static String chromeWebdriverPath() {
		return setting(CHROME_WEBDRIVER_PATH, "/usr/bin/chromedriver");
	}

	public static boolean useHeadlessChecks() {
		return Boolean.parseBoolean(setting(HEADLESS_CHECKS, "true"));
	}

	public static String getScreenshotDirectory() {
		return setting(SCREENSHOT_DIRECTORY, "./files/screenshots");
	}

	public static String getApkDirectory() {
		return setting(APK_DIRECTORY, "./files/apk");
	}

	/** @return The directory for saved page sources, always ending with a separator (callers append the file name). */
	public static String getWebJourneySourceDirectory() {
		String directory = setting(WEB_JOURNEY_SOURCE_DIRECTORY, "./files/source");
		return (directory.endsWith("/") || directory.endsWith(File.separator)) ? directory : directory + File.separator;
	}
	//</editor-fold>

	//<editor-fold desc="Console settings">
	public static int getDefaultPageSize() {
		return 25;
	}

	public static String getSessionCookieName() {
		return setting(SESSION_COOKIE_NAME, "EPMSESSIONID");
	}

	/** @return Seconds without interaction after which a console session ends (global setting sessionTimeout). */
	public static int getSessionTimeout() {
		return getIntegerGlobalConfigValue("sessionTimeout", 1800);
	}

	/** @return Session cookie max age: -1, a browser session cookie (the server enforces the session timeout). */
	public static int getCookieMaxAge() {
		return -1;
	}

	/** @return Google's ID token check (settings file key googleTokenInfoUrl), to which the token is appended. */
	public static String getGoogleTokenInfoUrl() {
		return setting(GOOGLE_TOKEN_INFO_URL, "https://oauth2.googleapis.com/tokeninfo?id_token=");
	}

	/** @return Issuer name shown in authenticator apps for the MFA key (global setting mfaKeyName). */
	public static String getMFAKeyName() {
		return getStringGlobalConfigValue("mfaKeyName", "EndPointMonitor");
	}

	/** @return Comma separated host names that console requests may come from (global setting allowedAccessUrls). */
	public static String getAllowedAccessUrls() {
		return getStringGlobalConfigValue("allowedAccessUrls", "localhost,127.0.0.1," + GenericFunctions.getHostName());
	}

	public static boolean showStackTraces() {
		return getBooleanGlobalConfigValue("showStackTraces", false);
	}
	//</editor-fold>

	//<editor-fold desc="Housekeeping settings">
	public static boolean runAuditLogHousekeeping() {
		return getBooleanGlobalConfigValue("runAuditLogHousekeeping", true);
	}

	public static int getAuditLogRetentionDays() {
		return getIntegerGlobalConfigValue("auditLogRetentionDays", 365);
	}

	public static int getAutoRegisteredHostsHousekeepingHours() {
		return getIntegerGlobalConfigValue("autoRegisteredHostsHousekeepingHours", 24);
	}
	//</editor-fold>

	//<editor-fold desc="Email settings">
	public static String getSmtpHost() {
		return getStringGlobalConfigValue("smtpHost", "localhost");
	}

	public static Integer getSmtpPort() {
		return getIntegerGlobalConfigValue("smtpPort", 25);
	}

	public static String getSmtpUser() {
		return getStringGlobalConfigValue("smtpUser", null);
	}

	/** @return The SMTP password as stored (masked). */
	public static String getSmtpPassword() {
		return getStringGlobalConfigValue("smtpPassword", null);
	}

	public static Boolean getSmtpTlsEnabled() {
		return getBooleanGlobalConfigValue("smtpTlsEnabled", false);
	}

	public static String getSendEmailFromAddress() {
		return getStringGlobalConfigValue("sendEmailFromAddress", "endpointmonitor@localhost");
	}

	public static String getSendEmailFromName() {
		return getStringGlobalConfigValue("sendEmailFromName", "EndPointMonitor");
	}
	//</editor-fold>

	//<editor-fold desc="Authentication services">
	public static void setGoogleOAuthEnabled(boolean enabled) {
		googleOAuthEnabled = enabled;
	}

	public static void setGoogleOAuthClientId(String clientId) {
		googleOAuthClientId = clientId;
	}

	public static void setGoogleOAuthProxyHostId(Integer proxyHostId) {
		googleOAuthProxyHostId = proxyHostId;
	}

	public static void setGoogleAuthenticationService(AuthenticationServiceDTO authService) {
		googleAuthenticationService = authService;
	}

	public static void setKeycloakAuthenticationServices(List<AuthenticationServiceDTO> authServices) {
		keycloakAuthenticationServices = Objects.isNull(authServices) ? new ArrayList<>(0) : authServices;
	}
	//</editor-fold>

	//<editor-fold desc="Global configuration">

	/**
	 * Replaces (by name) or adds a global configuration value.
	 */
	public static synchronized void setGlobalConfigValue(ConfigurationDTO config) {
		List<ConfigurationDTO> newConfig = new ArrayList<>(globalConfig.size() + 1);
		boolean replaced = false;
		for (ConfigurationDTO existing : globalConfig) {
			if (existing.getName().equals(config.getName())) {
				newConfig.add(config);
				replaced = true;
			} else {
				newConfig.add(existing);
			}
		}
		if (!replaced) {
			newConfig.add(config);
		}
		globalConfig = newConfig;
	}

	private static Object getGlobalConfigValue(String name) {
		List<ConfigurationDTO> config = globalConfig;
		if (Objects.isNull(config)) {
			return null;
		}
		for (ConfigurationDTO value : config) {
			if (name.equals(value.getName())) {
				return value.getValue();
			}
		}
		return null;
	}

	private static String getSecureGlobalConfigValue(String name) {
		Object value = getGlobalConfigValue(name);
		if (Objects.isNull(value) || value.toString().isEmpty()) {
			return null;
		}
		return GenericFunctions.unmaskString(value.toString(), GenericFunctions.getKeyFromKeyFile(getKeyFile(), "globalConfigKey"));
	}

	private static String getStringGlobalConfigValue(String name, String defaultValue) {
		Object value = getGlobalConfigValue(name);
		return (Objects.isNull(value) || value.toString().isBlank()) ? defaultValue : value.toString();
	}

	private static int getIntegerGlobalConfigValue(String name, int defaultValue) {
		Object value = getGlobalConfigValue(name);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		return (Objects.isNull(value) || value.toString().isBlank()) ? defaultValue : Integer.parseInt(value.toString().trim());
	}

	private static boolean getBooleanGlobalConfigValue(String name, boolean defaultValue) {
		Object value = getGlobalConfigValue(name);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		return (Objects.isNull(value) || value.toString().isBlank()) ? defaultValue : Boolean.parseBoolean(value.toString().trim());
	}

	/**
	 * Every global setting that the code reads, with its default. ConfigurationService.loadApplicationConfiguration()
	 * replaces each one by the EPM_CONFIG row of the same name where there is one.
	 */
	private static List<ConfigurationDTO> defaultGlobalConfig() {
		List<ConfigurationDTO> config = new ArrayList<>();
		config.add(defaultConfig("controllerPublicKey", ConfigurationValueType.STRING, false, null));
		config.add(defaultConfig("controllerPrivateKey", ConfigurationValueType.STRING, true, null));
		config.add(defaultConfig("checkSecretKey", ConfigurationValueType.STRING, true, null));
		config.add(defaultConfig("sessionTimeout", ConfigurationValueType.INTEGER, false, 1800));
		config.add(defaultConfig("allowedAccessUrls", ConfigurationValueType.STRING, false, null));
		config.add(defaultConfig("showStackTraces", ConfigurationValueType.BOOLEAN, false, false));
		config.add(defaultConfig("mfaKeyName", ConfigurationValueType.STRING, false, "EndPointMonitor"));
		config.add(defaultConfig("runAuditLogHousekeeping", ConfigurationValueType.BOOLEAN, false, true));
		config.add(defaultConfig("auditLogRetentionDays", ConfigurationValueType.INTEGER, false, 365));
		config.add(defaultConfig("autoRegisteredHostsHousekeepingHours", ConfigurationValueType.INTEGER, false, 24));
		config.add(defaultConfig("smtpHost", ConfigurationValueType.STRING, false, "localhost"));
		config.add(defaultConfig("smtpPort", ConfigurationValueType.INTEGER, false, 25));
		config.add(defaultConfig("smtpUser", ConfigurationValueType.STRING, false, null));
		config.add(defaultConfig("smtpPassword", ConfigurationValueType.STRING, true, null));
		config.add(defaultConfig("smtpTlsEnabled", ConfigurationValueType.BOOLEAN, false, false));
		config.add(defaultConfig("sendEmailFromAddress", ConfigurationValueType.STRING, false, "endpointmonitor@localhost"));
		config.add(defaultConfig("sendEmailFromName", ConfigurationValueType.STRING, false, "EndPointMonitor"));
		return config;
	}

	private static ConfigurationDTO defaultConfig(String name, ConfigurationValueType type, boolean secure, Object value) {
		ConfigurationDTO config = ConfigurationDTO.builder()
				.name(name)
				.type(type)
				.secure(secure)
				.lastUpdateUserId(0)
				.build();
		config.setValue(value);
		return config;
	}
	//</editor-fold>
}
