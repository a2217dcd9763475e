/*
 * Pairs a string with a Comparator value. CheckDTO keeps a list of these in checkStrings, and
 * equality compares both fields.
 */
package com.renmerix.EndPointMonitor.DomainTier.DTO;

import com.renmerix.EndPointMonitor.CommonTier.Enumerators.Comparator;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CheckStringDTO {

    private String string;
    private Comparator comparator;
}
