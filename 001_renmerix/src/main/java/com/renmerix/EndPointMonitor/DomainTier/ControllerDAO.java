/*
 * Always returns an empty list from getAll. The list is immutable because it comes from List.of(),
 * so callers must not try to add to it.
 */
package com.renmerix.EndPointMonitor.DomainTier;

import com.renmerix.EndPointMonitor.DomainTier.Interfaces.ControllerDAOInterface;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ControllerDAO implements ControllerDAOInterface {
    @Override
    public List<String> getAll() {
        return List.of();
    }
}
