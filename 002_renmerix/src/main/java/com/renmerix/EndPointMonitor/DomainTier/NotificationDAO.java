/*
 * Reads and writes notification definitions: the main EPM_NOTIFICATIONS row, link rows tying a
 * notification to dashboard groups, check groups, check types, checks and check hosts, and
 * per-notification settings kept as name/value rows plus email address and HTTP header lists. Each
 * selection is stored either as an all-flag on the main row or as link rows, so reads turn the
 * flag into ALL or NONE and the injected DAOs plus getNotificationCheckTypes fill in the linked
 * items. Settings move between rows and NotificationConfigDTO by reflection, matching a row's name
 * to a field name. Writes store the main row first, because every child row carries its id.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckType;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.NotificationSelectionType;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.NotificationType;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AlertDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.DashboardGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.EmailAddressDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.HTTPHeaderDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.NotificationConfigDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.NotificationDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.SQLParameter;
import com.renmerix.EndPointMonitor.DomainTier.DTO.SelectResult;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.NotificationDAOInterface;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service; the DAO fields are injected, and every read opens a result through db whose
 * connection the method closes after its rows are consumed.
 */
@Log4j2
@Service
public class NotificationDAO implements NotificationDAOInterface {
	/**
	 * All SQL runs through this; selects return a SelectResult pairing the ResultSet with the
	 * connection it came from.
	 */
	@Autowired
	DatabaseConnection db;
	/**
	 * Used only by getById to attach the dashboard groups linked to a notification.
	 */
	@Autowired
	DashboardGroupDAO dashboardGroupDao;
	@Autowired
	CheckGroupDAO checkGroupDao;
	@Autowired
	CheckDAO checkDao;
	@Autowired
	CheckHostDAO checkHostDao;

	@Override
	public NotificationDTO getById(Long id) throws Exception {
		NotificationDTO				notification = null;
		ResultSet					result;
		SelectResult				response;
		String						query;
		List<SQLParameter>			parameters;
		
		// The LEFT OUTER JOIN keeps the notification even when lastUpdateUserId matches no user,
		// in which case userName comes back null.
		query = "SELECT EPM_NOTIFICATIONS.id, EPM_NOTIFICATIONS.name, EPM_NOTIFICATIONS.description, EPM_NOTIFICATIONS.enabled, EPM_NOTIFICATIONS.preAlertWarnings, EPM_NOTIFICATIONS.repeatNotifications, EPM_NOTIFICATIONS.sendResolved, EPM_NOTIFICATIONS.type, EPM_NOTIFICATIONS.lastUpdateTimestamp, EPM_NOTIFICATIONS.lastUpdateUserId, EPM_NOTIFICATIONS.allChecks, EPM_NOTIFICATIONS.allCheckTypes, EPM_NOTIFICATIONS.allCheckGroups, EPM_NOTIFICATIONS.allDashboardGroups, EPM_NOTIFICATIONS.allCheckHosts, EPM_USERS.name AS userName FROM EPM_NOTIFICATIONS LEFT OUTER JOIN EPM_USERS ON EPM_NOTIFICATIONS.lastUpdateUserId = EPM_USERS.id WHERE EPM_NOTIFICATIONS.id = ?";
		parameters = new ArrayList<>(1);
		parameters.add(new SQLParameter(1, Types.BIGINT, id));
		response = db.executeSelectQuery(query, parameters);
		result = response.getResult();
		// At most one row is expected for a primary key; when none matches, the method returns
		// null after logging.
		if (result.next()) {
			// The id comes from the argument rather than the column, so a Long above the int range
			// would be truncated by intValue. Each all-flag maps to ALL when true and NONE when
			// false; a row stored with link rows instead of a flag therefore starts as NONE here,
			// and the loads below may change that. NotificationType.valueOf throws if the stored
			// type text matches no constant.
			notification = NotificationDTO.builder()
								.id(id.intValue())
								.name(result.getString("name"))
								.description(result.getString("description"))
								.enabled(result.getBoolean("enabled"))
								.preAlertWarnings(result.getBoolean("preAlertWarnings"))
								.repeatNotifications(result.getBoolean("repeatNotifications"))
								.sendResolved(result.getBoolean("sendResolved"))
								.type(NotificationType.valueOf(result.getString("type")))
								.lastUpdateTime(result.getTimestamp("lastUpdateTimestamp"))
								.lastUpdateUserId(result.getInt("lastUpdateUserId"))
								.lastUpdateUserName(result.getString("userName"))
								.checkSelection(result.getBoolean("allChecks") ? NotificationSelectionType.ALL : NotificationSelectionType.NONE)
								.checkTypeSelection(result.getBoolean("allCheckTypes") ? NotificationSelectionType.ALL : NotificationSelectionType.NONE)
								.groupSelection(result.getBoolean("allCheckGroups") ? NotificationSelectionType.ALL : NotificationSelectionType.NONE)
								.dashboardGroupSelection(result.getBoolean("allDashboardGroups") ? NotificationSelectionType.ALL : NotificationSelectionType.NONE)
								.checkHostSelection(result.getBoolean("allCheckHosts") ? NotificationSelectionType.ALL : NotificationSelectionType.NONE)
								.build();
			// These loads each open their own result while this one is still open, and they mutate
			// the DTO in place rather than returning into it; getConfig runs last and attaches the
			// settings object.
			dashboardGroupDao.getDashboardGroupsForNotification(notification);
			checkGroupDao.getCheckGroupsForNotification(notification);
			checkDao.getChecksForNotification(notification);
			checkHostDao.getByNotification(notification);
			getNotificationCheckTypes(notification);
			getConfig(notification);
		}
		else {
			log.debug("Notification not found by id "+id+".");
		}
		
		// Closed only after the nested loads finish, so two connections are held at once during
		// them.
		response.getConnection().close();
		
		return(notification);
	}
	
