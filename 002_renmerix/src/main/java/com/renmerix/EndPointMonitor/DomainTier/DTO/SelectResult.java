package com.renmerix.EndPointMonitor.DomainTier.DTO;

import java.sql.Connection;
import java.sql.ResultSet;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The result of a SELECT query together with the pooled connection it was read through.
 * The caller reads the result and then closes the connection.
 */
@Getter
@AllArgsConstructor
public class SelectResult {

    private final Connection connection;

    private final ResultSet result;
}
