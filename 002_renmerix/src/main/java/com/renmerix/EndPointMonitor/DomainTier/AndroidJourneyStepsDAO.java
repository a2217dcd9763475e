package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.CommonTier.ApplicationConfiguration;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.AndroidCheckType;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.AndroidScreenRotation;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.AndroidStepInteraction;
import com.renmerix.EndPointMonitor.CommonTier.Enumerators.SwipeDirection;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AndroidJourneyStepDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AndroidStepCheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AndroidStepInteractionDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.ExpectedObjectDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.SQLParameter;
import com.renmerix.EndPointMonitor.DomainTier.DTO.SelectResult;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.AndroidJourneyStepsDAOInterface;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Controller edition: Android journey steps (EPM_ANDROIDJOURNEYSTEPS), library steps (EPM_ANDROIDJOURNEYCOMMONSTEPS),
 * their interactions (EPM_ANDROIDSTEPINTERACTIONS) and checks (EPM_ANDROIDJOURNEYSTEPCHECKS).
 * The element an interaction or check targets is an EPM_EXPECTEDOBJECTS row, kept through ExpectedObjectDAO.
 * Interactions and checks hang off a check's step (androidJourneyStepId) or a library step
 * (commonAndroidJourneyStepId), chosen by the "common" flag, as in WebJourneyStepsDAO.
 */
@Service
@Log4j2
public class AndroidJourneyStepsDAO implements AndroidJourneyStepsDAOInterface {

    @Autowired
    DatabaseConnection db;

    @Autowired
    ExpectedObjectDAO expectedObjectDao;

    /** The columns of a check's step that selectSteps reads; callers add the WHERE clause. */
    private static final String SELECT_STEPS = "SELECT EPM_ANDROIDJOURNEYSTEPS.id, " +
            "EPM_ANDROIDJOURNEYSTEPS.commonAndroidJourneyStepId, " +
            "EPM_ANDROIDJOURNEYSTEPS.name, " +
            "EPM_ANDROIDJOURNEYSTEPS.stepNo, " +
            "EPM_ANDROIDJOURNEYSTEPS.waitTime " +
            "FROM EPM_ANDROIDJOURNEYSTEPS ";