	@Override
	public List<CheckType> getNotificationCheckTypes(NotificationDTO notification) throws Exception {
		// Sized to the number of CheckType constants, which is the most link rows one notification
		// can hold when each type appears once.
		List<CheckType>				types = new ArrayList<>(CheckType.values().length);
		SelectResult				response;
		ResultSet					results;
		String						query;
		List<SQLParameter>			parameters;
		CheckType					type;
		
		query = "SELECT EPM_NOTIFICATIONCHECKTYPES.checkType FROM EPM_NOTIFICATIONCHECKTYPES WHERE EPM_NOTIFICATIONCHECKTYPES.notificationId = ?";
		parameters = new ArrayList<>(1);
		parameters.add(new SQLParameter(1, Types.INTEGER, notification.getId()));
		response = db.executeSelectQuery(query, parameters);
		results = response.getResult();
		while (results.next()) {
			// The column holds the value returned by CheckType.getValue(), not the enum name, so
			// findByValue is used instead of valueOf.
			type = CheckType.findByValue(results.getString("checkType"));
			types.add(type);
		}
		
		response.getConnection().close();
		
		// Hands the list to the DTO as well as returning it, which is how getById fills the check
		// types.
		notification.updateCheckTypes(types);
		
		return(types);
	}
	
	@Override
	public List<NotificationDTO> search(String search) throws Exception {
		List<NotificationDTO>		notifications = new ArrayList<>();
		SelectResult				response;
		ResultSet					results;
		String						query;
		List<SQLParameter>			parameters;
		
		// Returns only a summary of each notification (id, name, description, type, enabled);
		// selections, settings and update details stay unset.
		query = "SELECT EPM_NOTIFICATIONS.id, EPM_NOTIFICATIONS.name, EPM_NOTIFICATIONS.description, EPM_NOTIFICATIONS.type, EPM_NOTIFICATIONS.enabled FROM EPM_NOTIFICATIONS LEFT OUTER JOIN EPM_USERS ON EPM_NOTIFICATIONS.lastUpdateUserId = EPM_USERS.id WHERE (EPM_NOTIFICATIONS.name LIKE ? OR EPM_NOTIFICATIONS.description LIKE ?) ORDER BY EPM_NOTIFICATIONS.name ASC, EPM_NOTIFICATIONS.description ASC";
		parameters = new ArrayList<>(2);
		// The text is wrapped in % on both sides, so it matches anywhere in name or description;
		// an empty search matches every row whose name or description is non-null. Any % or _
		// inside the search text keeps its LIKE meaning. The same pattern is bound twice, once per
		// placeholder.
		parameters.add(new SQLParameter(1, Types.VARCHAR, "%"+search+"%"));
		parameters.add(new SQLParameter(2, Types.VARCHAR, "%"+search+"%"));
		response = db.executeSelectQuery(query, parameters);
		results = response.getResult();
		while (results.next()) {
			notifications.add(NotificationDTO.builder()
								.id(results.getInt("id"))
								.name(results.getString("name"))
								.description(results.getString("description"))
								.enabled(results.getBoolean("enabled"))
								.type(NotificationType.valueOf(results.getString("type")))
							.build());
		}
		
		response.getConnection().close();
		
		return(notifications);
	}
	
