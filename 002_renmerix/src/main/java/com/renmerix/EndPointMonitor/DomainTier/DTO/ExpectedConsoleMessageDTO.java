package com.renmerix.EndPointMonitor.DomainTier.DTO;

import com.renmerix.EndPointMonitor.CommonTier.Enumerators.Comparator;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.LogLevel;

import java.util.Objects;
import java.util.logging.Level;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A browser console message that a web journey step expects (page check) or ignores (suppression)
 * (EPM_EXPECTEDCONSOLEMESSAGES).
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ExpectedConsoleMessageDTO {
    private Integer     id;
    private String      message;
    private Comparator  comparator;
    private LogLevel    logLevel;

    /**
     * Whether a console log entry matches this expected message: its level is the expected one
     * (any level for {@link LogLevel#ANY}) and its text compares to the expected text by the comparator
     * (contains, when no comparator is set).
     *
     * @param consoleMessage The text of the console log entry
     * @param level          The level of the console log entry
     * @return true when the entry matches
     */
    public boolean match(String consoleMessage, Level level) {
        if (Objects.isNull(consoleMessage) || Objects.isNull(message)) {
            return false;
        }
        if (Objects.nonNull(logLevel) && !logLevel.equals(LogLevel.ANY)
                && (Objects.isNull(level) || !logLevel.getName().equals(level.getName()))) {
            return false;
        }
        return compare(consoleMessage, message, comparator);
    }

    private static boolean compare(String actual, String expected, Comparator comparator) {
        if (Objects.isNull(comparator)) {
            return actual.contains(expected);
        }
        switch (comparator) {
            case EQUALS:
                return actual.equals(expected);
            case NOT_EQUAL:
                return !actual.equals(expected);
            case STARTS_WITH:
                return actual.startsWith(expected);
            case ENDS_WITH:
                return actual.endsWith(expected);
            case DOES_NOT_CONTAIN:
                return !actual.contains(expected);
            case CONTAINS:
            default:
                return actual.contains(expected);
        }
    }
}
