/* EndPointMonitor controller schema for MariaDB, version 0.4.2.3 (the form after every UpgradeService step).
   Read by UpgradeService.initialiseDatabase() and resetTestDatabase(): the file is read with its line breaks
   removed and split on semicolons, so every continuation line starts with a space, the only comments are
   slash-star comments placed before a statement, and no literal or comment holds a semicolon.
   Load by hand with: mysql -uroot endPointMonitor < mysql_setup.sql */
CREATE TABLE EPM_DATABASE (
    name VARCHAR(64) NOT NULL PRIMARY KEY,
    stringValue VARCHAR(255)
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

/* Global settings (ConfigurationDAO). One value column per ConfigurationValueType. */
CREATE TABLE EPM_CONFIG (
    name VARCHAR(128) NOT NULL PRIMARY KEY,
    type VARCHAR(16) NOT NULL,
    stringValue TEXT,
    integerValue INTEGER,
    doubleValue DOUBLE,
    booleanValue BOOLEAN,
    timestampValue DATETIME,
    timeValue TIME,
    dateValue DATE,
    secure BOOLEAN DEFAULT false,
    lastUpdateUserId INTEGER NOT NULL DEFAULT 0,
    lastUpdateTimestamp DATETIME DEFAULT CURRENT_TIMESTAMP
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

/* Users, groups, permissions and the console paths each permission opens */
CREATE TABLE EPM_USERS (
    id INTEGER NOT NULL AUTO_INCREMENT PRIMARY KEY,
    loginName VARCHAR(255) NOT NULL,
    name VARCHAR(255) NOT NULL,
    hashedPassword VARCHAR(256),
    salt VARCHAR(256),
    enabled BOOLEAN DEFAULT true,
    archived BOOLEAN NOT NULL DEFAULT false,
    failedLoginCount INTEGER DEFAULT 0,
    lastLoginTimestamp DATETIME,
    lastInteractionTimestamp DATETIME,
    passwordExpireTimestamp DATETIME,
    sessionId VARCHAR(255),
    requestToken VARCHAR(255),
    mfaKey VARCHAR(1024),
    authenticationServiceId INTEGER,
    groupId INTEGER,
    lastUpdateUserId INTEGER,
    lastUpdateTimestamp DATETIME DEFAULT CURRENT_TIMESTAMP,
    UNIQUE INDEX EPM_USERS_I01 (loginName),
    INDEX EPM_USERS_I02 (sessionId),
    INDEX EPM_USERS_I03 (groupId),
    INDEX EPM_USERS_I04 (authenticationServiceId)
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE EPM_USERSETTINGS (
    userId INTEGER NOT NULL,
    name VARCHAR(128) NOT NULL,
    value TEXT,
    PRIMARY KEY (userId, name)
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE EPM_GROUPS (
    id INTEGER NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    description VARCHAR(1024),
    enabled BOOLEAN DEFAULT true,
    archived BOOLEAN NOT NULL DEFAULT false,
    lastUpdateUserId INTEGER,
    lastUpdateTimestamp DATETIME DEFAULT CURRENT_TIMESTAMP
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE EPM_PERMISSIONS (
    id INTEGER NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(64) NOT NULL,
    description VARCHAR(255),
    UNIQUE INDEX EPM_PERMISSIONS_I01 (name)
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE EPM_GROUPPERMISSIONS (
    groupId INTEGER NOT NULL,
    permissionId INTEGER NOT NULL,
    PRIMARY KEY (groupId, permissionId)
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE EPM_CONTROLLERS (
    id INTEGER NOT NULL AUTO_INCREMENT PRIMARY KEY,
    path VARCHAR(255) NOT NULL,
    UNIQUE INDEX EPM_CONTROLLERS_I01 (path)
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE EPM_CONTROLLERPERMISSIONS (
    controllerId INTEGER NOT NULL,
    permissionId INTEGER NOT NULL,
    PRIMARY KEY (controllerId, permissionId)
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

/* Authentication services (type holds the AuthenticationServiceType name, config values are strings) */
CREATE TABLE EPM_AUTHENTICATIONSERVICES (
    id INTEGER NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    description VARCHAR(1024),
    enabled BOOLEAN DEFAULT true,
    mfaRequired BOOLEAN DEFAULT false,
    type VARCHAR(64) NOT NULL,
    lastUpdateUserId INTEGER,
    lastUpdateTimestamp DATETIME DEFAULT CURRENT_TIMESTAMP
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE EPM_AUTHENTICATIONSERVICECONFIG (
    authenticationServiceId INTEGER NOT NULL,
    name VARCHAR(128) NOT NULL,
    value TEXT,
    PRIMARY KEY (authenticationServiceId, name)
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE EPM_APIKEYS (
    id INTEGER NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    readOnly BOOLEAN DEFAULT true,
    enabled BOOLEAN DEFAULT true,
    apiKey VARCHAR(512) NOT NULL,
    maskedKey VARCHAR(512),
    lastInteractionTimestamp DATETIME,
    lastUpdateUserId INTEGER,
    lastUpdateTimestamp DATETIME DEFAULT CURRENT_TIMESTAMP,
    INDEX EPM_APIKEYS_I01 (apiKey)
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE EPM_AUDITLOGENTRIES (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    timestamp DATETIME(3) NOT NULL,
    userId INTEGER NOT NULL,
    module VARCHAR(128),
    message TEXT,
    INDEX EPM_AUDITLOGENTRIES_I01 (timestamp),
    INDEX EPM_AUDITLOGENTRIES_I02 (userId)
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

/* Dashboard groups (0.4.0.8: formerly EPM_APPCLUSTERS) and check groups (formerly EPM_APPGROUPS) */
CREATE TABLE EPM_DASHBOARDGROUPS (
    id INTEGER NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    description VARCHAR(1024),
    archived BOOLEAN NOT NULL DEFAULT false,
    lastUpdateUserId INTEGER,
    lastUpdateTimestamp DATETIME DEFAULT CURRENT_TIMESTAMP
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE EPM_CHECKGROUPS (
    id INTEGER NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    description VARCHAR(1024),
    dashboardGroupId INTEGER,
    archived BOOLEAN NOT NULL DEFAULT false,
    lastUpdateUserId INTEGER,
    lastUpdateTimestamp DATETIME DEFAULT CURRENT_TIMESTAMP,
    INDEX EPM_CHECKGROUPS_I01 (dashboardGroupId)
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

/* Check hosts (type holds the HostType name: CONTROLLER, AGENT or ANDROID) and host groups */
CREATE TABLE EPM_CHECKHOSTS (
    id INTEGER NOT NULL AUTO_INCREMENT PRIMARY KEY,
    hostname VARCHAR(255) NOT NULL,
    description VARCHAR(1024),
    enabled BOOLEAN DEFAULT true,
    maxConcurrentWebJourneyChecks INTEGER DEFAULT 1,
    type VARCHAR(32) NOT NULL,
    publicKey VARCHAR(2048),
    agentSendFiles BOOLEAN NOT NULL DEFAULT false,
    autoRegistered BOOLEAN DEFAULT false,
    version VARCHAR(64),
    lastCheckInTimestamp DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    archived BOOLEAN NOT NULL DEFAULT false,
    lastUpdateUserId INTEGER,
    lastUpdateTimestamp DATETIME DEFAULT CURRENT_TIMESTAMP,
    INDEX EPM_CHECKHOSTS_I01 (hostname, type)
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE EPM_CHECKHOSTGROUPS (
    id INTEGER NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    description VARCHAR(1024),
    enabled BOOLEAN DEFAULT true,
    lastUpdateUserId INTEGER,
    lastUpdateTimestamp DATETIME DEFAULT CURRENT_TIMESTAMP
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE EPM_CHECKHOSTGROUPHOSTS (
    checkHostGroupId INTEGER NOT NULL,
    checkHostId INTEGER NOT NULL,
    PRIMARY KEY (checkHostGroupId, checkHostId),
    INDEX EPM_CHECKHOSTGROUPHOSTS_I01 (checkHostId)
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE EPM_PROXYHOSTS (
    id INTEGER NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    description VARCHAR(1024),
    hostname VARCHAR(255) NOT NULL,
    port INTEGER NOT NULL,
    user VARCHAR(255),
    password VARCHAR(1024),
    lastUpdateUserId INTEGER,
    lastUpdateTimestamp DATETIME DEFAULT CURRENT_TIMESTAMP
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

/* Checks. type holds the CheckType value, status the CheckStatus integer (0 OK, 1 warning, 2 failure).
   Archived checks get checkGroupId 0, so there is no foreign key on it. */
CREATE TABLE EPM_CHECKS (
    id INTEGER NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    description VARCHAR(1024),
    hostname VARCHAR(2048),
    type VARCHAR(32) NOT NULL,
    checkGroupId INTEGER NOT NULL,
    checkHostId INTEGER,
    checkHostGroupId INTEGER,
    enabled BOOLEAN DEFAULT true,
    archived BOOLEAN NOT NULL DEFAULT false,
    maintenanceOverride BOOLEAN DEFAULT false,
    checkFrequency INTEGER DEFAULT 1,
    nextCheckCounter BIGINT NOT NULL DEFAULT 0,
    alertFailureCount INTEGER DEFAULT 1,
    currentFailureCount INTEGER DEFAULT 0,
    resultRetentionDays INTEGER DEFAULT 30,
    status SMALLINT NOT NULL DEFAULT 0,
    correlationId VARCHAR(255),
    lastResponse TEXT,
    lastFailureMessage TEXT,
    lastCheckTimestamp DATETIME,
    lastScheduledTime DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    lastUpdateUserId INTEGER NOT NULL,
    lastUpdateTimestamp DATETIME DEFAULT CURRENT_TIMESTAMP,
    INDEX EPM_CHECKS_I01 (checkGroupId),
    INDEX EPM_CHECKS_I02 (checkHostId),
    INDEX EPM_CHECKS_I03 (checkHostGroupId)
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE EPM_CHECKATTRIBUTES (
    checkId INTEGER NOT NULL,
    name VARCHAR(128) NOT NULL,
    type VARCHAR(16) NOT NULL,
    stringValue TEXT,
    integerValue INTEGER,
    decimalValue DOUBLE,
    booleanValue BOOLEAN,
    timestampValue DATETIME,
    INDEX EPM_CHECKATTRIBUTES_I01 (checkId, name)
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE EPM_CHECKREQUESTHEADERS (
    id INTEGER NOT NULL AUTO_INCREMENT PRIMARY KEY,
    checkId INTEGER NOT NULL,
    name VARCHAR(255) NOT NULL,
    value TEXT,
    INDEX EPM_CHECKREQUESTHEADERS_I01 (checkId)
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE EPM_CHECKADDRESSES (
    id INTEGER NOT NULL AUTO_INCREMENT PRIMARY KEY,
    checkId INTEGER NOT NULL,
    address VARCHAR(255) NOT NULL,
    INDEX EPM_CHECKADDRESSES_I01 (checkId)
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE EPM_CHECKSTRINGS (
    id INTEGER NOT NULL AUTO_INCREMENT PRIMARY KEY,
    checkId INTEGER NOT NULL,
    string TEXT NOT NULL,
    comparator VARCHAR(32),
    INDEX EPM_CHECKSTRINGS_I01 (checkId)
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE EPM_WEBJOURNEYMONITORDOMAINS (
    id INTEGER NOT NULL AUTO_INCREMENT PRIMARY KEY,
    checkId INTEGER NOT NULL,
    domain VARCHAR(255) NOT NULL,
    allowSubdomains BOOLEAN DEFAULT false,
    INDEX EPM_WEBJOURNEYMONITORDOMAINS_I01 (checkId)
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

/* Check run queue (CheckScheduleDAO) */
CREATE TABLE EPM_CHECKSCHEDULES (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    checkId INTEGER NOT NULL,
    checkHostId INTEGER,
    checkHostGroupId INTEGER,
    associatedCheckHostId INTEGER,
    scheduledCheckTime DATETIME NOT NULL,
    webJourneyCheck BOOLEAN DEFAULT false,
    androidJourneyCheck BOOLEAN NOT NULL DEFAULT false,
    priority BOOLEAN DEFAULT false,
    INDEX EPM_CHECKSCHEDULES_I01 (checkId),
    INDEX EPM_CHECKSCHEDULES_I02 (associatedCheckHostId),
    INDEX EPM_CHECKSCHEDULES_I03 (scheduledCheckTime)
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

/* Web journey steps, common (library) steps and what hangs off them.
   Each child row belongs to either a step (webJourneyStepId) or a common step (commonWebJourneyStepId). */
CREATE TABLE EPM_WEBJOURNEYSTEPS (
    id INTEGER NOT NULL AUTO_INCREMENT PRIMARY KEY,
    checkId INTEGER NOT NULL,
    stepNo INTEGER NOT NULL,
    name VARCHAR(255),
    waitTime INTEGER,
    alertPageLoadTime BIGINT,
    warningPageLoadTime BIGINT,
    commonWebJourneyStepId INTEGER,
    archived BOOLEAN NOT NULL DEFAULT false,
    INDEX EPM_WEBJOURNEYSTEPS_I01 (checkId, stepNo),
    INDEX EPM_WEBJOURNEYSTEPS_I02 (commonWebJourneyStepId)
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE EPM_WEBJOURNEYCOMMONSTEPS (
    id INTEGER NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    description TEXT,
    waitTime INTEGER,
    alertPageLoadTime BIGINT,
    warningPageLoadTime BIGINT,
    archived BOOLEAN NOT NULL DEFAULT false
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

/* Element an interaction or page check looks for (web and Android journeys alike) */
CREATE TABLE EPM_EXPECTEDOBJECTS (
    id INTEGER NOT NULL AUTO_INCREMENT PRIMARY KEY,
    webJourneyStepId INTEGER,
    commonWebJourneyStepId INTEGER,
    webPageInteractionId INTEGER,
    xpath TEXT,
    searchString TEXT,
    elementId VARCHAR(255),
    elementName VARCHAR(255),
    elementType VARCHAR(128),
    content TEXT,
    state VARCHAR(64),
    url VARCHAR(2048),
    comparator VARCHAR(32),
    attributeName VARCHAR(255),
    attributeValue TEXT,
    componentId VARCHAR(255),
    componentType VARCHAR(255),
    INDEX EPM_EXPECTEDOBJECTS_I01 (webJourneyStepId),
    INDEX EPM_EXPECTEDOBJECTS_I02 (commonWebJourneyStepId),
    INDEX EPM_EXPECTEDOBJECTS_I03 (webPageInteractionId)
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE EPM_EXPECTEDNETWORKREQUESTS (
    id INTEGER NOT NULL AUTO_INCREMENT PRIMARY KEY,
    webJourneyStepId INTEGER,
    commonWebJourneyStepId INTEGER,
    url VARCHAR(2048),
    comparator VARCHAR(32),
    warningResponseTime INTEGER,
    alertResponseTime INTEGER,
    expectedResponseCode INTEGER,
    anyClientError BOOLEAN DEFAULT false,
    anyServerError BOOLEAN DEFAULT false,
    anyInfoResponse BOOLEAN DEFAULT false,
    anySuccessResponse BOOLEAN DEFAULT false,
    anyRedirectResponse BOOLEAN DEFAULT false,
    INDEX EPM_EXPECTEDNETWORKREQUESTS_I01 (webJourneyStepId),
    INDEX EPM_EXPECTEDNETWORKREQUESTS_I02 (commonWebJourneyStepId)
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE EPM_EXPECTEDCONSOLEMESSAGES (
    id INTEGER NOT NULL AUTO_INCREMENT PRIMARY KEY,
    webJourneyStepId INTEGER,
    commonWebJourneyStepId INTEGER,
    message TEXT,
    comparator VARCHAR(32),
    logLevel VARCHAR(32),
    INDEX EPM_EXPECTEDCONSOLEMESSAGES_I01 (webJourneyStepId),
    INDEX EPM_EXPECTEDCONSOLEMESSAGES_I02 (commonWebJourneyStepId)
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

/* 0.4.0.5 made this table with searchText..urlComparator, the DAO now points at the expected object,
   network request or console message instead. Both sets of columns are kept. */
CREATE TABLE EPM_WEBJOURNEYPAGECHECKS (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    webJourneyStepId INTEGER,
    commonWebJourneyStepId BIGINT,
    description VARCHAR(255) NOT NULL,
    type VARCHAR(32) NOT NULL,
    expectedObjectId INTEGER,
    expectedNetworkRequestId INTEGER,
    expectedConsoleMessageId INTEGER,
    searchText VARCHAR(255),
    xpath VARCHAR(255),
    elementType VARCHAR(128),
    state VARCHAR(64),
    attributeName VARCHAR(255),
    attributeValue VARCHAR(255),
    content VARCHAR(255),
    url VARCHAR(255),
    urlComparator VARCHAR(32),
    warningOnly BOOLEAN NOT NULL DEFAULT false,
    INDEX EPM_WEBJOURNEYPAGECHECKS_I01 (webJourneyStepId),
    INDEX EPM_WEBJOURNEYPAGECHECKS_I02 (commonWebJourneyStepId)
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE EPM_WEBJOURNEYSUPPRESSIONS (
    id INTEGER NOT NULL AUTO_INCREMENT PRIMARY KEY,
    webJourneyStepId INTEGER,
    commonWebJourneyStepId INTEGER,
    description VARCHAR(255),
    type VARCHAR(32) NOT NULL,
    expectedNetworkRequestId INTEGER,
    expectedConsoleMessageId INTEGER,
    INDEX EPM_WEBJOURNEYSUPPRESSIONS_I01 (webJourneyStepId),
    INDEX EPM_WEBJOURNEYSUPPRESSIONS_I02 (commonWebJourneyStepId)
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE EPM_WEBPAGEINTERACTIONS (
    id INTEGER NOT NULL AUTO_INCREMENT PRIMARY KEY,
    webJourneyStepId INTEGER,
    commonWebJourneyStepId INTEGER,
    description VARCHAR(255),
    action VARCHAR(64) NOT NULL,
    inputText TEXT,
    inputPassword VARCHAR(1024),
    alwaysRequired BOOLEAN DEFAULT false,
    windowId INTEGER,
    windowTitle VARCHAR(255),
    url VARCHAR(2048),
    waitTime INTEGER,
    iframeId INTEGER,
    iframeXpath TEXT,
    sequence INTEGER DEFAULT 0,
    selectOptionIndex INTEGER,
    selectOptionName VARCHAR(255),
    selectOptionValue VARCHAR(255),
    javascript TEXT,
    INDEX EPM_WEBPAGEINTERACTIONS_I01 (webJourneyStepId),
    INDEX EPM_WEBPAGEINTERACTIONS_I02 (commonWebJourneyStepId)
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

/* Android journeys (0.4.1.1 and 0.4.2.0) */
CREATE TABLE EPM_ANDROIDJOURNEYSTEPS (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255),
    checkId BIGINT NOT NULL,
    stepNo INTEGER NOT NULL,
    waitTime INTEGER,
    archived BOOLEAN DEFAULT false,
    commonAndroidJourneyStepId BIGINT,
    INDEX EPM_ANDROIDJOURNEYSTEPS_I01 (checkId, stepNo),
    INDEX EPM_ANDROIDJOURNEYSTEPS_I02 (commonAndroidJourneyStepId)
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE EPM_ANDROIDJOURNEYCOMMONSTEPS (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    description TEXT,
    waitTime INTEGER NOT NULL,
    archived BOOLEAN DEFAULT false
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE EPM_ANDROIDJOURNEYSTEPCHECKS (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    androidJourneyStepId BIGINT,
    commonAndroidJourneyStepId BIGINT,
    description VARCHAR(255) NOT NULL,
    type VARCHAR(32) NOT NULL,
    expectedObjectId BIGINT,
    warningOnly BOOLEAN NOT NULL DEFAULT false,
    INDEX EPM_ANDROIDJOURNEYSTEPCHECKS_I01 (androidJourneyStepId),
    INDEX EPM_ANDROIDJOURNEYSTEPCHECKS_I02 (commonAndroidJourneyStepId)
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE EPM_ANDROIDSTEPINTERACTIONS (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    description VARCHAR(255) NOT NULL,
    androidJourneyStepId BIGINT,
    commonAndroidJourneyStepId BIGINT,
    sequence INTEGER NOT NULL,
    alwaysRequired BOOLEAN NOT NULL,
    action VARCHAR(32) NOT NULL,
    expectedObjectId BIGINT,
    inputText VARCHAR(255),
    inputPassword VARCHAR(255),
    waitTime BIGINT,
    screenRotation VARCHAR(32),
    swipeStartLocation VARCHAR(32),
    swipeDirection VARCHAR(16),
    swipeLength INTEGER,
    spinnerOptionIndex INTEGER,
    spinnerOptionText VARCHAR(256),
    INDEX EPM_ANDROIDSTEPINTERACTIONS_I01 (androidJourneyStepId),
    INDEX EPM_ANDROIDSTEPINTERACTIONS_I02 (commonAndroidJourneyStepId)
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE EPM_ANDROIDJOURNEYSTEPRESULTS (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    checkResultId BIGINT NOT NULL,
    androidJourneyStepId BIGINT NOT NULL,
    checkTimestamp DATETIME NOT NULL,
    status SMALLINT NOT NULL,
    failureReason TEXT,
    maintenanceMode BOOLEAN NOT NULL DEFAULT false,
    INDEX EPM_ANDROIDJOURNEYSTEPRESULTS_I01 (checkResultId)
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE EPM_ANDROIDJOURNEYSTEPRESULTFILES (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    checkResultId BIGINT NOT NULL,
    androidJourneyStepResultId BIGINT NOT NULL,
    fileType VARCHAR(16) NOT NULL,
    filePath VARCHAR(255) NOT NULL,
    fileName VARCHAR(127) NOT NULL,
    INDEX EPM_ANDROIDJOURNEYSTEPRESULTFILES_I01 (checkResultId)
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

/* Check results. Step results (0.4.1.1: formerly EPM_WEBJOURNEYSTEPRESULTS) serve web and Android journeys. */
CREATE TABLE EPM_CHECKRESULTS (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    checkId INTEGER NOT NULL,
    checkTimestamp DATETIME(3) NOT NULL,
    status SMALLINT NOT NULL,
    responseTime BIGINT,
    responseCode INTEGER,
    responseBodyFound BOOLEAN,
    resolvedAddress VARCHAR(255),
    versionFound VARCHAR(255),
    queueDepth INTEGER,
    daysRemaining INTEGER,
    maintenanceMode BOOLEAN DEFAULT false,
    INDEX EPM_CHECKRESULTS_I01 (checkTimestamp),
    INDEX EPM_CHECKRESULTS_I02 (checkId, checkTimestamp)
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE EPM_CHECKSTEPRESULTS (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    checkResultId BIGINT NOT NULL,
    webJourneyStepId BIGINT,
    androidJourneyStepId BIGINT,
    checkTimestamp DATETIME(3) NOT NULL,
    status SMALLINT NOT NULL,
    maintenanceMode BOOLEAN DEFAULT false,
    INDEX EPM_CHECKSTEPRESULTS_I01 (checkResultId),
    INDEX EPM_CHECKSTEPRESULTS_I02 (webJourneyStepId),
    INDEX EPM_CHECKSTEPRESULTS_I03 (androidJourneyStepId)
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE EPM_CHECKSTEPRESULTFILES (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    checkResultId BIGINT NOT NULL,
    checkStepResultId BIGINT,
    fileType VARCHAR(16) NOT NULL,
    filePath VARCHAR(1024) NOT NULL,
    fileName VARCHAR(255) NOT NULL,
    INDEX EPM_CHECKSTEPRESULTFILES_I01 (checkResultId),
    INDEX EPM_CHECKSTEPRESULTFILES_I02 (checkStepResultId)
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE EPM_CHECKFAILUREMESSAGES (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    checkResultId BIGINT NOT NULL,
    checkStepResultId BIGINT,
    message TEXT,
    status SMALLINT NOT NULL DEFAULT 2,
    INDEX EPM_CHECKFAILUREMESSAGES_I01 (checkResultId),
    INDEX EPM_CHECKFAILUREMESSAGES_I02 (checkStepResultId)
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE EPM_WEBJOURNEYCONSOLELOGS (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    checkStepResultId BIGINT,
    checkResultId BIGINT NOT NULL,
    timestamp DATETIME(3),
    level VARCHAR(32),
    message TEXT,
    INDEX EPM_WEBJOURNEYCONSOLELOGS_I01 (checkStepResultId),
    INDEX EPM_WEBJOURNEYCONSOLELOGS_I02 (checkResultId)
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE EPM_WEBPAGENETWORKREQUESTS (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    checkResultId BIGINT NOT NULL,
    checkId INTEGER NOT NULL,
    webJourneyStepId INTEGER,
    url VARCHAR(2048),
    status INTEGER,
    requestTime BIGINT,
    dnsTime BIGINT,
    sslTime BIGINT,
    sslStatus VARCHAR(64),
    requestType VARCHAR(64),
    timestamp DATETIME(3),
    INDEX EPM_WEBPAGENETWORKREQUESTS_I01 (checkResultId, webJourneyStepId),
    INDEX EPM_WEBPAGENETWORKREQUESTS_I02 (checkId, timestamp)
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE EPM_PUSHNOTIFICATIONS (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    checkId INTEGER NOT NULL,
    checkResultId BIGINT,
    timestamp DATETIME(3) NOT NULL,
    INDEX EPM_PUSHNOTIFICATIONS_I01 (timestamp),
    INDEX EPM_PUSHNOTIFICATIONS_I02 (checkResultId)
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

/* Maintenance periods (dayOfWeek is the DayOfWeek number, times are TIME of day) */
CREATE TABLE EPM_MAINTENANCEPERIODS (
    id INTEGER NOT NULL AUTO_INCREMENT PRIMARY KEY,
    description VARCHAR(1024),
    enabled BOOLEAN DEFAULT true,
    startTime TIME NOT NULL,
    endTime TIME NOT NULL,
    dayOfWeek INTEGER NOT NULL,
    lastUpdateUserId INTEGER,
    lastUpdateTimestamp DATETIME DEFAULT CURRENT_TIMESTAMP
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE EPM_MAINTENANCEPERIODCHECKS (
    maintenancePeriodId INTEGER NOT NULL,
    checkId INTEGER NOT NULL,
    PRIMARY KEY (maintenancePeriodId, checkId)
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE EPM_MAINTENANCEPERIODGROUPS (
    maintenancePeriodId INTEGER NOT NULL,
    checkGroupId INTEGER NOT NULL,
    PRIMARY KEY (maintenancePeriodId, checkGroupId)
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE EPM_MAINTENANCEPERIODCLUSTERS (
    maintenancePeriodId INTEGER NOT NULL,
    dashboardGroupId INTEGER NOT NULL,
    PRIMARY KEY (maintenancePeriodId, dashboardGroupId)
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

/* Notifications (type holds the NotificationType name) and what they cover */
CREATE TABLE EPM_NOTIFICATIONS (
    id INTEGER NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    description VARCHAR(1024),
    type VARCHAR(64) NOT NULL,
    enabled BOOLEAN DEFAULT true,
    preAlertWarnings BOOLEAN DEFAULT false,
    repeatNotifications BOOLEAN DEFAULT false,
    sendResolved BOOLEAN DEFAULT true,
    allChecks BOOLEAN DEFAULT false,
    allCheckTypes BOOLEAN DEFAULT false,
    allCheckGroups BOOLEAN DEFAULT false,
    allDashboardGroups BOOLEAN DEFAULT false,
    allCheckHosts BOOLEAN DEFAULT false,
    lastUpdateUserId INTEGER,
    lastUpdateTimestamp DATETIME DEFAULT CURRENT_TIMESTAMP
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE EPM_NOTIFICATIONCONFIG (
    notificationId INTEGER NOT NULL,
    name VARCHAR(128) NOT NULL,
    type VARCHAR(16) NOT NULL,
    stringValue TEXT,
    booleanValue BOOLEAN,
    PRIMARY KEY (notificationId, name)
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE EPM_NOTIFICATIONEMAILADDRESSES (
    notificationId INTEGER NOT NULL,
    emailAddress VARCHAR(320) NOT NULL,
    INDEX EPM_NOTIFICATIONEMAILADDRESSES_I01 (notificationId)
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE EPM_NOTIFICATIONHEADERS (
    notificationId INTEGER NOT NULL,
    name VARCHAR(255) NOT NULL,
    value TEXT,
    INDEX EPM_NOTIFICATIONHEADERS_I01 (notificationId)
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE EPM_NOTIFICATIONCHECKS (
    notificationId INTEGER NOT NULL,
    checkId INTEGER NOT NULL,
    PRIMARY KEY (notificationId, checkId),
    INDEX EPM_NOTIFICATIONCHECKS_I01 (checkId)
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE EPM_NOTIFICATIONGROUPS (
    notificationId INTEGER NOT NULL,
    checkGroupId INTEGER NOT NULL,
    PRIMARY KEY (notificationId, checkGroupId),
    INDEX EPM_NOTIFICATIONGROUPS_I01 (checkGroupId)
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE EPM_NOTIFICATIONCLUSTERS (
    notificationId INTEGER NOT NULL,
    dashboardGroupId INTEGER NOT NULL,
    PRIMARY KEY (notificationId, dashboardGroupId),
    INDEX EPM_NOTIFICATIONCLUSTERS_I01 (dashboardGroupId)
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE EPM_NOTIFICATIONCHECKTYPES (
    notificationId INTEGER NOT NULL,
    checkType VARCHAR(32) NOT NULL,
    PRIMARY KEY (notificationId, checkType),
    INDEX EPM_NOTIFICATIONCHECKTYPES_I01 (checkType)
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE EPM_NOTIFICATIONCHECKHOSTS (
    notificationId INTEGER NOT NULL,
    checkHostId INTEGER NOT NULL,
    PRIMARY KEY (notificationId, checkHostId),
    INDEX EPM_NOTIFICATIONCHECKHOSTS_I01 (checkHostId)
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

/* Work for check hosts (action holds the NodeAction name) */
CREATE TABLE EPM_NODEACTIONS (
    id INTEGER NOT NULL AUTO_INCREMENT PRIMARY KEY,
    action VARCHAR(64) NOT NULL,
    checkHostId INTEGER NOT NULL,
    parameters TEXT,
    createdTimestamp DATETIME(3) NOT NULL,
    started BOOLEAN DEFAULT false,
    INDEX EPM_NODEACTIONS_I01 (checkHostId, started)
  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

/* ---------------------------------------------------------------------------------------------------------
   Rows the program reads at start
   --------------------------------------------------------------------------------------------------------- */

/* Current version: UpgradeService finds nothing to do, UpgradeDAO.setPreviousVersion() updates this row */
INSERT INTO EPM_DATABASE (name, stringValue) VALUES ('previousVersion', '0.4.2.3');

/* User 0 is the system: the code writes lastUpdateUserId 0 (setup user, authentication service, settings)
   and many reads INNER JOIN EPM_USERS on lastUpdateUserId. Inserted as 1 and renumbered, since
   AUTO_INCREMENT will not take 0, then the counter goes back so the setup user gets id 1. */
INSERT INTO EPM_USERS (id, loginName, name, enabled, archived, failedLoginCount, lastUpdateUserId, lastUpdateTimestamp)
  VALUES (1, 'system', 'System', false, false, 0, 0, CURRENT_TIMESTAMP);
UPDATE EPM_USERS SET id = 0 WHERE id = 1;
ALTER TABLE EPM_USERS AUTO_INCREMENT = 1;

/* Permissions */
INSERT INTO EPM_PERMISSIONS (name, description) VALUES
  ('manageChecks', 'User can manage Checks, common Web and Android Journey steps and run Checks on demand.'),
  ('manageCheckGroups', 'User can manage Check Groups.'),
  ('manageDashboardGroups', 'User can manage Dashboard Groups.'),
  ('manageCheckHosts', 'User can manage Check Hosts and generate Agent key pairs.'),
  ('manageHostGroups', 'User can manage Check Host Groups.'),
  ('manageMaintenancePeriods', 'User can manage Maintenance Periods.'),
  ('manageProxyHosts', 'User can manage Proxy Hosts.'),
  ('manageNotifications', 'User can manage Notifications.'),
  ('manageUsers', 'User can manage User accounts.'),
  ('manageUserGroups', 'User can manage User Groups and their permissions.'),
  ('manageAuthenticationServices', 'User can manage Authentication Services.'),
  ('manageApiKeys', 'User can manage API Keys.'),
  ('manageConfiguration', 'User can view and change the Application Configuration.'),
  ('viewCheckResults', 'User can view Check statuses and results.'),
  ('viewReports', 'User can view Reports.'),
  ('viewAuditLogs', 'User can view the Audit Log.');

/* Group that UserManagementService.createSetupUser() looks for by name, with every permission */
INSERT INTO EPM_GROUPS (name, description, enabled, archived, lastUpdateUserId, lastUpdateTimestamp)
  VALUES ('Initial Setup Group', 'Initial Setup Group', true, false, 0, CURRENT_TIMESTAMP);
INSERT INTO EPM_GROUPPERMISSIONS (groupId, permissionId)
  SELECT EPM_GROUPS.id, EPM_PERMISSIONS.id FROM EPM_GROUPS CROSS JOIN EPM_PERMISSIONS
  WHERE EPM_GROUPS.name = 'Initial Setup Group';

/* Global settings read through ApplicationConfiguration.globalConfig. The controller key pair and
   checkSecretKey are left out: SetupCheckService.checkSetup() generates them. An empty allowedAccessUrls
   means localhost, 127.0.0.1 and the name of this host. */
INSERT INTO EPM_CONFIG (name, type, stringValue, integerValue, booleanValue, secure, lastUpdateUserId, lastUpdateTimestamp) VALUES
  ('sessionTimeout', 'integer', NULL, 1800, NULL, false, 0, CURRENT_TIMESTAMP),
  ('allowedAccessUrls', 'string', '', NULL, NULL, false, 0, CURRENT_TIMESTAMP),
  ('showStackTraces', 'boolean', NULL, NULL, false, false, 0, CURRENT_TIMESTAMP),
  ('mfaKeyName', 'string', 'EndPointMonitor', NULL, NULL, false, 0, CURRENT_TIMESTAMP),
  ('runAuditLogHousekeeping', 'boolean', NULL, NULL, true, false, 0, CURRENT_TIMESTAMP),
  ('auditLogRetentionDays', 'integer', NULL, 365, NULL, false, 0, CURRENT_TIMESTAMP),
  ('autoRegisteredHostsHousekeepingHours', 'integer', NULL, 24, NULL, false, 0, CURRENT_TIMESTAMP),
  ('smtpHost', 'string', 'localhost', NULL, NULL, false, 0, CURRENT_TIMESTAMP),
  ('smtpPort', 'integer', NULL, 25, NULL, false, 0, CURRENT_TIMESTAMP),
  ('smtpUser', 'string', NULL, NULL, NULL, false, 0, CURRENT_TIMESTAMP),
  ('smtpPassword', 'string', NULL, NULL, NULL, true, 0, CURRENT_TIMESTAMP),
  ('smtpTlsEnabled', 'boolean', NULL, NULL, false, false, 0, CURRENT_TIMESTAMP),
  ('sendEmailFromAddress', 'string', 'endpointmonitor@localhost', NULL, NULL, false, 0, CURRENT_TIMESTAMP),
  ('sendEmailFromName', 'string', 'EndPointMonitor', NULL, NULL, false, 0, CURRENT_TIMESTAMP);

/* Console paths that need a session (RequestFilter asks UserSessionService.canUserAccessControllerPath,
   which matches the servlet path exactly against EPM_CONTROLLERS.path: a path with no row is refused).
   Paths open without a session (/, /version, /error, /health, /login..., /logout, /config/reinitialise,
   /config/auth/keycloak/init/{id}) and /api/..., /controller/... need no row. */
INSERT INTO EPM_CONTROLLERS (path) VALUES
  ('/config/allChecks.json'),
  ('/config/getCheckById.json'),
  ('/config/searchChecks'),
  ('/checks/checkTypes/search'),
  ('/config/setCheckGroupChecksEnabledState'),
  ('/config/setCheckGroupMaintenanceOverride'),
  ('/config/setCheckMaintenanceOverrideFlag'),
  ('/config/createCheck'),
  ('/config/updateCheck'),
  ('/config/removeCheck'),
  ('/config/setCheckEnabledStatus'),
  ('/config/check/runNow'),
  ('/config/getCommonWebJourneySteps'),
  ('/config/getCommonWebJourneyStep'),
  ('/config/searchCommonWebJourneySteps'),
  ('/config/createCommonWebJourneyStep'),
  ('/config/updateCommonWebJourneyStep'),
  ('/config/removeCommonWebJourneyStep'),
  ('/config/getCommonAndroidJourneySteps'),
  ('/config/getCommonAndroidJourneyStep'),
  ('/config/searchCommonAndroidJourneySteps'),
  ('/config/createCommonAndroidJourneyStep'),
  ('/config/updateCommonAndroidJourneyStep'),
  ('/config/removeCommonAndroidJourneyStep'),
  ('/config/checks/import'),
  ('/config/checks/export'),
  ('/config/checks/webJourney/convertToCommon'),
  ('/config/checks/androidJourney/convertToCommon'),
  ('/config/checkGroups/searchAll'),
  ('/config/checkGroups/getById'),
  ('/config/checkGroups/search'),
  ('/config/checkGroups/create'),
  ('/config/checkGroups/update'),
  ('/config/checkGroups/remove'),
  ('/config/dashboardGroups/searchAll'),
  ('/config/dashboardGroups/getById'),
  ('/config/dashboardGroups/search'),
  ('/config/dashboardGroups/create'),
  ('/config/dashboardGroups/update'),
  ('/config/dashboardGroups/remove'),
  ('/config/checkHosts/getById'),
  ('/config/checkHosts/search'),
  ('/config/checkHosts/hostGroups/search'),
  ('/config/checkHosts/create'),
  ('/config/checkHosts/update'),
  ('/config/checkHosts/remove'),
  ('/config/checkHosts/generateKeyPair'),
  ('/config/hostGroups/search'),
  ('/config/hostGroups/hostGroup'),
  ('/config/hostGroups/create'),
  ('/config/hostGroups/update'),
  ('/config/hostGroups/remove'),
  ('/config/allMaintenancePeriods.json'),
  ('/config/getMaintenancePeriodById.json'),
  ('/config/createMaintenancePeriod'),
  ('/config/updateMaintenancePeriod'),
  ('/config/removeMaintenancePeriod'),
  ('/config/notifications/getById'),
  ('/config/notifications/search'),
  ('/config/notifications/create'),
  ('/config/notifications/update'),
  ('/config/notifications/remove'),
  ('/config/getProxyHostById.json'),
  ('/config/allProxyHosts.json'),
  ('/config/searchProxyHosts'),
  ('/config/createProxyHost'),
  ('/config/updateProxyHost'),
  ('/config/removeProxyHost'),
  ('/reporting/getCheckResponseTimes.json'),
  ('/reporting/getWebPageCheckNetworkRequestCounts.json'),
  ('/reporting/getWebPageCheckNetworkRequestTimes.json'),
  ('/reporting/getWebJourneyStepResults.json'),
  ('/reporting/getWebJourneyNetworkStatusCounts.json'),
  ('/reporting/getWebJourneyCommonFailedNetworkRequests.json'),
  ('/reporting/checkStatusPercentages.json'),
  ('/notifications-websocket'),
  ('/data/dashboard/dashboardGroupCheckStatuses'),
  ('/data/dashboard/dashboardGroupStatuses'),
  ('/data/dashboard/dashboardGroup/checks'),
  ('/data/dashboard/getCheckGroupResultHistoryById'),
  ('/config/allApplicationConfig'),
  ('/config/updateApplicationConfig'),
  ('/config/databaseConfig'),
  ('/config/updateDatabaseConfig'),
  ('/config/databaseSetup'),
  ('/config/checkSetup'),
  ('/config/runtimeConfig'),
  ('/config/allPermissions.json'),
  ('/config/searchPermissions'),
  ('/config/users/getById'),
  ('/config/users/search'),
  ('/config/users/create'),
  ('/config/users/update'),
  ('/config/users/remove'),
  ('/config/users/mfa/clear'),
  ('/config/users/mfa/generate'),
  ('/config/users/mfa/update'),
  ('/userManagement/updateSettings'),
  ('/login/setPassword'),
  ('/config/groups/getById'),
  ('/config/groups/search'),
  ('/config/groups/add'),
  ('/config/groups/update'),
  ('/config/groups/remove'),
  ('/config/auth/getById'),
  ('/config/auth/search'),
  ('/config/authService/basicConfig'),
  ('/config/auth/create'),
  ('/config/auth/update'),
  ('/config/auth/remove'),
  ('/audit/logEntries.json'),
  ('/audit/allModules.json'),
  ('/config/apiKeys/getById'),
  ('/config/apiKeys/search'),
  ('/config/apiKeys/create'),
  ('/config/apiKeys/update'),
  ('/config/apiKeys/remove');

/* Which permission opens which path: any one of the permissions of a path is enough. Lists that other screens
   pick from (checks, groups, hosts, proxies, user groups, authentication services) open to those screens too. */
INSERT INTO EPM_CONTROLLERPERMISSIONS (controllerId, permissionId)
  SELECT EPM_CONTROLLERS.id, EPM_PERMISSIONS.id FROM EPM_CONTROLLERS CROSS JOIN EPM_PERMISSIONS
  WHERE EPM_CONTROLLERS.path IN ('/config/allChecks.json', '/config/getCheckById.json', '/config/searchChecks')
  AND EPM_PERMISSIONS.name IN ('manageChecks', 'viewCheckResults', 'viewReports', 'manageMaintenancePeriods', 'manageNotifications');

INSERT INTO EPM_CONTROLLERPERMISSIONS (controllerId, permissionId)
  SELECT EPM_CONTROLLERS.id, EPM_PERMISSIONS.id FROM EPM_CONTROLLERS CROSS JOIN EPM_PERMISSIONS
  WHERE EPM_CONTROLLERS.path IN ('/checks/checkTypes/search')
  AND EPM_PERMISSIONS.name IN ('manageChecks', 'manageNotifications');

INSERT INTO EPM_CONTROLLERPERMISSIONS (controllerId, permissionId)
  SELECT EPM_CONTROLLERS.id, EPM_PERMISSIONS.id FROM EPM_CONTROLLERS CROSS JOIN EPM_PERMISSIONS
  WHERE EPM_CONTROLLERS.path IN ('/config/setCheckGroupChecksEnabledState', '/config/setCheckGroupMaintenanceOverride', '/config/setCheckMaintenanceOverrideFlag',
    '/config/createCheck', '/config/updateCheck', '/config/removeCheck', '/config/setCheckEnabledStatus', '/config/check/runNow',
    '/config/getCommonWebJourneySteps', '/config/getCommonWebJourneyStep', '/config/searchCommonWebJourneySteps',
    '/config/createCommonWebJourneyStep', '/config/updateCommonWebJourneyStep', '/config/removeCommonWebJourneyStep',
    '/config/getCommonAndroidJourneySteps', '/config/getCommonAndroidJourneyStep', '/config/searchCommonAndroidJourneySteps',
    '/config/createCommonAndroidJourneyStep', '/config/updateCommonAndroidJourneyStep', '/config/removeCommonAndroidJourneyStep',
    '/config/checks/import', '/config/checks/export',
    '/config/checks/webJourney/convertToCommon', '/config/checks/androidJourney/convertToCommon')
  AND EPM_PERMISSIONS.name IN ('manageChecks');

INSERT INTO EPM_CONTROLLERPERMISSIONS (controllerId, permissionId)
  SELECT EPM_CONTROLLERS.id, EPM_PERMISSIONS.id FROM EPM_CONTROLLERS CROSS JOIN EPM_PERMISSIONS
  WHERE EPM_CONTROLLERS.path IN ('/config/checkGroups/searchAll', '/config/checkGroups/getById', '/config/checkGroups/search')
  AND EPM_PERMISSIONS.name IN ('manageCheckGroups', 'manageChecks', 'manageDashboardGroups', 'manageMaintenancePeriods',
    'manageNotifications', 'viewCheckResults', 'viewReports');

INSERT INTO EPM_CONTROLLERPERMISSIONS (controllerId, permissionId)
  SELECT EPM_CONTROLLERS.id, EPM_PERMISSIONS.id FROM EPM_CONTROLLERS CROSS JOIN EPM_PERMISSIONS
  WHERE EPM_CONTROLLERS.path IN ('/config/checkGroups/create', '/config/checkGroups/update', '/config/checkGroups/remove')
  AND EPM_PERMISSIONS.name IN ('manageCheckGroups');

INSERT INTO EPM_CONTROLLERPERMISSIONS (controllerId, permissionId)
  SELECT EPM_CONTROLLERS.id, EPM_PERMISSIONS.id FROM EPM_CONTROLLERS CROSS JOIN EPM_PERMISSIONS
  WHERE EPM_CONTROLLERS.path IN ('/config/dashboardGroups/searchAll', '/config/dashboardGroups/getById', '/config/dashboardGroups/search')
  AND EPM_PERMISSIONS.name IN ('manageDashboardGroups', 'manageCheckGroups', 'manageChecks', 'manageMaintenancePeriods',
    'manageNotifications', 'viewCheckResults', 'viewReports');

INSERT INTO EPM_CONTROLLERPERMISSIONS (controllerId, permissionId)
  SELECT EPM_CONTROLLERS.id, EPM_PERMISSIONS.id FROM EPM_CONTROLLERS CROSS JOIN EPM_PERMISSIONS
  WHERE EPM_CONTROLLERS.path IN ('/config/dashboardGroups/create', '/config/dashboardGroups/update', '/config/dashboardGroups/remove')
  AND EPM_PERMISSIONS.name IN ('manageDashboardGroups');

INSERT INTO EPM_CONTROLLERPERMISSIONS (controllerId, permissionId)
  SELECT EPM_CONTROLLERS.id, EPM_PERMISSIONS.id FROM EPM_CONTROLLERS CROSS JOIN EPM_PERMISSIONS
  WHERE EPM_CONTROLLERS.path IN ('/config/checkHosts/getById', '/config/checkHosts/search', '/config/checkHosts/hostGroups/search')
  AND EPM_PERMISSIONS.name IN ('manageCheckHosts', 'manageChecks', 'manageDashboardGroups', 'manageHostGroups', 'manageNotifications');

INSERT INTO EPM_CONTROLLERPERMISSIONS (controllerId, permissionId)
  SELECT EPM_CONTROLLERS.id, EPM_PERMISSIONS.id FROM EPM_CONTROLLERS CROSS JOIN EPM_PERMISSIONS
  WHERE EPM_CONTROLLERS.path IN ('/config/checkHosts/create', '/config/checkHosts/update', '/config/checkHosts/remove',
    '/config/checkHosts/generateKeyPair')
  AND EPM_PERMISSIONS.name IN ('manageCheckHosts');

INSERT INTO EPM_CONTROLLERPERMISSIONS (controllerId, permissionId)
  SELECT EPM_CONTROLLERS.id, EPM_PERMISSIONS.id FROM EPM_CONTROLLERS CROSS JOIN EPM_PERMISSIONS
  WHERE EPM_CONTROLLERS.path IN ('/config/hostGroups/search', '/config/hostGroups/hostGroup')
  AND EPM_PERMISSIONS.name IN ('manageHostGroups', 'manageChecks', 'manageCheckHosts');

INSERT INTO EPM_CONTROLLERPERMISSIONS (controllerId, permissionId)
  SELECT EPM_CONTROLLERS.id, EPM_PERMISSIONS.id FROM EPM_CONTROLLERS CROSS JOIN EPM_PERMISSIONS
  WHERE EPM_CONTROLLERS.path IN ('/config/hostGroups/create', '/config/hostGroups/update', '/config/hostGroups/remove')
  AND EPM_PERMISSIONS.name IN ('manageHostGroups');

INSERT INTO EPM_CONTROLLERPERMISSIONS (controllerId, permissionId)
  SELECT EPM_CONTROLLERS.id, EPM_PERMISSIONS.id FROM EPM_CONTROLLERS CROSS JOIN EPM_PERMISSIONS
  WHERE EPM_CONTROLLERS.path IN ('/config/allMaintenancePeriods.json', '/config/getMaintenancePeriodById.json',
    '/config/createMaintenancePeriod', '/config/updateMaintenancePeriod', '/config/removeMaintenancePeriod')
  AND EPM_PERMISSIONS.name IN ('manageMaintenancePeriods');

INSERT INTO EPM_CONTROLLERPERMISSIONS (controllerId, permissionId)
  SELECT EPM_CONTROLLERS.id, EPM_PERMISSIONS.id FROM EPM_CONTROLLERS CROSS JOIN EPM_PERMISSIONS
  WHERE EPM_CONTROLLERS.path IN ('/config/notifications/getById', '/config/notifications/search', '/config/notifications/create',
    '/config/notifications/update', '/config/notifications/remove')
  AND EPM_PERMISSIONS.name IN ('manageNotifications');

INSERT INTO EPM_CONTROLLERPERMISSIONS (controllerId, permissionId)
  SELECT EPM_CONTROLLERS.id, EPM_PERMISSIONS.id FROM EPM_CONTROLLERS CROSS JOIN EPM_PERMISSIONS
  WHERE EPM_CONTROLLERS.path IN ('/config/getProxyHostById.json', '/config/allProxyHosts.json', '/config/searchProxyHosts')
  AND EPM_PERMISSIONS.name IN ('manageProxyHosts', 'manageChecks', 'manageAuthenticationServices');

INSERT INTO EPM_CONTROLLERPERMISSIONS (controllerId, permissionId)
  SELECT EPM_CONTROLLERS.id, EPM_PERMISSIONS.id FROM EPM_CONTROLLERS CROSS JOIN EPM_PERMISSIONS
  WHERE EPM_CONTROLLERS.path IN ('/config/createProxyHost', '/config/updateProxyHost', '/config/removeProxyHost')
  AND EPM_PERMISSIONS.name IN ('manageProxyHosts');

INSERT INTO EPM_CONTROLLERPERMISSIONS (controllerId, permissionId)
  SELECT EPM_CONTROLLERS.id, EPM_PERMISSIONS.id FROM EPM_CONTROLLERS CROSS JOIN EPM_PERMISSIONS
  WHERE EPM_CONTROLLERS.path LIKE '/reporting/%'
  AND EPM_PERMISSIONS.name IN ('viewReports', 'viewCheckResults');

INSERT INTO EPM_CONTROLLERPERMISSIONS (controllerId, permissionId)
  SELECT EPM_CONTROLLERS.id, EPM_PERMISSIONS.id FROM EPM_CONTROLLERS CROSS JOIN EPM_PERMISSIONS
  WHERE (EPM_CONTROLLERS.path LIKE '/data/dashboard/%' OR EPM_CONTROLLERS.path = '/notifications-websocket')
  AND EPM_PERMISSIONS.name IN ('viewCheckResults');

INSERT INTO EPM_CONTROLLERPERMISSIONS (controllerId, permissionId)
  SELECT EPM_CONTROLLERS.id, EPM_PERMISSIONS.id FROM EPM_CONTROLLERS CROSS JOIN EPM_PERMISSIONS
  WHERE EPM_CONTROLLERS.path IN ('/config/allApplicationConfig', '/config/updateApplicationConfig', '/config/databaseConfig',
    '/config/updateDatabaseConfig', '/config/databaseSetup', '/config/checkSetup', '/config/runtimeConfig')
  AND EPM_PERMISSIONS.name IN ('manageConfiguration');

INSERT INTO EPM_CONTROLLERPERMISSIONS (controllerId, permissionId)
  SELECT EPM_CONTROLLERS.id, EPM_PERMISSIONS.id FROM EPM_CONTROLLERS CROSS JOIN EPM_PERMISSIONS
  WHERE EPM_CONTROLLERS.path IN ('/config/allPermissions.json', '/config/searchPermissions')
  AND EPM_PERMISSIONS.name IN ('manageUserGroups');

INSERT INTO EPM_CONTROLLERPERMISSIONS (controllerId, permissionId)
  SELECT EPM_CONTROLLERS.id, EPM_PERMISSIONS.id FROM EPM_CONTROLLERS CROSS JOIN EPM_PERMISSIONS
  WHERE EPM_CONTROLLERS.path IN ('/config/users/getById', '/config/users/search', '/config/users/create', '/config/users/update',
    '/config/users/remove', '/config/users/mfa/clear')
  AND EPM_PERMISSIONS.name IN ('manageUsers');

INSERT INTO EPM_CONTROLLERPERMISSIONS (controllerId, permissionId)
  SELECT EPM_CONTROLLERS.id, EPM_PERMISSIONS.id FROM EPM_CONTROLLERS CROSS JOIN EPM_PERMISSIONS
  WHERE EPM_CONTROLLERS.path IN ('/config/groups/getById', '/config/groups/search')
  AND EPM_PERMISSIONS.name IN ('manageUserGroups', 'manageUsers');

INSERT INTO EPM_CONTROLLERPERMISSIONS (controllerId, permissionId)
  SELECT EPM_CONTROLLERS.id, EPM_PERMISSIONS.id FROM EPM_CONTROLLERS CROSS JOIN EPM_PERMISSIONS
  WHERE EPM_CONTROLLERS.path IN ('/config/groups/add', '/config/groups/update', '/config/groups/remove')
  AND EPM_PERMISSIONS.name IN ('manageUserGroups');

INSERT INTO EPM_CONTROLLERPERMISSIONS (controllerId, permissionId)
  SELECT EPM_CONTROLLERS.id, EPM_PERMISSIONS.id FROM EPM_CONTROLLERS CROSS JOIN EPM_PERMISSIONS
  WHERE EPM_CONTROLLERS.path IN ('/config/auth/getById', '/config/auth/search', '/config/authService/basicConfig')
  AND EPM_PERMISSIONS.name IN ('manageAuthenticationServices', 'manageUsers');

INSERT INTO EPM_CONTROLLERPERMISSIONS (controllerId, permissionId)
  SELECT EPM_CONTROLLERS.id, EPM_PERMISSIONS.id FROM EPM_CONTROLLERS CROSS JOIN EPM_PERMISSIONS
  WHERE EPM_CONTROLLERS.path IN ('/config/auth/create', '/config/auth/update', '/config/auth/remove')
  AND EPM_PERMISSIONS.name IN ('manageAuthenticationServices');

INSERT INTO EPM_CONTROLLERPERMISSIONS (controllerId, permissionId)
  SELECT EPM_CONTROLLERS.id, EPM_PERMISSIONS.id FROM EPM_CONTROLLERS CROSS JOIN EPM_PERMISSIONS
  WHERE EPM_CONTROLLERS.path IN ('/audit/logEntries.json', '/audit/allModules.json')
  AND EPM_PERMISSIONS.name IN ('viewAuditLogs');

INSERT INTO EPM_CONTROLLERPERMISSIONS (controllerId, permissionId)
  SELECT EPM_CONTROLLERS.id, EPM_PERMISSIONS.id FROM EPM_CONTROLLERS CROSS JOIN EPM_PERMISSIONS
  WHERE EPM_CONTROLLERS.path LIKE '/config/apiKeys/%'
  AND EPM_PERMISSIONS.name IN ('manageApiKeys');

/* Paths for any signed-in user (anyUserPaths of SecurityConfiguration): open to every permission */
INSERT INTO EPM_CONTROLLERPERMISSIONS (controllerId, permissionId)
  SELECT EPM_CONTROLLERS.id, EPM_PERMISSIONS.id FROM EPM_CONTROLLERS CROSS JOIN EPM_PERMISSIONS
  WHERE EPM_CONTROLLERS.path IN ('/userManagement/updateSettings', '/login/setPassword', '/config/users/mfa/generate',
    '/config/users/mfa/update');