	/**
	 * Builds a fresh settings object from three queries and attaches it to the notification. Only
	 * the notification id has to be set on the argument.
	 */
	public NotificationConfigDTO getConfig(NotificationDTO notification) throws Exception {
		NotificationConfigDTO		config = new NotificationConfigDTO();
		SelectResult				response;
		ResultSet					results;
		String						query;
		List<SQLParameter>			parameters;
		Field						field;
		Method						valueOf;
		
		query = "SELECT EPM_NOTIFICATIONCONFIG.name, EPM_NOTIFICATIONCONFIG.type, EPM_NOTIFICATIONCONFIG.stringValue, EPM_NOTIFICATIONCONFIG.booleanValue FROM EPM_NOTIFICATIONCONFIG WHERE EPM_NOTIFICATIONCONFIG.notificationId = ?";
		parameters = new ArrayList<>(1);
		parameters.add(new SQLParameter(1, Types.BIGINT, notification.getId()));
		response = db.executeSelectQuery(query, parameters);
		results = response.getResult();
		// Each config row is written into the NotificationConfigDTO field of the same name
		while (results.next()) {
			// getDeclaredField throws NoSuchFieldException when a stored name has no matching
			// field, which aborts the whole load. setAccessible is needed because the fields are
			// reached directly, not through setters.
			field = config.getClass().getDeclaredField(results.getString("name"));
			field.setAccessible(true);
			// Enum fields are filled by calling the enum's static valueOf(String) reflectively,
			// matching the name() text that create and update write. A null stringValue leaves the
			// field at whatever the new object holds.
			if (field.getType().isEnum()) {
				if (Objects.nonNull(results.getString("stringValue"))) {
					valueOf = field.getType().getMethod("valueOf", String.class);
					field.set(config, valueOf.invoke(null, results.getString("stringValue")));
				}
			}
			else {
				// The default label sits with "string", so any type text other than "boolean" is
				// read from stringValue. For a row with type "boolean" and booleanValue true, the
				// field receives Boolean.TRUE; SQL NULL reads as false through getBoolean. The
				// field's declared type must accept the value, or field.set throws.
				switch (results.getString("type")) {
					default:
					case "string":
						field.set(config, results.getString("stringValue"));
						break;
					case "boolean":
						field.set(config, results.getBoolean("booleanValue"));
						break;
				}
			}
		}
		
		response.getConnection().close();
		
		// Reuses the parameter list built for the first query, since all three queries bind only
		// the notification id at position 1.
		query = "SELECT EPM_NOTIFICATIONEMAILADDRESSES.emailAddress FROM EPM_NOTIFICATIONEMAILADDRESSES WHERE EPM_NOTIFICATIONEMAILADDRESSES.notificationId = ?";
		response = db.executeSelectQuery(query, parameters);
		results = response.getResult();
		while (results.next()) {
			// Appends to the list the new settings object already holds.
			config.getEmailAddresses().add(EmailAddressDTO.builder()
											.emailAddress(results.getString("emailAddress"))
										.build());
		}

		response.getConnection().close();
		
		query = "SELECT EPM_NOTIFICATIONHEADERS.name, EPM_NOTIFICATIONHEADERS.value FROM EPM_NOTIFICATIONHEADERS WHERE notificationId = ?";
		response = db.executeSelectQuery(query, parameters);
		results = response.getResult();
		while (results.next()) {
			// Each header row becomes one name/value entry in insertion order of the result set.
			config.getGenericWebhookHeaders().add(HTTPHeaderDTO.builder()
											.name(results.getString("name"))
											.value(results.getString("value"))
										.build());
		}

		response.getConnection().close();
		
		// The settings are set on the argument, so callers can ignore the return value.
		notification.setConfig(config);
		
		return(config);
	}
	
	@Override
	public List<NotificationDTO> getNotificationsForAlert(AlertDTO alert) throws Exception {
		List<NotificationDTO>			notifications = new ArrayList<>(0);
		Set<Integer>					foundIds;
		
		if (Objects.nonNull(alert.getCheck())) {
			notifications.addAll(getNotificationsForCheck(alert.getCheck()));
			notifications.addAll(getNotificationsForCheckType(alert.getCheck().getCheckType()));
			if (Objects.nonNull(alert.getCheck().getCheckGroup())) {
				notifications.addAll(getNotificationsForCheckGroup(alert.getCheck().getCheckGroup()));
				if (Objects.nonNull(alert.getCheck().getCheckGroup().getDashboardGroup())) {
					notifications.addAll(getNotificationsForDashboardGroup(alert.getCheck().getCheckGroup().getDashboardGroup()));
				}
			}
		}
		if (Objects.nonNull(alert.getCheckHost())) {
			notifications.addAll(getNotificationsForCheckHost(alert.getCheckHost()));
		}
		
		// HashSet.add returns false for an id already seen, so removeIf keeps the first copy of
		// each notification and drops the rest. For example, a notification with id 7 matched by
		// both the check and its group appears twice and only the copy from the check query
		// survives, keeping the order check, type, group, dashboard group, host.
		foundIds = new HashSet<>(notifications.size());
		notifications.removeIf(n -> !foundIds.add(n.getId()));
		
		return(notifications);
	}
	
	@Override
	public List<NotificationDTO> getNotificationsForCheck(CheckDTO check) throws Exception {
		List<NotificationDTO>			notifications = new ArrayList<>(0);
		SelectResult					response;
		ResultSet						results;
		String							query;
		List<SQLParameter>				parameters;
		NotificationDTO					notification;
		
		// With the LEFT OUTER JOIN, a notification with allChecks true yields one row per link row
		// it has, or one row with no link rows, so the same notification can appear more than once
		// here; getNotificationsForAlert removes those repeats.
		query = "SELECT EPM_NOTIFICATIONS.id, EPM_NOTIFICATIONS.name, EPM_NOTIFICATIONS.description, EPM_NOTIFICATIONS.type, EPM_NOTIFICATIONS.repeatNotifications, EPM_NOTIFICATIONS.preAlertWarnings, EPM_NOTIFICATIONS.sendResolved FROM EPM_NOTIFICATIONS LEFT OUTER JOIN EPM_NOTIFICATIONCHECKS ON EPM_NOTIFICATIONS.id = EPM_NOTIFICATIONCHECKS.notificationId WHERE (EPM_NOTIFICATIONCHECKS.checkId = ? OR EPM_NOTIFICATIONS.allChecks = true) AND EPM_NOTIFICATIONS.enabled = true";
		parameters = new ArrayList<>(1);
		parameters.add(new SQLParameter(1, Types.INTEGER, check.getId()));
		response = db.executeSelectQuery(query, parameters);
		results = response.getResult();
		while (results.next()) {
			notification = NotificationDTO.builder()
							.id(results.getInt("id"))
							.name(results.getString("name"))
							.description(results.getString("description"))
							.type(NotificationType.valueOf(results.getString("type")))
							.repeatNotifications(results.getBoolean("repeatNotifications"))
							.preAlertWarnings(results.getBoolean("preAlertWarnings"))
							.sendResolved(results.getBoolean("sendResolved"))
							.build();
			// Loads the settings for each row, which costs three more queries per notification and
			// opens them while this result is still open.
			getConfig(notification);
			notifications.add(notification);
		}
		
		response.getConnection().close();
		
		return(notifications);
	}
	
