/*
 * Serves the Android journey steps for a check by asking the injected ControllerRequests bean, and
 * getStepsByCheck is the only operation that returns data. Every other method throws
 * MethodNotImplementException at once without reading its arguments, whether it covers single-step
 * lookups, common steps, step checks, interactions or writes. No state is kept between calls
 * beyond the shared controller reference.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.CommonTier.Exceptions.MethodNotImplementException;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AndroidJourneyStepDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AndroidStepCheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.AndroidStepInteractionDTO;
import com.renmerix.EndPointMonitor.DomainTier.DTO.CheckDTO;
import com.renmerix.EndPointMonitor.DomainTier.Interfaces.AndroidJourneyStepsDAOInterface;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AndroidJourneyStepsDAO implements AndroidJourneyStepsDAOInterface {
    /**
     * Spring sets this field by field injection. An instance built with new outside the container
     * leaves it null, and getStepsByCheck would then fail with a NullPointerException.
     */
    @Autowired
    ControllerRequests controller;

    @Override
    public List<AndroidJourneyStepDTO> getStepsByCheck(CheckDTO check) throws Exception {
        // Returns the controller's list directly, with no filtering, sorting or null handling
        // here, so an empty or null result goes straight to the caller.
        return controller.getAndroidJourneySteps(check);
    }

    @Override
    public AndroidJourneyStepDTO getStepById(Integer id, Boolean allowArchived) throws Exception {
        // Throws before allowArchived is looked at, so neither archived nor live steps can be
        // fetched by id through this class.
        throw new MethodNotImplementException();
    }

    @Override
    public AndroidJourneyStepDTO getStepByIdWithoutAttributes(Integer id) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public AndroidJourneyStepDTO getStepByCheckIdAndStepNo(Integer checkId, Integer stepNo) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void getStepAttributes(AndroidJourneyStepDTO step, Boolean common) throws Exception {
        // Throws at once, so the step passed in is left exactly as it came in, whatever common
        // says.
        throw new MethodNotImplementException();
    }

    @Override
    public AndroidJourneyStepDTO getCommonStepById(Integer id) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public AndroidJourneyStepDTO getCommonStepByIdWithoutAttributes(Integer id) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public List<AndroidJourneyStepDTO> searchCommonSteps(String search, Integer page, boolean removeExcludedSteps) throws Exception {
        // The search string, page number and removeExcludedSteps flag are all ignored, and the
        // call throws whatever the paging.
        throw new MethodNotImplementException();
    }

    @Override
    public List<AndroidStepCheckDTO> getStepChecks(AndroidJourneyStepDTO step, Boolean common) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public List<AndroidStepInteractionDTO> getStepInteractions(AndroidJourneyStepDTO step, Boolean common) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public Integer getCommonStepUseCount(AndroidJourneyStepDTO step) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public AndroidJourneyStepDTO createStep(AndroidJourneyStepDTO step, CheckDTO check) throws Exception {
        // No step is created and nothing is sent to the controller; callers get the exception
        // instead of a stored step.
        throw new MethodNotImplementException();
    }

    @Override
    public void createCommonStep(AndroidJourneyStepDTO step) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void updateStep(AndroidJourneyStepDTO step) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void updateCommonStep(AndroidJourneyStepDTO step) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void removeStep(AndroidJourneyStepDTO step) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void removeCommonStep(AndroidJourneyStepDTO step) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void setInteractions(List<AndroidStepInteractionDTO> interactions, AndroidJourneyStepDTO step, Boolean common) throws Exception {
        // setInteractions and setStepChecks both throw before touching their lists, so neither a
        // null nor an empty list changes anything.
        throw new MethodNotImplementException();
    }

    @Override
    public void setStepChecks(List<AndroidStepCheckDTO> stepChecks, AndroidJourneyStepDTO step, Boolean common) throws Exception {
        throw new MethodNotImplementException();
    }

    @Override
    public void removeStepChecks(List<AndroidStepCheckDTO> stepChecks) throws Exception {
        // The removal methods for step checks and interactions throw as well, so nothing in the
        // passed list is removed.
        throw new MethodNotImplementException();
    }

    @Override
    public void removeInteraction(List<AndroidStepInteractionDTO> interactions) throws Exception {
        throw new MethodNotImplementException();
    }
}
