/*
 * Brings the application's database schema and reference data up to the running version, and
 * builds a fresh schema from a bundled setup script. runUpgrade reads the stored version through
 * UpgradeDAO and compares it with GenericFunctions.getApplicationVersionNumber(). It then uses
 * switch fall-through to collect the SQL for every release step from the stored version onward,
 * runs the list with upgradeDao.runQueries and then calls upgradeDao.setPreviousVersion. The
 * outcome, either "OK" or the exception message, goes into the shared
 * ApplicationConfiguration.setupStatuses map under the database upgrade item. isInitialised treats
 * a stored version as proof that setup has run, and initialiseDatabase and resetTestDatabase both
 * send databaseSetupQueries output through the same two DAO calls.
 */
package com.renmerix.EndPointMonitor.ServiceTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.SetupStatusItems;
import com.renmerix.EndPointMonitor.CommonTier.GenericFunctions;
import com.renmerix.EndPointMonitor.DomainTier.UpgradeDAO;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring-managed singleton with no fields of its own besides the DAO, so concurrent callers share
 * only the static ApplicationConfiguration state and whatever the DAO holds.
 */
@Log4j2
@Service
public class UpgradeService {

	/**
	 * Injected by Spring; every read of the stored version and every statement executed by this
	 * class goes through this DAO.
	 */
	@Autowired
	UpgradeDAO upgradeDao;

