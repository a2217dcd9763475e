package com.renmerix.EndPointMonitor.DomainTier.DTO;

import com.renmerix.EndPointMonitor.CommonTier.Enumerators.AndroidCheckType;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A check made on the screen at an Android journey step: text or an element that must be present or absent.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AndroidStepCheckDTO {
    private Integer             id;
    private String              description;
    private AndroidCheckType    type;
    private ExpectedObjectDTO   expectedPageObject;
    // A failed check raises a warning rather than a failure
    private Boolean             warningOnly;
}