	@Override
	public List<NotificationDTO> getNotificationsForCheckGroup(CheckGroupDTO group) throws Exception {
		List<NotificationDTO>			notifications = new ArrayList<>(0);
		SelectResult					response;
		ResultSet						results;
		String							query;
		List<SQLParameter>				parameters;
		NotificationDTO					notification;
		
		query = "SELECT EPM_NOTIFICATIONS.id, EPM_NOTIFICATIONS.name, EPM_NOTIFICATIONS.description, EPM_NOTIFICATIONS.type, EPM_NOTIFICATIONS.repeatNotifications, EPM_NOTIFICATIONS.preAlertWarnings, EPM_NOTIFICATIONS.sendResolved FROM EPM_NOTIFICATIONS LEFT OUTER JOIN EPM_NOTIFICATIONGROUPS ON EPM_NOTIFICATIONS.id = EPM_NOTIFICATIONGROUPS.notificationId WHERE (EPM_NOTIFICATIONGROUPS.checkGroupId = ? OR EPM_NOTIFICATIONS.allCheckGroups = true) AND EPM_NOTIFICATIONS.enabled = true";
		parameters = new ArrayList<>(1);
		parameters.add(new SQLParameter(1, Types.INTEGER, group.getId()));
		response = db.executeSelectQuery(query, parameters);
		results = response.getResult();
		while (results.next()) {
			notification = NotificationDTO.builder()
							.id(results.getInt("id"))
							.name(results.getString("name"))
							.description(results.getString("description"))
							.type(NotificationType.valueOf(results.getString("type")))
							.repeatNotifications(results.getBoolean("repeatNotifications"))
							.preAlertWarnings(results.getBoolean("preAlertWarnings"))
							.sendResolved(results.getBoolean("sendResolved"))
							.build();
			getConfig(notification);
			notifications.add(notification);
		}
		
		response.getConnection().close();
		
		return(notifications);
	}
	
	@Override
	public List<NotificationDTO> getNotificationsForDashboardGroup(DashboardGroupDTO cluster) throws Exception {
		List<NotificationDTO>			notifications = new ArrayList<>(0);
		SelectResult					response;
		ResultSet						results;
		String							query;
		List<SQLParameter>				parameters;
		NotificationDTO					notification;
		
		query = "SELECT EPM_NOTIFICATIONS.id, EPM_NOTIFICATIONS.name, EPM_NOTIFICATIONS.description, EPM_NOTIFICATIONS.type, EPM_NOTIFICATIONS.repeatNotifications, EPM_NOTIFICATIONS.preAlertWarnings, EPM_NOTIFICATIONS.sendResolved FROM EPM_NOTIFICATIONS LEFT OUTER JOIN EPM_NOTIFICATIONCLUSTERS ON EPM_NOTIFICATIONS.id = EPM_NOTIFICATIONCLUSTERS.notificationId WHERE (EPM_NOTIFICATIONCLUSTERS.dashboardGroupId = ? OR EPM_NOTIFICATIONS.allDashboardGroups = true) AND EPM_NOTIFICATIONS.enabled = true";
		parameters = new ArrayList<>(1);
		parameters.add(new SQLParameter(1, Types.INTEGER, cluster.getId()));
		response = db.executeSelectQuery(query, parameters);
		results = response.getResult();
		while (results.next()) {
			notification = NotificationDTO.builder()
							.id(results.getInt("id"))
							.name(results.getString("name"))
							.description(results.getString("description"))
							.type(NotificationType.valueOf(results.getString("type")))
							.repeatNotifications(results.getBoolean("repeatNotifications"))
							.preAlertWarnings(results.getBoolean("preAlertWarnings"))
							.sendResolved(results.getBoolean("sendResolved"))
							.build();
			getConfig(notification);
			notifications.add(notification);
		}
		
		response.getConnection().close();
		
		return(notifications);
	}
	
	@Override
	public List<NotificationDTO> getNotificationsForCheckType(CheckType type) throws Exception {
		List<NotificationDTO>			notifications = new ArrayList<>(0);
		SelectResult					response;
		ResultSet						results;
		String							query;
		List<SQLParameter>				parameters;
		NotificationDTO					notification;
		
		query = "SELECT EPM_NOTIFICATIONS.id, EPM_NOTIFICATIONS.name, EPM_NOTIFICATIONS.description, EPM_NOTIFICATIONS.type, EPM_NOTIFICATIONS.repeatNotifications, EPM_NOTIFICATIONS.preAlertWarnings, EPM_NOTIFICATIONS.sendResolved FROM EPM_NOTIFICATIONS LEFT OUTER JOIN EPM_NOTIFICATIONCHECKTYPES ON EPM_NOTIFICATIONS.id = EPM_NOTIFICATIONCHECKTYPES.notificationId WHERE (EPM_NOTIFICATIONCHECKTYPES.checkType = ? OR EPM_NOTIFICATIONS.allCheckTypes = true) AND EPM_NOTIFICATIONS.enabled = true";
		parameters = new ArrayList<>(1);
		// Check types are matched by getValue(), the same text setNotificationAffiliations writes
		// and getNotificationCheckTypes reads back.
		parameters.add(new SQLParameter(1, Types.VARCHAR, type.getValue()));
		response = db.executeSelectQuery(query, parameters);
		results = response.getResult();
		while (results.next()) {
			notification = NotificationDTO.builder()
							.id(results.getInt("id"))
							.name(results.getString("name"))
							.description(results.getString("description"))
							.type(NotificationType.valueOf(results.getString("type")))
							.repeatNotifications(results.getBoolean("repeatNotifications"))
							.preAlertWarnings(results.getBoolean("preAlertWarnings"))
							.sendResolved(results.getBoolean("sendResolved"))
							.build();
			getConfig(notification);
			notifications.add(notification);
		}
		
		response.getConnection().close();
		
		return(notifications);
	}
	
