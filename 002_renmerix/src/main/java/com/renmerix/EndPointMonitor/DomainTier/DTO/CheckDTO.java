/*
 * Describes a monitored check: its settings, its current state and run bookkeeping, the host or
 * host group it runs on, its check group, and the type-specific lists (attributes, request
 * headers, strings, expected addresses, domains and journey steps). Equality and hashing cover
 * every field here as well as BaseDTO's id and audit fields. Attributes are found by a linear
 * search on the exact name, and the other attribute lookups build on getCheckAttributeByName.
 */
package com.renmerix.EndPointMonitor.DomainTier.DTO;

import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckStatus;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.CheckType;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.ConfigurationValueType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@SuperBuilder
@NoArgsConstructor
public class CheckDTO extends BaseDTO {

    private String name;
    private String description;
    private CheckType checkType;
    private Boolean enabled;
    private String hostname;
    private Integer checkFrequency;
    private Integer alertFailureCount;
    private Integer currentFailureCount;
    private String lastResponse;
    private Boolean maintenanceOverride;
    private Date lastCheckTimestamp;
    private Date lastScheduledTime;
    private CheckStatus checkStatus;
    private UUID correlationId;
    private Integer resultRetentionDays;
    private Long nextCheckCounter;
    private String lastFailureMessage;
    private CheckHostDTO checkHost;
    private CheckHostGroupDTO hostGroup;
    private CheckGroupDTO checkGroup;
    @Builder.Default
    private List<CheckAttributeDTO> checkAttributes = new ArrayList<>();
    @Builder.Default
    private List<RequestHeaderDTO> requestHeaders = new ArrayList<>();
    @Builder.Default
    private List<CheckStringDTO> checkStrings = new ArrayList<>();
    @Builder.Default
    private List<String> expectedAddresses = new ArrayList<>();
    @Builder.Default
    private List<MonitorDomainDTO> domainsToMonitor = new ArrayList<>();
    @Builder.Default
    private List<WebJourneyStepDTO> webJourneySteps = new ArrayList<>();
    @Builder.Default
    private List<AndroidJourneyStepDTO> androidJourneySteps = new ArrayList<>();

    /**
     * @param name The attribute name
     * @return The check's attribute of that name, or null if it has none
     */
    public CheckAttributeDTO getCheckAttributeByName(String name) {
        // A null list reads as having no attributes. A null name throws NullPointerException as
        // soon as the list has an entry, because name.equals is called on it.
        if (checkAttributes == null) {
            return null;
        }
        // If names repeat, the first attribute with that exact, case-sensitive name wins. An
        // attribute whose own name is null is skipped.
        for (CheckAttributeDTO attribute : checkAttributes) {
            if (name.equals(attribute.getName())) {
                return attribute;
            }
        }
        return null;
    }

    /**
     * @return The check's attribute of that name or, if it has none, a new attribute of that name, type and
     *         default value
     */
    public CheckAttributeDTO getCheckAttributeByNameOrDefault(String name, Object defaultValue,
            ConfigurationValueType configType) {
        CheckAttributeDTO attribute = getCheckAttributeByName(name);
        // The default attribute is not added to checkAttributes, so later lookups still miss it.
        // For example, asking for a missing name with default 30 and type INTEGER returns a fresh
        // attribute whose getIntegerValue is 30.
        return attribute == null ? new CheckAttributeDTO(name, configType, defaultValue) : attribute;
    }

    public Boolean containsAttributeName(String name) {
        return getCheckAttributeByName(name) != null;
    }

    public void clearCorrelationId() {
        this.correlationId = null;
    }
}
