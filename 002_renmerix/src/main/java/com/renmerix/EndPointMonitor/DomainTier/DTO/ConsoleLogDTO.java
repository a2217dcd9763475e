/*
 * One console log line: its time, its level as free text, and its message. CheckStepResultDTO
 * gathers these for each step through addConsoleLog.
 */
package com.renmerix.EndPointMonitor.DomainTier.DTO;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ConsoleLogDTO {

    private Date timestamp;
    private String level;
    private String message;
}