	/**
	 * Builds one ordered list of SQL statements and hands it to the DAO in a single runQueries
	 * call, so no statement runs until the whole list is assembled. Any exception from
	 * configuration checks, the DAO or version lookup is recorded in setupStatuses before being
	 * rethrown.
	 */
	public void runUpgrade() throws Exception {
		try {
			// When upgrades are disabled the method returns at once, before any credential check
			// or DAO call, and leaves the DATABASE_UPGRADE status entry unchanged.
			if (!ApplicationConfiguration.allowDatabaseUpgrades) {
				return;
			}

			// The null checks come before isEmpty() in each pair because || short-circuits, so a
			// null user or password is caught here instead of raising a NullPointerException on
			// isEmpty(). A blank string such as " " is not empty and passes.
			if (Objects.isNull(ApplicationConfiguration.getDatabaseAdminUser()) ||
					Objects.isNull(ApplicationConfiguration.getDatabaseAdminPassword()) ||
					ApplicationConfiguration.getDatabaseAdminUser().isEmpty() ||
					ApplicationConfiguration.getDatabaseAdminPassword().isEmpty()) {
				// Thrown inside the try, so the catch below stores this message as the
				// DATABASE_UPGRADE status before it reaches the caller.
				throw new Exception("Unable to run database upgrade: Database Admin username or password is not set, but database upgrades are enabled. Please review database connection configuration.");
			}

			// A null result means no version has been stored; isInitialised uses the same test to
			// report an uninitialised database.
			String previousVersion = upgradeDao.getPreviousVersion();
			String currentVersion = GenericFunctions.getApplicationVersionNumber();
			List<String> queries = new ArrayList<>();

			// With no stored version the previous version is set to the current one, so the
			// equality test below always succeeds and the method returns without running any
			// queries.
			if (Objects.isNull(previousVersion)) {
				previousVersion = GenericFunctions.getApplicationVersionNumber();
			}

			// Returning here, like the disabled-upgrades return above, skips the "OK" status
			// update at the end of the try block.
			if (previousVersion.equals(currentVersion)) {
				log.info("Previous version is same as current version. No upgrade to run.");
				return; // No upgrade to run
			}

			// Each version's changes fall through to the later ones, so all pending updates are applied in order
			switch (previousVersion) {
				case "0.4.0.4":
					// Agent check hosts & public key authentication
					queries.add("ALTER TABLE EPM_CHECKHOSTS ADD COLUMN type SMALLINT NOT NULL DEFAULT 1");
					queries.add("ALTER TABLE EPM_CHECKHOSTS ALTER COLUMN type DROP DEFAULT");
					queries.add("ALTER TABLE EPM_CHECKHOSTS ADD COLUMN publicKey VARCHAR(2048)");
					queries.add("ALTER TABLE EPM_CHECKHOSTS ADD COLUMN agentSendFiles BOOLEAN NOT NULL DEFAULT false");
					// DEFAULT now() gives existing rows the time of the upgrade as their
					// timestamp, because the column cannot be left null.
					queries.add("ALTER TABLE EPM_CHECKHOSTS ADD COLUMN lastCheckInTimestamp DATETIME NOT NULL DEFAULT now()");
					queries.add("INSERT INTO EPM_CONTROLLERS (ControllerPath) VALUES ('/config/generateAgentKeyPair')");
					queries.add("INSERT INTO EPM_CONTROLLERPERMISSIONS VALUES ((SELECT ControllerId FROM EPM_CONTROLLERS WHERE ControllerPath = '/config/generateAgentKeyPair'), (SELECT PermissionId FROM EPM_PERMISSIONS WHERE PermissionName = 'manageCheckHosts'))");
					// The old index is dropped first so that an index with the same name can be
					// recreated as unique over hostname and type. After that, one hostname may
					// appear once for each type.
					queries.add("ALTER TABLE EPM_CHECKHOSTS DROP INDEX EPM_CHECKHOSTS_I01");
					queries.add("CREATE UNIQUE INDEX EPM_CHECKHOSTS_I01 ON EPM_CHECKHOSTS(checkHostname, type)");
					// update existing web journey checks - rename web journey page "check URL" attribute to "start URL"
					queries.add("UPDATE EPM_CHECKATTRIBUTES INNER JOIN EPM_CHECKS ON EPM_CHECKATTRIBUTES.checkId = EPM_CHECKS.checkId SET EPM_CHECKATTRIBUTES.attributeName = 'startUrl' WHERE EPM_CHECKATTRIBUTES.attributeName = 'checkUrl' AND EPM_CHECKS.checkTypeId = 8");
					// Existing checks get the upgrade time as their last scheduled time, because
					// the column is NOT NULL.
					queries.add("ALTER TABLE EPM_CHECKS ADD COLUMN lastScheduledTime DATETIME NOT NULL DEFAULT now()");

				case "0.4.0.5":
					// Web Journey Common Steps
					queries.add("CREATE TABLE EPM_WEBJOURNEYPAGECHECKS (id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY," +
							"webJourneyStepId INTEGER," +
							"commonWebJourneyStepId BIGINT," +
							"description VARCHAR(255) NOT NULL," +
							"type VARCHAR(32) NOT NULL," +
							"searchText VARCHAR(255)," +
							"xpath VARCHAR(255)," +
							"elementType VARCHAR(128)," +
							"state VARCHAR(64)," +
							"attributeName VARCHAR(255)," +
							"attributeValue VARCHAR(255)," +
							"content VARCHAR(255)," +
							"url VARCHAR(255)," +
							"urlComparator VARCHAR(32)," +
							"warningOnly BOOLEAN NOT NULL DEFAULT false)");
					// Both foreign keys are added after the table is created in the previous
					// statement. Each row can point at either a web journey step or a common step,
					// and both columns are nullable.
					queries.add("ALTER TABLE EPM_WEBJOURNEYPAGECHECKS ADD FOREIGN KEY EPM_WEBJOURNEYPAGECHECKS_FK01(webJourneyStepId) REFERENCES EPM_WEBJOURNEYSTEPS(webJourneyStepId)");
					queries.add("ALTER TABLE EPM_WEBJOURNEYPAGECHECKS ADD FOREIGN KEY EPM_WEBJOURNEYPAGECHECKS_FK02(commonWebJourneyStepId) REFERENCES EPM_WEBJOURNEYCOMMONSTEPS(id)");

				case "0.4.0.7":
					// Check failure reason message; certificate checks
					queries.add("ALTER TABLE EPM_CHECKS ADD COLUMN lastFailureMessage TEXT");
					queries.add("CREATE INDEX EPM_CHECKRESULTS_I01 ON EPM_CHECKRESULTS(checkTimestamp)");
					queries.add("ALTER TABLE EPM_CHECKS ADD CONSTRAINT EPM_CHECKS_FK04 FOREIGN KEY (appGroupId) REFERENCES EPM_APPGROUPS(id)");
					queries.add("ALTER TABLE EPM_CHECKRESULTS ADD COLUMN daysRemaining INTEGER");

				case "0.4.0.8":
					// Dashboard and check group refactoring
					queries.add("RENAME TABLE EPM_APPCLUSTERS TO EPM_DASHBOARDGROUPS");
					queries.add("RENAME TABLE EPM_APPGROUPS TO EPM_CHECKGROUPS");
					queries.add("ALTER TABLE EPM_CHECKGROUPS RENAME COLUMN appClusterId TO dashboardGroupId");
					queries.add("ALTER TABLE EPM_MAINTENANCEPERIODCLUSTERS RENAME COLUMN appClusterId TO dashboardGroupId");
					queries.add("ALTER TABLE EPM_NOTIFICATIONS RENAME COLUMN allAppClusters TO allDashboardGroups");
					queries.add("ALTER TABLE EPM_NOTIFICATIONS RENAME COLUMN allAppGroups TO allCheckGroups");
					queries.add("ALTER TABLE EPM_NOTIFICATIONCLUSTERS RENAME COLUMN appClusterId TO dashboardGroupId");
					queries.add("ALTER TABLE EPM_CHECKS RENAME COLUMN appGroupId TO checkGroupId");
					queries.add("ALTER TABLE EPM_MAINTENANCEPERIODGROUPS RENAME COLUMN appGroupId TO checkGroupId");
					queries.add("ALTER TABLE EPM_NOTIFICATIONGROUPS RENAME COLUMN appGroupId TO checkGroupId");
					// Permissions and controller paths are updated in place, so existing rows in
					// EPM_CONTROLLERPERMISSIONS stay linked to the same ids.
					queries.add("UPDATE EPM_PERMISSIONS SET name = 'manageDashboardGroups', description = 'User can manage Dashboard Groups.' WHERE name = 'manageAppClusters'"); // replace existing AppClusters permission
					queries.add("UPDATE EPM_CONTROLLERS SET path = '/config/dashboardGroups/searchAll' WHERE path = '/config/getAllAppClusters.json'"); // update API controller paths
					queries.add("UPDATE EPM_CONTROLLERS SET path = '/config/dashboardGroups/getById' WHERE path = '/config/getAppClusterById.json'");
					queries.add("UPDATE EPM_CONTROLLERS SET path = '/config/dashboardGroups/create' WHERE path = '/config/createAppCluster'");
					queries.add("UPDATE EPM_CONTROLLERS SET path = '/config/dashboardGroups/update' WHERE path = '/config/updateAppCluster'");
					queries.add("UPDATE EPM_CONTROLLERS SET path = '/config/dashboardGroups/remove' WHERE path = '/config/removeAppCluster'");
					queries.add("UPDATE EPM_CONTROLLERS SET path = '/config/dashboardGroups/search' WHERE path = '/config/searchAppClusters'");
					queries.add("UPDATE EPM_CONTROLLERS SET path = '/config/checkGroups/getById' WHERE path = '/config/getAppGroupById.json'");
					queries.add("UPDATE EPM_CONTROLLERS SET path = '/config/checkGroups/searchAll' WHERE path = '/config/allAppGroups.json'");
					queries.add("UPDATE EPM_CONTROLLERS SET path = '/config/checkGroups/create' WHERE path = '/config/createAppGroup'");
					queries.add("UPDATE EPM_CONTROLLERS SET path = '/config/checkGroups/update' WHERE path = '/config/updateAppGroup'");
					queries.add("UPDATE EPM_CONTROLLERS SET path = '/config/checkGroups/remove' WHERE path = '/config/removeAppGroup'");
					queries.add("UPDATE EPM_CONTROLLERS SET path = '/config/checkGroups/search' WHERE path = '/config/searchAppGroups'");
					queries.add("UPDATE EPM_CONTROLLERS SET path = '/config/setCheckGroupChecksEnabledState' WHERE path = '/config/setAppGroupChecksEnabledState'");
					queries.add("UPDATE EPM_CONTROLLERS SET path = '/data/dashboard/dashboardGroupCheckStatuses' WHERE path = '/data/dashboard/appClusterCheckStatuses.json'");
					queries.add("UPDATE EPM_CONTROLLERS SET path = '/data/dashboard/dashboardGroupStatuses' WHERE path = '/data/dashboard/appClusterStatuses.json'");
					queries.add("UPDATE EPM_CONTROLLERS SET path = '/config/setCheckGroupMaintenanceOverride' WHERE path = '/config/setAppGroupMaintenanceOverride'");
					queries.add("UPDATE EPM_CONTROLLERS SET path = '/data/dashboard/getCheckGroupResultHistoryById' WHERE path = '/data/dashboard/getAppGroupResultHistoryById.json'");
					// Permission rows are deleted before the controller rows they refer to. The
					// subquery locates the controller by its path, so it must run while that row
					// still exists.
					queries.add("DELETE FROM EPM_CONTROLLERPERMISSIONS WHERE controllerId = (SELECT id FROM EPM_CONTROLLERS WHERE path = '/config/appClusterEmailAddresses.json')"); // remove old permissions and controllers
					queries.add("DELETE FROM EPM_CONTROLLERPERMISSIONS WHERE controllerId = (SELECT id FROM EPM_CONTROLLERS WHERE path = '/config/updateAppClusterEmailAddresses')");
					queries.add("DELETE FROM EPM_CONTROLLERS WHERE path = '/config/appClusterEmailAddresses.json'");
					queries.add("DELETE FROM EPM_CONTROLLERS WHERE path = '/config/updateAppClusterEmailAddresses'");
					// INSERT IGNORE means a controller path that already exists is skipped without
					// an error, so this block does not fail on paths that are already present.
					queries.add("INSERT IGNORE INTO EPM_CONTROLLERS (path) VALUES ('/data/dashboard/dashboardGroupCheckStatuses')");
					queries.add("INSERT IGNORE INTO EPM_CONTROLLERS (path) VALUES ('/data/dashboard/dashboardGroupStatuses')");
					queries.add("INSERT IGNORE INTO EPM_CONTROLLERS (path) VALUES ('/data/dashboard/dashboardGroup/checks')");
					queries.add("INSERT IGNORE INTO EPM_CONTROLLERPERMISSIONS VALUES ((SELECT id FROM EPM_CONTROLLERS WHERE path = '/data/dashboard/dashboardGroupCheckStatuses'), (SELECT id FROM EPM_PERMISSIONS WHERE name = 'viewCheckResults')), ((SELECT id FROM EPM_CONTROLLERS WHERE path = '/data/dashboard/dashboardGroupCheckStatuses'), (SELECT id FROM EPM_PERMISSIONS WHERE name = 'viewCheckResults'))"); // add new API controller paths
					queries.add("INSERT IGNORE INTO EPM_CONTROLLERS (path) VALUES ('/config/checks/webJourney/convertToCommon')");
					queries.add("INSERT IGNORE INTO EPM_CONTROLLERPERMISSIONS VALUES ((SELECT id FROM EPM_CONTROLLERS WHERE path = '/config/checks/webJourney/convertToCommon'), (SELECT id FROM EPM_PERMISSIONS WHERE name = 'manageChecks'))");
					queries.add("INSERT IGNORE INTO EPM_CONTROLLERPERMISSIONS VALUES ((SELECT id FROM EPM_CONTROLLERS WHERE path = '/data/dashboard/dashboardGroupStatuses'), (SELECT id FROM EPM_PERMISSIONS WHERE name = 'viewCheckResults'))");
					queries.add("INSERT IGNORE INTO EPM_CONTROLLERPERMISSIONS VALUES ((SELECT id FROM EPM_CONTROLLERS WHERE path = '/data/dashboard/dashboardGroup/checks'), (SELECT id FROM EPM_PERMISSIONS WHERE name = 'viewCheckResults'))");

				case "0.4.1.0":
					queries.add("ALTER TABLE EPM_WEBPAGEINTERACTIONS ADD COLUMN javascript TEXT");

				case "0.4.1.1":
					// Android app checks
					queries.add("CREATE TABLE IF NOT EXISTS EPM_ANDROIDJOURNEYSTEPS (" +
							"id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY, " +
							"name VARCHAR(255), " +
							"checkId BIGINT NOT NULL, " +
							"stepNo INTEGER NOT NULL, " +
							"waitTime INTEGER, " +
							"archived BOOLEAN DEFAULT false, " +
							"commonAndroidJourneyStepId BIGINT)");
					queries.add("CREATE TABLE IF NOT EXISTS EPM_ANDROIDJOURNEYCOMMONSTEPS (" +
							"id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY, " +
							"name VARCHAR(255) NOT NULL, " +
							"description TEXT, " +
							"waitTime INTEGER NOT NULL, " +
							"archived BOOLEAN DEFAULT false)");
					queries.add("CREATE TABLE IF NOT EXISTS EPM_ANDROIDJOURNEYSTEPCHECKS ( " +
							"id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY, " +
							"androidJourneyStepId BIGINT, " +
							"commonAndroidJourneyStepId BIGINT, " +
							"description VARCHAR(255) NOT NULL, " +
							"type VARCHAR(32) NOT NULL, " +
							"expectedObjectId BIGINT, " +
							"warningOnly BOOLEAN NOT NULL DEFAULT false)");
					queries.add("CREATE TABLE IF NOT EXISTS EPM_ANDROIDSTEPINTERACTIONS ( " +
							"id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY, " +
							"description VARCHAR(255) NOT NULL, " +
							"androidJourneyStepId BIGINT, " +
							"commonAndroidJourneyStepId BIGINT, " +
							"sequence INTEGER NOT NULL, " +
							"alwaysRequired BOOLEAN NOT NULL, " +
							"action VARCHAR(32) NOT NULL, " +
							"expectedObjectId BIGINT, " +
							"inputText VARCHAR(255), " +
							"inputPassword VARCHAR(255), " +
							"waitTime BIGINT, " +
							"screenRotation VARCHAR(32)," +
							"swipeStartLocation VARCHAR(32), " +
							"swipeDirection VARCHAR(16), " +
							"swipeLength INTEGER)");
					queries.add("CREATE TABLE IF NOT EXISTS EPM_ANDROIDJOURNEYSTEPRESULTS ( " +
							"id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY, " +
							"checkResultId BIGINT NOT NULL, " +
							"androidJourneyStepId BIGINT NOT NULL, " +
							"checkTimestamp DATETIME NOT NULL, " +
							"status SMALLINT NOT NULL, " +
							"failureReason TEXT, " +
							"maintenanceMode BOOLEAN NOT NULL DEFAULT false)");
					queries.add("CREATE TABLE IF NOT EXISTS EPM_ANDROIDJOURNEYSTEPRESULTFILES ( " +
							"id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY, " +
							"checkResultId BIGINT NOT NULL, " +
							"androidJourneyStepResultId BIGINT NOT NULL, " +
							"fileType VARCHAR(16) NOT NULL, " +
							"filePath VARCHAR(255) NOT NULL, " +
							"fileName VARCHAR(127) NOT NULL)");
					// The expected-object columns are added before the Android step-check and
					// interaction tables get foreign keys to EPM_EXPECTEDOBJECTS later in this
					// block.
					queries.add("ALTER TABLE EPM_EXPECTEDOBJECTS ADD COLUMN componentId VARCHAR(255)");
					queries.add("ALTER TABLE EPM_EXPECTEDOBJECTS ADD COLUMN componentType VARCHAR(255)");
					queries.add("ALTER TABLE EPM_CHECKSCHEDULES ADD COLUMN androidJourneyCheck BOOLEAN NOT NULL DEFAULT false");
					// After the rename, the constraints still carry their old
					// EPM_WEBJOURNEYSTEPRESULTS names, so they are dropped and re-added under
					// EPM_CHECKSTEPRESULTS names.
					queries.add("RENAME TABLE EPM_WEBJOURNEYSTEPRESULTS TO EPM_CHECKSTEPRESULTS");
					queries.add("ALTER TABLE EPM_CHECKSTEPRESULTS DROP FOREIGN KEY EPM_WEBJOURNEYSTEPRESULTS_FK01");
					queries.add("ALTER TABLE EPM_CHECKSTEPRESULTS DROP FOREIGN KEY EPM_WEBJOURNEYSTEPRESULTS_FK02");
					queries.add("ALTER TABLE EPM_CHECKSTEPRESULTS ADD CONSTRAINT EPM_CHECKSTEPRESULTS_FK01 FOREIGN KEY (checkResultId) REFERENCES EPM_CHECKRESULTS(id)");
					queries.add("ALTER TABLE EPM_CHECKSTEPRESULTS ADD CONSTRAINT EPM_CHECKSTEPRESULTS_FK02 FOREIGN KEY (webJourneyStepId) REFERENCES EPM_WEBJOURNEYSTEPS(id)");
					queries.add("ALTER TABLE EPM_CHECKSTEPRESULTS ADD COLUMN androidJourneyStepId BIGINT");
					queries.add("ALTER TABLE EPM_CHECKSTEPRESULTS ADD CONSTRAINT EPM_CHECKSTEPRESULTS_FK03 FOREIGN KEY (androidJourneyStepId) REFERENCES EPM_ANDROIDJOURNEYSTEPS(id)");
					// MODIFY without NOT NULL leaves webJourneyStepId as a nullable BIGINT, so
					// result rows for Android steps can leave it empty and fill
					// androidJourneyStepId instead.
					queries.add("ALTER TABLE EPM_CHECKSTEPRESULTS MODIFY COLUMN webJourneyStepId BIGINT");
					queries.add("RENAME TABLE EPM_WEBJOURNEYSTEPRESULTFILES TO EPM_CHECKSTEPRESULTFILES");
					// The column is renamed before the foreign keys are recreated, because the new
					// EPM_CHECKSTEPRESULTFILES_FK02 refers to checkStepResultId by its new name.
					queries.add("ALTER TABLE EPM_CHECKSTEPRESULTFILES RENAME COLUMN webJourneyStepResultId TO checkStepResultId");
					queries.add("ALTER TABLE EPM_CHECKSTEPRESULTFILES DROP FOREIGN KEY EPM_WEBJOURNEYSTEPRESULTFILES_FK01");
					queries.add("ALTER TABLE EPM_CHECKSTEPRESULTFILES DROP FOREIGN KEY EPM_WEBJOURNEYSTEPRESULTFILES_FK02");
					queries.add("ALTER TABLE EPM_CHECKSTEPRESULTFILES ADD CONSTRAINT EPM_CHECKSTEPRESULTFILES_FK01 FOREIGN KEY (checkResultId) REFERENCES EPM_CHECKRESULTS(id)");
					queries.add("ALTER TABLE EPM_CHECKSTEPRESULTFILES ADD CONSTRAINT EPM_CHECKSTEPRESULTFILES_FK02 FOREIGN KEY (checkStepResultId) REFERENCES EPM_CHECKSTEPRESULTS(id)");
					queries.add("ALTER TABLE EPM_CHECKFAILUREMESSAGES RENAME COLUMN webJourneyStepResultId TO checkStepResultId");
					queries.add("ALTER TABLE EPM_WEBJOURNEYCONSOLELOGS RENAME COLUMN webJourneyStepResultId TO checkStepResultId");
					// The Android foreign keys are added only after all the Android tables above
					// exist, so every referenced table is already in place when its constraint is
					// created.
					queries.add("ALTER TABLE EPM_ANDROIDJOURNEYSTEPS ADD CONSTRAINT EPM_ANDROIDJOURNEYSTEPS_FK01 FOREIGN KEY (checkId) REFERENCES EPM_CHECKS(id)");
					queries.add("ALTER TABLE EPM_ANDROIDJOURNEYSTEPS ADD CONSTRAINT EPM_ANDROIDJOURNEYSTEPS_FK02 FOREIGN KEY (commonAndroidJourneyStepId) REFERENCES EPM_ANDROIDJOURNEYCOMMONSTEPS(id)");
					queries.add("ALTER TABLE EPM_ANDROIDJOURNEYSTEPCHECKS ADD CONSTRAINT EPM_ANDROIDJOURNEYSTEPCHECKS_FK01 FOREIGN KEY (androidJourneyStepId) REFERENCES EPM_ANDROIDJOURNEYSTEPS(id)");
					queries.add("ALTER TABLE EPM_ANDROIDJOURNEYSTEPCHECKS ADD CONSTRAINT EPM_ANDROIDJOURNEYSTEPCHECKS_FK02 FOREIGN KEY (commonAndroidJourneyStepId) REFERENCES EPM_ANDROIDJOURNEYCOMMONSTEPS(id)");
					queries.add("ALTER TABLE EPM_ANDROIDJOURNEYSTEPCHECKS ADD CONSTRAINT EPM_ANDROIDJOURNEYSTEPCHECKS_FK03 FOREIGN KEY (expectedObjectId) REFERENCES EPM_EXPECTEDOBJECTS(id)");
					queries.add("ALTER TABLE EPM_ANDROIDSTEPINTERACTIONS ADD CONSTRAINT EPM_ANDROIDSTEPINTERACTIONS_FK01 FOREIGN KEY (androidJourneyStepId) REFERENCES EPM_ANDROIDJOURNEYSTEPS(id)");
					queries.add("ALTER TABLE EPM_ANDROIDSTEPINTERACTIONS ADD CONSTRAINT EPM_ANDROIDSTEPINTERACTIONS_FK02 FOREIGN KEY (commonAndroidJourneyStepId) REFERENCES EPM_ANDROIDJOURNEYCOMMONSTEPS(id)");
					queries.add("ALTER TABLE EPM_ANDROIDSTEPINTERACTIONS ADD CONSTRAINT EPM_ANDROIDSTEPINTERACTIONS_FK03 FOREIGN KEY (expectedObjectId) REFERENCES EPM_EXPECTEDOBJECTS(id)");
					queries.add("ALTER TABLE EPM_ANDROIDJOURNEYSTEPRESULTS ADD CONSTRAINT EPM_ANDROIDJOURNEYSTEPRESULTS_FK01 FOREIGN KEY (checkResultId) REFERENCES EPM_CHECKRESULTS(id)");
					queries.add("ALTER TABLE EPM_ANDROIDJOURNEYSTEPRESULTS ADD CONSTRAINT EPM_ANDROIDJOURNEYSTEPRESULTS_FK02 FOREIGN KEY (androidJourneyStepId) REFERENCES EPM_ANDROIDJOURNEYSTEPS(id)");
					queries.add("ALTER TABLE EPM_ANDROIDJOURNEYSTEPRESULTFILES ADD CONSTRAINT EPM_ANDROIDJOURNEYSTEPRESULTFILES_FK01 FOREIGN KEY (checkResultId) REFERENCES EPM_CHECKRESULTS(id)");
					queries.add("ALTER TABLE EPM_ANDROIDJOURNEYSTEPRESULTFILES ADD CONSTRAINT EPM_ANDROIDJOURNEYSTEPRESULTFILES_FK02 FOREIGN KEY (androidJourneyStepResultId) REFERENCES EPM_ANDROIDJOURNEYSTEPRESULTS(id)");
					// A single multi-row insert adds all seven controller paths. The permission
					// insert that follows finds each one by path, so it must run after this
					// statement.
					queries.add("INSERT INTO EPM_CONTROLLERS (path) VALUES ('/config/getCommonAndroidJourneySteps'), ('/config/getCommonAndroidJourneyStep'), ('/config/createCommonAndroidJourneyStep'), ('/config/updateCommonAndroidJourneyStep'), ('/config/removeCommonAndroidJourneyStep'), ('/config/searchCommonAndroidJourneySteps'), ('/config/checks/androidJourney/convertToCommon')");
					queries.add("INSERT INTO EPM_CONTROLLERPERMISSIONS VALUES ((SELECT id FROM EPM_CONTROLLERS WHERE path = '/config/getCommonAndroidJourneySteps'), (SELECT id FROM EPM_PERMISSIONS WHERE name = 'manageChecks')), ((SELECT id FROM EPM_CONTROLLERS WHERE path = '/config/getCommonAndroidJourneyStep'), (SELECT id FROM EPM_PERMISSIONS WHERE name = 'manageChecks')), ((SELECT id FROM EPM_CONTROLLERS WHERE path = '/config/createCommonAndroidJourneyStep'), (SELECT id FROM EPM_PERMISSIONS WHERE name = 'manageChecks')), ((SELECT id FROM EPM_CONTROLLERS WHERE path = '/config/updateCommonAndroidJourneyStep'), (SELECT id FROM EPM_PERMISSIONS WHERE name = 'manageChecks')), ((SELECT id FROM EPM_CONTROLLERS WHERE path = '/config/removeCommonAndroidJourneyStep'), (SELECT id FROM EPM_PERMISSIONS WHERE name = 'manageChecks')), ((SELECT id FROM EPM_CONTROLLERS WHERE path = '/config/searchCommonAndroidJourneySteps'), (SELECT id FROM EPM_PERMISSIONS WHERE name = 'manageChecks')), ((SELECT id FROM EPM_CONTROLLERS WHERE path = '/config/checks/androidJourney/convertToCommon'), (SELECT id FROM EPM_PERMISSIONS WHERE name = 'manageChecks'))");

				case "0.4.2.0":
					queries.add("ALTER TABLE EPM_ANDROIDSTEPINTERACTIONS ADD COLUMN spinnerOptionIndex INTEGER");
					queries.add("ALTER TABLE EPM_ANDROIDSTEPINTERACTIONS ADD COLUMN spinnerOptionText VARCHAR(256)");

				case "0.4.2.1":
				case "0.4.2.2":
					// User account security maintenance.
					queries.add("ALTER TABLE EPM_AUTHENTICATIONSERVICECONFIG RENAME COLUMN stringValue TO value");
					queries.add("UPDATE EPM_AUTHENTICATIONSERVICECONFIG SET value = integerValue WHERE integerValue IS NOT NULL");
					queries.add("UPDATE EPM_AUTHENTICATIONSERVICECONFIG SET value = doubleValue WHERE doubleValue IS NOT NULL");
					// Booleans are stored as the text 'true' or 'false'. Rows whose booleanValue
					// is null keep what the earlier copies put into value.
					queries.add("UPDATE EPM_AUTHENTICATIONSERVICECONFIG SET value = CASE WHEN booleanValue = true THEN 'true' ELSE 'false' END WHERE booleanValue IS NOT NULL");
					queries.add("UPDATE EPM_AUTHENTICATIONSERVICECONFIG SET value = timestampValue WHERE timestampValue IS NOT NULL");
					queries.add("ALTER TABLE EPM_AUTHENTICATIONSERVICECONFIG DROP COLUMN type");
					queries.add("ALTER TABLE EPM_AUTHENTICATIONSERVICECONFIG DROP COLUMN integerValue");
					queries.add("ALTER TABLE EPM_AUTHENTICATIONSERVICECONFIG DROP COLUMN doubleValue");
					queries.add("ALTER TABLE EPM_AUTHENTICATIONSERVICECONFIG DROP COLUMN booleanValue");
					queries.add("ALTER TABLE EPM_AUTHENTICATIONSERVICECONFIG DROP COLUMN timestampValue");
					queries.add("ALTER TABLE EPM_AUTHENTICATIONSERVICECONFIG DROP COLUMN secure");
					// Every controller removal in this block deletes its permission rows first, by
					// controller id, and then the controller row itself.
					queries.add("DELETE FROM EPM_CONTROLLERPERMISSIONS WHERE controllerId IN (SELECT id FROM EPM_CONTROLLERS WHERE path = '/userManagement/allUsers.json')");
					queries.add("DELETE FROM EPM_CONTROLLERS WHERE path = '/userManagement/allUsers.json'");
					queries.add("ALTER TABLE EPM_USERSETTINGS RENAME COLUMN stringValue TO value");
					queries.add("UPDATE EPM_USERSETTINGS SET value = integerValue WHERE integerValue IS NOT NULL");
					queries.add("UPDATE EPM_USERSETTINGS SET value = doubleValue WHERE doubleValue IS NOT NULL");
					queries.add("UPDATE EPM_USERSETTINGS SET value = timestampValue WHERE timestampValue IS NOT NULL");
					queries.add("UPDATE EPM_USERSETTINGS SET value = CASE WHEN booleanValue = true THEN 'true' ELSE 'false' END WHERE booleanValue IS NOT NULL");
					queries.add("ALTER TABLE EPM_USERSETTINGS DROP COLUMN integerValue");
					queries.add("ALTER TABLE EPM_USERSETTINGS DROP COLUMN doubleValue");
					queries.add("ALTER TABLE EPM_USERSETTINGS DROP COLUMN booleanValue");
					queries.add("ALTER TABLE EPM_USERSETTINGS DROP COLUMN timestampValue");
					queries.add("ALTER TABLE EPM_USERSETTINGS DROP COLUMN type");
					queries.add("DELETE FROM EPM_CONTROLLERPERMISSIONS WHERE controllerId IN (SELECT id FROM EPM_CONTROLLERS WHERE path = '/userManagement/updateSettings')");
					queries.add("DELETE FROM EPM_CONTROLLERS WHERE path = '/userManagement/updateSettings'");
					queries.add("DELETE FROM EPM_CONTROLLERPERMISSIONS WHERE controllerId IN (SELECT id FROM EPM_CONTROLLERS WHERE path = '/userManagement/getAllUserGroups.json')");
					queries.add("DELETE FROM EPM_CONTROLLERS WHERE path = '/userManagement/getAllUserGroups.json'");
					queries.add("DELETE FROM EPM_CONTROLLERPERMISSIONS WHERE controllerId IN (SELECT id FROM EPM_CONTROLLERS WHERE path = '/userManagement/updateOwnPassword')");
					queries.add("DELETE FROM EPM_CONTROLLERS WHERE path = '/userManagement/updateOwnPassword'");
					queries.add("DELETE FROM EPM_CONTROLLERPERMISSIONS WHERE controllerId IN (SELECT id FROM EPM_CONTROLLERS WHERE path = '/userManagement/generateNewMFAKey')");
					queries.add("DELETE FROM EPM_CONTROLLERS WHERE path = '/userManagement/generateNewMFAKey'");
					queries.add("DELETE FROM EPM_CONTROLLERPERMISSIONS WHERE controllerId IN (SELECT id FROM EPM_CONTROLLERS WHERE path = '/userManagement/registerMFAKey')");
					queries.add("DELETE FROM EPM_CONTROLLERS WHERE path = '/userManagement/registerMFAKey'");
					// The column is changed to VARCHAR first, so the old integer codes become the
					// strings '1', '2' and '3' that the three updates below match and replace with
					// names.
					queries.add("ALTER TABLE EPM_AUTHENTICATIONSERVICES MODIFY COLUMN type VARCHAR(64) NOT NULL"); // Modify type from integer code to String value
					queries.add("UPDATE EPM_AUTHENTICATIONSERVICES SET type = 'LDAP' WHERE type = '1'");
					queries.add("UPDATE EPM_AUTHENTICATIONSERVICES SET type = 'LOCAL' WHERE type = '2'");
					queries.add("UPDATE EPM_AUTHENTICATIONSERVICES SET type = 'GOOGLE_OAUTH' WHERE type = '3'");
					queries.add("ALTER TABLE EPM_USERS ADD COLUMN salt VARCHAR(256)");
					queries.add("DELETE FROM EPM_CONTROLLERPERMISSIONS WHERE controllerId IN (SELECT id FROM EPM_CONTROLLERS WHERE path = '/config/allAuthenticationServices.json')");
					queries.add("DELETE FROM EPM_CONTROLLERS WHERE path = '/config/allAuthenticationServices.json'");
					// The permissions are attached using the old '/config/searchCheckHosts' path.
					// The path is renamed later in this block, so this insert has to come before
					// that rename.
					queries.add("INSERT INTO EPM_CONTROLLERPERMISSIONS VALUES ((SELECT id FROM EPM_CONTROLLERS WHERE path = '/config/searchCheckHosts'), (SELECT id FROM EPM_PERMISSIONS WHERE name = 'manageDashboardGroups')), ((SELECT id FROM EPM_CONTROLLERS WHERE path = '/config/searchCheckHosts'), (SELECT id FROM EPM_PERMISSIONS WHERE name = 'manageCheckHosts'))");
					queries.add("DELETE FROM EPM_CONTROLLERPERMISSIONS WHERE controllerId IN (SELECT id FROM EPM_CONTROLLERS WHERE path = '/config/allCheckHosts.json')");
					queries.add("DELETE FROM EPM_CONTROLLERS WHERE path = '/config/allCheckHosts.json'");
					queries.add("UPDATE EPM_CONTROLLERS SET path = '/config/auth/search' WHERE path = '/config/searchAuthenticationServices'");
					queries.add("UPDATE EPM_CONTROLLERS SET path = '/config/auth/create' WHERE path = '/config/createAuthenticationService'");
					queries.add("UPDATE EPM_CONTROLLERS SET path = '/config/auth/update' WHERE path = '/config/updateAuthenticationService'");
					queries.add("UPDATE EPM_CONTROLLERS SET path = '/config/auth/remove' WHERE path = '/config/removeAuthenticationService'");
					queries.add("UPDATE EPM_CONTROLLERS SET path = '/config/auth/getById' WHERE path = '/config/getAuthenticationServiceById.json'");
					queries.add("DELETE FROM EPM_CONTROLLERPERMISSIONS WHERE controllerId IN (SELECT id FROM EPM_CONTROLLERS WHERE path = '/config/allAuthenticationServiceTypes.json')");
					queries.add("DELETE FROM EPM_CONTROLLERS WHERE path = '/config/allAuthenticationServiceTypes.json'");
					queries.add("UPDATE EPM_AUTHENTICATIONSERVICECONFIG SET name = 'googleClientId' WHERE name = 'clientId'");
					queries.add("INSERT INTO EPM_CONTROLLERS (path) VALUES ('/config/users/search')");
					queries.add("INSERT INTO EPM_CONTROLLERPERMISSIONS VALUES ((SELECT id FROM EPM_CONTROLLERS WHERE path = '/config/users/search'), (SELECT id FROM EPM_PERMISSIONS WHERE name = 'manageUsers'))");
					queries.add("UPDATE EPM_CONTROLLERS SET path = '/config/users/getById' WHERE path = '/userManagement/getUserById'");
					queries.add("UPDATE EPM_CONTROLLERS SET path = '/config/users/create' WHERE path = '/userManagement/createUser'");
					queries.add("UPDATE EPM_CONTROLLERS SET path = '/config/users/update' WHERE path = '/userManagement/updateUser'");
					queries.add("UPDATE EPM_CONTROLLERS SET path = '/config/users/remove' WHERE path = '/userManagement/deleteUser'");
					queries.add("UPDATE EPM_CONTROLLERS SET path = '/config/users/mfa/clear' WHERE path = '/userManagement/clearUserMFAKey'");
					queries.add("DELETE FROM EPM_CONTROLLERPERMISSIONS WHERE controllerId IN (SELECT id FROM EPM_CONTROLLERS WHERE path = '/config/allUserGroups.json')");
					queries.add("DELETE FROM EPM_CONTROLLERS WHERE path = '/config/allUserGroups.json'");
					queries.add("UPDATE EPM_CONTROLLERS SET path = '/config/groups/getById' WHERE path = '/config/getUserGroupById.json'");
					queries.add("UPDATE EPM_CONTROLLERS SET path = '/config/groups/search' WHERE path = '/userManagement/searchUserGroups'");
					queries.add("UPDATE EPM_CONTROLLERS SET path = '/config/groups/add' WHERE path = '/config/createUserGroup'");
					queries.add("UPDATE EPM_CONTROLLERS SET path = '/config/groups/update' WHERE path = '/config/updateUserGroup'");
					queries.add("UPDATE EPM_CONTROLLERS SET path = '/config/groups/remove' WHERE path = '/config/removeUserGroup'");
					// The new column is NOT NULL with DEFAULT false, so every existing group
					// starts out not archived.
					queries.add("ALTER TABLE EPM_GROUPS ADD COLUMN archived BOOLEAN NOT NULL DEFAULT false");
					queries.add("UPDATE EPM_CONTROLLERS SET path = '/config/checkHosts/search' WHERE path = '/config/searchCheckHosts'");
					queries.add("UPDATE EPM_CONTROLLERS SET path = '/config/checkHosts/getById' WHERE path = '/config/getCheckHostById.json'");
					queries.add("UPDATE EPM_CONTROLLERS SET path = '/config/checkHosts/create' WHERE path = '/config/createCheckHost'");
					queries.add("UPDATE EPM_CONTROLLERS SET path = '/config/checkHosts/update' WHERE path = '/config/updateCheckHost'");
					queries.add("UPDATE EPM_CONTROLLERS SET path = '/config/checkHosts/remove' WHERE path = '/config/removeCheckHost'");
					queries.add("UPDATE EPM_CONTROLLERS SET path = '/config/checkHosts/hostGroups/search' WHERE path = '/config/searchCheckHostsWithGroups'");
					queries.add("UPDATE EPM_CONTROLLERS SET path = '/config/checkHosts/generateKeyPair' WHERE path = '/config/generateAgentKeyPair'");
					// The same integer-to-name conversion as the authentication services above:
					// type first becomes VARCHAR, then each numeric code is replaced by its name.
					queries.add("ALTER TABLE EPM_CHECKHOSTS MODIFY COLUMN type VARCHAR(32) NOT NULL"); // Change type from Integer to String
					queries.add("UPDATE EPM_CHECKHOSTS SET type = 'CONTROLLER' WHERE type = '1'");
					queries.add("UPDATE EPM_CHECKHOSTS SET type = 'AGENT' WHERE type = '2'");
					queries.add("UPDATE EPM_CHECKHOSTS SET type = 'ANDROID' WHERE type = '3'");
					// Removes every row from EPM_NODEACTIONS; there is no WHERE clause.
					queries.add("DELETE FROM EPM_NODEACTIONS");
					break;
				// Any stored version not listed in this switch, older or newer, lands here and
				// leaves the list empty. The method then reports "OK" without touching the
				// database.
				case "0.0.0.0":
				default:
					// already up-to-date. No updates necessary
					break;
			}

			// With an empty list the DAO is not called, so setPreviousVersion is not called
			// either.
			if (queries.size() > 0) {
				upgradeDao.runQueries(queries);
				// Called only after runQueries returns normally. If a statement fails, the
				// exception skips this call and goes to the catch block.
				upgradeDao.setPreviousVersion();
			}

			// Reached only when all the work above completes, including the case where no queries
			// were needed.
			ApplicationConfiguration.setupStatuses.put(
					SetupStatusItems.DATABASE_UPGRADE.friendlyName(),
					"OK"
			);
		} catch (Exception e) {
			// Stores the failure message in the same status entry that success sets to "OK",
			// replacing any earlier value.
			ApplicationConfiguration.setupStatuses.put(
					SetupStatusItems.DATABASE_UPGRADE.friendlyName(),
					e.getMessage()
			);
			// Rethrows the same exception object, so callers see the original type and message
			// after the status has been recorded.
			throw e;
		}
	}

