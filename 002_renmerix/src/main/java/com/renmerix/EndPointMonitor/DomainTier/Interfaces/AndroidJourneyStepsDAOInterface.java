package com.renmerix.EndPointMonitor.DomainTier.Interfaces;

import com.renmerix.EndPointMonitor.DomainTier.DTO.AndroidJourneyStepDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AndroidStepCheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AndroidStepInteractionDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;

import java.util.List;

/**
 * Interface defining Data Access Object operations for Android Journey Step management.
 * <p>
 * This interface provides methods for creating, reading, updating, and deleting
 * Android testing journey steps, including step interactions and related entities.
 */
public interface AndroidJourneyStepsDAOInterface {

    /**
     * Retrieves all journey steps associated with a specific check.
     * <p>
     * @param check the Check DTO to get steps for
     * @return List of AndroidJourneyStepDTO objects
     * @throws Exception if the operation fails
     */
    List<AndroidJourneyStepDTO> getStepsByCheck(CheckDTO check) throws Exception;

    /**
     * Retrieves a journey step by its identifier.
     * <p>
     * @param androidJourneyStepId the step identifier
     * @param includeInteractions whether to include associated interactions
     * @return AndroidJourneyStepDTO object, or null if not found
     * @throws Exception if the operation fails
     */
    AndroidJourneyStepDTO getStepById(Integer androidJourneyStepId, Boolean includeInteractions) throws Exception;

    /**
     * Retrieves a journey step by its identifier without loading related entities.
     * <p>
     * @param androidJourneyStepId the step identifier
     * @return AndroidJourneyStepDTO object, or null if not found
     * @throws Exception if the operation fails
     */
    AndroidJourneyStepDTO getStepByIdWithoutAttributes(Integer androidJourneyStepId) throws Exception;

    /**
     * Retrieves a journey step by check identifier and step number.
     * <p>
     * @param checkId the check identifier
     * @param stepNumber the step number in the journey
     * @return AndroidJourneyStepDTO object, or null if not found
     * @throws Exception if the operation fails
     */
    AndroidJourneyStepDTO getStepByCheckIdAndStepNo(Integer checkId, Integer stepNumber) throws Exception;

    /**
     * Loads the attributes of the given step into it.
     * <p>
     * @param androidJourneystepDTO the step to load attributes for
     * @param includeInteractions whether to include associated interactions
     * @throws Exception if the operation fails
     */
    void getStepAttributes(AndroidJourneyStepDTO androidJourneystepDTO, Boolean includeInteractions) throws Exception;

    /**
     * Retrieves a journey step from the step library by identifier.
     * <p>
     * @param commonStepId the library step identifier
     * @return AndroidJourneyStepDTO object, or null if not found
     * @throws Exception if the operation fails
     */
    AndroidJourneyStepDTO getCommonStepById(Integer commonStepId) throws Exception;

    /**
     * Retrieves a library step by identifier without loading related entities.
     * <p>
     * @param commonStepId the library step identifier
     * @return AndroidJourneyStepDTO object, or null if not found
     * @throws Exception if the operation fails
     */
    AndroidJourneyStepDTO getCommonStepByIdWithoutAttributes(Integer commonStepId) throws Exception;

    /**
     * Searches for journey steps in the step library by step name.
     * <p>
     * @param searchText text to search for in step name
     * @param maxResults maximum number of results to return
     * @param includeInteractions whether to include associated interactions
     * @return List of matching AndroidJourneyStepDTO objects
     * @throws Exception if the operation fails
     */
    List<AndroidJourneyStepDTO> searchCommonSteps(String searchText, Integer maxResults, boolean includeInteractions) throws Exception;

    /**
     * Retrieves all check mappings for a step.
     * <p>
     * @param androidJourneystepDTO the step to get check mappings for
     * @param includeStepDetails whether to include full details
     * @return List of AndroidStepCheckDTO objects
     * @throws Exception if the operation fails
     */
    List<AndroidStepCheckDTO> getStepChecks(AndroidJourneyStepDTO androidJourneystepDTO, Boolean includeStepDetails) throws Exception;

