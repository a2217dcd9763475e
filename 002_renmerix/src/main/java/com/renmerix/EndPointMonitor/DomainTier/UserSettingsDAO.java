package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.ConfigurationValueType;
import com.renmerix.EndPointMonitor.DomainTier.DTO.MinimalUserDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.SQLParameter;
import com.renmerix.EndPointMonitor.DomainTier.DTO.UserDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.UserSettingDTO;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.UserSettingsDAOInterface;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Service;

/**
 * Controller edition: user settings stored as name/value rows in EPM_USERSETTINGS
 */
@Service
@Log4j2
public class UserSettingsDAO implements UserSettingsDAOInterface {
    @Autowired
    DatabaseConnection db;

    /**
     * Loads the stored settings of the user into the user object
     * @param user the user, by id
     */
    @Override
    public void getByUser(UserDTO user) {
        user.setUserSettings(getByUserId(user.getId()));
    }

    /**
     * Loads the stored settings of the user into the user object
     * @param user the user, by id
     */
    @Override
    public void getByUser(MinimalUserDTO user) {
        user.setUserSettings(getByUserId(user.getId()));
    }

    /**
     * Replaces the stored settings of the user with the settings of the user object
     * @param user the user with their settings
     * @throws Exception If an error occurs while writing the settings
     */
    @Override
    public void set(UserDTO user) throws Exception {
        String query = "DELETE FROM EPM_USERSETTINGS WHERE userId = ?";
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, user.getId()));
        db.executeUpdateQuery(query, parameters);

        if (Objects.isNull(user.getUserSettings())) {
            return;
        }

        query = "INSERT INTO EPM_USERSETTINGS (userId, name, value) VALUES (?, ?, ?)";
        List<List<SQLParameter>> listOfParameters = new ArrayList<>(user.getUserSettings().size());
        for (UserSettingDTO setting : user.getUserSettings()) {
            List<SQLParameter> settingParameters = new ArrayList<>(3);
            settingParameters.add(new SQLParameter(1, Types.INTEGER, user.getId()));
            settingParameters.add(new SQLParameter(2, Types.VARCHAR, setting.getName()));
            settingParameters.add(new SQLParameter(3, Types.VARCHAR, valueToString(setting)));
            listOfParameters.add(settingParameters);
        }
        db.executeUpdateBatch(query, listOfParameters);
    }

    private List<UserSettingDTO> getByUserId(Integer userId) {
        String query = "SELECT EPM_USERSETTINGS.name, EPM_USERSETTINGS.value " +
                "FROM EPM_USERSETTINGS " +
                "WHERE EPM_USERSETTINGS.userId = :userId " +
                "ORDER BY EPM_USERSETTINGS.name ASC";

        return new ArrayList<>(db.getJdbc().query(
                query,
                new MapSqlParameterSource("userId", userId),
                new UserSettingDTORowMapper()));
    }

    /**
     * The value column holds text only (the type column was dropped in 0.4.2.2): booleans are stored as
     * 'true'/'false' and read back as BOOLEAN, any other value is read back as STRING
     */
    private String valueToString(UserSettingDTO setting) {
        if (Objects.isNull(setting.getValue())) {
            return null;
        }
        if (setting.getValue() instanceof Date) {
            return ApplicationConfiguration.jsonTimestampFormat.format((Date) setting.getValue());
        }
        return setting.getValue().toString();
    }

    private static class UserSettingDTORowMapper implements RowMapper<UserSettingDTO> {

        @Override
        public UserSettingDTO mapRow(ResultSet rs, int rowNum) throws SQLException {
            String value = rs.getString("value");
            if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
                return new UserSettingDTO(rs.getString("name"), ConfigurationValueType.BOOLEAN, Boolean.valueOf(value));
            }
            return new UserSettingDTO(rs.getString("name"), ConfigurationValueType.STRING, Objects.isNull(value) ? "" : value);
        }
    }
}