	// Initialise database
	public Boolean isInitialised() {
		// True only when the DAO returns a non-null stored version; a database that has never had
		// a version stored reports false.
		return Objects.nonNull(upgradeDao.getPreviousVersion());
	}

	/**
	 * Runs the filtered setup script against the database the DAO is connected to. It creates no
	 * database and switches none, because databaseSetupQueries drops those statements.
	 */
	public void initialiseDatabase() throws Exception {
		List<String> queries = databaseSetupQueries();
		upgradeDao.runQueries(queries);
		// Follows runQueries in the same way as in runUpgrade, so an exception from the script
		// skips this call.
		upgradeDao.setPreviousVersion();
	}

	/**
	 * Unlike initialiseDatabase, this first rebuilds the test database itself and then runs the
	 * same setup statements inside it.
	 */
	public void resetTestDatabase() throws Exception {
		List<String> queries = databaseSetupQueries();
		// Inserted at indices 0, 1 and 2 in turn, so the list starts with DROP, CREATE and USE in
		// that order, ahead of every setup statement. Those are the statement kinds that
		// databaseSetupQueries filters out of the script.
		queries.add(0, "DROP DATABASE endPointMonitorTest");
		queries.add(1, "CREATE DATABASE endPointMonitorTest");
		queries.add(2, "USE endPointMonitorTest");
		upgradeDao.runQueries(queries);
		upgradeDao.setPreviousVersion();
	}

