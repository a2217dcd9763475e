package com.renmerix.EndPointMonitor.DomainTier.DTO;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckType;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.NotificationSelectionType;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.NotificationType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

/**
 * A notification (EPM_NOTIFICATIONS): where alerts go (type and config) and which alerts it takes. For each of
 * checks, check types, check groups, dashboard groups and check hosts the selection is ALL, NONE or SELECTED
 * (only the listed ones). The database keeps ALL as a flag and SELECTED as the list, so the DAOs that read a
 * list back give it with update...() / setCheckHosts(), which mark a non-empty list SELECTED unless ALL is set.
 */
@Getter
@Setter
@ToString(callSuper = true)
@SuperBuilder
@NoArgsConstructor
public class NotificationDTO extends BaseDTO {
	private String name;
	private String description;
	private Boolean enabled;
	private NotificationType type;
	// Also send alerts raised before a check reaches its alert failure count
	private Boolean preAlertWarnings;
	// Also send the repeats of an alert that is still open
	private Boolean repeatNotifications;
	// Also send a message when the alert is resolved
	private Boolean sendResolved;

	@Builder.Default
	private NotificationSelectionType checkSelection = NotificationSelectionType.NONE;
	@Builder.Default
	private NotificationSelectionType checkTypeSelection = NotificationSelectionType.NONE;
	@Builder.Default
	private NotificationSelectionType groupSelection = NotificationSelectionType.NONE;
	@Builder.Default
	private NotificationSelectionType dashboardGroupSelection = NotificationSelectionType.NONE;
	@Builder.Default
	private NotificationSelectionType checkHostSelection = NotificationSelectionType.NONE;

	@Builder.Default
	private List<CheckDTO> checks = new ArrayList<>();
	@Builder.Default
	private List<CheckType> checkTypes = new ArrayList<>();
	@Builder.Default
	private List<CheckGroupDTO> checkGroups = new ArrayList<>();
	@Builder.Default
	private List<DashboardGroupDTO> dashboardGroups = new ArrayList<>();
	// JSON sets the field as it is; only the DAO's setCheckHosts() also marks the selection
	@JsonProperty("checkHosts")
	@Builder.Default
	private List<CheckHostDTO> checkHosts = new ArrayList<>();

	@Builder.Default
	private NotificationConfigDTO config = new NotificationConfigDTO();

	public void updateChecks(List<CheckDTO> checks) {
		this.checks = checks;
		this.checkSelection = selectionFor(this.checkSelection, checks);
	}

	public void updateCheckTypes(List<CheckType> checkTypes) {
		this.checkTypes = checkTypes;
		this.checkTypeSelection = selectionFor(this.checkTypeSelection, checkTypes);
	}

	public void updateCheckGroups(List<CheckGroupDTO> checkGroups) {
		this.checkGroups = checkGroups;
		this.groupSelection = selectionFor(this.groupSelection, checkGroups);
	}

	public void updateDashboardGroups(List<DashboardGroupDTO> dashboardGroups) {
		this.dashboardGroups = dashboardGroups;
		this.dashboardGroupSelection = selectionFor(this.dashboardGroupSelection, dashboardGroups);
	}

	@JsonIgnore
	public void setCheckHosts(List<CheckHostDTO> checkHosts) {
		this.checkHosts = checkHosts;
		this.checkHostSelection = selectionFor(this.checkHostSelection, checkHosts);
	}

	private static NotificationSelectionType selectionFor(NotificationSelectionType current, List<?> selected) {
		if (NotificationSelectionType.ALL.equals(current)) {
			return current;
		}
		return (Objects.nonNull(selected) && !selected.isEmpty()) ? NotificationSelectionType.SELECTED : NotificationSelectionType.NONE;
	}
}
