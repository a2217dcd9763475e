/*
 * Declares a single getAll that returns strings and declares no checked exception.
 */
package com.renmerix.EndPointMonitor.DomainTier.Interfaces;

import java.util.List;

public interface ControllerDAOInterface {
    List<String> getAll();
}