	/**
	 * Returns a new, mutable ArrayList on each call, which lets resetTestDatabase insert
	 * statements at the front without affecting other callers.
	 */
	private List<String> databaseSetupQueries() throws SQLException, IOException {
		List<String> queries = new ArrayList<>();
		// The script is loaded as a classpath resource by its absolute path. The DAO later runs
		// the pieces in the order they appear in the file.
		InputStream queryStream = this.getClass().getResourceAsStream("/sql/mysql_setup.sql");
		final String queryString = GenericFunctions.inputStreamToString(queryStream, "");
		// Every semicolon in the script ends a piece, and the semicolons themselves are not kept
		// in the resulting statements.
		final String[] setupQueries = queryString.split(";");

		for (String setupQuery : setupQueries) {
			// Don't add database creation, deletion, or connection statements
			if (!(setupQuery.startsWith("DROP DATABASE") ||
					setupQuery.startsWith("CREATE DATABASE") ||
					setupQuery.startsWith("DROP USER") ||
					setupQuery.startsWith("CREATE USER") ||
					setupQuery.startsWith("SET SCHEMA") ||
					setupQuery.startsWith("USE ") ||
					setupQuery.startsWith("\\c ") ||
					setupQuery.startsWith("GRANT ") ||
					setupQuery.startsWith("FLUSH "))) {
				queries.add(setupQuery);
			}
		}

		// Keeps the order the pieces had in the script file.
		return queries;
	}
}
