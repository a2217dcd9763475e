/*
 * Reads and writes check host groups and their links to check hosts in the EPM_CHECKHOSTGROUPS and
 * EPM_CHECKHOSTGROUPHOSTS tables through the injected DatabaseConnection. Each select joins
 * EPM_USERS to add the name of the last updating user, so a group whose lastUpdateUserId matches
 * no user row is never returned, and every row becomes a DTO through map. Select methods close the
 * connection held by each SelectResult once its rows are read. create and update write the group
 * row first and then call updateCheckHostGroupHosts, which needs the group id to sync the link
 * table to the DTO's host list.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckHostGroupDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.SQLParameter;
import com.renmerix.EndPointMonitor.DomainTier.DTO.SelectResult;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.CheckHostGroupDAOInterface;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Log4j2
public class CheckHostGroupDAO implements CheckHostGroupDAOInterface {

    /**
     * Runs the parameterised statements; its select results carry their own connection, which each
     * method here closes after reading the rows.
     */
    @Autowired
    DatabaseConnection db;

    /**
     * Used only by getById, to load every linked host as a full DTO.
     */
    @Autowired
    CheckHostDAO checkHostDao;

    /**
     * Returns one page of groups whose name or description contains search, merged with groups
     * that hold a host whose hostname contains it. The search text is wrapped in % for LIKE, so
     * any % or _ inside search also acts as a LIKE wildcard.
     */
    @Override
    public List<CheckHostGroupDTO> searchCheckHostGroups(String search, Integer offset) throws Exception {
        List<CheckHostGroupDTO> hostGroups = new ArrayList<>(0);
        String query = "SELECT EPM_CHECKHOSTGROUPS.id, EPM_CHECKHOSTGROUPS.name, EPM_CHECKHOSTGROUPS.description, EPM_CHECKHOSTGROUPS.enabled, EPM_CHECKHOSTGROUPS.lastUpdateUserId, EPM_CHECKHOSTGROUPS.lastUpdateTimestamp, EPM_USERS.name AS userName FROM EPM_CHECKHOSTGROUPS INNER JOIN EPM_USERS ON EPM_CHECKHOSTGROUPS.lastUpdateUserId = EPM_USERS.id WHERE EPM_CHECKHOSTGROUPS.name LIKE ? OR EPM_CHECKHOSTGROUPS.description LIKE ? ORDER BY EPM_CHECKHOSTGROUPS.name ASC";
        List<SQLParameter> parameters = new ArrayList<>(2);
        parameters.add(new SQLParameter(1, Types.VARCHAR, "%" + search + "%"));
        parameters.add(new SQLParameter(2, Types.VARCHAR, "%" + search + "%"));
        SelectResult response = db.executeSelectQuery(query, parameters);
        while (response.getResult().next()) {
            hostGroups.add(this.map(response.getResult()));
        }
        // The first connection is closed before the second query opens its own.
        response.getConnection().close();
        // DISTINCT collapses a group that holds several matching hosts into one row.
        query = "SELECT DISTINCT EPM_CHECKHOSTGROUPS.id, EPM_CHECKHOSTGROUPS.name, EPM_CHECKHOSTGROUPS.description, EPM_CHECKHOSTGROUPS.enabled, EPM_CHECKHOSTGROUPS.lastUpdateUserId, EPM_CHECKHOSTGROUPS.lastUpdateTimestamp, EPM_USERS.name AS userName FROM EPM_CHECKHOSTGROUPS INNER JOIN EPM_USERS ON EPM_CHECKHOSTGROUPS.lastUpdateUserId = EPM_USERS.id INNER JOIN EPM_CHECKHOSTGROUPHOSTS ON EPM_CHECKHOSTGROUPS.id = EPM_CHECKHOSTGROUPHOSTS.checkHostGroupId INNER JOIN EPM_CHECKHOSTS ON EPM_CHECKHOSTGROUPHOSTS.checkHostId = EPM_CHECKHOSTS.id WHERE EPM_CHECKHOSTS.hostname LIKE ? ORDER BY EPM_CHECKHOSTGROUPS.name ASC";
        parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.VARCHAR, "%" + search + "%"));
        response = db.executeSelectQuery(query, parameters);
        List<CheckHostGroupDTO> additionalCheckHostGroups = new ArrayList<>(0);
        while (response.getResult().next()) {
            additionalCheckHostGroups.add(this.map(response.getResult()));
        }
        hostGroups.addAll(additionalCheckHostGroups);
        // Removes duplicates by id: toMap keeps the first DTO for a repeated id and LinkedHashMap
        // keeps insertion order, so a group found by both queries appears once, as its first-query
        // copy. For example, with offset 20 the sorted list then skips its first 20 groups and the
        // page holds up to the configured page size.
        hostGroups = new ArrayList<>(hostGroups.stream().collect(Collectors.toMap(CheckHostGroupDTO::getId, group -> group, (first, second) -> first, LinkedHashMap::new)).values());
        // Both queries match in full; the page is taken from the joined list, in name order.
        hostGroups = hostGroups.stream().sorted(Comparator.comparing(CheckHostGroupDTO::getName, String.CASE_INSENSITIVE_ORDER))
                .skip(offset).limit(ApplicationConfiguration.getDefaultPageSize()).collect(Collectors.toList());
    	// Closes the second query's connection, which stays open through the merge and paging
    	// above.
    	response.getConnection().close();
        return hostGroups;
    }

    /**
     * Loads every group flagged enabled, in whatever order the database returns, without filling
     * their hosts; the list is empty when none match.
     */
    @Override
    public List<CheckHostGroupDTO> getEnabledHostGroups() throws Exception {
        List<CheckHostGroupDTO> hostGroups = new ArrayList<>();
        String query = "SELECT EPM_CHECKHOSTGROUPS.id, EPM_CHECKHOSTGROUPS.name, EPM_CHECKHOSTGROUPS.description, EPM_CHECKHOSTGROUPS.enabled, EPM_CHECKHOSTGROUPS.lastUpdateUserId, EPM_CHECKHOSTGROUPS.lastUpdateTimestamp, EPM_USERS.name AS userName FROM EPM_CHECKHOSTGROUPS INNER JOIN EPM_USERS ON EPM_CHECKHOSTGROUPS.lastUpdateUserId = EPM_USERS.id WHERE EPM_CHECKHOSTGROUPS.enabled = true";
        SelectResult response = db.executeSelectQuery(query, new ArrayList<>(0));
        while (response.getResult().next()) {
            hostGroups.add(this.map(response.getResult()));
        }
        response.getConnection().close();
        return hostGroups;
    }

    /**
     * Finds the groups linked to the given host through EPM_CHECKHOSTGROUPHOSTS; only host.getId()
     * is read, and the hosts of each returned group are not loaded.
     */
    @Override
    public List<CheckHostGroupDTO> getHostGroupsForCheckHost(CheckHostDTO host) throws Exception {
        List<CheckHostGroupDTO> hostGroups = new ArrayList<>();
        String query = "SELECT EPM_CHECKHOSTGROUPS.id, EPM_CHECKHOSTGROUPS.name, EPM_CHECKHOSTGROUPS.description, EPM_CHECKHOSTGROUPS.enabled, EPM_CHECKHOSTGROUPS.lastUpdateUserId, EPM_CHECKHOSTGROUPS.lastUpdateTimestamp, EPM_USERS.name AS userName FROM EPM_CHECKHOSTGROUPS INNER JOIN EPM_USERS ON EPM_CHECKHOSTGROUPS.lastUpdateUserId = EPM_USERS.id INNER JOIN EPM_CHECKHOSTGROUPHOSTS ON EPM_CHECKHOSTGROUPS.id = EPM_CHECKHOSTGROUPHOSTS.checkHostGroupId WHERE EPM_CHECKHOSTGROUPHOSTS.checkHostId = ?";
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, java.sql.Types.INTEGER, host.getId()));
        SelectResult response = db.executeSelectQuery(query, parameters);
        while (response.getResult().next()) {
            hostGroups.add(this.map(response.getResult()));
        }
        response.getConnection().close();
        return hostGroups;
    }

	/**
	 * Loads one group and then fills its hosts list by looking up each linked host id through
	 * checkHostDao, one extra query per host.
	 */
	@Override
	public CheckHostGroupDTO getById(Integer id) throws Exception {
		CheckHostGroupDTO hostGroup = null;
		String query = "SELECT EPM_CHECKHOSTGROUPS.id, EPM_CHECKHOSTGROUPS.name, EPM_CHECKHOSTGROUPS.description, EPM_CHECKHOSTGROUPS.enabled, EPM_CHECKHOSTGROUPS.lastUpdateUserId, EPM_CHECKHOSTGROUPS.lastUpdateTimestamp, EPM_USERS.name AS userName FROM EPM_CHECKHOSTGROUPS INNER JOIN EPM_USERS ON EPM_CHECKHOSTGROUPS.lastUpdateUserId = EPM_USERS.id WHERE EPM_CHECKHOSTGROUPS.id = ?";
		List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, java.sql.Types.INTEGER, id));
		SelectResult response = db.executeSelectQuery(query, parameters);
		// An id matches at most one row, so only the first is mapped.
		if (response.getResult().next()) {
			hostGroup = this.map(response.getResult());
		}
		response.getConnection().close();
		// Reuses the first query's parameters because both bind the same id at position 1.
		query = "SELECT EPM_CHECKHOSTGROUPHOSTS.checkHostId FROM EPM_CHECKHOSTGROUPHOSTS WHERE EPM_CHECKHOSTGROUPHOSTS.checkHostGroupId = ?";
		response = db.executeSelectQuery(query, parameters);
		while (response.getResult().next()) {
            // Appends to the list returned by getHosts on the mapped DTO, which map itself never
            // sets.
            hostGroup.getHosts().add(checkHostDao.getById(response.getResult().getInt("checkHostId")));
        }
        response.getConnection().close();
		return hostGroup;
	}

    /**
     * Counts the group's checks that are not archived; COUNT without GROUP BY yields one row,
     * holding 0 when there are none, and the SQLException below covers the case where no row comes
     * back at all.
     */
    public Integer getHostGroupCheckCount(CheckHostGroupDTO hostGroup) throws SQLException {
        Integer checkCount = null;
        String query = "SELECT COUNT(EPM_CHECKS.id) AS checkCount FROM EPM_CHECKS WHERE EPM_CHECKS.checkHostGroupId = ? AND EPM_CHECKS.archived = false";
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, hostGroup.getId()));
        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet result = response.getResult();
        if (result.next()) {
            checkCount = result.getInt("checkCount");
            response.getConnection().close();
            return checkCount;
        }
        response.getConnection().close();
        throw new SQLException("Attempt to get check count for check host group returned no result.");
    }

	/**
	 * Inserts the group row, stores the key returned by executeInsertQueryReturnKey as the DTO's
	 * id, and only then links its hosts, since the link rows need that id. The same DTO is
	 * returned.
	 */
	@Override
	public CheckHostGroupDTO create(CheckHostGroupDTO hostGroup) throws Exception {
        String query = "INSERT INTO EPM_CHECKHOSTGROUPS (name, description, enabled, lastUpdateTimestamp, lastUpdateUserId) VALUES (?, ?, ?, ?, ?)";
        List<SQLParameter> parameters = new ArrayList<>(5);
        parameters.add(new SQLParameter(1, java.sql.Types.VARCHAR, hostGroup.getName()));
        parameters.add(new SQLParameter(2, java.sql.Types.VARCHAR, hostGroup.getDescription()));
        parameters.add(new SQLParameter(3, java.sql.Types.BOOLEAN, hostGroup.getEnabled()));
        parameters.add(new SQLParameter(4, java.sql.Types.TIMESTAMP, hostGroup.getLastUpdateTime()));
        parameters.add(new SQLParameter(5, java.sql.Types.INTEGER, hostGroup.getLastUpdateUserId()));
        hostGroup.setId(db.executeInsertQueryReturnKey(query, parameters, Integer.class));
        this.updateCheckHostGroupHosts(hostGroup);
        return hostGroup;
	}

	/**
	 * Overwrites every column of the row with this id from the DTO and then syncs its host links;
	 * the DTO is returned as passed in.
	 */
	@Override
	public CheckHostGroupDTO update(CheckHostGroupDTO hostGroup) throws Exception {
        String query = "UPDATE EPM_CHECKHOSTGROUPS SET name = ?, description = ?, enabled = ?, lastUpdateTimestamp = ?, lastUpdateUserId = ? WHERE id = ?";
        List<SQLParameter> parameters = new ArrayList<>(6);
        parameters.add(new SQLParameter(1, java.sql.Types.VARCHAR, hostGroup.getName()));
        parameters.add(new SQLParameter(2, java.sql.Types.VARCHAR, hostGroup.getDescription()));
        parameters.add(new SQLParameter(3, java.sql.Types.BOOLEAN, hostGroup.getEnabled()));
        parameters.add(new SQLParameter(4, java.sql.Types.TIMESTAMP, hostGroup.getLastUpdateTime()));
        parameters.add(new SQLParameter(5, java.sql.Types.INTEGER, hostGroup.getLastUpdateUserId()));
        parameters.add(new SQLParameter(6, java.sql.Types.INTEGER, hostGroup.getId()));
        db.executeUpdateQuery(query, parameters);
        this.updateCheckHostGroupHosts(hostGroup);
        return hostGroup;
	}

    /**
     * Makes the link table match hostGroup.getHosts(): each listed host is inserted, its id
     * collected, and one "?," placeholder appended to whereIn, so the following delete keeps
     * exactly those links. Duplicate hosts in the list are harmless, as the repeated insert is
     * ignored and the id just appears twice in NOT IN.
     */
    public void updateCheckHostGroupHosts(CheckHostGroupDTO hostGroup) throws Exception {
        String whereIn = "";

        List<Integer> checkHosts = new ArrayList<>(hostGroup.getHosts().size());
        if (hostGroup.getHosts().isEmpty() == false) {
            String query = "INSERT IGNORE INTO EPM_CHECKHOSTGROUPHOSTS (checkHostGroupId, checkHostId) VALUES (?, ?)";
            // Link every host of the group; links that already exist are ignored.
            for (CheckHostDTO host: hostGroup.getHosts()) {
                List<SQLParameter> parameters = new ArrayList<>(2);
                parameters.add(new SQLParameter(1, Types.INTEGER, hostGroup.getId()));
                parameters.add(new SQLParameter(2, Types.INTEGER, host.getId()));
                db.executeUpdateQuery(query, parameters);
                checkHosts.add(host.getId());
                whereIn += "?,";
            }
        }

        // Remove links to hosts that are no longer in the group.
        String query = "DELETE FROM EPM_CHECKHOSTGROUPHOSTS WHERE checkHostGroupId = ? ";
        // With no hosts the NOT IN clause is left out, since an empty list would not be valid SQL,
        // so every link of the group is deleted.
        if (checkHosts.size() > 0) {
             // For hosts 4 and 9, whereIn is "?,?," and cutting the trailing comma gives NOT IN
             // (?,?).
             query += "AND checkHostId NOT IN (" + whereIn.substring(0, whereIn.length() - 1) + ")";
        }
        List<SQLParameter> parameters = new ArrayList<>(checkHosts.size() + 1);
        parameters.add(new SQLParameter(1, java.sql.Types.INTEGER, hostGroup.getId()));
        checkHosts.forEach(id -> {
            // size() is read before add, so the ids take positions 2, 3 and on after the group id
            // at 1; for hosts 4 and 9 that binds 4 at 2 and 9 at 3.
            parameters.add(new SQLParameter(parameters.size() + 1, java.sql.Types.INTEGER, id));
        });
        db.executeUpdateQuery(query, parameters);
    }

    /**
     * Inserts a single link with a plain INSERT, so unlike updateCheckHostGroupHosts it has no
     * IGNORE and removes no other links.
     */
    @Override
    public void addHostToGroup(CheckHostDTO host, CheckHostGroupDTO group) throws Exception {
        String query = "INSERT INTO EPM_CHECKHOSTGROUPHOSTS (checkHostGroupId, checkHostId) VALUES (?, ?)";
        List<SQLParameter> parameters = new ArrayList<>(2);
        parameters.add(new SQLParameter(1, Types.INTEGER, group.getId()));
        parameters.add(new SQLParameter(2, Types.INTEGER, host.getId()));
        db.executeUpdateQuery(query, parameters);
    }

	/**
	 * Deletes the group in three statements that all reuse one parameter list, the group id at
	 * position 1: links first, then archived checks are detached, and the group row last so the
	 * rows cleared before it no longer refer to it.
	 */
	@Override
	public void remove(CheckHostGroupDTO hostGroup) throws Exception {
        String query = "DELETE FROM EPM_CHECKHOSTGROUPHOSTS WHERE checkHostGroupId = ?";
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, hostGroup.getId()));
        db.executeUpdateQuery(query, parameters);
        // Detach archived checks from the group.
        query = "UPDATE EPM_CHECKS SET checkHostGroupId = NULL WHERE checkHostGroupId = ? AND archived = true";
        db.executeUpdateQuery(query, parameters);
        query = "DELETE FROM EPM_CHECKHOSTGROUPS WHERE id = ?";
		db.executeUpdateQuery(query, parameters);
	}

    /**
     * Builds a DTO from the current row by column label; every select in this class returns the
     * same seven columns, with the user name aliased as userName, so each can share this mapper.
     * Hosts are not read here.
     */
    private CheckHostGroupDTO map(ResultSet result) throws Exception {
        return CheckHostGroupDTO.builder()
        .id(result.getInt("id"))
        .name(result.getString("name"))
        .description(result.getString("description"))
        .enabled(result.getBoolean("enabled"))
        .lastUpdateTime(result.getTimestamp("lastUpdateTimestamp"))
        .lastUpdateUserId(result.getInt("lastUpdateUserId"))
        .lastUpdateUserName(result.getString("userName"))
        .build();
    }
}
