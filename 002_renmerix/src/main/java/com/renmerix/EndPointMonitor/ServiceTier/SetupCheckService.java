/*
 * Runs first-time setup. It exposes runtime settings while setup mode is on, applies and tests
 * database settings, creates the schema, and finally completes setup and starts the runtime
 * services. setupDatabase and getRuntimeConfiguration only run while setup mode is on, and
 * checkSetup turns it off, so those two must come before checkSetup. Most state is held in
 * ApplicationConfiguration's static values, which these methods read and change alongside the
 * records written through ConfigurationDAO.
 */
package com.renmerix.EndPointMonitor.ServiceTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.ConfigurationValueType;
import com.renmerix.EndPointMonitor.CommonTier.Exceptions.InputValidationException;
import com.renmerix.EndPointMonitor.CommonTier.GenericFunctions;
import com.renmerix.EndPointMonitor.CommonTier.SecurityConfiguration;
import com.renmerix.EndPointMonitor.DomainTier.ConfigurationDAO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ConfigurationDTO;
import com.renmerix.EndPointMonitor.DomainTier.DatabaseConnection;
import com.renmerix.EndPointMonitor.DomainTier.UserDAO;

import jakarta.json.Json;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.security.KeyPair;
import java.util.Base64;
import java.util.Date;
import java.util.Objects;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Log4j2
@Service
public class SetupCheckService
{
	JsonBuilderFactory jsonFactory = Json.createBuilderFactory(null);

	@Autowired
	ApplicationConfiguration appConfig;

	@Autowired
	AuthenticationConfigurationService authConfigService;

	@Autowired
	CacheService cacheService;

	@Autowired
	CheckHostService checkHostService;

	@Autowired
	ConfigurationService configService;

	@Autowired
	ConfigurationDAO configDao;

	@Autowired
	DatabaseConnection db;

	@Autowired
	UpgradeService upgradeService;

	@Autowired
	UserDAO userDao;

	@Autowired
	UserManagementService userManagement;

	/**
	 * Creates whatever is missing and then brings up the runtime services. Each creation step
	 * checks for an existing value first, so a repeat call keeps the existing setup user and keys.
	 * It returns setupComplete together with the controller public key.
	 */
	public JsonObject checkSetup() throws Exception
	{
		// Create the 'setup' user if it doesn't exist
		if (Objects.isNull(this.userDao.getByLogin("setup")))
		{
			this.userManagement.createSetupUser();
		}

		// Generate controller public and private keys if none exist
		if (Objects.isNull(ApplicationConfiguration.getControllerPrivateKey()))
		{
			this.generateControllerKeys();
		}

		// Generate a random check secret key if none exists, stored masked with the global config key
		if (Objects.isNull(ApplicationConfiguration.getCheckSecretKey()) || Objects.isNull(ApplicationConfiguration.getCheckSecretKey()))
		{
			// The 32-character key is kept only in masked form, using globalConfigKey from the key
			// file, both in memory and in the database.
			String key = GenericFunctions.getRandomString(32);
			ConfigurationDTO config = ConfigurationDTO.builder()
				.name("checkSecretKey")
				.type(ConfigurationValueType.STRING)
				.secure(true)
				.stringValue(GenericFunctions.maskString(key, GenericFunctions.getKeyFromKeyFile(ApplicationConfiguration.getKeyFile(), "globalConfigKey")))
				.lastUpdateUserId(0)
				.lastUpdateTimestamp(new Date())
				.build();

			ApplicationConfiguration.setGlobalConfigValue(config);
			this.configDao.updateConfig(config);
		}

		// Disable setup mode
		ApplicationConfiguration.disableSetupMode();

		// Save the running configuration
		this.appConfig.saveRunningConfig();

		// Initialise the security configuration
		SecurityConfiguration.init();

		// Register this check host
		this.checkHostService.registerCheckHost();

		// Refresh the cached authentication services
		this.authConfigService.refreshCachedAuthenticationServices();

		// Init the caches
		this.cacheService.initCaches();

		// Initialisation complete
		ApplicationConfiguration.initialised = true;

		// Enable running checks
		ApplicationConfiguration.runChecks = true;

		// The public key is read back from ApplicationConfiguration, where generateControllerKeys
		// placed it on a first run.
		return this.jsonFactory.createObjectBuilder()
			.add("setupComplete", true)
			.add("controllerPublicKey", ApplicationConfiguration.getControllerPublicKey())
		.build();
	}