	@Override
	public List<NotificationDTO> getNotificationsForCheckHost(CheckHostDTO host) throws Exception {
		List<NotificationDTO>			notifications = new ArrayList<>(0);
		SelectResult					response;
		ResultSet						results;
		String							query;
		List<SQLParameter>				parameters;
		NotificationDTO					notification;
		
		query = "SELECT EPM_NOTIFICATIONS.id, EPM_NOTIFICATIONS.name, EPM_NOTIFICATIONS.description, EPM_NOTIFICATIONS.type, EPM_NOTIFICATIONS.repeatNotifications, EPM_NOTIFICATIONS.preAlertWarnings, EPM_NOTIFICATIONS.sendResolved FROM EPM_NOTIFICATIONS LEFT OUTER JOIN EPM_NOTIFICATIONCHECKHOSTS ON EPM_NOTIFICATIONS.id = EPM_NOTIFICATIONCHECKHOSTS.notificationId WHERE (EPM_NOTIFICATIONCHECKHOSTS.checkHostId = ? OR EPM_NOTIFICATIONS.allCheckHosts = true) AND EPM_NOTIFICATIONS.enabled = true";
		parameters = new ArrayList<>(1);
		parameters.add(new SQLParameter(1, Types.BIGINT, host.getId()));
		response = db.executeSelectQuery(query, parameters);
		results = response.getResult();
		while (results.next()) {
			notification = NotificationDTO.builder()
							.id(results.getInt("id"))
							.name(results.getString("name"))
							.description(results.getString("description"))
							.type(NotificationType.valueOf(results.getString("type")))
							.repeatNotifications(results.getBoolean("repeatNotifications"))
							.preAlertWarnings(results.getBoolean("preAlertWarnings"))
							.sendResolved(results.getBoolean("sendResolved"))
							.build();
			getConfig(notification);
			notifications.add(notification);
		}
		
		response.getConnection().close();
		
		return(notifications);
	}
	
	@Override
	public void create(NotificationDTO notification) throws Exception {
		String						query;
		List<SQLParameter>			parameters;
		
		query = "INSERT INTO EPM_NOTIFICATIONS (name, description, enabled, preAlertWarnings, allChecks, allCheckTypes, allCheckGroups, allDashboardGroups, allCheckHosts, repeatNotifications, sendResolved, type, lastUpdateTimestamp, lastUpdateUserId) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		parameters = new ArrayList<>(14);
		parameters.add(new SQLParameter(1, Types.VARCHAR, notification.getName()));
		parameters.add(new SQLParameter(2, Types.VARCHAR, notification.getDescription()));
		parameters.add(new SQLParameter(3, Types.BOOLEAN, notification.getEnabled()));
		parameters.add(new SQLParameter(4, Types.BOOLEAN, notification.getPreAlertWarnings()));
		// Only ALL sets a flag; SELECTED and NONE both store false here, and SELECTED is expressed
		// through link rows instead.
		parameters.add(new SQLParameter(5, Types.BOOLEAN, notification.getCheckSelection().equals(NotificationSelectionType.ALL)));
		parameters.add(new SQLParameter(6, Types.BOOLEAN, notification.getCheckTypeSelection().equals(NotificationSelectionType.ALL)));
		parameters.add(new SQLParameter(7, Types.BOOLEAN, notification.getGroupSelection().equals(NotificationSelectionType.ALL)));
		parameters.add(new SQLParameter(8, Types.BOOLEAN, notification.getDashboardGroupSelection().equals(NotificationSelectionType.ALL)));
		parameters.add(new SQLParameter(9, Types.BOOLEAN, notification.getCheckHostSelection().equals(NotificationSelectionType.ALL)));
		parameters.add(new SQLParameter(10, Types.BOOLEAN, notification.getRepeatNotifications()));
		parameters.add(new SQLParameter(11, Types.BOOLEAN, notification.getSendResolved()));
		// The type is stored by name(), which getById reads back with NotificationType.valueOf.
		parameters.add(new SQLParameter(12, Types.VARCHAR, notification.getType().name()));
		parameters.add(new SQLParameter(13, Types.TIMESTAMP, notification.getLastUpdateTime()));
		parameters.add(new SQLParameter(14, Types.INTEGER, notification.getLastUpdateUserId()));
		// Must run before setNotificationAffiliations and the settings loop, since both bind
		// notification.getId().
		notification.setId(db.executeInsertQueryReturnKey(query, parameters, Integer.class));
		
		setNotificationAffiliations(notification);
		
		// Walks every declared settings field and saves it by kind: the two lists go to their own
		// tables, enums are stored as name() text, Boolean fields as boolean rows, and any other
		// field is cast to String, which throws ClassCastException for a field of another type. A
		// null enum writes no row, so getConfig leaves that field at its default.
		for (Field field : NotificationConfigDTO.class.getDeclaredFields()) {
			field.setAccessible(true);
			if (field.getName().equals("emailAddresses")) {
				setNotificationEmailAddresses((List<EmailAddressDTO>) field.get(notification.getConfig()), notification);
			}
			else if (field.getName().equals("genericWebhookHeaders")) {
				setNotificationHeaders((List<HTTPHeaderDTO>) field.get(notification.getConfig()), notification);
			}
			else if (field.getType().isEnum()) {
				if (Objects.nonNull(field.get(notification.getConfig()))) {
					Method name = field.get(notification.getConfig()).getClass().getMethod("name");
					setNotificationConfig(field.getName(), (String)name.invoke(field.get(notification.getConfig())), notification);
				}
			}
			else if (field.getType().equals(Boolean.class)) {
				setNotificationConfig(field.getName(), (Boolean)field.get(notification.getConfig()), notification);
			}
			else {
				setNotificationConfig(field.getName(), (String)field.get(notification.getConfig()), notification);
			}
		}
	}
	