    // region Steps of a check
    /**
     * Gets the steps of a check in step order; a library step comes with all of its interactions and checks
     * @param check the check
     * @return the steps
     * @throws Exception If an error occurs while reading the steps
     */
    @Override
    public List<AndroidJourneyStepDTO> getStepsByCheck(CheckDTO check) throws Exception {
        String query = SELECT_STEPS +
                "WHERE EPM_ANDROIDJOURNEYSTEPS.checkId = ? " +
                "AND EPM_ANDROIDJOURNEYSTEPS.archived = false " +
                "ORDER BY EPM_ANDROIDJOURNEYSTEPS.stepNo ASC";

        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, check.getId()));
        List<AndroidJourneyStepDTO> steps = selectSteps(query, parameters);

        for (AndroidJourneyStepDTO step : steps) {
            if (step.isCommonStep()) {
                step.setCommonStep(getCommonStepById(step.getCommonStep().getId()));
            } else {
                getStepAttributes(step, false);
            }
        }

        if (steps.isEmpty()) {
            log.info("No android journey steps found for checkId " + check.getId() + ".");
        }
        return steps;
    }

    /**
     * Gets a check's step with its interactions and checks (and its library step, if it uses one)
     * @param id the step id
     * @param allowArchived whether an archived (removed) step may be returned
     * @return the step, or null
     * @throws Exception If an error occurs while reading the step
     */
    @Override
    public AndroidJourneyStepDTO getStepById(Integer id, Boolean allowArchived) throws Exception {
        String query = SELECT_STEPS +
                "WHERE EPM_ANDROIDJOURNEYSTEPS.id = ? " +
                ((Objects.nonNull(allowArchived) && allowArchived) ? "" : "AND EPM_ANDROIDJOURNEYSTEPS.archived = false");

        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, id));
        List<AndroidJourneyStepDTO> steps = selectSteps(query, parameters);

        if (steps.isEmpty()) {
            log.info("No android journey step found by id " + id + ".");
            return null;
        }

        AndroidJourneyStepDTO step = steps.get(0);
        if (step.isCommonStep()) {
            step.setCommonStep(getCommonStepById(step.getCommonStep().getId()));
        }
        getStepAttributes(step, false);
        return step;
    }

    /**
     * Gets a check's step without its interactions and checks (its library step likewise)
     * @param id the step id
     * @return the step, or null
     * @throws Exception If an error occurs while reading the step
     */
    @Override
    public AndroidJourneyStepDTO getStepByIdWithoutAttributes(Integer id) throws Exception {
        String query = SELECT_STEPS +
                "WHERE EPM_ANDROIDJOURNEYSTEPS.id = ? " +
                "AND EPM_ANDROIDJOURNEYSTEPS.archived = false";

        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, id));
        List<AndroidJourneyStepDTO> steps = selectSteps(query, parameters);

        if (steps.isEmpty()) {
            log.info("No android journey step found by id " + id + ".");
            return null;
        }

        AndroidJourneyStepDTO step = steps.get(0);
        if (step.isCommonStep()) {
            step.setCommonStep(getCommonStepByIdWithoutAttributes(step.getCommonStep().getId()));
        }
        return step;
    }

    /**
     * Gets the step of a check at a step number, without its interactions and checks
     * @param checkId the check id
     * @param stepNo the step number
     * @return the step, or null
     * @throws Exception If an error occurs while reading the step
     */
    @Override
    public AndroidJourneyStepDTO getStepByCheckIdAndStepNo(Integer checkId, Integer stepNo) throws Exception {
        String query = SELECT_STEPS +
                "WHERE EPM_ANDROIDJOURNEYSTEPS.checkId = ? " +
                "AND EPM_ANDROIDJOURNEYSTEPS.stepNo = ? " +
                "AND EPM_ANDROIDJOURNEYSTEPS.archived = false";

        List<SQLParameter> parameters = new ArrayList<>(2);
        parameters.add(new SQLParameter(1, Types.INTEGER, checkId));
        parameters.add(new SQLParameter(2, Types.INTEGER, stepNo));
        List<AndroidJourneyStepDTO> steps = selectSteps(query, parameters);

        if (steps.isEmpty()) {
            log.info("No android journey step number " + stepNo + " found for checkId " + checkId + ".");
            return null;
        }

        AndroidJourneyStepDTO step = steps.get(0);
        if (step.isCommonStep()) {
            step.setCommonStep(getCommonStepByIdWithoutAttributes(step.getCommonStep().getId()));
        }
        return step;
    }

    /**
     * Loads the interactions and checks of a step into it
     * @param step the step
     * @param common whether the step is a library step
     * @throws Exception If an error occurs while reading them
     */
    @Override
    public void getStepAttributes(AndroidJourneyStepDTO step, Boolean common) throws Exception {
        step.setInteractions(getStepInteractions(step, common));
        step.setStepChecks(getStepChecks(step, common));
    }
    // endregion

    // region Library (common) steps
    /**
     * Gets a library step with its interactions and checks
     * @param id the library step id
     * @return the library step, or null
     * @throws Exception If an error occurs while reading the step
     */
    @Override
    public AndroidJourneyStepDTO getCommonStepById(Integer id) throws Exception {
        AndroidJourneyStepDTO step = getCommonStepByIdWithoutAttributes(id);
        if (Objects.nonNull(step)) {
            getStepAttributes(step, true);
        }
        return step;
    }

    @Override
    public AndroidJourneyStepDTO getCommonStepByIdWithoutAttributes(Integer id) throws Exception {
        AndroidJourneyStepDTO step = null;
        String query = "SELECT id, " +
                "name, " +
                "description, " +
                "waitTime " +
                "FROM EPM_ANDROIDJOURNEYCOMMONSTEPS " +
                "WHERE id = ? " +
                "AND archived = false";

        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, id));

        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet result = response.getResult();

        if (result.next()) {
            step = mapCommonStep(result);
        }

        //close down
        response.getConnection().close();
        return step;
    }

    /**
     * Searches the library steps by name or description, one page from the offset given
     * @param search the text to look for
     * @param offset the number of steps to skip
     * @param minimalDetail true to leave out the interactions and checks of each step
     * @return the library steps found
     * @throws Exception If an error occurs while reading the steps
     */
    @Override
    public List<AndroidJourneyStepDTO> searchCommonSteps(String search, Integer offset, boolean minimalDetail) throws Exception {
        List<AndroidJourneyStepDTO> steps = new ArrayList<>(ApplicationConfiguration.getDefaultPageSize());
        String query = "SELECT id, " +
                "name, " +
                "description, " +
                "waitTime " +
                "FROM EPM_ANDROIDJOURNEYCOMMONSTEPS " +
                "WHERE (name LIKE ? OR description LIKE ?) " +
                "AND archived = false " +
                "ORDER BY name ASC " +
                "LIMIT ? " +
                "OFFSET ?";

        String searchText = "%" + (Objects.isNull(search) ? "" : search) + "%";
        List<SQLParameter> parameters = new ArrayList<>(4);
        parameters.add(new SQLParameter(1, Types.VARCHAR, searchText));
        parameters.add(new SQLParameter(2, Types.VARCHAR, searchText));
        parameters.add(new SQLParameter(3, Types.INTEGER, ApplicationConfiguration.getDefaultPageSize()));
        parameters.add(new SQLParameter(4, Types.INTEGER, Objects.isNull(offset) ? 0 : offset));

        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet results = response.getResult();
        while (results.next()) {
            steps.add(mapCommonStep(results));
        }

        //close down
        response.getConnection().close();

        if (!minimalDetail) {
            for (AndroidJourneyStepDTO step : steps) {
                getStepAttributes(step, true);
            }
        }
        return steps;
    }

    /**
     * Counts the check steps (not archived) that use a library step
     */
    @Override
    public Integer getCommonStepUseCount(AndroidJourneyStepDTO step) throws Exception {
        Integer count = 0;
        String query = "SELECT COUNT(id) AS count " +
                "FROM EPM_ANDROIDJOURNEYSTEPS " +
                "WHERE commonAndroidJourneyStepId = ? " +
                "AND archived = false";

        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, step.getId()));

        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet result = response.getResult();
        if (result.next()) {
            count = result.getInt("count");
        }

        //close down
        response.getConnection().close();
        return count;
    }
    // endregion

    // region Step checks and interactions
    /**
     * Gets the checks of a step, each with the element it looks for
     * @param step the step
     * @param common whether the step is a library step
     */
    @Override
    public List<AndroidStepCheckDTO> getStepChecks(AndroidJourneyStepDTO step, Boolean common) throws Exception {
        List<AndroidStepCheckDTO> stepChecks = new ArrayList<>();
        List<Integer> expectedObjectIds = new ArrayList<>();
        String query = "SELECT EPM_ANDROIDJOURNEYSTEPCHECKS.id, " +
                "EPM_ANDROIDJOURNEYSTEPCHECKS.description, " +
                "EPM_ANDROIDJOURNEYSTEPCHECKS.type, " +
                "EPM_ANDROIDJOURNEYSTEPCHECKS.expectedObjectId, " +
                "EPM_ANDROIDJOURNEYSTEPCHECKS.warningOnly " +
                "FROM EPM_ANDROIDJOURNEYSTEPCHECKS " +
                "WHERE EPM_ANDROIDJOURNEYSTEPCHECKS." + stepColumn(common) + " = ? " +
                "ORDER BY EPM_ANDROIDJOURNEYSTEPCHECKS.id ASC";

        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, step.getId()));

        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet results = response.getResult();
        while (results.next()) {
            stepChecks.add(AndroidStepCheckDTO.builder()
                    .id(results.getInt("id"))
                    .description(results.getString("description"))
                    .type(AndroidCheckType.findByValue(results.getString("type")))
                    .warningOnly(results.getBoolean("warningOnly"))
                    .build());
            expectedObjectIds.add(db.getInt(results, "expectedObjectId"));
        }

        //close down
        response.getConnection().close();

        for (int i = 0; i < stepChecks.size(); i++) {
            if (Objects.nonNull(expectedObjectIds.get(i))) {
                stepChecks.get(i).setExpectedPageObject(expectedObjectDao.getById(expectedObjectIds.get(i)));
            }
        }
        return stepChecks;
    }

    /**
     * Gets the interactions of a step in sequence order, each with the element it acts on (if any)
     * @param step the step
     * @param common whether the step is a library step
     */
    @Override
    public List<AndroidStepInteractionDTO> getStepInteractions(AndroidJourneyStepDTO step, Boolean common) throws Exception {
        List<AndroidStepInteractionDTO> interactions = new ArrayList<>();
        List<Integer> expectedObjectIds = new ArrayList<>();
        String query = "SELECT EPM_ANDROIDSTEPINTERACTIONS.id, " +
                "EPM_ANDROIDSTEPINTERACTIONS.description, " +
                "EPM_ANDROIDSTEPINTERACTIONS.sequence, " +
                "EPM_ANDROIDSTEPINTERACTIONS.alwaysRequired, " +
                "EPM_ANDROIDSTEPINTERACTIONS.action, " +
                "EPM_ANDROIDSTEPINTERACTIONS.expectedObjectId, " +
                "EPM_ANDROIDSTEPINTERACTIONS.inputText, " +
                "EPM_ANDROIDSTEPINTERACTIONS.inputPassword, " +
                "EPM_ANDROIDSTEPINTERACTIONS.waitTime, " +
                "EPM_ANDROIDSTEPINTERACTIONS.screenRotation, " +
                "EPM_ANDROIDSTEPINTERACTIONS.swipeStartLocation, " +
                "EPM_ANDROIDSTEPINTERACTIONS.swipeDirection, " +
                "EPM_ANDROIDSTEPINTERACTIONS.swipeLength, " +
                "EPM_ANDROIDSTEPINTERACTIONS.spinnerOptionIndex, " +
                "EPM_ANDROIDSTEPINTERACTIONS.spinnerOptionText " +
                "FROM EPM_ANDROIDSTEPINTERACTIONS " +
                "WHERE EPM_ANDROIDSTEPINTERACTIONS." + stepColumn(common) + " = ? " +
                "ORDER BY EPM_ANDROIDSTEPINTERACTIONS.sequence ASC";

        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, step.getId()));

        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet results = response.getResult();
        while (results.next()) {
            String screenRotation = results.getString("screenRotation");
            String swipeDirection = results.getString("swipeDirection");
            long waitTime = results.getLong("waitTime");
            boolean waitTimeNull = results.wasNull();

            interactions.add(AndroidStepInteractionDTO.builder()
                    .id(results.getInt("id"))
                    .description(results.getString("description"))
                    .sequence(results.getInt("sequence"))
                    .alwaysRequired(results.getBoolean("alwaysRequired"))
                    .action(AndroidStepInteraction.findByValue(results.getString("action")))
                    .inputText(results.getString("inputText"))
                    .inputPassword(results.getString("inputPassword"))
                    .waitTime(waitTimeNull ? null : waitTime)
                    .screenRotation(Objects.isNull(screenRotation) ? null : AndroidScreenRotation.valueOf(screenRotation))
                    .swipeStartLocation(results.getString("swipeStartLocation"))
                    .swipeDirection(Objects.isNull(swipeDirection) ? null : SwipeDirection.valueOf(swipeDirection))
                    .swipeLength(db.getInt(results, "swipeLength"))
                    .spinnerOptionIndex(db.getInt(results, "spinnerOptionIndex"))
                    .spinnerOptionText(results.getString("spinnerOptionText"))
                    .build());
            expectedObjectIds.add(db.getInt(results, "expectedObjectId"));
        }

        //close down
        response.getConnection().close();

        for (int i = 0; i < interactions.size(); i++) {
            if (Objects.nonNull(expectedObjectIds.get(i))) {
                interactions.get(i).setInteractionObject(expectedObjectDao.getById(expectedObjectIds.get(i)));
            }
        }
        return interactions;
    }

    /**
     * Saves the interactions of a step: an interaction with the id of one of the step's interactions updates it,
     * any other is added (and given its new id). Interactions the list leaves out are kept (see removeInteraction).
     * @param interactions the interactions
     * @param step the step they belong to
     * @param common whether the step is a library step
     */
    @Override
    public void setInteractions(List<AndroidStepInteractionDTO> interactions, AndroidJourneyStepDTO step, Boolean common) throws Exception {
        if (Objects.isNull(interactions)) {
            return;
        }

        for (AndroidStepInteractionDTO interaction : interactions) {
            Integer existingObjectId = Objects.isNull(interaction.getId()) ? null :
                    getExpectedObjectId("EPM_ANDROIDSTEPINTERACTIONS", interaction.getId(), step, common);
            ExpectedObjectDTO object = saveExpectedObject(interaction.getInteractionObject(), existingObjectId);

            List<SQLParameter> parameters = new ArrayList<>(17);
            parameters.add(new SQLParameter(1, Types.VARCHAR, interaction.getDescription()));
            parameters.add(new SQLParameter(2, Types.INTEGER, interaction.getSequence()));
            parameters.add(new SQLParameter(3, Types.BOOLEAN, Objects.nonNull(interaction.getAlwaysRequired()) && interaction.getAlwaysRequired()));
            parameters.add(new SQLParameter(4, Types.VARCHAR, Objects.isNull(interaction.getAction()) ? null : interaction.getAction().getStringValue()));
            parameters.add(new SQLParameter(5, Types.INTEGER, Objects.isNull(object) ? null : object.getId()));
            parameters.add(new SQLParameter(6, Types.VARCHAR, interaction.getInputText()));
            parameters.add(new SQLParameter(7, Types.VARCHAR, interaction.getInputPassword()));
            parameters.add(new SQLParameter(8, Types.BIGINT, interaction.getWaitTime()));
            parameters.add(new SQLParameter(9, Types.VARCHAR, Objects.isNull(interaction.getScreenRotation()) ? null : interaction.getScreenRotation().name()));
            parameters.add(new SQLParameter(10, Types.VARCHAR, interaction.getSwipeStartLocation()));
            parameters.add(new SQLParameter(11, Types.VARCHAR, Objects.isNull(interaction.getSwipeDirection()) ? null : interaction.getSwipeDirection().name()));
            parameters.add(new SQLParameter(12, Types.INTEGER, interaction.getSwipeLength()));
            parameters.add(new SQLParameter(13, Types.INTEGER, interaction.getSpinnerOptionIndex()));
            parameters.add(new SQLParameter(14, Types.VARCHAR, interaction.getSpinnerOptionText()));
            parameters.add(new SQLParameter(15, Types.INTEGER, step.getId()));

            int updated = 0;
            if (Objects.nonNull(interaction.getId())) {
                String query = "UPDATE EPM_ANDROIDSTEPINTERACTIONS " +
                        "SET description = ?, sequence = ?, alwaysRequired = ?, action = ?, expectedObjectId = ?, " +
                        "inputText = ?, inputPassword = ?, waitTime = ?, screenRotation = ?, swipeStartLocation = ?, " +
                        "swipeDirection = ?, swipeLength = ?, spinnerOptionIndex = ?, spinnerOptionText = ? " +
                        "WHERE " + stepColumn(common) + " = ? AND id = ?";
                List<SQLParameter> updateParameters = new ArrayList<>(parameters);
                updateParameters.add(new SQLParameter(16, Types.INTEGER, interaction.getId()));
                updated = db.executeUpdateQuery(query, updateParameters);
            }

            if (updated == 0) {
                String query = "INSERT INTO EPM_ANDROIDSTEPINTERACTIONS " +
                        "(description, sequence, alwaysRequired, action, expectedObjectId, inputText, inputPassword, " +
                        "waitTime, screenRotation, swipeStartLocation, swipeDirection, swipeLength, spinnerOptionIndex, " +
                        "spinnerOptionText, " + stepColumn(common) + ") " +
                        "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                interaction.setId(db.executeInsertQueryReturnKey(query, parameters, Integer.class));
            }
        }
    }

    /**
     * Saves the checks of a step: a check with the id of one of the step's checks updates it,
     * any other is added (and given its new id). Checks the list leaves out are kept (see removeStepChecks).
     * @param stepChecks the checks
     * @param step the step they belong to
     * @param common whether the step is a library step
     */
    @Override
    public void setStepChecks(List<AndroidStepCheckDTO> stepChecks, AndroidJourneyStepDTO step, Boolean common) throws Exception {
        if (Objects.isNull(stepChecks)) {
            return;
        }

        for (AndroidStepCheckDTO stepCheck : stepChecks) {
            Integer existingObjectId = Objects.isNull(stepCheck.getId()) ? null :
                    getExpectedObjectId("EPM_ANDROIDJOURNEYSTEPCHECKS", stepCheck.getId(), step, common);
            ExpectedObjectDTO object = saveExpectedObject(stepCheck.getExpectedPageObject(), existingObjectId);

            List<SQLParameter> parameters = new ArrayList<>(6);
            parameters.add(new SQLParameter(1, Types.VARCHAR, stepCheck.getDescription()));
            parameters.add(new SQLParameter(2, Types.VARCHAR, Objects.isNull(stepCheck.getType()) ? null : stepCheck.getType().getValue()));
            parameters.add(new SQLParameter(3, Types.INTEGER, Objects.isNull(object) ? null : object.getId()));
            parameters.add(new SQLParameter(4, Types.BOOLEAN, Objects.nonNull(stepCheck.getWarningOnly()) && stepCheck.getWarningOnly()));
            parameters.add(new SQLParameter(5, Types.INTEGER, step.getId()));

            int updated = 0;
            if (Objects.nonNull(stepCheck.getId())) {
                String query = "UPDATE EPM_ANDROIDJOURNEYSTEPCHECKS " +
                        "SET description = ?, type = ?, expectedObjectId = ?, warningOnly = ? " +
                        "WHERE " + stepColumn(common) + " = ? AND id = ?";
                List<SQLParameter> updateParameters = new ArrayList<>(parameters);
                updateParameters.add(new SQLParameter(6, Types.INTEGER, stepCheck.getId()));
                updated = db.executeUpdateQuery(query, updateParameters);
            }

            if (updated == 0) {
                String query = "INSERT INTO EPM_ANDROIDJOURNEYSTEPCHECKS " +
                        "(description, type, expectedObjectId, warningOnly, " + stepColumn(common) + ") " +
                        "VALUES (?, ?, ?, ?, ?)";
                stepCheck.setId(db.executeInsertQueryReturnKey(query, parameters, Integer.class));
            }
        }
    }

    /**
     * Deletes step checks and the elements they look for
     */
    @Override
    public void removeStepChecks(List<AndroidStepCheckDTO> stepChecks) throws Exception {
        if (Objects.isNull(stepChecks)) {
            return;
        }
        for (AndroidStepCheckDTO stepCheck : stepChecks) {
            if (Objects.nonNull(stepCheck.getId())) {
                deleteRowAndExpectedObject("EPM_ANDROIDJOURNEYSTEPCHECKS", stepCheck.getId());
            }
        }
    }

    /**
     * Deletes interactions and the elements they act on
     */
    @Override
    public void removeInteraction(List<AndroidStepInteractionDTO> interactions) throws Exception {
        if (Objects.isNull(interactions)) {
            return;
        }
        for (AndroidStepInteractionDTO interaction : interactions) {
            if (Objects.nonNull(interaction.getId())) {
                deleteRowAndExpectedObject("EPM_ANDROIDSTEPINTERACTIONS", interaction.getId());
            }
        }
    }
    // endregion

    // region Step writes
    /**
     * Adds a step to a check; a step of its own gets its interactions and checks added as new rows
     * @param step the step
     * @param check the check
     * @return the step with its new id
     */
    @Override
    public AndroidJourneyStepDTO createStep(AndroidJourneyStepDTO step, CheckDTO check) throws Exception {
        String query = "INSERT INTO EPM_ANDROIDJOURNEYSTEPS " +
                "(checkId, stepNo, name, waitTime, commonAndroidJourneyStepId, archived) " +
                "VALUES (?, ?, ?, ?, ?, false)";

        List<SQLParameter> parameters = new ArrayList<>(5);
        parameters.add(new SQLParameter(1, Types.INTEGER, check.getId()));
        parameters.add(new SQLParameter(2, Types.INTEGER, step.getStep()));
        parameters.add(new SQLParameter(3, Types.VARCHAR, step.getName()));
        parameters.add(new SQLParameter(4, Types.INTEGER, step.getWaitTime()));
        parameters.add(new SQLParameter(5, Types.INTEGER, step.isCommonStep() ? step.getCommonStep().getId() : null));
        step.setId(db.executeInsertQueryReturnKey(query, parameters, Integer.class));

        if (!step.isCommonStep()) {
            resetIds(step);
            setInteractions(step.getInteractions(), step, false);
            setStepChecks(step.getStepChecks(), step, false);
        }
        return step;
    }

    /**
     * Adds a library step with its interactions and checks (as new rows)
     * @param step the step, given its new id
     */
    @Override
    public void createCommonStep(AndroidJourneyStepDTO step) throws Exception {
        String query = "INSERT INTO EPM_ANDROIDJOURNEYCOMMONSTEPS " +
                "(name, description, waitTime, archived) " +
                "VALUES (?, ?, ?, false)";

        List<SQLParameter> parameters = new ArrayList<>(3);
        parameters.add(new SQLParameter(1, Types.VARCHAR, step.getName()));
        parameters.add(new SQLParameter(2, Types.VARCHAR, step.getDescription()));
        parameters.add(new SQLParameter(3, Types.INTEGER, step.getWaitTime()));
        step.setId(db.executeInsertQueryReturnKey(query, parameters, Integer.class));

        resetIds(step);
        setInteractions(step.getInteractions(), step, true);
        setStepChecks(step.getStepChecks(), step, true);
    }

    /**
     * Updates a check's step. A step of its own has its interactions and checks saved (see setInteractions and
     * setStepChecks); a step that now uses a library step loses the interactions and checks it had of its own.
     */
    @Override
    public void updateStep(AndroidJourneyStepDTO step) throws Exception {
        String query = "UPDATE EPM_ANDROIDJOURNEYSTEPS " +
                "SET stepNo = ?, " +
                "name = ?, " +
                "waitTime = ?, " +
                "commonAndroidJourneyStepId = ? " +
                "WHERE id = ?";

        List<SQLParameter> parameters = new ArrayList<>(5);
        parameters.add(new SQLParameter(1, Types.INTEGER, step.getStep()));
        parameters.add(new SQLParameter(2, Types.VARCHAR, step.getName()));
        parameters.add(new SQLParameter(3, Types.INTEGER, step.getWaitTime()));
        parameters.add(new SQLParameter(4, Types.INTEGER, step.isCommonStep() ? step.getCommonStep().getId() : null));
        parameters.add(new SQLParameter(5, Types.INTEGER, step.getId()));
        db.executeUpdateQuery(query, parameters);

        if (step.isCommonStep()) {
            removeInteraction(getStepInteractions(step, false));
            removeStepChecks(getStepChecks(step, false));
        } else {
            setInteractions(step.getInteractions(), step, false);
            setStepChecks(step.getStepChecks(), step, false);
        }
    }

    /**
     * Updates a library step and saves its interactions and checks (see setInteractions and setStepChecks)
     */
    @Override
    public void updateCommonStep(AndroidJourneyStepDTO step) throws Exception {
        String query = "UPDATE EPM_ANDROIDJOURNEYCOMMONSTEPS " +
                "SET name = ?, " +
                "description = ?, " +
                "waitTime = ? " +
                "WHERE id = ?";

        List<SQLParameter> parameters = new ArrayList<>(4);
        parameters.add(new SQLParameter(1, Types.VARCHAR, step.getName()));
        parameters.add(new SQLParameter(2, Types.VARCHAR, step.getDescription()));
        parameters.add(new SQLParameter(3, Types.INTEGER, step.getWaitTime()));
        parameters.add(new SQLParameter(4, Types.INTEGER, step.getId()));
        db.executeUpdateQuery(query, parameters);

        setInteractions(step.getInteractions(), step, true);
        setStepChecks(step.getStepChecks(), step, true);
    }

    /**
     * Archives a check's step (its results keep pointing at it)
     */
    @Override
    public void removeStep(AndroidJourneyStepDTO step) throws Exception {
        archive("EPM_ANDROIDJOURNEYSTEPS", step.getId());
    }

    /**
     * Archives a library step
     */
    @Override
    public void removeCommonStep(AndroidJourneyStepDTO step) throws Exception {
        archive("EPM_ANDROIDJOURNEYCOMMONSTEPS", step.getId());
    }
    // endregion

    // region Private Methods
    private void archive(String table, Integer id) throws SQLException {
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, id));
        db.executeUpdateQuery("UPDATE " + table + " SET archived = true WHERE id = ?", parameters);
    }

    private String stepColumn(Boolean common) {
        return (Objects.nonNull(common) && common) ? "commonAndroidJourneyStepId" : "androidJourneyStepId";
    }

    /**
     * Reads check steps (id, commonAndroidJourneyStepId, name, stepNo, waitTime); a step that uses a library step
     * gets a stand-in library step holding just its id
     */
    private List<AndroidJourneyStepDTO> selectSteps(String query, List<SQLParameter> parameters) throws SQLException {
        List<AndroidJourneyStepDTO> steps = new ArrayList<>();
        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet results = response.getResult();
        while (results.next()) {
            Integer commonStepId = db.getInt(results, "commonAndroidJourneyStepId");
            steps.add(AndroidJourneyStepDTO.builder()
                    .id(results.getInt("id"))
                    .step(results.getInt("stepNo"))
                    .name(results.getString("name"))
                    .waitTime(db.getInt(results, "waitTime"))
                    .commonStep(Objects.isNull(commonStepId) ? null : AndroidJourneyStepDTO.builder().id(commonStepId).build())
                    .build());
        }

        //close down
        response.getConnection().close();
        return steps;
    }

    private AndroidJourneyStepDTO mapCommonStep(ResultSet result) throws SQLException {
        return AndroidJourneyStepDTO.builder()
                .id(result.getInt("id"))
                .name(result.getString("name"))
                .description(result.getString("description"))
                .waitTime(db.getInt(result, "waitTime"))
                .build();
    }

    /**
     * Gets the element id kept by an interaction or check of the step, so that an element sent without its id
     * updates the element the row already has
     */
    private Integer getExpectedObjectId(String table, Integer id, AndroidJourneyStepDTO step, Boolean common) throws SQLException {
        Integer expectedObjectId = null;
        String query = "SELECT expectedObjectId FROM " + table + " WHERE id = ? AND " + stepColumn(common) + " = ?";
        List<SQLParameter> parameters = new ArrayList<>(2);
        parameters.add(new SQLParameter(1, Types.INTEGER, id));
        parameters.add(new SQLParameter(2, Types.INTEGER, step.getId()));
        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet result = response.getResult();
        if (result.next()) {
            expectedObjectId = db.getInt(result, "expectedObjectId");
        }
        response.getConnection().close();
        return expectedObjectId;
    }

    private ExpectedObjectDTO saveExpectedObject(ExpectedObjectDTO object, Integer existingObjectId) throws SQLException {
        if (Objects.isNull(object)) {
            // the row no longer targets an element: drop the element it had
            if (Objects.nonNull(existingObjectId)) {
                expectedObjectDao.delete(ExpectedObjectDTO.builder().id(existingObjectId).build());
            }
            return null;
        }
        if (Objects.isNull(object.getId())) {
            object.setId(existingObjectId);
        }
        return expectedObjectDao.upsert(object);
    }

    private void deleteRowAndExpectedObject(String table, Integer id) throws SQLException {
        String query = "SELECT expectedObjectId FROM " + table + " WHERE id = ?";
        List<SQLParameter> parameters = new ArrayList<>(1);
        parameters.add(new SQLParameter(1, Types.INTEGER, id));
        Integer expectedObjectId = null;
        SelectResult response = db.executeSelectQuery(query, parameters);
        ResultSet result = response.getResult();
        if (result.next()) {
            expectedObjectId = db.getInt(result, "expectedObjectId");
        }
        response.getConnection().close();

        db.executeUpdateQuery("DELETE FROM " + table + " WHERE id = ?", parameters);

        if (Objects.nonNull(expectedObjectId)) {
            expectedObjectDao.delete(ExpectedObjectDTO.builder().id(expectedObjectId).build());
        }
    }

    /**
     * A step being added gets new rows for its interactions, checks and their elements
     */
    private void resetIds(AndroidJourneyStepDTO step) {
        if (Objects.nonNull(step.getInteractions())) {
            step.getInteractions().forEach(interaction -> {
                interaction.setId(null);
                if (Objects.nonNull(interaction.getInteractionObject())) {
                    interaction.getInteractionObject().setId(null);
                }
            });
        }
        if (Objects.nonNull(step.getStepChecks())) {
            step.getStepChecks().forEach(stepCheck -> {
                stepCheck.setId(null);
                if (Objects.nonNull(stepCheck.getExpectedPageObject())) {
                    stepCheck.getExpectedPageObject().setId(null);
                }
            });
        }
    }
    // endregion
}
