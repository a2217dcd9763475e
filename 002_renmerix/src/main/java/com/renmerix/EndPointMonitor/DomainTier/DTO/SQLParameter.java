package com.renmerix.EndPointMonitor.DomainTier.DTO;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * One parameter of a prepared statement: its position (from 1), its java.sql.Types type and its value.
 *
 * @param <T> The type of the value
 */
@Data
@AllArgsConstructor
public class SQLParameter<T> {

    private int id;

    private int type;

    private T value;
}