	@Override
	public void update(NotificationDTO notification) throws Exception {
		String						query;
		List<SQLParameter>			parameters;
		
		query = "UPDATE EPM_NOTIFICATIONS SET name = ?, description = ?, enabled = ?, preAlertWarnings = ?, allChecks = ?, allCheckTypes = ?, allCheckGroups = ?, allDashboardGroups  = ?, allCheckHosts = ?, repeatNotifications = ?, sendResolved = ?, type = ?, lastUpdateTimestamp = ?, lastUpdateUserId = ? WHERE id = ?";
		parameters = new ArrayList<>(15);
		parameters.add(new SQLParameter(1, Types.VARCHAR, notification.getName()));
		parameters.add(new SQLParameter(2, Types.VARCHAR, notification.getDescription()));
		parameters.add(new SQLParameter(3, Types.BOOLEAN, notification.getEnabled()));
		parameters.add(new SQLParameter(4, Types.BOOLEAN, notification.getPreAlertWarnings()));
		parameters.add(new SQLParameter(5, Types.BOOLEAN, notification.getCheckSelection().equals(NotificationSelectionType.ALL)));
		parameters.add(new SQLParameter(6, Types.BOOLEAN, notification.getCheckTypeSelection().equals(NotificationSelectionType.ALL)));
		parameters.add(new SQLParameter(7, Types.BOOLEAN, notification.getGroupSelection().equals(NotificationSelectionType.ALL)));
		parameters.add(new SQLParameter(8, Types.BOOLEAN, notification.getDashboardGroupSelection().equals(NotificationSelectionType.ALL)));
		parameters.add(new SQLParameter(9, Types.BOOLEAN, notification.getCheckHostSelection().equals(NotificationSelectionType.ALL)));
		parameters.add(new SQLParameter(10, Types.BOOLEAN, notification.getRepeatNotifications()));
		parameters.add(new SQLParameter(11, Types.BOOLEAN, notification.getSendResolved()));
		parameters.add(new SQLParameter(12, Types.VARCHAR, notification.getType().name()));
		parameters.add(new SQLParameter(13, Types.TIMESTAMP, notification.getLastUpdateTime()));
		parameters.add(new SQLParameter(14, Types.INTEGER, notification.getLastUpdateUserId()));
		parameters.add(new SQLParameter(15, Types.INTEGER, notification.getId()));
		db.executeUpdateQuery(query, parameters);
		
		// Clearing first lets a selection switched from SELECTED to ALL or NONE lose its old link
		// rows, since setNotificationAffiliations only inserts.
		clearNotificationAffiliations(notification);
		setNotificationAffiliations(notification);
		
		// No blanket delete precedes this loop: each setNotificationConfig call replaces the row
		// of one name, and the list helpers replace their whole table. A null enum writes nothing,
		// so a row stored earlier under that name remains.
		for (Field field : NotificationConfigDTO.class.getDeclaredFields()) {
			field.setAccessible(true);
			if (field.getName().equals("emailAddresses")) {
				setNotificationEmailAddresses((List<EmailAddressDTO>) field.get(notification.getConfig()), notification);
			}
			else if (field.getName().equals("genericWebhookHeaders")) {
				setNotificationHeaders((List<HTTPHeaderDTO>) field.get(notification.getConfig()), notification);
			}
			else if (field.getType().isEnum()) {
				if (Objects.nonNull(field.get(notification.getConfig()))) {
					Method name = field.get(notification.getConfig()).getClass().getMethod("name");
					setNotificationConfig(field.getName(), (String)name.invoke(field.get(notification.getConfig())), notification);				
				}
			}
			else if (field.getType().equals(Boolean.class)) {
				setNotificationConfig(field.getName(), (Boolean)field.get(notification.getConfig()), notification);
			}
			else {
				setNotificationConfig(field.getName(), (String)field.get(notification.getConfig()), notification);
			}
		}
	}
	