	/**
	 * Returns the database settings, pool sizes, session cookie name and both keys from the key
	 * file, nested under runtimeConfig. Values wrapped in Objects.toString become empty strings
	 * when null. It throws once setup mode is off.
	 */
	public JsonObject getRuntimeConfiguration() throws Exception
	{
		if (!ApplicationConfiguration.isSetupEnabled())
		{
			throw new Exception("Runtime configuration access not allowed outside setup mode.");
		}

		JsonObjectBuilder jsonConfig = this.jsonFactory.createObjectBuilder()
			.add("databaseHost", Objects.toString(ApplicationConfiguration.getDatabaseHost(), ""))
			.add("databasePort", ApplicationConfiguration.getDatabasePort())
			.add("databaseAdminUser", Objects.toString(ApplicationConfiguration.getDatabaseAdminUser(), ""))
			.add("databaseAdminPassword", Objects.toString(ApplicationConfiguration.getDatabaseAdminPassword(), ""))
			.add("databaseUser", Objects.toString(ApplicationConfiguration.getDatabaseUser(), ""))
			.add("databasePassword", ApplicationConfiguration.getDatabasePassword())
			.add("databaseName", Objects.toString(ApplicationConfiguration.getDatabaseName(), ""))
			.add("databaseMinimumPoolSize", ApplicationConfiguration.getMinimumDatabasePoolSize())
			.add("databaseMaximumPoolSize", ApplicationConfiguration.getMaximumDatabasePoolSize())
			.add("databaseIdleConnectionTimeout", ApplicationConfiguration.getDatabaseIdleConnectionTimeout())
			.add("databaseUpgradesEnabled", ApplicationConfiguration.allowDatabaseUpgrades)
			.add("sessionCookieName", ApplicationConfiguration.getSessionCookieName())
			.add("databaseKey", GenericFunctions.getKeyFromKeyFile(ApplicationConfiguration.getKeyFile(), "databaseKey"))
			.add("globalConfigKey", GenericFunctions.getKeyFromKeyFile(ApplicationConfiguration.getKeyFile(), "globalConfigKey"));

			return this.jsonFactory.createObjectBuilder()
				.add("runtimeConfig", jsonConfig)
			.build();
	}

	/**
	 * setDatabaseConfiguration changes the in-memory settings before the connection test. If
	 * isDatabaseAvailable fails, the method throws before saveRunningConfig, so those settings are
	 * not saved, although they stay in ApplicationConfiguration.
	 */
	public void updateDatabaseConfig(JsonObject jsonRequest) throws Exception
	{
		// Make sure the encryption keys are initialised
		ApplicationConfiguration.initialiseEncryptionKeys();

		ApplicationConfiguration.setDatabaseConfiguration(jsonRequest);

		DatabaseConnection.connect();

		if (!this.db.isDatabaseAvailable())
		{
			throw new InputValidationException("Unable to connect to database using the settings provided.");
		}

		this.appConfig.saveRunningConfig();
	}

	/**
	 * Creates the schema only when UpgradeService reports that it is not initialised, and reloads
	 * the application configuration either way. Outside setup mode it throws without touching the
	 * database.
	 */
	public JsonObject setupDatabase() throws Exception
	{
		if (ApplicationConfiguration.isSetupEnabled())
		{
			if (!this.upgradeService.isInitialised())
			{
				this.upgradeService.initialiseDatabase();
			}

			// Reload the application configuration
			this.configService.loadApplicationConfiguration();

			return this.jsonFactory.createObjectBuilder().add("setupComplete", true).build();
		}
		else
		{
			throw new Exception("Setup mode not enabled.");
		}
	}

	/**
	 * Generates an RSA key pair and stores both halves as Base64 text of their encoded form. The
	 * public key is stored unmasked and flagged not secure, and the private key is masked with
	 * globalConfigKey and flagged secure. Both database writes come before the in-memory updates,
	 * so if either write throws, neither value is set in memory.
	 */
	private void generateControllerKeys() throws Exception
	{
		KeyPair keyPair = GenericFunctions.generateRsaKeyPair();
		String encryptedPrivateKey = GenericFunctions.maskString(
			Base64.getEncoder().encodeToString(keyPair.getPrivate().getEncoded()),
			GenericFunctions.getKeyFromKeyFile(ApplicationConfiguration.getKeyFile(), "globalConfigKey")
		);

		ConfigurationDTO publicKey = ConfigurationDTO.builder()
			.name("controllerPublicKey")
			.type(ConfigurationValueType.STRING)
			.stringValue(Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()))
			.secure(false)
			.lastUpdateUserId(0)
			.build();

		ConfigurationDTO privateKey = ConfigurationDTO.builder()
			.name("controllerPrivateKey")
			.type(ConfigurationValueType.STRING)
			.stringValue(encryptedPrivateKey)
			.secure(true)
			.lastUpdateUserId(0)
			.build();

		this.configDao.updateConfig(publicKey);
		this.configDao.updateConfig(privateKey);

		ApplicationConfiguration.setGlobalConfigValue(publicKey);
		ApplicationConfiguration.setGlobalConfigValue(privateKey);
	}

}
