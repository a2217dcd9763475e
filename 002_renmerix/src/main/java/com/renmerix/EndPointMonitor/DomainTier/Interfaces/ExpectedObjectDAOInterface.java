/*
 * Declares lookup of an ExpectedObjectDTO by Integer id, an upsert that returns a DTO, and a
 * delete that takes the whole DTO rather than an id.
 */
package com.renmerix.EndPointMonitor.DomainTier.Interfaces;

import com.renmerix.EndPointMonitor.DomainTier.DTO.ExpectedObjectDTO;

public interface ExpectedObjectDAOInterface {
    ExpectedObjectDTO getById(Integer expectedObjectId) throws Exception;
    ExpectedObjectDTO upsert(ExpectedObjectDTO expectedObject) throws Exception;
    void delete(ExpectedObjectDTO expectedObject) throws Exception;
}