	/**
	 * Writes link rows for each selection that is SELECTED; ALL is already recorded by the flag on
	 * the main row and NONE writes nothing. One parameter list is reused across the five tables,
	 * so it must be cleared between batches or earlier rows would be inserted again under the next
	 * query.
	 */
	private void setNotificationAffiliations(NotificationDTO notification) throws Exception {
		String							query;
		List<List<SQLParameter>>		listOfParameters;
		List<SQLParameter>				parameters;		
		
		listOfParameters = new ArrayList<>();
		
		query = "INSERT INTO EPM_NOTIFICATIONCLUSTERS (notificationId, dashboardGroupId) VALUES (?, ?)";
		if (notification.getDashboardGroupSelection().equals(NotificationSelectionType.SELECTED)) {
			for (DashboardGroupDTO cluster : notification.getDashboardGroups()) {
				parameters = new ArrayList<>(2);
				parameters.add(new SQLParameter(1, Types.BIGINT, notification.getId()));
				// The linked items are identified only by their ids; nothing else from the DTOs is
				// stored.
				parameters.add(new SQLParameter(2, Types.INTEGER, cluster.getId()));
				listOfParameters.add(parameters);
			}
			db.executeUpdateBatch(query, listOfParameters);
		}
		
		listOfParameters.clear();
		query = "INSERT INTO EPM_NOTIFICATIONGROUPS (notificationId, checkGroupId) VALUES (?, ?)";
		if (notification.getGroupSelection().equals(NotificationSelectionType.SELECTED)) {
			for (CheckGroupDTO group : notification.getCheckGroups()) {
				parameters = new ArrayList<>(2);
				parameters.add(new SQLParameter(1, Types.BIGINT, notification.getId()));
				parameters.add(new SQLParameter(2, Types.INTEGER, group.getId()));
				listOfParameters.add(parameters);
			}
			db.executeUpdateBatch(query, listOfParameters);
		}
		
		listOfParameters.clear();
		query = "INSERT INTO EPM_NOTIFICATIONCHECKTYPES (notificationId, checkType) VALUES (?, ?)";
		if (notification.getCheckTypeSelection().equals(NotificationSelectionType.SELECTED)) {
			for (CheckType type : notification.getCheckTypes()) {
				parameters = new ArrayList<>(2);
				parameters.add(new SQLParameter(1, Types.BIGINT, notification.getId()));
				// Stores getValue() text, the form matched by getNotificationCheckTypes and
				// getNotificationsForCheckType.
				parameters.add(new SQLParameter(2, Types.VARCHAR, type.getValue()));
				listOfParameters.add(parameters);
			}
			db.executeUpdateBatch(query, listOfParameters);
		}
		
		listOfParameters.clear();
		query = "INSERT INTO EPM_NOTIFICATIONCHECKS (notificationId, checkId) VALUES (?, ?)";
		if (notification.getCheckSelection().equals(NotificationSelectionType.SELECTED)) {
			for (CheckDTO check : notification.getChecks()) {
				parameters = new ArrayList<>(2);
				parameters.add(new SQLParameter(1, Types.BIGINT, notification.getId()));
				parameters.add(new SQLParameter(2, Types.INTEGER, check.getId()));
				listOfParameters.add(parameters);
			}
			db.executeUpdateBatch(query, listOfParameters);
		}
		
		listOfParameters.clear();
		query = "INSERT INTO EPM_NOTIFICATIONCHECKHOSTS (notificationId, checkHostId) VALUES (?, ?)";
		if (notification.getCheckHostSelection().equals(NotificationSelectionType.SELECTED)) {
			for (CheckHostDTO checkHost : notification.getCheckHosts()) {
				parameters = new ArrayList<>(2);
				parameters.add(new SQLParameter(1, Types.BIGINT, notification.getId()));
				parameters.add(new SQLParameter(2, Types.INTEGER, checkHost.getId()));
				listOfParameters.add(parameters);
			}
			db.executeUpdateBatch(query, listOfParameters);
		}

	}
	
	/**
	 * Replaces one string setting: deletes any row with this name for the notification, then
	 * inserts the new one. The list is built up in place, so positions 1 and 2 bound for the
	 * DELETE are reused by the INSERT, which adds positions 3 and 4; for example name "x" and
	 * value "y" run DELETE (id, "x") then INSERT (id, "x", "string", "y").
	 */
	private void setNotificationConfig(String name, String value, NotificationDTO notification) throws Exception {
		String parameterType;

		List<SQLParameter> parameters = new ArrayList<>(4);

		String query = "DELETE FROM EPM_NOTIFICATIONCONFIG WHERE notificationId = ? AND name = ?";
		parameters.add(new SQLParameter(1, Types.BIGINT, notification.getId()));
		parameters.add(new SQLParameter(2, Types.VARCHAR, name));
		db.executeUpdateQuery(query, parameters);

		query = "INSERT INTO EPM_NOTIFICATIONCONFIG (notificationId, name, type, stringValue) VALUES (?, ?, ?, ?)";
		// The "string" type tag makes getConfig read this row from stringValue.
		parameterType = "string";
		parameters.add(new SQLParameter(3, Types.VARCHAR, parameterType));

		parameters.add(new SQLParameter(4, Types.VARCHAR, value));

		db.executeUpdateQuery(query, parameters);
	}

	/**
	 * Boolean counterpart of the method above, sharing its delete-then-insert order and growing
	 * parameter list; the value goes to booleanValue and the row is tagged "boolean" so getConfig
	 * reads it back with getBoolean.
	 */
	private void setNotificationConfig(String name, Boolean value, NotificationDTO notification) throws Exception {
		String parameterType;
		List<SQLParameter> parameters = new ArrayList<>(4);

		String query = "DELETE FROM EPM_NOTIFICATIONCONFIG WHERE notificationId = ? AND name = ?";
		parameters.add(new SQLParameter(1, Types.BIGINT, notification.getId()));
		parameters.add(new SQLParameter(2, Types.VARCHAR, name));
		db.executeUpdateQuery(query, parameters);

		query = "INSERT INTO EPM_NOTIFICATIONCONFIG (notificationId, name, type, booleanValue) VALUES (?, ?, ?, ?)";

		parameterType = "boolean";
		parameters.add(new SQLParameter(3, Types.VARCHAR, parameterType));
		parameters.add(new SQLParameter(4, Types.BOOLEAN, value));

		db.executeUpdateQuery(query, parameters);
	}

