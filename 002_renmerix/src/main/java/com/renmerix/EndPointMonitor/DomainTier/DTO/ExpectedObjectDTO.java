package com.renmerix.EndPointMonitor.DomainTier.DTO;

import com.renmerix.EndPointMonitor.CommonTier.Enumerators.Comparator;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.State;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An element, text or URL that a web or Android journey step looks for on the page or screen, or the
 * element that a step interaction acts on (EPM_EXPECTEDOBJECTS).
 */
@Data
@Builder(toBuilder = true)
@NoArgsConstructor
@AllArgsConstructor
public class ExpectedObjectDTO {
    private Integer     id;
    private String      xpath;
    private String      searchString;
    private String      elementId;
    private String      elementName;
    private String      elementType;
    private String      content;
    private State       state;
    private String      url;
    private Comparator  comparator;
    private String      attributeName;
    private String      attributeValue;
    // Android journeys: accessibility id and class of the screen component
    private String      componentId;
    private String      componentType;

    /** An unsaved copy (no id) of the given element, or null; journey steps copy their elements with it. */
    static ExpectedObjectDTO copyOf(ExpectedObjectDTO object) {
        return Objects.isNull(object) ? null : object.toBuilder().id(null).build();
    }
}
