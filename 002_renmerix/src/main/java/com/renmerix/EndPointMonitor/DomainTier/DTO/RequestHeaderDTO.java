/*
 * A request header as a name and value pair, with Lombok accessors, builder and constructors.
 */
package com.renmerix.EndPointMonitor.DomainTier.DTO;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RequestHeaderDTO {

    private String name;
    private String value;
}