    /**
     * Retrieves all interactions for a step.
     * <p>
     * @param androidJourneystepDTO the step to get interactions for
     * @param includeDetails whether to include full interaction details
     * @return List of AndroidStepInteractionDTO objects
     * @throws Exception if the operation fails
     */
    List<AndroidStepInteractionDTO> getStepInteractions(AndroidJourneyStepDTO androidJourneystepDTO, Boolean includeDetails) throws Exception;

    /**
     * Counts how many check journeys use a specific step.
     * <p>
     * @param androidJourneystepDTO the step to count usage for
     * @return Integer count of journeys using this step
     * @throws Exception if the operation fails
     */
    Integer getCommonStepUseCount(AndroidJourneyStepDTO androidJourneystepDTO) throws Exception;

    /**
     * Creates a new journey step for a check.
     * <p>
     * @param androidJourneystepDTO the AndroidJourneyStepDTO object containing the step data
     * @param checkDTO the CheckDTO this step belongs to
     * @return the created AndroidJourneyStepDTO with generated identifier
     * @throws Exception if the operation fails
     */
    AndroidJourneyStepDTO createStep(AndroidJourneyStepDTO androidJourneystepDTO, CheckDTO checkDTO) throws Exception;

    /**
     * Creates a new step in the step library.
     * <p>
     * @param androidJourneystepDTO the AndroidJourneyStepDTO object containing the step data
     * @throws Exception if the operation fails
     */
    void createCommonStep(AndroidJourneyStepDTO androidJourneystepDTO) throws Exception;

    /**
     * Updates an existing journey step.
     * <p>
     * @param androidJourneystepDTO the AndroidJourneyStepDTO object containing updated step data
     * @throws Exception if the operation fails
     */
    void updateStep(AndroidJourneyStepDTO androidJourneystepDTO) throws Exception;

    /**
     * Updates an existing step in the step library.
     * <p>
     * @param androidJourneystepDTO the AndroidJourneyStepDTO object containing updated step data
     * @throws Exception if the operation fails
     */
    void updateCommonStep(AndroidJourneyStepDTO androidJourneystepDTO) throws Exception;

    /**
     * Removes a journey step and all its relationships.
     * <p>
     * @param androidJourneystepDTO the AndroidJourneyStepDTO object to be removed
     * @throws Exception if the operation fails
     */
    void removeStep(AndroidJourneyStepDTO androidJourneystepDTO) throws Exception;

    /**
     * Removes a step from the step library.
     * <p>
     * @param androidJourneystepDTO the AndroidJourneyStepDTO object to be removed
     * @throws Exception if the operation fails
     */
    void removeCommonStep(AndroidJourneyStepDTO androidJourneystepDTO) throws Exception;

    /**
     * Sets or replaces interactions for a step.
     * <p>
     * @param interactions the list of AndroidStepInteractionDTO objects to set
     * @param androidJourneystepDTO the step these interactions belong to
     * @param clearExisting whether to clear all existing interactions first
     * @throws Exception if the operation fails
     */
    void setInteractions(List<AndroidStepInteractionDTO> interactions, AndroidJourneyStepDTO androidJourneystepDTO, Boolean clearExisting) throws Exception;

    /**
     * Sets or replaces all check mappings for a step.
     * <p>
     * @param stepChecks the list of AndroidStepCheckDTO mappings to set
     * @param androidJourneystepDTO the step these mappings belong to
     * @param clearExisting whether to clear all existing check mappings first
     * @throws Exception if the operation fails
     */
    void setStepChecks(List<AndroidStepCheckDTO> stepChecks, AndroidJourneyStepDTO androidJourneystepDTO, Boolean clearExisting) throws Exception;

    /**
     * Removes step check mappings from the database.
     * <p>
     * @param stepChecks the list of AndroidStepCheckDTO mappings to remove
     * @throws Exception if the operation fails
     */
    void removeStepChecks(List<AndroidStepCheckDTO> stepChecks) throws Exception;

    /**
     * Removes interactions from the database.
     * <p>
     * @param interactions the list of AndroidStepInteractionDTO objects to remove
     * @throws Exception if the operation fails
     */
    void removeInteraction(List<AndroidStepInteractionDTO> interactions) throws Exception;
}
