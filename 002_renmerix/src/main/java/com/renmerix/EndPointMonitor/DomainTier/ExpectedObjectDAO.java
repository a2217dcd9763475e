/*
 * Reads, upserts and deletes rows of the EPM_EXPECTEDOBJECTS table, mapping each row to and from
 * an ExpectedObjectDTO. Each method builds a positional parameter list and passes it with a fixed
 * SQL string to the shared DatabaseConnection, which draws connections from its static Hikari
 * pool, so DatabaseConnection.connect() must have run before any call here. The read path gets an
 * open connection back inside a SelectResult and has to close it itself, while the upsert and
 * delete paths leave closing to DatabaseConnection.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.CommonTier.Enumerators.Comparator;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.State;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ExpectedObjectDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.SQLParameter;
import com.renmerix.EndPointMonitor.DomainTier.DTO.SelectResult;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.ExpectedObjectDAOInterface;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Log4j2
public class ExpectedObjectDAO implements ExpectedObjectDAOInterface {

    /**
     * Spring injects this bean, but its query methods all use the static pool, so every instance
     * shares one set of connections.
     */
    @Autowired
    DatabaseConnection db;

    @Override
    public ExpectedObjectDTO getById(Integer id) throws SQLException {
        // Stays null when no row has the given id, and that null is what the caller receives; only
        // the first matching row is read.
        ExpectedObjectDTO object = null;
        // The selected column names must match the labels read back below; state and comparator
        // hold stored string values that the enum findByValue lookups translate.
        String query = "SELECT" +
                " EPM_EXPECTEDOBJECTS.id," +
                " EPM_EXPECTEDOBJECTS.xpath," +
                " EPM_EXPECTEDOBJECTS.searchString," +
                " EPM_EXPECTEDOBJECTS.elementId," +
                " EPM_EXPECTEDOBJECTS.elementName," +
                " EPM_EXPECTEDOBJECTS.elementType," +
                " EPM_EXPECTEDOBJECTS.content," +
                " EPM_EXPECTEDOBJECTS.state," +
                " EPM_EXPECTEDOBJECTS.url," +
                " EPM_EXPECTEDOBJECTS.comparator," +
                " EPM_EXPECTEDOBJECTS.attributeName," +
                " EPM_EXPECTEDOBJECTS.attributeValue," +
                " EPM_EXPECTEDOBJECTS.componentId," +
                "EPM_EXPECTEDOBJECTS.componentType" +
                " FROM" +
                " EPM_EXPECTEDOBJECTS" +
                " WHERE EPM_EXPECTEDOBJECTS.id = ? ";
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter<>(1, Types.INTEGER, id));
        // On success executeSelectQuery leaves the connection open so the ResultSet stays
        // readable; on an SQL error it closes the connection and rethrows, so this try is only
        // reached with an open connection.
        SelectResult response = db.executeSelectQuery(query, parameters);
        try {
        ResultSet result = response.getResult();
        if (result.next()) {
            object = ExpectedObjectDTO.builder().id(result.getInt("id"))
                    .xpath(result.getString("xpath"))
                    .searchString(result.getString("searchString"))
                    .elementId(result.getString("elementId"))
                    .elementName(result.getString("elementName"))
                    .elementType(result.getString("elementType"))
                    .content(result.getString("content"))
                    .state(State.findByValue(result.getString("state")))
                    .url(result.getString("url"))
                    .comparator(Comparator.findByValue(result.getString("comparator")))
                    .attributeName(result.getString("attributeName"))
                    .attributeValue(result.getString("attributeValue"))
                    .componentId(result.getString("componentId"))
                    .componentType(result.getString("componentType"))
                    .build();
        }
        } finally {
            // Returns the connection to the pool even if reading a column or an enum lookup
            // throws; without it every lookup would hold a pooled connection until leak detection
            // reports it.
            response.getConnection().close();
        }
        return object;
    }

    @Override
    public ExpectedObjectDTO upsert(ExpectedObjectDTO object) throws SQLException {
        // Uses the MySQL ON DUPLICATE KEY UPDATE form: a new key inserts a row, while an existing
        // key rewrites every column except id.
        String query = "" +
                "INSERT INTO EPM_EXPECTEDOBJECTS (" +
                "id," +
                " xpath," +
                " searchString," +
                " elementId," +
                " elementName," +
                " elementType," +
                " content," +
                " state," +
                " url," +
                " comparator," +
                " attributeName," +
                " attributeValue," +
                " componentId," +
                " componentType)" +
                " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ON DUPLICATE KEY UPDATE" +
                " xpath = ?," +
                " searchString = ?," +
                " elementId = ?," +
                " elementName = ?," +
                " elementType = ?," +
                " content = ?," +
                " state = ?," +
                " url = ?," +
                " comparator = ?," +
                " attributeName = ?," +
                " attributeValue = ?," +
                " componentId = ?," +
                " componentType = ?";
        // The 27 entries follow the 27 placeholders in order: indexes 1 to 14 fill VALUES and 15
        // to 27 repeat the same fields, minus id, for the update clause, so a new column must be
        // added to both halves and later indexes shifted.
        List<SQLParameter> parameters = new ArrayList<>(27);
        parameters.add(new SQLParameter<>(1, Types.INTEGER, object.getId()));
        parameters.add(new SQLParameter<>(2, Types.VARCHAR, object.getXpath()));
        parameters.add(new SQLParameter<>(3, Types.VARCHAR, object.getSearchString()));
        parameters.add(new SQLParameter<>(4, Types.VARCHAR, object.getElementId()));
        parameters.add(new SQLParameter<>(5, Types.VARCHAR, object.getElementName()));
        parameters.add(new SQLParameter<>(6, Types.VARCHAR, object.getElementType()));
        parameters.add(new SQLParameter<>(7, Types.VARCHAR, object.getContent()));
        // State and comparator may be unset, so a null enum is bound as SQL NULL instead of
        // calling getValue on it.
        parameters.add(new SQLParameter<>(8, Types.VARCHAR, Objects.isNull(object.getState()) ? null : object.getState().getValue()));
        parameters.add(new SQLParameter<>(9, Types.VARCHAR, object.getUrl()));
        parameters.add(new SQLParameter<>(10, Types.VARCHAR, Objects.nonNull(object.getComparator()) ? object.getComparator().getValue() : null));
        parameters.add(new SQLParameter<>(11, Types.VARCHAR, object.getAttributeName()));
        parameters.add(new SQLParameter<>(12, Types.VARCHAR, object.getAttributeValue()));
        parameters.add(new SQLParameter<>(13, Types.VARCHAR, object.getComponentId()));
        parameters.add(new SQLParameter<>(14, Types.VARCHAR, object.getComponentType()));
        parameters.add(new SQLParameter<>(15, Types.VARCHAR, object.getXpath()));
        parameters.add(new SQLParameter<>(16, Types.VARCHAR, object.getSearchString()));
        parameters.add(new SQLParameter<>(17, Types.VARCHAR, object.getElementId()));
        parameters.add(new SQLParameter<>(18, Types.VARCHAR, object.getElementName()));
        parameters.add(new SQLParameter<>(19, Types.VARCHAR, object.getElementType()));
        parameters.add(new SQLParameter<>(20, Types.VARCHAR, object.getContent()));
        parameters.add(new SQLParameter<>(21, Types.VARCHAR, Objects.isNull(object.getState()) ? null : object.getState().getValue()));
        parameters.add(new SQLParameter<>(22, Types.VARCHAR, object.getUrl()));
        parameters.add(new SQLParameter<>(23, Types.VARCHAR, Objects.nonNull(object.getComparator()) ? object.getComparator().getValue() : null));
        parameters.add(new SQLParameter<>(24, Types.VARCHAR, object.getAttributeName()));
        parameters.add(new SQLParameter<>(25, Types.VARCHAR, object.getAttributeValue()));
        parameters.add(new SQLParameter<>(26, Types.VARCHAR, object.getComponentId()));
        parameters.add(new SQLParameter<>(27, Types.VARCHAR, object.getComponentType()));
        // The current id is the default, so a key reported by the driver replaces it and otherwise
        // it is kept; for example an object with id 7 that updates row 7 and gets no key back
        // still has id 7. The same DTO is changed and returned.
        object.setId(db.executeQueryReturnOptionalKey(query, parameters, Integer.class, object.getId()));
        return object;
    }

    @Override
    public void delete(ExpectedObjectDTO object) throws SQLException {
        String query = "DELETE FROM EPM_EXPECTEDOBJECTS WHERE id = ?";
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter<>(1, Types.INTEGER, object.getId()));
        // The affected row count is discarded, so deleting an id that no longer exists finishes
        // without error.
        db.executeUpdateQuery(query, parameters);
    }
}
