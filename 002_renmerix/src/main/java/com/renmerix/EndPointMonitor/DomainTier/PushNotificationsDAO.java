/*
 * Records push notifications in EPM_PUSHNOTIFICATIONS and reads back those newer than a given time
 * as PushNotificationDTOs. Each stored row holds only a check id, a check result id and a
 * timestamp. Reading rebuilds the full CheckDTO and CheckResultDTO through CheckDAO and
 * CheckResultDAO, so each notification row costs two extra lookups.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckResultDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.PushNotificationDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.SQLParameter;
import com.renmerix.EndPointMonitor.DomainTier.DTO.SelectResult;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.PushNotificationsDAOInterface;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Log4j2
@Service
public class PushNotificationsDAO implements PushNotificationsDAOInterface {

    @Autowired
    CheckDAO checkDao;

    @Autowired
    CheckResultDAO checkResultDao;

    @Autowired
    DatabaseConnection dbConnection;

    @Override
    public void createNotification(CheckResultDTO checkResult, CheckDTO check) throws SQLException {
        final String query = "INSERT INTO EPM_PUSHNOTIFICATIONS (checkId, timestamp, checkResultId) VALUES (?, ?, ?)";

        List<SQLParameter> parameters = new ArrayList<SQLParameter>(3);
        parameters.add(new SQLParameter(1, Types.INTEGER, check.getId()));
        // The timestamp is the moment of insertion, not a time taken from the check result, and it
        // is the value getNotificationsAfterTime compares against.
        parameters.add(new SQLParameter(2, Types.TIMESTAMP, new Date()));
        // Check result ids are bound as BIGINT here and read back with getLong, while check ids
        // use INTEGER.
        parameters.add(new SQLParameter(3, Types.BIGINT, checkResult.getId()));

        dbConnection.executeUpdateQuery(query, parameters);
    }

    @Override
    public List<PushNotificationDTO> getNotificationsAfterTime(Date date) throws Exception {
        List<PushNotificationDTO> notifications = new ArrayList<PushNotificationDTO>();
        // The comparison is strictly greater, so a notification stamped exactly at the given date
        // is left out; there is no ORDER BY, so the database decides the list order.
        final String query = "SELECT EPM_PUSHNOTIFICATIONS.checkId, EPM_PUSHNOTIFICATIONS.checkResultId, " +
                "EPM_PUSHNOTIFICATIONS.timestamp " +
                "FROM EPM_PUSHNOTIFICATIONS " +
                "WHERE EPM_PUSHNOTIFICATIONS.timestamp > ? ";

        List<SQLParameter> parameters = new ArrayList<SQLParameter>(1);
        parameters.add(new SQLParameter(1, Types.TIMESTAMP, date));

        SelectResult response = dbConnection.executeSelectQuery(query, parameters);
        ResultSet results = response.getResult();

        if (results.next()) {
            do {
                CheckDTO check = checkDao.getCheckById(results.getInt("checkId"));
                CheckResultDTO checkResult = checkResultDao.getCheckResultsById(results.getLong("checkResultId"));

                notifications.add(new PushNotificationDTO(results.getTimestamp("timestamp"), check, checkResult));
            } while (results.next());
        }

        // The connection stays open through the nested DAO lookups and is closed only after every
        // row has been read.
        response.getConnection().close();
        return notifications;
    }

}