	/**
	 * Replaces the whole address list for the notification: all old rows are deleted, then one row
	 * per entry is batch inserted. The list must be non-null; an empty list only deletes.
	 */
	private void setNotificationEmailAddresses(List<EmailAddressDTO> addresses, NotificationDTO notification) throws Exception {
		String							query;
		List<SQLParameter>				parameters;
		List<List<SQLParameter>>		listOfParameters;
		
		query = "DELETE FROM EPM_NOTIFICATIONEMAILADDRESSES WHERE notificationId = ?";
		parameters = new ArrayList<>(1);
		parameters.add(new SQLParameter(1, Types.BIGINT, notification.getId()));
		db.executeUpdateQuery(query, parameters);
		
		listOfParameters = new ArrayList<>(addresses.size());
		query = "INSERT INTO EPM_NOTIFICATIONEMAILADDRESSES (notificationId, emailAddress) VALUES (?, ?)";
		// Each entry gets its own parameter list, since the batch binds each list as one row.
		addresses.forEach(e -> {
			List<SQLParameter> params = new ArrayList<>(2);
			params.add(new SQLParameter(1, Types.BIGINT, notification.getId()));
			params.add(new SQLParameter(2, Types.VARCHAR, e.getEmailAddress()));
			listOfParameters.add(params);
		});
		db.executeUpdateBatch(query, listOfParameters);
	}
	
	/**
	 * Replaces all stored headers for the notification the same way, one row per header with its
	 * name and value; the list must be non-null.
	 */
	private void setNotificationHeaders(List<HTTPHeaderDTO> headers, NotificationDTO notification) throws Exception {
		String							query;
		List<SQLParameter>				parameters;
		List<List<SQLParameter>>		listOfParameters;
		
		query = "DELETE FROM EPM_NOTIFICATIONHEADERS WHERE notificationId = ?";
		parameters = new ArrayList<>(1);
		parameters.add(new SQLParameter(1, Types.BIGINT, notification.getId()));
		db.executeUpdateQuery(query, parameters);
		
		listOfParameters = new ArrayList<>(headers.size());
		query = "INSERT INTO EPM_NOTIFICATIONHEADERS (notificationId, name, value) VALUES (?, ?, ?)";
		headers.forEach(h -> {
			List<SQLParameter> params = new ArrayList<>(3);
			params.add(new SQLParameter(1, Types.BIGINT, notification.getId()));
			params.add(new SQLParameter(2, Types.VARCHAR, h.getName()));
			params.add(new SQLParameter(3, Types.VARCHAR, h.getValue()));
			listOfParameters.add(params);
		});
		db.executeUpdateBatch(query, listOfParameters);
	}
	
	/**
	 * Deletes the link rows of all five selection kinds; the one parameter list is reused because
	 * each statement binds only the notification id.
	 */
	private void clearNotificationAffiliations(NotificationDTO notification) throws Exception {
		String							query;
		List<SQLParameter>				parameters;
		
		query = "DELETE FROM EPM_NOTIFICATIONCLUSTERS WHERE notificationId = ?";
		parameters = new ArrayList<>(1);
		parameters.add(new SQLParameter(1, Types.BIGINT, notification.getId()));
		db.executeUpdateQuery(query, parameters);

		query = "DELETE FROM EPM_NOTIFICATIONGROUPS WHERE notificationId = ?";
		db.executeUpdateQuery(query, parameters);

		query = "DELETE FROM EPM_NOTIFICATIONCHECKTYPES WHERE notificationId = ?";
		db.executeUpdateQuery(query, parameters);

		query = "DELETE FROM EPM_NOTIFICATIONCHECKS WHERE notificationId = ?";
		db.executeUpdateQuery(query, parameters);

		query = "DELETE FROM EPM_NOTIFICATIONCHECKHOSTS WHERE notificationId = ?";
		db.executeUpdateQuery(query, parameters);
	}
	
	/**
	 * Deletes every settings row, address and header for the notification; used only by remove,
	 * since update replaces settings one name at a time.
	 */
	private void clearNotificationConfig(NotificationDTO notification) throws Exception {
		String							query;
		List<SQLParameter>				parameters;
		
		query = "DELETE FROM EPM_NOTIFICATIONEMAILADDRESSES WHERE notificationId = ?";
		parameters = new ArrayList<>(1);
		parameters.add(new SQLParameter(1, Types.BIGINT, notification.getId()));
		db.executeUpdateQuery(query, parameters);
		query = "DELETE FROM EPM_NOTIFICATIONHEADERS WHERE notificationId = ?";
		db.executeUpdateQuery(query, parameters);

		query = "DELETE FROM EPM_NOTIFICATIONCONFIG WHERE notificationId = ?";
		db.executeUpdateQuery(query, parameters);
	}
	
	@Override
	public void remove(NotificationDTO notification) throws Exception {
		String							query;
		List<SQLParameter>				parameters;
		
		clearNotificationAffiliations(notification);
		clearNotificationConfig(notification);
		
		query = "DELETE FROM EPM_NOTIFICATIONS WHERE id = ?";
		parameters = new ArrayList<>(1);
		parameters.add(new SQLParameter(1, Types.INTEGER, notification.getId()));
		db.executeUpdateQuery(query, parameters);
	}
}
